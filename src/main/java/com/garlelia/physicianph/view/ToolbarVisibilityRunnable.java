package com.garlelia.physicianph.view;

import com.garlelia.physicianph.model.AppState;

/**
 * Hides the toolbar when the menu is closed and shows it with the button group for the current tab
 * when the menu opens.
 */
final class ToolbarVisibilityRunnable
	implements Runnable
{

	ToolbarVisibilityRunnable(PatientListActivity patientlistactivity)
	{
		activity = patientlistactivity;
	}

	public final void run()
	{
		if(activity.menuLayout.getVisibility() == 0 && !activity.menuOpen)
		{
			// 4 is INVISIBLE, 8 is GONE and 0 is VISIBLE.
			activity.menuLayout.setVisibility(4);
		}
		if(activity.menuLayout.getVisibility() != 0 && activity.menuOpen)
		{
			activity.menuLayout.setVisibility(0);
			// The first tab shows primary and secondary buttons; other tabs show only the inactive
			// ones.
			if(AppState.selectedTabPosition == 0)
			{
	            if(activity.refreshButton != null)
	    	    	activity.refreshButton.setVisibility(0);								            			            
	            if(activity.inactivePatientButton != null)
	    	    	activity.inactivePatientButton.setVisibility(0);								    	     
	            if(activity.activePatientButton != null)
	    	    	activity.activePatientButton.setVisibility(8);								    	    
				
			} 
			else
			{
		        if(activity.refreshButton != null)
		    	    	activity.refreshButton.setVisibility(8);
					            			            
				if(activity.inactivePatientButton != null)
		    	    	activity.inactivePatientButton.setVisibility(8);
					    	     
				if(activity.activePatientButton != null)
		    	    	activity.activePatientButton.setVisibility(0);
		    	 }
		  }
	}

	final PatientListActivity activity;
}

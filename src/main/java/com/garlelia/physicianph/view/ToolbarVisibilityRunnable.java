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
		if(activity.toolbar.getVisibility() == 0 && !activity.menuOpen)
		{
			// 4 is INVISIBLE, 8 is GONE and 0 is VISIBLE.
			activity.toolbar.setVisibility(4);
		}
		if(activity.toolbar.getVisibility() != 0 && activity.menuOpen)
		{
			activity.toolbar.setVisibility(0);
			// The first tab shows primary and secondary buttons; other tabs show only the inactive
			// ones.
			if(AppState.selectedTabPosition == 0)
			{
	            if(activity.primaryButtons != null)
	    	    	activity.primaryButtons.setVisibility(0);								            			            
	            if(activity.secondaryButtons != null)
	    	    	activity.secondaryButtons.setVisibility(0);								    	     
	            if(activity.inactiveButtons != null)
	    	    	activity.inactiveButtons.setVisibility(8);								    	    
				
			} 
			else
			{
		        if(activity.primaryButtons != null)
		    	    	activity.primaryButtons.setVisibility(8);
					            			            
				if(activity.secondaryButtons != null)
		    	    	activity.secondaryButtons.setVisibility(8);
					    	     
				if(activity.inactiveButtons != null)
		    	    	activity.inactiveButtons.setVisibility(0);
		    	 }
		  }
	}

	final PatientListActivity activity;
}

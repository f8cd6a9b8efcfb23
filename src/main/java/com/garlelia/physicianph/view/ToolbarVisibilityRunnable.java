/*
 * Brings the menu layout's visibility in line with activity.menuOpen. A visible layout is hidden
 * when the menu is closed, and a hidden one is shown when it is open. The tab buttons are set only
 * at the moment the layout is shown, so a layout that is already visible keeps its current button
 * states. Buttons that are null are skipped.
 */
package com.garlelia.physicianph.view;

import android.view.View;

import com.garlelia.physicianph.model.AppState;

final class ToolbarVisibilityRunnable
	implements Runnable
{

	ToolbarVisibilityRunnable(PatientListActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if(activity.menuLayout.getVisibility() == View.VISIBLE && !activity.menuOpen)
		{
			activity.menuLayout.setVisibility(View.INVISIBLE);
		}
		// This runs after the first check, so when menuOpen is false it cannot fire. A layout that
		// is GONE also counts as not visible and gets shown.
		if(activity.menuLayout.getVisibility() != View.VISIBLE && activity.menuOpen)
		{
			activity.menuLayout.setVisibility(View.VISIBLE);
			// The first tab shows the refresh and inactive-list buttons; other tabs show only the
			// active-list button.
			if(AppState.selectedTabPosition == 0)
			{
	            if(activity.refreshButton != null)
	    	    	activity.refreshButton.setVisibility(View.VISIBLE);								            			            
	            if(activity.inactivePatientButton != null)
	    	    	activity.inactivePatientButton.setVisibility(View.VISIBLE);								    	     
	            if(activity.activePatientButton != null)
	    	    	activity.activePatientButton.setVisibility(View.GONE);								    	    
				
			} 
			else
			{
		        if(activity.refreshButton != null)
		    	    	activity.refreshButton.setVisibility(View.GONE);
					            			            
				if(activity.inactivePatientButton != null)
		    	    	activity.inactivePatientButton.setVisibility(View.GONE);
					    	     
				if(activity.activePatientButton != null)
		    	    	activity.activePatientButton.setVisibility(View.VISIBLE);
		    	 }
		  }
	}

	final PatientListActivity activity;
}

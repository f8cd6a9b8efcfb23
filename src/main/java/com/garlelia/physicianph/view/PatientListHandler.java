/*
 * Dismisses the progress dialog and restores AppState.originalOrientation first. It then reads the
 * activity's resultCode and the static downloadType. For type 3, a success refreshes the list and
 * rebuilds the options menu for the current tab, while a failure may restore the tab from
 * viewMode; the heading and button backgrounds are then updated. After that, type 1 opens
 * DetailViewActivity on success, and other results show a toast or a dialog. Exceptions are caught
 * and ignored.
 */
package com.garlelia.physicianph.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MenuInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;

/**
 * Handles the end of a background patient-list request and shows the result according to
 * downloadType and resultCode.
 */
final class PatientListHandler extends Handler
{

	PatientListHandler(PatientListActivity activity)
	{
		this.activity = activity;
	}
	
	
	public final void handleMessage(Message message)
	{
		  try{	
		  if(activity.progressDialog != null && activity.progressDialog.isShowing())
			{
	            activity.progressDialog.dismiss();			
	       	 }
		  activity.setRequestedOrientation(AppState.originalOrientation);
		  
				if( PatientListActivity.downloadType == 3 )
				{
		        	
					 // Success requires resultCode 1 with the session still valid. The menu is
					 // cleared before inflating so only one menu is present.
					 if( activity.resultCode == 1
							 && !AppState.sessionExpired ) 	    		   		
			  	     {
		        		activity.refreshList();
		        		MenuInflater menuinflater = activity.getMenuInflater();
		        		activity.optionsMenu.clear();
	        		 	if(AppState.selectedTabPosition == 0)
	        		 	{
		        			menuinflater.inflate(R.menu.patientmenu, activity.optionsMenu);	
	        		 	}
	        		 	else
	        		 	{
	        		 		menuinflater.inflate(R.menu.oldpatientmenu, activity.optionsMenu);
	        		 	}
			  	     }		        	
		        	 else if( activity.viewMode != -1 )
		        	 {
		        		AppState.selectedTabPosition = activity.viewMode;
					 }		 
		        	 TextView headingView = (TextView)activity.findViewById(R.id.tv_patientlistheading);
		        	 if(AppState.selectedTabPosition == 0 )
		        	 {
		        		 headingView.setText( activity.getString(R.string.patient_list_active) );
		        	 }
		        	 else
		        	 {
		        		 headingView.setText(activity.getString(R.string.patient_list_inactive) );
		        	 }		        	 
		        	 activity.applyButtonBackgrounds();
				}		
				
				// While sessionExpired is true, the session-expired dialog is shown and nothing
				// further runs.
				if(AppState.sessionExpired){
					activity.showDialog(R.string.dialog_session_exipred);
					return;
				}
				// Reset before a type 1 success opens the detail screen.
				AppState.chartRange = 0;
			  	    
				if(PatientListActivity.downloadType == 1 )
				{
				     if( activity.resultCode == 1)
				     {    		   			
				        	Intent intent = new Intent(activity, DetailViewActivity.class);
				        	activity.startActivity(intent);
				        	MedicalGraphController.loading = false;
				        	if(activity.progressDialog.isShowing())
				        	{
				                activity.progressDialog.dismiss();			
				           	 }	
				        	activity.finish();
				     }		        	
				    else if(activity.resultCode == 0 )
				    {
				        	// resultCode 0 maps to the common exception dialog. Any other failing
				        	// code is passed on as the dialog id itself.
				        	activity.showDialog(R.string.dialog_common_exception);
				    }
				    else if( activity.resultCode != 1 )
				    {
				    	activity.showDialog( activity.resultCode );    	
				    }
				     
				}
				else if( activity.resultCode == 1 ){
				    if( PatientListActivity.downloadType == 2 )
				    {
				    	Toast.makeText( activity, activity.getString(R.string.dialog_favpatients_success), Toast.LENGTH_SHORT)
				        .show();
				    }        		
				}		    
				else if(activity.resultCode == 0 )
				{
				    	activity.showDialog(R.string.dialog_common_exception);
				}
				else
				{
				    	activity.showDialog( activity.resultCode );
				}
        }
		catch (Exception exception) {

		}
		
	}
	

	final PatientListActivity activity;
}

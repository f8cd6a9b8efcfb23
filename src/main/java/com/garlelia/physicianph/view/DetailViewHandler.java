/*
 * Handles the completion of a DetailViewActivity background request. After the progress dialog
 * closes, session expiry takes precedence. Otherwise resultCode 1 dispatches on the static
 * downloadState: a remark upload shows a success dialog and an MDS download calls showMdsData. A
 * code of 0 shows the generic error, and any other code is treated as a string id for the dialog.
 */
package com.garlelia.physicianph.view;

import android.os.Handler;
import android.os.Message;
import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;

final class DetailViewHandler extends Handler {	
	final DetailViewActivity activity;
	
	DetailViewHandler(final DetailViewActivity ctx) {
		this.activity = ctx;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(final Message msg) {
	    // An exception anywhere here is dropped, so a missing progress dialog also suppresses the
	    // result dialogs.
	    try {
		
		    if( this.activity.progressDialog.isShowing() )
		    	this.activity.progressDialog.dismiss();
	
			if (AppState.sessionExpired)
				this.activity.showDialog(R.string.dialog_session_exipred);
			else {
				
				
				if (this.activity.resultCode == 1) {
				
					 // On success, only these two states produce a response; any other
					 // downloadState does nothing.
					 switch (DetailViewActivity.downloadState) {
			
							case DetailViewActivity.UPLOAD_REMARK_TO_SERVER:
								this.activity.showDialog(R.string.dialog_remarks_upload);
								break;
				
						    case DetailViewActivity.DOWNLOAD_MDS:
						    	this.activity.showMdsData();
						    	break;
							
							default:
								break;
						}
				}
				else if( this.activity.resultCode == 0 )
					this.activity.showDialog(R.string.dialog_common_exception);
				else
					this.activity.showDialog(this.activity.resultCode);
			
			}
	    } catch (Exception e) {
	    	/*do nothing*/
	    }
	}
}

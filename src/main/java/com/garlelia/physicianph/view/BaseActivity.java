/*
 * A base activity that applies the app theme on creation and builds dialogs from message ids.
 * Session-expired and exit dialogs report back to onResult, where OK either finishes the activity
 * or opens the login screen first.
 */
package com.garlelia.physicianph.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.util.ThemeManager;

public class BaseActivity extends Activity implements DialogResultListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ThemeManager.applyTheme(this);
		
	}

	@Override
	protected   Dialog onCreateDialog(int id) 
	{

		AlertDialogBuilder builder = null;

		switch (id) {

		// These two ids get a dialog that calls back into onResult; other ids get a plain dialog.
		case R.string.dialog_session_exipred:
		case R.string.dialog_exit_str:

			builder = new AlertDialogBuilder(this, id);
			return builder.createWithCallback(this);

		default:
			builder = new AlertDialogBuilder(this, id);
			return builder.create();
		}

	}

	@Override
	public void onResult(int result,int messageId)
	{

		switch (messageId) {

		case R.string.dialog_exit_str:

			if (result == R.id.bt_ok) {
				finish();
			}

			break;
		case R.string.dialog_session_exipred:

			// OK on the session-expired dialog opens the login screen and removes this activity
			// from the stack.
			if (result == R.id.bt_ok) {
				startActivity(new Intent(this,LoginActivity.class));
				finish();
			}
			default:	
		}
	}
}

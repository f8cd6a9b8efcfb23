/*
 * Builds a message dialog from a string resource id and reports button presses to an optional
 * DialogResultListener. The constructor fixes the message and picks an error, success or general
 * alert icon from that id. create makes a one-button dialog and createWithCallback makes a Yes/No
 * dialog; both inflate customdialogbox, fill in the icon and text, and wire the buttons to
 * OkClickListener, YesClickListener or NoClickListener. Each of those listeners calls back into
 * onClick here, which passes the button value and the message id to the stored callback, and then
 * dismisses the dialog.
 */
package com.garlelia.physicianph.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.garlelia.physicianph.R;

/**
 * Alert Dialog for alert messages using in various activities and controller classes.
 * */
public final class AlertDialogBuilder implements DialogInterface.OnClickListener {
	/**
	 * Used both to construct the Dialog and to obtain the LayoutInflater, so it must be a context
	 * that can host a dialog.
	 */
	Context context = null; 	
	/**
	 * Shown as the message text and also handed back to the callback, so one listener can tell
	 * which dialog answered.
	 */
	int messageId = 0;
	int iconResId = 0;
	/**
	 * Stays null until createWithCallback or setCallback assigns it; while it is null, a button
	 * press only dismisses the dialog.
	 */
	DialogResultListener callback = null;
	
	public AlertDialogBuilder(final Context context, int messageId) {
		this.messageId = messageId;
	    this.context = context;
	    
	    // The icon depends only on which list the id belongs to. The first list gives the error
	    // icon and the second gives the success icon. Every other id falls through to the general
	    // alert icon.
	    if(messageId == R.string.dialog_wrong_password_str || messageId == R.string.dialog_password_notentered
	    		|| messageId == R.string.dialog_demo_feature || messageId == R.string.dialog_user_notfound_str
	    		|| messageId == R.string.dialog_network_error_str || messageId == R.string.dialog_server_error_str
	    		|| messageId == R.string.dialog_not_in_range_str || messageId == R.string.dialog_common_exception
	    		|| messageId == R.string.dialog_passwordchange_unsuccess || messageId == R.string.dialog_forgotpassword_error
	    		|| messageId == R.string.dialog_favpatients_error || messageId == R.string.dialog_patientdata_error
	    		|| messageId == R.string.dialog_chgpwd_incorrectold || messageId == R.string.dialog_chgpwd_confirmpwd_error
	    		|| messageId == R.string.dialog_remarksupload_error)
	    	iconResId = R.drawable.error_dialog_icon;
	    else if( messageId == R.string.dialog_remarks_upload || messageId == R.string.dialog_forgotPassword_success
	    		|| messageId == R.string.dialog_passwordchange_success || messageId == R.string.dialog_favpatients_success)
	    	iconResId = R.drawable.success_dialog_icon;
	    else
	    	iconResId = R.drawable.alert_dialog_icon;
	}
	
	/**
	 * Returns the dialog without showing it, so the caller must call show(). The single button
	 * keeps its layout text and reports the value 1 through OkClickListener.
	 */
	public final Dialog create() {
		
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		// Tapping outside the dialog closes it without going through onClick, so the callback gets
		// no result in that case.
		dialog.setCanceledOnTouchOutside(true);
		
		final LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.customdialogbox, null);
		
		if( iconResId != 0) {
			final ImageView icon=(ImageView)dialogView.findViewById(R.id.im_alerticon);
			icon.setImageResource(iconResId);
			icon.setVisibility(ImageView.VISIBLE);
		}
		
		final TextView message=(TextView)dialogView.findViewById(R.id.tv_alertmessage);
		// The int overload of setText treats the value as a string resource id, so messageId must
		// name a string resource.
		message.setText(messageId);
		
		final Button okBtn=(Button)dialogView.findViewById(R.id.bt_ok);
		okBtn.setOnClickListener(new OkClickListener(this, dialog));
		
		dialog.setContentView(dialogView);
				
		return dialog;
	}
	
	/**
	 * The callback is stored before the listeners are built. The single button is relabelled Yes
	 * and reports the bt_ok id. The cancel button is revealed, relabelled No, and reports the
	 * bt_cancel id.
	 */
	public final Dialog createWithCallback(DialogResultListener callback) {
		this.callback = callback;
		
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		
		final LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.customdialogbox, null);
		
		if( iconResId != 0) {
			final ImageView icon=(ImageView)dialogView.findViewById(R.id.im_alerticon);
			icon.setImageResource(iconResId);
			icon.setVisibility(ImageView.VISIBLE);
		}
		
		final TextView message=(TextView)dialogView.findViewById(R.id.tv_alertmessage);
		message.setText(messageId);
		
		final Button okBtn=(Button)dialogView.findViewById(R.id.bt_ok);
		okBtn.setText(R.string.yes);
		okBtn.setOnClickListener(new YesClickListener(this, dialog));
		
		final Button cancelBtn=(Button)dialogView.findViewById(R.id.bt_cancel);
		cancelBtn.setText(R.string.no);
		// Only this method makes bt_cancel visible; create leaves it in whatever state the layout
		// declares.
		cancelBtn.setVisibility(Button.VISIBLE);
		cancelBtn.setOnClickListener(new NoClickListener(this, dialog));
		
		dialog.setContentView(dialogView);
				
		return dialog;
	}
	
	/**
	 * The listeners read this field when a click happens, so replacing it here also redirects
	 * presses on dialogs this builder has already made.
	 */
	public final void setCallback(DialogResultListener callback) {
		this.callback = callback;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int button) {
		if (callback != null) {
			callback.onResult(button, messageId);
		}
	}
}

package com.garlelia.physicianph.view;

/**
 * Receives the pressed button value and the message id of the dialog.
 */
public abstract interface DialogResultListener {
	public abstract void onResult(int result, int messageId);
}

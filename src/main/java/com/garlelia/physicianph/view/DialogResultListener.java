/*
 * Receives the pressed button value and the dialog's message id from AlertDialogBuilder.
 */
package com.garlelia.physicianph.view;

public interface DialogResultListener {
	void onResult(int result, int messageId);
}

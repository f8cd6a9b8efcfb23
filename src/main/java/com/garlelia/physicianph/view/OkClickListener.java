/*
 * Handles the single button of the dialog made by AlertDialogBuilder.create: it reports the value
 * 1 to the builder and then dismisses the dialog.
 */
package com.garlelia.physicianph.view;

import android.app.Dialog;
import android.view.View;

final class OkClickListener implements View.OnClickListener {
	private final AlertDialogBuilder builder;
	private final Dialog dialog;

	OkClickListener(final AlertDialogBuilder builder, final Dialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(final View v) {
		// Unlike the Yes and No listeners, this passes the value 1 rather than a view id, so a
		// callback comparing against bt_ok will not match this button.
		builder.onClick(dialog, 1);
		dialog.dismiss();
	}
}

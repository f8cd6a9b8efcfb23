/*
 * Handles the Yes button of the dialog built by AlertDialogBuilder.createWithCallback: it reports
 * the bt_ok view id to the builder and then closes the dialog.
 */
package com.garlelia.physicianph.view;

import android.app.Dialog;
import android.view.View;
import com.garlelia.physicianph.R;

final class YesClickListener implements View.OnClickListener {
	private final AlertDialogBuilder builder;
	private final Dialog dialog;

	YesClickListener(final AlertDialogBuilder builder, final Dialog dialog) {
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
		// Passing the view id lets a callback tell Yes from No by comparing the result with bt_ok
		// and bt_cancel.
		builder.onClick(dialog, R.id.bt_ok);
		dialog.dismiss();
	}
}

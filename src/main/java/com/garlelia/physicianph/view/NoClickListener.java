/*
 * Handles the No button of the Yes/No dialog that AlertDialogBuilder.createWithCallback builds. It
 * reports the bt_cancel view id to the builder and then closes the dialog.
 */
package com.garlelia.physicianph.view;

import android.app.Dialog;
import android.view.View;
import com.garlelia.physicianph.R;

final class NoClickListener implements View.OnClickListener {
	private final AlertDialogBuilder builder;
	private final Dialog dialog;

	NoClickListener(final AlertDialogBuilder builder, final Dialog dialog) {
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
		// The callback runs before dismiss, so a listener still sees the dialog showing when it
		// receives the result.
		builder.onClick(dialog, R.id.bt_cancel);
		dialog.dismiss();
	}
}

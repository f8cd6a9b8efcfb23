/*
 * A click listener that only dismisses its dialog. The ShowHistoryLayout it keeps is never used by
 * the click.
 */
package com.garlelia.physicianph.view;

import android.app.Dialog;
import android.view.View;

final class HistoryDialogCancelListener
	implements android.view.View.OnClickListener
{

	HistoryDialogCancelListener(ShowHistoryLayout layout, Dialog dialog)
	{
		this.layout = layout;
		this.dialog = dialog;
	}

	public final void onClick(View view)
	{
		dialog.dismiss();
	}

	final ShowHistoryLayout layout;
	private final Dialog dialog;
}

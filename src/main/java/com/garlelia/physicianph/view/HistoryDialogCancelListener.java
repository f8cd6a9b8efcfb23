package com.garlelia.physicianph.view;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the history dialog without changing the selection.
 */
final class HistoryDialogCancelListener
	implements android.view.View.OnClickListener
{

	HistoryDialogCancelListener(ShowHistoryLayout showhistorylayout, Dialog dialog1)
	{
		layout = showhistorylayout;
		dialog = dialog1;
	}

	public final void onClick(View view)
	{
		dialog.dismiss();
	}

	final ShowHistoryLayout layout;
	private final Dialog dialog;
}

/*
 * A click listener for one history entry. It tells the layout which index was chosen, selects that
 * item, dismisses the dialog and then refreshes the detail screen through
 * DetailViewActivity.refreshUi.
 */
package com.garlelia.physicianph.view;

import android.app.Dialog;
import android.view.View;

final class HistoryItemClickListener
	implements android.view.View.OnClickListener
{

	HistoryItemClickListener(ShowHistoryLayout layout, int index, Dialog dialog)
	{ 
		this.layout = layout;
		this.index = index;
		this.dialog = dialog;
	}

	public final void onClick(View view)
	{
		layout.notifyItemSelected(index);
		layout.selectItem(index);
		dialog.dismiss();
		DetailViewActivity.refreshUi();
	}

	private final int index;
	final ShowHistoryLayout layout;
	private final Dialog dialog;
}

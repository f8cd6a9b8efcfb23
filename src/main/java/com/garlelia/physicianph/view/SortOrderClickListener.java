/*
 * One listener per sort column. Each click sorts the list by that column, scrolls to the top, and
 * flips this listener's direction, starting ascending, so the next click sorts the other way. It
 * resets all header backgrounds, then gives the clicked header the drawable from column 2 of its
 * buttonLayouts row, matched by view id in column 0.
 */
package com.garlelia.physicianph.view;

import android.view.View;

final class SortOrderClickListener
	implements android.view.View.OnClickListener
{

	SortOrderClickListener(PatientListActivity activity, int sortColumn)
	{
		this.activity = activity;
		ascending = true;
		this.sortColumn = sortColumn;
	}

	public final void onClick(View view)
	{
		activity.listSortMode = sortColumn;
		activity.sortAscending = ascending;
		activity.refreshList();
		activity.patientListView.setSelection(0);
		ascending = !ascending;
		activity.applyButtonBackgrounds();
		int clickedId = view.getId();
		int j = 0;
		int buttonCount = PatientListActivity.buttonLayouts.length;
		while(j < buttonCount) 
		{
			if(clickedId == PatientListActivity.buttonLayouts[j][0])
				view.setBackgroundResource(PatientListActivity.resolveDrawable(PatientListActivity.buttonLayouts[j][2]));
			j++;
		}
	}

	private final int sortColumn;
	final PatientListActivity activity;
	private boolean ascending;
}

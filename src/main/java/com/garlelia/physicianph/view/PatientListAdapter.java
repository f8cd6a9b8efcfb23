/*
 * Fills patient list rows, where each item is an ArrayList of string columns read by fixed index.
 * getView inflates or reuses a patientlistitemview, and bindItemView fills its text fields and its
 * criticality and new-data icons. bindItemView also wires the favourite checkbox to a ClickHandler
 * and sizes each column cell from PatientListActivity.columnWidths. None of these methods catch
 * exceptions, so an error from a malformed row or a null list reaches the caller.
 */
package com.garlelia.physicianph.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.util.AppUtils;
import com.garlelia.physicianph.util.ClickHandler;
import com.garlelia.physicianph.util.ThemeManager;

import java.util.ArrayList;

public final class PatientListAdapter extends BaseAdapter
{

	public PatientListAdapter(Activity activity, ArrayList items)
	{
		this.activity = activity;
		this.items = items;
	}

	/**
	 * Does nothing for a position at or past the list size. Column 10 is the favourite flag, and
	 * the box is checked when it equals "TRUE", ignoring case.
	 */
	private View bindItemView(View view, Context context, int position)
	{
		int textViewIds[] = (new int[] {
				R.id.t_patientname, R.id.t_agedetails, R.id.t_hospitalname, R.id.t_condition, R.id.t_lastrecived
			});
		if(position < items.size())
		{
			ArrayList row = (ArrayList)items.get(position);
			int j = textViewIds.length;
			int k = 0;

			TextView textview;
			for (; k < j;) {
				textview = (TextView)view.findViewById(textViewIds[k]);
				switch (textViewIds[k]) {

				case R.id.t_agedetails:
					String edd = (String)row.get(11);

					String eddText = AppUtils.toDisplayDate(edd);

					String week = (String)row.get(5);

					// Example: age "28" and week "32" give "28 Yrs | EDD:<display date> | Weeks
					// 32", with the week number after the word.
					String ageDetails = (String)row.get(3) + " Yrs | EDD:" + eddText + " | Weeks " + week;

					if(textview != null)
						textview.setText(ageDetails);
					break;

				case R.id.t_hospitalname:
					String hospital = (String)row.get(7);
					if(textview != null)
						textview.setText(hospital);
					break;

				case R.id.t_condition:
					String condition = (String)row.get(8);
					if(textview != null)
						textview.setText(condition);
					break;

				case R.id.t_lastrecived:
					String receivedDate = (String)row.get(9);
					if(textview != null)
						textview.setText(receivedDate);
					break;

				case R.id.t_patientname:
					String patientName = (String)row.get(2);
					if(textview != null)
						textview.setText(patientName);
					break;

				}
				k++;
				continue;
			}

			String alertTime = (String)row.get(14);
			String alertTimeViewed = (String)row.get(17);
			ImageView criticalityIcon = (ImageView)view.findViewById(R.id.iv_criticality_status);
			if(criticalityIcon != null)
				if(alertTime == null || alertTime == "" || alertTime.isEmpty())
				{
					criticalityIcon.setImageResource(ThemeManager.resolveThemeDrawable(R.drawable.criticality_1));
					criticalityIcon.clearAnimation();
				} else
				{
					criticalityIcon.setImageResource(ThemeManager.resolveThemeDrawable(R.drawable.criticality_3));
					if(!alertTime.equalsIgnoreCase(alertTimeViewed))
					{
						Animation blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.blink_anim);
						criticalityIcon.startAnimation(blinkAnimation);
					} else
					{
						criticalityIcon.clearAnimation();
					}
				}

			String patientId = (String)row.get(0);
			CheckBox favoriteBox = (CheckBox) view.findViewById(R.id.cb_favorite);
			boolean isFavorite = ((String)row.get(10)).equalsIgnoreCase("TRUE");
			favoriteBox.setChecked(isFavorite);
		    // A new ClickHandler is made on every bind so the checkbox acts on this row's id and
		    // data, since a recycled view may show another row.
		    ClickHandler favoriteListener = new ClickHandler(context, patientId, view, row);
			favoriteBox.setOnClickListener(favoriteListener);

			ImageView newDataIcon = (ImageView)view.findViewById(R.id.iv_newmess);
			String receivedDate = (String)row.get(9);
			String receivedDateViewed = (String)row.get(16);
			// The icon shows only on tab 0 when column 9 is non-empty and differs from column 16.
			// It blinks only if column 13 is "0".
			if(receivedDate == null || receivedDate.isEmpty() || receivedDate.equalsIgnoreCase(receivedDateViewed) || AppState.selectedTabPosition != 0)
			{
				newDataIcon.setVisibility(View.INVISIBLE);
				newDataIcon.clearAnimation();
			} else
			{
				newDataIcon.setVisibility(View.VISIBLE);
				String disconnectedFlag = (String)row.get(13);
				if(disconnectedFlag.equalsIgnoreCase("0"))
				{
					Animation blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.blink_anim);
					newDataIcon.startAnimation(blinkAnimation);
				} else
				{
					newDataIcon.clearAnimation();
				}
			}

			// Each cell takes the matching width from PatientListActivity.columnWidths
			k = 0;
			// columnWidths may hold no more than the six entries of viewIds. Each cell gets width
			// columnWidths[k] and the mainbutton_h height.
			int columnCount = PatientListActivity.columnWidths.length;
			for (; k < columnCount;) {
				View cell = view.findViewById(viewIds[k]);

				LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
						PatientListActivity.columnWidths[k],
						context.getResources().getDimensionPixelSize(R.dimen.mainbutton_h));

				cell.setLayoutParams(layoutparams);
				k++;
			}

			String lastReceived = (String)row.get(9);
			// Replaces the raw column 9 text written in the loop with its display form when the
			// column is non-empty.
			if(lastReceived != null && !lastReceived.equalsIgnoreCase(""))
			{
				TextView lastReceivedView = (TextView)view.findViewById(R.id.t_lastrecived);
				lastReceivedView.setText(AppUtils.toDisplayDateTime(lastReceived));
			}
		}

		return view;
	}

	public final ArrayList getItems()
	{
		return items;
	}

	public final void setItems(ArrayList items)
	{
		this.items = items;
	}

	public final int getCount()
	{
		return items.size();
	}

	public final Object getItem(int position)
	{
		return items.get(position);
	}

	public final long getItemId(int position)
	{
		return position;
	}

	public final View getView(int position, View view, ViewGroup parent)
	{
		String msg = "View getView called" + position;
		if(view == null)
		{
			LayoutInflater layoutinflater = activity.getLayoutInflater();
			view = layoutinflater.inflate(R.layout.patientlistitemview, parent, false);
		}
		bindItemView(view, activity, position);
		return view;
	}

	private final Activity activity;
	private ArrayList items;
	/**
	 * Index k here pairs with columnWidths[k] when cells are sized.
	 */
	private final int viewIds[] = {
		R.id.ll_criticality_status, R.id.ll_nameage, R.id.t_hospitalname, R.id.t_condition, R.id.ll_lastrecived, R.id.ll_favorite
	};
}

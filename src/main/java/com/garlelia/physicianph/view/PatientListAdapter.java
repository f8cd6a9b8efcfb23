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

/**
 * Adapter for the patient list; each item is a row list read by fixed column index.
 */
public final class PatientListAdapter extends BaseAdapter
{

	public PatientListAdapter(Activity activity1, ArrayList arraylist)
	{
		activity = activity1;
		items = arraylist;
	}

	private View bindItemView(View view, Context context, int i)
	{
		int ai[] = (new int[] {
				R.id.t_patientname, R.id.t_agedetails, R.id.t_hospitalname, R.id.t_condition, R.id.t_lastrecived
			});
		// Positions past the end of the list return the view unbound.
		if(i < items.size())
		{
			ArrayList arraylist = (ArrayList)items.get(i);
			int j = ai.length;
			int k = 0;

			TextView textview;
			for (; k < j;) {
				textview = (TextView)view.findViewById(ai[k]);
				switch (ai[k]) {

				case R.id.t_agedetails:
					String s5 = (String)arraylist.get(11);

					String s = AppUtils.toDisplayDate(s5);

					String s6 = (String)arraylist.get(5);

					StringBuilder stringbuilder4 = (new StringBuilder(String.valueOf(
							(String)arraylist.get(3)
					))).append(" Yrs | EDD:");

					// The text reads "age Yrs | EDD:date | Weeks n", with the week count after the
					// label.
					StringBuilder stringbuilder5 = (stringbuilder4.append(
							s
					)).append(" | Weeks ");


					StringBuilder stringbuilder6 = stringbuilder5.append(
							s6
					);


					String s8 = stringbuilder6.toString();

					if(textview != null)
						textview.setText(s8);
					break;

				case R.id.t_hospitalname:
					String s3 = (String)arraylist.get(7);
					if(textview != null)
						textview.setText(s3);
					break;

				case R.id.t_condition:
					String s1 = (String)arraylist.get(8);
					if(textview != null)
						textview.setText(s1);
					break;

				case R.id.t_lastrecived:
					String s2 = (String)arraylist.get(9);
					if(textview != null)
						textview.setText(s2);
					break;

				case R.id.t_patientname:
					String s4 = (String)arraylist.get(2);
					if(textview != null)
						textview.setText(s4);
					break;

				}
				k++;
				continue;
			}

			String s7 = (String)arraylist.get(14);
			String s9 = (String)arraylist.get(17);
			ImageView imageview1 = (ImageView)view.findViewById(R.id.iv_criticality_status);
			// An empty column 14 shows the first criticality icon; otherwise the third, blinking
			// while it differs from column 17.
			if(imageview1 != null)
				if(s7 == null || s7 == "" || s7.isEmpty())
				{
					imageview1.setImageResource(ThemeManager.resolveThemeDrawable(R.drawable.criticality_1));
					imageview1.clearAnimation();
				} else
				{
					imageview1.setImageResource(ThemeManager.resolveThemeDrawable(R.drawable.criticality_3));
					if(!s7.equalsIgnoreCase(s9))
					{
						Animation animation7 = AnimationUtils.loadAnimation(context, R.anim.blink_anim);
						imageview1.startAnimation(animation7);
					} else
					{
						imageview1.clearAnimation();
					}
				}

			String s10 = (String)arraylist.get(0);
			CheckBox cb = (CheckBox) view.findViewById(R.id.cb_favorite);
			// Column 10 equal to "TRUE", in any case, marks the row as a favorite.
			Boolean bool = ((String)arraylist.get(10)).equalsIgnoreCase("TRUE");
			cb.setChecked(bool);
		    ClickHandler h = new ClickHandler(context, s10, view, arraylist);
			cb.setOnClickListener(h);

			ImageView imageview2 = (ImageView)view.findViewById(R.id.iv_newmess);
			String s11 = (String)arraylist.get(9);
			String s12 = (String)arraylist.get(16);
			if(s11 == null || s11.isEmpty() || s11.equalsIgnoreCase(s12) || AppState.selectedTabPosition != 0)
			{
				imageview2.setVisibility(View.INVISIBLE);
				imageview2.clearAnimation();
			} else
			{
				imageview2.setVisibility(View.VISIBLE);
				String s13 = (String)arraylist.get(13);
				if(s13.equalsIgnoreCase("0"))
				{
					Animation animation = AnimationUtils.loadAnimation(context, R.anim.blink_anim);
					imageview2.startAnimation(animation);
				} else
				{
					imageview2.clearAnimation();
				}
			}

			// Each cell takes the matching width from PatientListActivity.columnWidths
			k = 0;
			// The loop is bounded by columnWidths, so viewIds must have at least that many
			// entries.
			int i1 = PatientListActivity.columnWidths.length;
			for (; k < i1;) {
				View view2 = view.findViewById(viewIds[k]);

				LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
						PatientListActivity.columnWidths[k],
						context.getResources().getDimensionPixelSize(R.dimen.mainbutton_h));

				view2.setLayoutParams(layoutparams);
				k++;
			}

			String s14 = (String)arraylist.get(9);
			if(s14 != null && !s14.equalsIgnoreCase(""))
			{
				TextView textview4 = (TextView)view.findViewById(R.id.t_lastrecived);
				// Replaces the raw column 9 text with its formatted date and time.
				textview4.setText(AppUtils.toDisplayDateTime(s14));
			}
		}

		return view;
	}

	public final ArrayList getItems()
	{
		return items;
	}

	public final void setItems(ArrayList arraylist)
	{
		items = arraylist;
	}

	public final int getCount()
	{
		// A null item list throws here; the grid adapter returns zero instead.
		return items.size();
	}

	public final Object getItem(int i)
	{
		return items.get(i);
	}

	public final long getItemId(int i)
	{
		return i;
	}

	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		String s = (new StringBuilder("View getView called")).append(i).toString();
		if(view == null)
		{
			LayoutInflater layoutinflater = activity.getLayoutInflater();
			view = layoutinflater.inflate(R.layout.patientlistitemview, viewgroup, false);
		}
		bindItemView(view, activity, i);
		return view;
	}

	private final Activity activity;
	private ArrayList items;
	private final int viewIds[] = {
		R.id.ll_criticality_status, R.id.ll_nameage, R.id.t_hospitalname, R.id.t_condition, R.id.ll_lastrecived, R.id.ll_favorite
	};
}

/*
 * Fills grid cells from a list of patient rows, where each row is an ArrayList of string columns
 * read by fixed index. getView inflates or reuses a cell and binds it with bindItemView. It then
 * measures the cell, sets its width to PatientGridActivity.childLayoutWidth and sets its height to
 * the tallest cell measured since position 0 was last bound. bindItemView writes the text fields,
 * picks the criticality and new-data icons with optional blinking, attaches a
 * SelectableItemClickListener, and loads the photo from AppState.photoCache or from a Base64 file.
 * Exceptions in getView yield a null view.
 */
package com.garlelia.physicianph.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.util.AppUtils;
import com.garlelia.physicianph.util.ThemeManager;

import java.util.ArrayList;

public final class PatientGridAdapter extends BaseAdapter
{

	public PatientGridAdapter(Activity activity, ArrayList items)
	{
		this.activity = activity;
		this.items = items;
	}

	/**
	 * Does nothing for a position at or past the list size. Columns read: 0 id, 2 name, 3 age, 5
	 * weeks, 7 hospital, 8 condition, 9 last received, 11 EDD, 13 flag, 14 alert time, and 16 and
	 * 17, which are compared against 9 and 14. Any exception returns null, and getView ignores
	 * that result.
	 */
	private View bindItemView(View view, Context context, int position)
	{
		try
		{
			int textViewIds[];
			textViewIds = (new int[] {
					R.id.t_patientname, R.id.t_agedetails, R.id.t_hospitalname, R.id.t_condition, R.id.t_lastrecived
				});
			if(position < items.size())
			{
				ArrayList row = (ArrayList)items.get(position);
				int j = textViewIds.length;
				for(int k = 0; k < j; k++)
				{
					
					TextView textview = (TextView)view.findViewById(textViewIds[k]);
					switch (textViewIds[k])
					{
					case R.id.t_patientname:
						String patientName = (String)row.get(2);
						if(textview != null)
							textview.setText(patientName);
						break;
					case R.id.t_agedetails:
						String edd = (String)row.get(11);
						String eddText = AppUtils.toDisplayDate(edd);
						String week = (String)row.get(5);
						// Example: age "28" and week "32" give "28 Yrs | EDD:<display date> | 32
						// Weeks".
						String ageDetails = (""
								+ (String)row.get(3) 
								+ " Yrs | EDD:" 
								+ eddText 
								+ " | " 
								+ week 
								+ " Weeks" );
						
						if(textview != null)
							textview.setText(ageDetails);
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
					case R.id.t_hospitalname:
						String hospital = (String)row.get(7);
						if(textview != null)
							textview.setText(hospital);
						break;
					}

				}

				String alertTime = (String)row.get(14);
				String alertTimeViewed = (String)row.get(17);
				ImageView criticalityIcon = (ImageView)view.findViewById(R.id.iv_criticality_status);
				if(criticalityIcon != null)
				{
					// With no alert time the icon is criticality_1 and does not move. Otherwise it
					// is criticality_3, and it blinks until column 17 equals column 14, ignoring
					// case.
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
				}
				// Only the ll_selectableitems area takes the click. A new listener is built on
				// every bind because a recycled view may now show a different row.
				View selectableItems = view.findViewById(R.id.ll_selectableitems);
				View.OnClickListener rowClickListener = new SelectableItemClickListener(context, row, view);
				selectableItems.setOnClickListener(rowClickListener);
				ImageView newDataIcon = (ImageView)view.findViewById(R.id.iv_newmess);
				String receivedDate = (String)row.get(9);
				String receivedDateViewed = (String)row.get(16);
				// The new-data icon appears only on tab 0, when column 9 is non-empty and differs
				// from column 16. It then blinks only if column 13 is "0".
				if(receivedDate == null || receivedDate.isEmpty() || receivedDate.equalsIgnoreCase(receivedDateViewed) || AppState.selectedTabPosition != 0)
				{
					// INVISIBLE keeps the icon's space in the layout.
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
				
				ImageView photoView = (ImageView)view.findViewById(R.id.iv_listpatientphoto);
				try{
					String patientId = (String)row.get(0);
					// The cache is checked before the file. A decoded bitmap is cached only if it
					// is wider than 5 pixels, and a bitmap that narrow shows the default profile
					// image instead.
					if(AppUtils.photoExists(patientId + ".img")
							|| AppState.photoCache.containsKey(patientId))
					{
						Bitmap bitmap = null;
					
						
						if (AppState.photoCache.containsKey(patientId))
						{
							bitmap = AppState.photoCache.get(patientId);
						}
							
						else{
							byte photoBytes[] = Base64.decode(AppUtils.readFileText(patientId + ".img"), Base64.DEFAULT);
							bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
							
							if(bitmap.getWidth()>5)
								AppState.photoCache.put(patientId, bitmap);
						}
						if(bitmap.getWidth()>5)
						{
							photoView.setImageBitmap(bitmap);
							photoView.setVisibility(View.VISIBLE);
						}
						else
						{
							photoView.setImageResource(R.drawable.profile);
						}
							
					} else
					{
						photoView.setImageResource(R.drawable.profile);
					}
				}
				catch(OutOfMemoryError outOfMemoryError){
					String err = "Err Photo OutofMemory -1-" + outOfMemoryError;
					photoView.setImageResource(R.drawable.profile);
				}
				catch (Exception e)
				{
					// A photo that does not decode (a null bitmap) ends here too.
					photoView.setImageResource(R.drawable.profile);
					e.printStackTrace();
					String err = "PhotoGetting error" + e.getLocalizedMessage() + (String)row.get(0);
				}
				
				// This runs after the text loop, so the raw column 9 text set there is replaced by
				// AppUtils.toDisplayDateTime's form whenever the column is non-empty.
				String lastReceived = (String)row.get(9);

				if(lastReceived != null && !lastReceived.equalsIgnoreCase(""))
				{
					TextView lastReceivedView = (TextView)view.findViewById(R.id.t_lastrecived);
					lastReceivedView.setText(AppUtils.toDisplayDateTime(lastReceived));
				}
			}
			return view;
		}
		catch (Exception e)
		{
			String err = "ex :" + e.getMessage();
			return null;
		}
	}

	/**
	 * Swaps the row list without notifying observers.
	 */
	public final void setItems(ArrayList items)
	{
		this.items = items;
	}

	/**
	 * A null list gives a count of 0 instead of an exception.
	 */
	public final int getCount()
	{
		int count=0;
		try{
			 count = items.size();
		}
		catch (Exception e)
		{
			String err = "ex :" + e.getMessage();
			count=0;
		}
		return count;
	}

	/**
	 * A null list or an out-of-range position gives null instead of an exception.
	 */
	public final Object getItem(int position)
	{
		Object item=null;
		try{
			 item = items.get(position);
		}
		catch (Exception e)
		{
			String err = "ex :" + e.getMessage();
			item=null;
		}
		return item;
	}

	public final long getItemId(int position)
	{
		return position;
	}

	public final View getView(int position, View view, ViewGroup parent)
	{
		String msg = "View getView called" + position;
		try {
			if(view == null)
				view = (activity.getLayoutInflater()).inflate(R.layout.patientgriditemview, parent, false);
			// All cells share the tallest measured height; it starts over from the first position
			if(position == 0)
			{
				maxHeight = 0;
			}
			bindItemView(view, activity, position);
			view.forceLayout();
			view.measure(-1, -1);
			android.view.ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
			layoutparams.width = PatientGridActivity.childLayoutWidth;
			// Example: heights 120, 150 and 130 at positions 0, 1 and 2 give layout heights 120,
			// 150 and 150. Cells bound before a taller one keep their smaller height until they
			// are rebound.
			final int height = view.getMeasuredHeight();
			if(maxHeight < height)
			{
				maxHeight = height;
			}
			layoutparams.height = maxHeight;
			view.setLayoutParams(layoutparams);
		} catch (Exception ex) {
			String err = "ex :" + ex.getMessage();
			view = null;
		}
		return view;		
	}

	private final Activity activity;
	/**
	 * Static, so every adapter instance shares it. It is reset to 0 only when position 0 is bound.
	 */
	private static int maxHeight =100 ;
	private ArrayList items;
	private final int buttonIds[] = {
		R.id.ll_criticality_status, R.id.ll_nameage, R.id.t_hospitalname, R.id.t_condition, R.id.ll_lastrecived, R.id.ll_favorite
	};
}

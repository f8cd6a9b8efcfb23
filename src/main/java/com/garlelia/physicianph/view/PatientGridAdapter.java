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

/**
 * Adapter for the patient grid; each item is a row list read by fixed column index.
 */
public final class PatientGridAdapter extends BaseAdapter
{

	public PatientGridAdapter(Activity activity1, ArrayList arraylist)
	{
		activity = activity1;
		items = arraylist;
	}

	private View bindItemView(View view, Context context, int i)
	{
		try
		{
			int ai[];
			ai = (new int[] {
					R.id.t_patientname, R.id.t_agedetails, R.id.t_hospitalname, R.id.t_condition, R.id.t_lastrecived
				});
			// Positions past the end of the list return the inflated view without binding it.
			if(i < items.size())
			{
				ArrayList arraylist = (ArrayList)items.get(i);
				int j = ai.length;
				for(int k = 0; k < j; k++)
				{
					
					TextView textview = (TextView)view.findViewById(ai[k]);
					switch (ai[k])
					{
					case R.id.t_patientname:
						String s4 = (String)arraylist.get(2);
						if(textview != null)
							textview.setText(s4);
						break;
					case R.id.t_agedetails:
						String s5 = (String)arraylist.get(11);
						String s = AppUtils.toDisplayDate(s5);
						String s6 = (String)arraylist.get(5);
						String s8 = (""
								+ (String)arraylist.get(3) 
								+ " Yrs | EDD:" 
								+ s 
								+ " | " 
								+ s6 
								+ " Weeks" );
						
						if(textview != null)
							textview.setText(s8);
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
					case R.id.t_hospitalname:
						String s3 = (String)arraylist.get(7);
						if(textview != null)
							textview.setText(s3);
						break;
					}

				}

				String s7 = (String)arraylist.get(14);
				String s9 = (String)arraylist.get(17);
				ImageView imageview1 = (ImageView)view.findViewById(R.id.iv_criticality_status);
				if(imageview1 != null)
				{
					// An empty column 14 shows the first criticality icon; any other value shows
					// the third, blinking while it differs from column 17.
					if(s7 == null || s7 == "" || s7.isEmpty())
					{
						imageview1.setImageResource(ThemeManager.resolveThemeDrawable(R.drawable.criticality_1));
						imageview1.clearAnimation();
					} else
					{
						imageview1.setImageResource(ThemeManager.resolveThemeDrawable(R.drawable.criticality_3));
						if(!s7.equalsIgnoreCase(s9))
						{
							Animation animation = AnimationUtils.loadAnimation(context, R.anim.blink_anim);
							imageview1.startAnimation(animation);
						} else
						{
							imageview1.clearAnimation();
						}
					}
				}
				View view3 = view.findViewById(R.id.ll_selectableitems);
				View.OnClickListener onclicklistener = new SelectableItemClickListener(context, arraylist, view);
				view3.setOnClickListener(onclicklistener);
				ImageView imageview2 = (ImageView)view.findViewById(R.id.iv_newmess);
				String s11 = (String)arraylist.get(9);
				String s12 = (String)arraylist.get(16);
				if(s11 == null || s11.isEmpty() || s11.equalsIgnoreCase(s12) || AppState.selectedTabPosition != 0)
				{
					// INVISIBLE keeps the icon's space in the layout.
					imageview2.setVisibility(View.INVISIBLE);
					imageview2.clearAnimation();
				} else
				{
					imageview2.setVisibility(View.VISIBLE);
					String s13 = (String)arraylist.get(13);
					// Column 13 equal to "0" makes the new-message icon blink.
					if(s13.equalsIgnoreCase("0"))
					{
						Animation animation7 = AnimationUtils.loadAnimation(context, R.anim.blink_anim);
						imageview2.startAnimation(animation7);
					} else
					{
						imageview2.clearAnimation();
					}
				}
				
				ImageView imageview = (ImageView)view.findViewById(R.id.iv_listpatientphoto);
				try{
					String s17 = (String)arraylist.get(0);
					// The cache is read first; only on a miss is the Base64 file decoded.
					if(AppUtils.photoExists( (new StringBuilder(String.valueOf(s17))) .append(".img") .toString() ) 
							|| AppState.sessionCache.containsKey(s17))
					{
						Bitmap bitmap = null;
					
						
						if (AppState.sessionCache.containsKey(s17))
						{
							bitmap = AppState.sessionCache.get(s17);
						}
							
						else{
							byte abyte0[] = Base64.decode(AppUtils.readFileText( (new StringBuilder(String.valueOf(s17))) .append(".img") .toString()), Base64.DEFAULT);
							bitmap = BitmapFactory.decodeByteArray(abyte0, 0, abyte0.length);
							
							// Bitmaps 5 pixels wide or less are not cached and show the default
							// profile image.
							if(bitmap.getWidth()>5)
								AppState.sessionCache.put(s17, bitmap);
						}
						if(bitmap.getWidth()>5)
						{
							imageview.setImageBitmap(bitmap);
							imageview.setVisibility(View.VISIBLE);
						}
						else
						{
							imageview.setImageResource(R.drawable.profile);
						}
							
					} else
					{
						imageview.setImageResource(R.drawable.profile);
					}
				}
				catch(OutOfMemoryError outofmemoryerror1){
					String s16 = "Err Photo OutofMemory -1-" + outofmemoryerror1;
					imageview.setImageResource(R.drawable.profile);
				}
				catch (Exception exception3)
				{
					// A photo that does not decode (a null bitmap) ends here too.
					imageview.setImageResource(R.drawable.profile);
					exception3.printStackTrace();
					String s15 = "PhotoGetting error" + exception3.getLocalizedMessage() + (String)arraylist.get(0);
				}
				
				String s18 = (String)arraylist.get(9);

				if(s18 != null && !s18.equalsIgnoreCase(""))
				{
					TextView textview3 = (TextView)view.findViewById(R.id.t_lastrecived);
					// Overwrites the raw column 9 text set above with its formatted date and time.
					textview3.setText(AppUtils.toDisplayDateTime(s18));
				}
			}
			return view;
		}
		catch (Exception exception)
		{
			// Any binding failure returns null here, though getView still returns the view.
			String s = "ex :" + exception.getMessage();
			return null;
		}
	}

	public final void setItems(ArrayList arraylist)
	{
		items = arraylist;
	}

	public final int getCount()
	{
		int i=0;
		try{
			 // A null item list counts as zero items.
			 i = items.size();
		}
		catch (Exception exception)
		{
			String s = (new StringBuilder("ex :")).append(exception.getMessage()).toString();
			i=0;
		}
		return i;
	}

	public final Object getItem(int i)
	{
		Object obj=null;
		try{
			 obj = items.get(i);
		}
		catch (Exception exception)
		{
			String s = (new StringBuilder("ex :")).append(exception.getMessage()).toString();
			obj=null;
		}
		return obj;
	}

	public final long getItemId(int i)
	{
		return i;
	}

	/**
	 * Cells are sized to childLayoutWidth wide and the tallest height seen so far.
	 */
	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		String s = (new StringBuilder("View getView called")).append(i).toString();
		try {
			if(view == null)
				view = (activity.getLayoutInflater()).inflate(R.layout.patientgriditemview, viewgroup, false);
			// All cells share the tallest measured height; it starts over from the first position
			if(i == 0)
			{
				// maxHeight is static, so it is shared by every adapter instance; heights only
				// grow until position 0 is bound again.
				maxHeight = 0;
			}
			bindItemView(view, activity, i);
			view.forceLayout();
			// -1 is passed as both measure specs.
			view.measure(-1, -1);
			android.view.ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
			layoutparams.width = PatientGridActivity.childLayoutWidth;
			final int height = view.getMeasuredHeight();
			if(maxHeight < height)
			{
				maxHeight = height;
			}
			layoutparams.height = maxHeight;
			view.setLayoutParams(layoutparams);
		} catch (Exception ex) {
			String s1 = "ex :" + ex.getMessage();
			// Any failure returns a null view to the grid.
			view = null;
		}
		return view;		
	}

	private final Activity activity;
	private static int maxHeight =100 ;
	private ArrayList items;
	private final int buttonIds[] = {
		R.id.ll_criticality_status, R.id.ll_nameage, R.id.t_hospitalname, R.id.t_condition, R.id.ll_lastrecived, R.id.ll_favorite
	};
}

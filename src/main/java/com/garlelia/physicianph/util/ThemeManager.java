/*
 * Keeps one process-wide theme index, loaded lazily from the "currenttheme" preferences on the
 * first applyTheme call and written back by saveTheme. applyTheme maps that index to an activity
 * style. resolveThemeDrawable uses the same index to pick a themed variant of a base drawable.
 * applyTheme must run before resolveThemeDrawable, because the index starts at -1 until it is
 * loaded.
 */
package com.garlelia.physicianph.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.garlelia.physicianph.R;

/**
 * Manages themes.
 *
 */
public final class ThemeManager
{
	/**
	 * -1 means the index has not yet been read from preferences; after loading it holds the stored
	 * value, or 0 as a default.
	 */
	private static int currentTheme;
	/**
	 * Each row pairs a base drawable in column 0 with its variants, so the column number equals
	 * the theme index and column 0 also serves theme 0.
	 */
	private static int[][] themeDrawables;

	static{
		currentTheme = -1;
		themeDrawables = 
				new int[][]{
				new int[]{
						R.drawable.forgotpassword_box,
						R.drawable.forgotpassword_box_theme_1
						},
				new int[]{
						R.drawable.login_box,
						R.drawable.login_box_theme_1
				},
				new int[]{
						R.drawable.settings_background,
						R.drawable.settings_background_theme_1
				},						
				new int[]{
						R.drawable.criticallity_button,
						R.drawable.criticallity_button_theme_1
				},
				new int[]{
						R.drawable.criticallity_button_s,
						R.drawable.criticallity_button_s_theme_1
				},
				new int[]{
						R.drawable.patientname_button,
						R.drawable.patientname_button_theme_1
				},
				new int[]{
						R.drawable.patientname_button_s,
						R.drawable.patientname_button_s_theme_1
				},
				new int[]{
						R.drawable.hospital_button,
						R.drawable.hospital_button_theme_1
				},
				new int[]{
						R.drawable.hospital_button_s,
						R.drawable.hospital_button_s_theme_1
				},
				new int[]{
						R.drawable.condition_button,
						R.drawable.condition_button_theme_1
				},
				new int[]{
						R.drawable.condition_button_s,
						R.drawable.condition_button_s_theme_1
				},
				new int[]{
						R.drawable.lastreceived_button,
						R.drawable.lastreceived_button_theme_1
				},
				new int[]{
						R.drawable.lastreceived_button_s,
						R.drawable.lastreceived_button_s_theme_1
				},
				new int[]{
						R.drawable.favorite_button,
						R.drawable.favorite_button_theme_1
				},
				new int[]{
						R.drawable.favorite_button_s,
						R.drawable.favorite_button_s_theme_1
				},
				new int[]{
						R.drawable.criticality_1,
						R.drawable.criticality_1_theme_1
				},
				new int[]{
						R.drawable.criticality_2,
						R.drawable.criticality_2_theme_1
				},
				new int[]{
						R.drawable.criticality_3,
						R.drawable.criticality_3_theme_1
				}						
		};			
	}

	public static int getCurrentTheme() {
		return currentTheme;
	}
	
	/**
	 * Example: with theme 1, passing R.drawable.login_box matches row 1 and returns
	 * login_box_theme_1. With theme 0 the result is orgID itself, and ids not found in column 0
	 * come back unchanged.
	 */
	public static int resolveThemeDrawable(int orgID){
		int theDrawable = orgID;	
		int arrayLength = themeDrawables.length;
		int[] indArray;
		for(int i=0; i<arrayLength; i++){
			indArray = themeDrawables[i];
			if(indArray[0] == orgID){
				// If a theme index has no column in this row, the drawable is left as orgID.
				if(currentTheme < indArray.length){
					theDrawable = indArray[ThemeManager.currentTheme];
					break;
				}
			}
		}	
		return theDrawable;
	}

	public static void applyTheme(Activity activity){
		SharedPreferences prefs;
		// Only the first call reads preferences; later calls reuse the cached index. If the key is
		// missing, 0 is stored so later launches find it.
		if(currentTheme == -1){
			try {
				prefs = activity.getSharedPreferences("currenttheme", Context.MODE_PRIVATE);
				if(prefs.contains("CURRENT_THEME")){
					currentTheme = prefs.getInt("CURRENT_THEME", 0);	
				}else{
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("CURRENT_THEME", 0);
					editor.commit();
					currentTheme = 0;
				}
			} catch (Exception e) {
				// Any failure while reading preferences falls back to theme 0 for this process.
				currentTheme = 0;
			}
		}

		// Index values other than 0 or 1 leave the activity's current theme untouched.
		switch (currentTheme) {
		case 0:
			activity.setTheme(R.style.Theme_first);
			break;
		case 1:
			activity.setTheme(R.style.Theme_second);
			break;		
		default:
			break;
		}
	}

	public static void saveTheme(Activity activity, int theme){
		SharedPreferences prefs;
		try {
			// The value is written only when it differs from the cached index and that index is
			// below 2. The new value is stored as given.
			if((ThemeManager.currentTheme != theme) && (ThemeManager.currentTheme < 2)){
				prefs = activity.getSharedPreferences("currenttheme", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("CURRENT_THEME", theme);
				editor.commit();
				ThemeManager.currentTheme = theme;						
			}
			
		} catch (Exception e) {
			// On failure the cached index resets to 0, whatever the stored preference holds.
			currentTheme = 0;
		}
	}

}

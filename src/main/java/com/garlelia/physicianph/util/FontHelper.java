package com.garlelia.physicianph.util;

import android.app.Activity;

/**
 * Sets the fonts of a screen. The app ships no font of its own, so the screens keep the system
 * typeface that their theme gives.
 */
public final class FontHelper {

	/**
	 * This method does nothing, so calling it leaves the theme's typeface in place.
	 */
	public static void setFonts(Activity activity) {
	}
}

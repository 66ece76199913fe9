/*
 * Caches the display's pixel width and height in static fields, which stay 0 until loadScreenSize
 * runs.
 */
package com.obvitra.enjoybook.storage;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenMetrics {
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	
	public static void loadScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    screenWidth = dm.widthPixels;
	    screenHeight = dm.heightPixels;
	}	
}

/*
 * Wraps one private shared-preferences file for ints and a book-mode flag. init must run before
 * any other method, since all of them use the prefs field it sets.
 */
package com.obvitra.enjoybook.storage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
	private static SharedPreferences prefs;

	public static void init(Application app) {
		prefs = app.getSharedPreferences("enjoybook_mark",
				Context.MODE_PRIVATE);
	}

	/**
	 * Returns 0 for a key never stored.
	 */
	public static int getInt(String key) {
		return prefs.getInt(key, 0);
	}
	
	public static void putInt(String key, int value) {
		putValue(key, Integer.valueOf(value));
	}
	
	/**
	 * Returns true when the key is absent.
	 */
	public static boolean getBoolean(String key) {
		return prefs.getBoolean(key, true);
	}
	
	public static void setBookMode(boolean mode) {
		putValue("book_mode", Boolean.valueOf(mode));
	}

	/**
	 * Dispatches on the exact class of the boxed value; any other type stores nothing but still
	 * commits, which writes synchronously.
	 */
	private static void putValue(String key, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		
		if (value.getClass() == Boolean.class) {
			editor.putBoolean(key, (Boolean) value);
		}
		
		if (value.getClass() == String.class) {
			editor.putString(key, (String) value);
		}
		
		if (value.getClass() == Integer.class) {
			editor.putInt(key, (Integer) value);
		}
		
		editor.commit();
	}

}

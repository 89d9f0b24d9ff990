/*
 * Stores and reads string values in one private preferences file named by NAME.
 */
package xtom.frame.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept across runs in the app's private preferences file.
 */
public class XtomSharedPreferencesUtil {
	private static final String NAME = "xtom_preferences";

	public static void save(Context context, String key, String value) {
		// commit writes synchronously, so the value is stored when save returns.
		preferences(context).edit().putString(key, value).commit();
	}

	/** The saved value, or null when the key was never saved. */
	public static String get(Context context, String key) {
		return preferences(context).getString(key, null);
	}

	private static SharedPreferences preferences(Context context) {
		// The application context is used, so a passed activity is never held by the preferences.
		return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}

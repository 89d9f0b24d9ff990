/*
 * Static helpers: reading the third-party login flag from shared preferences, and shortening
 * server timestamps for lists.
 */
package com.welvatro.hm_FrameWork;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.content.Context;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * Helpers the screens share.
 */
public class HemaUtil {
	/** The preference that the login saves as "true" after a third-party login, "false" after a plain one. */
	public static final String THIRD_SAVE = "thirdsave";

	/** Whether the user signed in through a third-party login. */
	public static boolean isThirdSave(Context context) {
		// Anything but the exact text "true", including a missing preference, reads as a plain
		// login.
		return "true".equals(XtomSharedPreferencesUtil.get(context, THIRD_SAVE));
	}

	/**
	 * A server time "yyyy-MM-dd HH:mm:ss" as shown in lists: "HH:mm" today, "MM-dd HH:mm" this
	 * year, else "yyyy-MM-dd". Text in another form is returned as it is.
	 */
	public static String transTime(String time) {
		if (time == null)
			return "";
		Date date;
		try {
			// parse(String) reads from the start of the text and ignores anything after a match,
			// so only text whose beginning does not match is returned unchanged.
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
		} catch (ParseException e) {
			return time;
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		String pattern;
		// The year is compared first because DAY_OF_YEAR alone would also match the same day of
		// another year; a stamp of 09:05 today gives "09:05", and one from another day of this
		// year gives its month and day before 09:05.
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR))
			pattern = "yyyy-MM-dd";
		else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR))
			pattern = "MM-dd HH:mm";
		else
			pattern = "HH:mm";
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}

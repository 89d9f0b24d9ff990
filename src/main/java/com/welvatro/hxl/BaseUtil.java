/*
 * Static helpers with no shared state that log out, format times, dates and distances, compute a
 * great-circle distance and light score stars. The two score methods share lightStars and parse,
 * so any score text that is missing or not a number lights no stars.
 */
package com.welvatro.hxl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaUtil;

/**
 * The app's small helpers: logout, times, distances and score stars.
 */
public class BaseUtil {

	/** Logs the user out on this device: the stored user goes. */
	public static void clientLoginout(Context context) {
		hm_HxlApplication.getInstance().setUser(null);
	}

	/** A chat message's text. */
	public static void SetMessageTextView(Context context, TextView textView, String content) {
		textView.setText(content);
	}

	/** A server time as shown in the chat and notice lists. */
	public static String transTimeChat(String time) {
		return HemaUtil.transTime(time);
	}

	/** A date as "yyyy.MM.dd". */
	public static String transString(Date date) {
		// A new formatter is made on each call, so no SimpleDateFormat, which is not thread-safe,
		// is shared between callers.
		return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(date);
	}

	/** The distance in metres between two points given in degrees. */
	public static Double GetDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine form: a and b are the latitude and longitude differences in radians, and s is
		// the central angle.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		// Points one degree of latitude apart give s ≈ 0.017453, and times 6378137 that is about
		// 111319 metres.
		return s * 6378137.0;
	}

	/** Metres as "850m" or "1.2km". */
	public static String transDistance(float distance) {
		// The cast truncates, so 999.9 gives "999m". Locale.US keeps a dot as the decimal mark:
		// 1234 gives "1.2km".
		if (distance < 1000)
			return (int) distance + "m";
		return String.format(Locale.US, "%.1fkm", distance / 1000);
	}

	/** Lights as many of the five stars as the average score, the score summed over the replies. */
	public static void transScore(ImageView star_0, ImageView star_1, ImageView star_2,
			ImageView star_3, ImageView star_4, String replycount, String score) {
		float count = parse(replycount);
		// With a count of 0 or unreadable the average is 0 instead of a division by zero. Score
		// "14" over "4" replies gives 3.5, which lights four stars.
		lightStars(count > 0 ? parse(score) / count : 0, star_0, star_1, star_2, star_3, star_4);
	}

	/** Lights as many of the five stars as one reply's score. */
	public static void transScore_1(ImageView star_0, ImageView star_1, ImageView star_2,
			ImageView star_3, ImageView star_4, String score) {
		lightStars(parse(score), star_0, star_1, star_2, star_3, star_4);
	}

	private static void lightStars(float score, ImageView... stars) {
		// Math.round rounds halves up, so 2.5 lights three. Any score above 5 lights all five, and
		// unlit stars stay faintly visible at alpha 0.25.
		int lit = Math.round(score);
		for (int i = 0; i < stars.length; i++)
			stars[i].setAlpha(i < lit ? 1f : 0.25f);
	}

	private static float parse(String value) {
		try {
			return value == null ? 0 : Float.parseFloat(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

/*
 * Thin wrappers over Toast.makeText for a text or a string resource, in short or long duration.
 * Each call shows a new toast at once.
 */
package xtom.frame.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short and long toasts from a text or a string resource.
 */
public class XtomToastUtil {

	public static void showShortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showShortToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showLongToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}
}

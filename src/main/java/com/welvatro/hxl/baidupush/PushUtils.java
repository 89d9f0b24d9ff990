/*
 * Stores the push bind state and ids as strings in shared preferences through
 * XtomSharedPreferencesUtil, and reads application meta-data from the manifest.
 * PushMessageReceiver writes all three values on binding.
 */
package com.welvatro.hxl.baidupush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * The push binding kept on this device: whether it is bound, and the user and channel ids the push
 * service gave it.
 */
public class PushUtils {

	public static boolean hasBind(Context context) {
		// Only a stored "1" counts as bound, so "0" or nothing saved gives false.
		return "1".equals(XtomSharedPreferencesUtil.get(context, "push_bind"));
	}

	public static void setBind(Context context, boolean flag) {
		XtomSharedPreferencesUtil.save(context, "push_bind", flag ? "1" : "0");
	}

	public static String getuid(Context context) {
		return XtomSharedPreferencesUtil.get(context, "push_user_id");
	}

	public static void setuid(Context context, String userId) {
		XtomSharedPreferencesUtil.save(context, "push_user_id", userId);
	}

	public static String getChannelId(Context context) {
		return XtomSharedPreferencesUtil.get(context, "push_channel_id");
	}

	public static void setChannelId(Context context, String channelId) {
		XtomSharedPreferencesUtil.save(context, "push_channel_id", channelId);
	}

	/** A meta-data value of the application in the manifest, or null. */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// metaData is null when the application declares no meta-data, and getString also
			// returns null for a key that is absent or not a string.
			return metaData == null ? null : metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup also returns null.
			return null;
		}
	}
}

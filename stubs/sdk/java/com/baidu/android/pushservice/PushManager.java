// Stand-in for the Baidu push SDK's PushManager. No push service is reached: start and stop only keep
// whether push work is on.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	private static boolean working;

	public static void startWork(Context context, int loginType, String apiKey) {
		working = true;
	}

	public static void stopWork(Context context) {
		working = false;
	}

	public static boolean isPushEnabled(Context context) {
		return working;
	}
}

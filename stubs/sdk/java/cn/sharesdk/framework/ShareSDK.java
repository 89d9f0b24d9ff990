// Stand-in for ShareSDK (third-party login and sharing service, not rebuilt). The app only starts and
// stops it, and shares nothing, so both calls do nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}

// Stand-in for the Baidu push SDK's PushManager. No push service is reached: startWork with an api key binds this
// device at once, to a user id and a channel id of the stand-in's own making, and hands them to the app's receiver
// as the broadcast com.baidu.android.pushservice.action.BIND (extras user_id, channel_id) sent to the app's package.
// Without an api key it binds nothing. No messages are pushed; stopWork has nothing to stop.
package com.baidu.android.pushservice;

import java.util.Random;

import android.content.Context;
import android.content.Intent;

public class PushManager {
	private static String userId, channelId;

	/**
	 * loginType is ignored here; the Baidu SDK reads it to tell whether the third argument is an
	 * api key or an access token.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		if (apiKey == null || apiKey.isEmpty())
			return;
		if (userId == null) {
			Random random = new Random();
			userId = String.valueOf(Math.abs(random.nextLong()));
			channelId = String.valueOf(Math.abs(random.nextLong()));
		}
		context.sendBroadcast(new Intent("com.baidu.android.pushservice.action.BIND").setPackage(context.getPackageName())
				.putExtra("user_id", userId).putExtra("channel_id", channelId));
	}

	public static void stopWork(Context context) {
	}
}

/*
 * Handles the push service's BIND and MESSAGE broadcasts and ignores any other action.
 */
package com.welvatro.hxl.baidupush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's receiver of the push service. On binding it keeps the user and channel ids (PushUtils) and hands
 * them on as com.welvatro.hxl.baidupush.userId; each pushed message is handed on as com.welvatro.hxl.baidupush.msg.
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.baidu.android.pushservice.action.BIND".equals(action)) {
			String userId = intent.getStringExtra("user_id");
			String channelId = intent.getStringExtra("channel_id");
			// The ids and the bind flag are saved before the broadcast goes out, so listeners can
			// read them back from PushUtils.
			PushUtils.setuid(context, userId);
			PushUtils.setChannelId(context, channelId);
			PushUtils.setBind(context, true);
			Intent it = new Intent("com.welvatro.hxl.baidupush.userId");
			// The incoming user_id extra is passed on under the key userId, while channel_id keeps
			// its name.
			it.putExtra("userId", userId);
			it.putExtra("channel_id", channelId);
			context.sendBroadcast(it);
		} else if ("com.baidu.android.pushservice.action.MESSAGE".equals(action)) {
			// All extras of the incoming intent are copied, so receivers see the message as the
			// service delivered it.
			context.sendBroadcast(new Intent("com.welvatro.hxl.baidupush.msg").putExtras(intent));
		}
	}
}

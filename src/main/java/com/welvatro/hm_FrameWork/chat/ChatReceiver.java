/*
 * Listens for incoming XMPP stanzas and turns each one that has a body into a stored, announced
 * message. Stanzas without a body are dropped first. The rest is posted to the main looper, so
 * saving, the ring, the ChatFresh refresh and the OnNewMessageListener run there in that order.
 */
package com.welvatro.hm_FrameWork.chat;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Takes the messages that arrive for the logged-in user: on the main thread it stores each one as
 * unread, plays ChatConfig.noticeringid, tells the ChatFresh listeners and then the new-message
 * listener.
 */
public class ChatReceiver implements StanzaListener {
	private static OnNewMessageListener onNewMessageListener;
	private final Context mContext;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface OnNewMessageListener {
		void notice(Message message);
	}

	ChatReceiver(Context context) {
		mContext = context;
	}

	public static void setOnNewMessageListener(OnNewMessageListener listener) {
		onNewMessageListener = listener;
	}

	@Override
	public void processStanza(Stanza packet) {
		final Message message = (Message) packet;
		// Messages without a body are neither stored nor announced.
		if (message.getBody() == null)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				FirPagDBClient client = FirPagDBClient.get(mContext);
				// Saved before the refresh, so screens that reload on chatFresh already see the
				// new row.
				client.saveMessage(ChatMessage.received(message));
				client.close();
				ring();
				ChatFresh.fresh();
				if (onNewMessageListener != null)
					onNewMessageListener.notice(message);
			}
		});
	}

	private void ring() {
		if (ChatConfig.noticeringid == 0)
			return;
		// A new player for each message, released when playback ends; create returns null for a
		// resource that cannot be played, and then nothing plays.
		MediaPlayer player = MediaPlayer.create(mContext, ChatConfig.noticeringid);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
	}
}

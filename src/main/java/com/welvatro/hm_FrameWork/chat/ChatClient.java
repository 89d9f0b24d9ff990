/*
 * Turns the send calls of a private-chat screen into ChatMessages and sends them over HemaChat's
 * XMPP connection. Every variant builds its message with ChatMessage.create and passes it to
 * sendMsg. sendMsg stores the message as SENDING and tells the listener, then connects and sends
 * it on HemaChat's executor. It stores the final state and reports it on the main thread, so a
 * send that never finishes stays stored as SENDING.
 */
package com.welvatro.hm_FrameWork.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * Sends the logged-in user's messages of a private chat ("siliao"). Image, voice and video files
 * are uploaded first (FILE_UPLOAD) and sent as their URLs. Each message is stored with its send
 * state (ChatMessage.SENDING, SENT, FAILED) and reported to the ChatSendListener on the main thread.
 */
public class ChatClient {
	private final String nickname;
	private final String avatar;
	private final ChatSendListener listener;
	private final Context mContext;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * @param to_client_id the other party
	 * @param chattype     "1": a private chat, the only kind sent here
	 * @param nickname     the sender's own name and avatar, sent with each message
	 */
	public ChatClient(String to_client_id, String chattype, String nickname, String avatar,
			ChatSendListener listener, Context context) {
		this.nickname = nickname;
		this.avatar = avatar;
		this.listener = listener;
		mContext = context;
	}

	public void sendText_siliao(String content, String to_client_id, String to_avatar,
			String to_nickname, String extend) {
		// Type "1" is text, and the content becomes the message body.
		sendMsg(ChatMessage.create("1", content, to_client_id, nickname, avatar, to_nickname, to_avatar, extend));
	}

	/** url: the uploaded image, bigurl: its full size; localpath is not used. */
	public void sendImage_siliao(String url, String bigurl, String localpath, String to_client_id,
			String to_avatar, String to_nickname, String extend) {
		ChatMessage message = ChatMessage.create("2", url, to_client_id, nickname, avatar, to_nickname, to_avatar, extend);
		// The full-size URL travels as the dxbigimage property, and the body carries url.
		message.values.put("dxbigimage", bigurl);
		sendMsg(message);
	}

	/** url: the uploaded voice, duration in seconds; localpath is not used. */
	public void sendVoice_siliao(String url, String localpath, String duration, String to_client_id,
			String to_avatar, String to_nickname, String extend) {
		sendMedia("3", url, duration, to_client_id, to_avatar, to_nickname, extend);
	}

	/** url: the uploaded video, duration in seconds; localpath is not used. */
	public void sendVedio_siliao(String url, String localpath, String duration, String to_client_id,
			String to_avatar, String to_nickname, String extend) {
		sendMedia("4", url, duration, to_client_id, to_avatar, to_nickname, extend);
	}

	private void sendMedia(String packtype, String url, String duration, String to_client_id,
			String to_avatar, String to_nickname, String extend) {
		ChatMessage message = ChatMessage.create(packtype, url, to_client_id, nickname, avatar, to_nickname, to_avatar, extend);
		// Voice and video differ only in dxpacktype ("3" or "4"); the duration travels as
		// dxduration.
		message.values.put("dxduration", duration);
		sendMsg(message);
	}

	/** Sends a new message, or again one that failed. */
	public void sendMsg(final ChatMessage message) {
		// Resetting to SENDING before saving lets a FAILED message be passed in again to be
		// resent.
		message.setSendstate(ChatMessage.SENDING);
		save(message);
		listener.noStart(message);
		final HemaChat chat = HemaChat.getInstance(mContext);
		chat.execute(new Runnable() {
			@Override
			public void run() {
				// This runs on HemaChat's executor, off the main thread; a null connection is
				// later reported as noConnect.
				XMPPTCPConnection connection = chat.connect();
				boolean sent = false;
				if (connection != null)
					try {
						connection.sendStanza(message.toStanza(connection));
						sent = true;
					} catch (Exception e) {
						// reported as failed
					}
				// There are three outcomes: sent gives SENT and sucess; connected but toStanza or
				// sendStanza threw gives FAILED and failed; no connection gives FAILED and
				// noConnect.
				final boolean connected = connection != null, success = sent;
				handler.post(new Runnable() {
					@Override
					public void run() {
						message.setSendstate(success ? ChatMessage.SENT : ChatMessage.FAILED);
						save(message);
						if (success)
							listener.sucess(message);
						else if (connected)
							listener.failed(message);
						else
							listener.noConnect(message);
					}
				});
			}
		});
	}

	private void save(ChatMessage message) {
		FirPagDBClient client = FirPagDBClient.get(mContext);
		client.saveMessage(message);
		client.close();
	}
}

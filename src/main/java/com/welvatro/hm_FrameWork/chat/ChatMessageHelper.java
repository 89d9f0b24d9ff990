/*
 * Keeps two cursors over the rows of one conversation: firstId, the smallest id handed out, and
 * lastId, the largest. getNextPage asks for up to PAGE_SIZE rows below firstId. getNewMessages
 * asks for the newest page on its first call and afterwards for every row above lastId. track
 * widens both cursors after each query, so pages neither repeat nor skip rows. The HelperListener
 * must be set before any call.
 */
package com.welvatro.hm_FrameWork.chat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Pages the stored messages of one private conversation for its screen: getNewMessages() first
 * gives the newest page, then what was stored since; getNextPage() gives the page before the
 * oldest one given. Pages come oldest first.
 */
public class ChatMessageHelper {
	private static final int PAGE_SIZE = 20;
	private final FirPagDBClient client;
	private final String peer;
	private HelperListener helperListener;
	/**
	 * These start values make the first older-page search start below every id, and a lastId of 0
	 * marks that nothing has been loaded yet.
	 */
	private long firstId = Long.MAX_VALUE;
	private long lastId = 0;

	public interface HelperListener {
		/** An older page, or null when there is none. */
		void onNextPage(ArrayList<ChatMessage> messages);

		void onNewMessages(ArrayList<ChatMessage> messages);

		void onUpdate(ChatMessage message);
	}

	private ChatMessageHelper(Context context, String peer) {
		client = FirPagDBClient.get(context);
		this.peer = peer;
	}

	/** A helper for the private conversation of login_cid (the user logged in) with peer. */
	public static ChatMessageHelper getSINInstance(Context context, String login_cid, String peer) {
		return new ChatMessageHelper(context, peer);
	}

	public void setHelperListener(HelperListener helperListener) {
		this.helperListener = helperListener;
	}

	public void getNextPage() {
		// The query runs newest first to take the PAGE_SIZE rows just below firstId, which are
		// then reversed; e.g. with firstId 41 it returns ids 21 to 40 when all of them belong to
		// this conversation.
		ArrayList<ChatMessage> messages = client.selectMessages(peer, "id < ?", firstId, "id desc",
				String.valueOf(PAGE_SIZE));
		Collections.reverse(messages);
		helperListener.onNextPage(messages.isEmpty() ? null : track(messages));
	}

	public void getNewMessages() {
		ArrayList<ChatMessage> messages;
		// While the conversation has no rows, lastId stays 0, so each call fetches the newest page
		// again; afterwards every later row comes back, however many there are.
		if (lastId == 0) {
			messages = client.selectMessages(peer, "id > ?", 0, "id desc", String.valueOf(PAGE_SIZE));
			Collections.reverse(messages);
		} else
			messages = client.selectMessages(peer, "id > ?", lastId, "id asc", null);
		helperListener.onNewMessages(track(messages));
	}

	/** Shows the new send state of a message of this conversation. */
	public void updateMessage(ChatMessage message) {
		helperListener.onUpdate(message);
	}

	/** Marks the conversation read. */
	public void clearcount() {
		client.clearCount(peer);
	}

	private ArrayList<ChatMessage> track(ArrayList<ChatMessage> messages) {
		for (ChatMessage m : messages) {
			// Each row must carry its id column; getAsLong would return null and unboxing would
			// throw.
			long id = m.values.getAsLong("id");
			firstId = Math.min(firstId, id);
			lastId = Math.max(lastId, id);
		}
		return messages;
	}
}

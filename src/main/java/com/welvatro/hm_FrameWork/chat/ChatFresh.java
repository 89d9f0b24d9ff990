/*
 * A static registry of screens to refresh after a message is stored. Adding the same listener
 * twice is ignored, and the list keeps it until removeChatFreshListener is called.
 */
package com.welvatro.hm_FrameWork.chat;

import java.util.ArrayList;

/** The screens to refresh when the stored chat changes (a message arrived). */
public class ChatFresh {
	private static final ArrayList<ChatFreshListener> listeners = new ArrayList<ChatFreshListener>();

	public interface ChatFreshListener {
		void chatFresh();
	}

	public static void addChatFreshListener(ChatFreshListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public static void removeChatFreshListener(ChatFreshListener listener) {
		listeners.remove(listener);
	}

	/** Tells every listener; call on the main thread. */
	static void fresh() {
		// The loop runs over a copy, so a listener may add or remove listeners inside chatFresh
		// without a ConcurrentModificationException.
		for (ChatFreshListener listener : new ArrayList<ChatFreshListener>(listeners))
			listener.chatFresh();
	}
}

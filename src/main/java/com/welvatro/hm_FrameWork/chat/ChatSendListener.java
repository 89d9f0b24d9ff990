package com.welvatro.hm_FrameWork.chat;

/** What became of a message ChatClient sends, told on the main thread. */
public interface ChatSendListener {
	/** The message is stored and being sent. */
	void noStart(ChatMessage cMessage);

	/** The chat server could not be reached or refused the login; the message is marked failed. */
	void noConnect(ChatMessage cMessage);

	/** The message was sent. */
	void sucess(ChatMessage cMessage);

	/** Sending failed; the message is marked failed. */
	void failed(ChatMessage cMessage);
}

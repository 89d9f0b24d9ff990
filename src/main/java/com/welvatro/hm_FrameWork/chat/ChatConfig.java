/*
 * Static settings shared by the chat classes. ChatMessage reads LOGIN_CID whenever it creates or
 * receives a message, so it must be set before any message exists.
 */
package com.welvatro.hm_FrameWork.chat;

/**
 * The chat server and the account of the logged-in user, set before HemaChat.init(). The server
 * address is also the XMPP domain: a user's address is LOGIN_CID@SERVER_IP.
 */
public class ChatConfig {
	public static String SERVER_IP;
	public static int SERVER_PORT;
	public static String LOGIN_CID;
	public static String LOGIN_PWD;
	/** The sound played when a message arrives; 0 for none. */
	public static int noticeringid;
	/** One resource per account, so that a login elsewhere ends this one with a conflict. */
	static final String RESOURCE = "hxl";
}

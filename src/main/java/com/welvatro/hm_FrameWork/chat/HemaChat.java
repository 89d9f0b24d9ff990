/*
 * Holds one process-wide XMPP session behind a single-thread executor, so connect, the disconnect
 * in release and any task passed to execute run one at a time, in the order they were queued. init
 * queues a first connect, and later tasks call connect to get a logged-in connection or null.
 * release detaches the singleton, queues the disconnect behind work already waiting, and shuts the
 * executor down.
 */
package com.welvatro.hm_FrameWork.chat;

import android.content.Context;
import android.util.Log;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat service of the logged-in user: one XMPP connection to ChatConfig's server, logged in with
 * ChatConfig's id and password on the chat thread. Incoming messages go to ChatReceiver, a login
 * elsewhere to ChatConnectionListener.
 */
public class HemaChat {
	private static HemaChat chat;
	private final Context mContext;
	/**
	 * The one chat thread: tasks run on it one at a time, in submission order.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private XMPPTCPConnection connection;

	private HemaChat(Context context) {
		mContext = context;
	}

	/** The chat service; the context of the first call shows its dialogs. */
	public static synchronized HemaChat getInstance(Context context) {
		// Uses the same class lock as the block in release, so a release and a new getInstance
		// cannot interleave.
		if (chat == null)
			chat = new HemaChat(context);
		return chat;
	}

	/** Logs in in the background. */
	public void init() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				connect();
			}
		});
	}

	/** Logs out and ends the service. */
	public void release() {
		synchronized (HemaChat.class) {
			// Only this instance is detached, so a later getInstance builds a fresh service.
			if (chat == this)
				chat = null;
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				if (connection != null)
					connection.disconnect();
				connection = null;
			}
		});
		// shutdown still runs the queued disconnect but refuses any task submitted afterwards.
		worker.shutdown();
	}

	/** Runs task on the chat thread. */
	void execute(Runnable task) {
		worker.execute(task);
	}

	/** On the chat thread: the logged-in connection, logging in first if needed; null when that fails. */
	XMPPTCPConnection connect() {
		// A connection that is still authenticated is reused; any other is closed before a new
		// login.
		if (connection != null && connection.isAuthenticated())
			return connection;
		if (connection != null)
			connection.disconnect();
		connection = null;
		XMPPTCPConnection c = null;
		try {
			c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
					.setXmppDomain(ChatConfig.SERVER_IP).setHost(ChatConfig.SERVER_IP)
					.setPort(ChatConfig.SERVER_PORT).setSecurityMode(SecurityMode.disabled)
					.setUsernameAndPassword(ChatConfig.LOGIN_CID, ChatConfig.LOGIN_PWD)
					.setResource(ChatConfig.RESOURCE).setConnectTimeout(5000).build());
			// Both listeners are attached before connecting, so they are in place from the first
			// stanza.
			c.addSyncStanzaListener(new ChatReceiver(mContext.getApplicationContext()), MessageTypeFilter.CHAT);
			c.addConnectionListener(new ChatConnectionListener(mContext));
			c.connect().login();
			connection = c;
		} catch (Exception e) {
			// On any failure the half-open connection is closed and connection stays null, so the
			// next connect starts over.
			Log.w("HemaChat", "no chat login: " + e);
			if (c != null)
				c.disconnect();
		}
		return connection;
	}
}

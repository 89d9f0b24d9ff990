package com.welvatro.stubs.backend;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.parts.Localpart;

/**
 * Creates users' chat accounts on the chat server (prosody, stubs/prosody, on 127.0.0.1:5222) by
 * in-band registration. An account that exists already is left as it is.
 */
public final class ChatAccounts {
	private ChatAccounts() {
	}

	public static void create(String user, String password) throws Exception {
		XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain("127.0.0.1").setHost("127.0.0.1").setPort(5222)
				.setSecurityMode(SecurityMode.disabled).setConnectTimeout(3000).build());
		try {
			connection.connect();
			AccountManager accounts = AccountManager.getInstance(connection);
			accounts.sensitiveOperationOverInsecureConnection(true);
			accounts.createAccount(Localpart.from(user), password);
		} catch (XMPPException.XMPPErrorException e) {
			if (e.getStanzaError().getCondition() != StanzaError.Condition.conflict)
				throw e;
		} finally {
			connection.disconnect();
		}
	}
}

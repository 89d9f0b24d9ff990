/*
 * Wraps one ContentValues row so that the same object can be saved to the database, read back and
 * turned into an XMPP message. create fills an outgoing row from ChatConfig.LOGIN_CID and the
 * caller's fields; received fills one from an incoming message's properties. toStanza sends only
 * the PROPERTIES that are not null. The send state lives in the row itself, while voicePlaying
 * lives only on the object.
 */
package com.welvatro.hm_FrameWork.chat;

import android.content.ContentValues;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * One chat message as stored in the chat_message table. The body (stanza) is the text, or the URL of
 * the image, voice or video; dxpacktype is 1 text, 2 image, 3 voice, 4 video. The dx* values travel
 * as the message's properties, dxclient* naming the sender.
 */
public class ChatMessage {
	public static final int SENDING = 0, SENT = 1, FAILED = 2, RECEIVED = 3;
	/**
	 * These names are sent and read as message properties; columns outside this list, such as
	 * tonickname, toavatar and time, stay local.
	 */
	static final String[] PROPERTIES = { "dxpackid", "dxpacktype", "dxclientid", "dxclientname",
			"dxclientavatar", "dxgroupid", "dxgroupname", "dxextend", "dxbigimage", "dxduration" };

	final ContentValues values;
	private boolean voicePlaying;

	ChatMessage(ContentValues values) {
		this.values = values;
	}

	/** A new message of the logged-in user to tojid. */
	static ChatMessage create(String packtype, String stanza, String tojid, String nickname,
			String avatar, String tonickname, String toavatar, String extend) {
		ContentValues v = new ContentValues();
		// A random UUID per message gives the receiver a dxpackid to store.
		v.put("dxpackid", UUID.randomUUID().toString());
		v.put("dxpacktype", packtype);
		v.put("stanza", stanza);
		// fromjid and dxclientid are both the logged-in user, so isMine holds for every created
		// message.
		v.put("fromjid", ChatConfig.LOGIN_CID);
		v.put("dxclientid", ChatConfig.LOGIN_CID);
		v.put("tojid", tojid);
		v.put("dxclientname", nickname);
		v.put("dxclientavatar", avatar);
		v.put("tonickname", tonickname);
		v.put("toavatar", toavatar);
		v.put("dxgroupid", "0");
		v.put("dxgroupname", "");
		v.put("dxextend", extend);
		v.put("time", now());
		return new ChatMessage(v);
	}

	/** A message that arrived for the logged-in user. */
	static ChatMessage received(Message message) {
		ContentValues v = new ContentValues();
		for (String name : PROPERTIES) {
			Object value = JivePropertiesManager.getProperty(message, name);
			// Properties the sender left out are stored as null, and other values as their
			// toString().
			v.put(name, value == null ? null : value.toString());
		}
		// Without a dxpackid, the stanza id is used, or else a new UUID, so every stored row has
		// one.
		if (v.getAsString("dxpackid") == null)
			v.put("dxpackid", message.getStanzaId() != null ? message.getStanzaId() : UUID.randomUUID().toString());
		// A message without dxpacktype is treated as text.
		if (v.getAsString("dxpacktype") == null)
			v.put("dxpacktype", "1");
		v.put("stanza", message.getBody());
		// The sender is stored by the local part of its address, e.g. abc@server/res is stored as
		// abc, the same form as LOGIN_CID and tojid; an address without a local part is kept
		// whole.
		v.put("fromjid", message.getFrom().getLocalpartOrNull() != null
				? message.getFrom().getLocalpartOrNull().toString() : message.getFrom().toString());
		v.put("tojid", ChatConfig.LOGIN_CID);
		// The time of receipt is stored, not a time carried by the message.
		v.put("time", now());
		v.put("sendstate", RECEIVED);
		return new ChatMessage(v);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** The chat message to send over connection. */
	Message toStanza(XMPPConnection connection) throws XmppStringprepException {
		MessageBuilder builder = connection.getStanzaFactory().buildMessageStanza()
				.to(JidCreate.entityBareFrom(getTojid() + "@" + connection.getXMPPServiceDomain()))
				.ofType(Message.Type.chat).setBody(getStanza());
		for (String name : PROPERTIES)
			if (values.getAsString(name) != null)
				JivePropertiesManager.addProperty(builder, name, values.getAsString(name));
		return builder.build();
	}

	/** The other party of the conversation. */
	String getPeer() {
		// For an own message the peer is the recipient, otherwise the sender, so both directions
		// of a conversation share one peer key.
		return isMine() ? getTojid() : getFromjid();
	}

	public boolean isMine() {
		// A null fromjid counts as not mine.
		return getFromjid() != null && getFromjid().equals(ChatConfig.LOGIN_CID);
	}

	public String getdxpackid() {
		return values.getAsString("dxpackid");
	}

	public String getdxpacktype() {
		return values.getAsString("dxpacktype");
	}

	public String getStanza() {
		return values.getAsString("stanza");
	}

	public String getFromjid() {
		return values.getAsString("fromjid");
	}

	public String getTojid() {
		return values.getAsString("tojid");
	}

	public String getdxclientname() {
		return values.getAsString("dxclientname");
	}

	public String getdxclientavatar() {
		return values.getAsString("dxclientavatar");
	}

	public String getdxgroupid() {
		return values.getAsString("dxgroupid");
	}

	public String getdxgroupname() {
		return values.getAsString("dxgroupname");
	}

	public String getdxbigimage() {
		return values.getAsString("dxbigimage");
	}

	public String getdxduration() {
		return values.getAsString("dxduration");
	}

	public String gettime() {
		return values.getAsString("time");
	}

	public int getSendstate() {
		Integer state = values.getAsInteger("sendstate");
		// A row without sendstate reads as SENDING.
		return state == null ? SENDING : state;
	}

	void setSendstate(int sendstate) {
		values.put("sendstate", sendstate);
	}

	public boolean isVoicePlaying() {
		return voicePlaying;
	}

	public void setVoicePlaying(boolean voicePlaying) {
		this.voicePlaying = voicePlaying;
	}
}

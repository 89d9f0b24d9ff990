/*
 * Reads one message record from JSON into six text fields and exposes them by getters, with no
 * setters. A null object gives an instance with every field null. A JSONException is rethrown as
 * DataParseException, so callers handle one exception type.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**私信消息*/
public class ChatInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String client_id;
	private String nickname;
	private String avatar;
	private String content;
	private String regdate;

	public ChatInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				client_id = get(jsonObject, "client_id");
				nickname = get(jsonObject, "nickname");
				avatar = get(jsonObject, "avatar");
				content = get(jsonObject, "content");
				// regdate is kept as the raw text given; nothing here parses it as a date.
				regdate = get(jsonObject, "regdate");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "ChatInfor [id=" + id
				+ ", client_id=" + client_id
				+ ", nickname=" + nickname
				+ ", avatar=" + avatar
				+ ", content=" + content
				+ ", regdate=" + regdate
				+ "]";
	}

	public String getId() {
		return id;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getRegdate() {
		return regdate;
	}

}

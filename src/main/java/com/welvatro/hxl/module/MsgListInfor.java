/*
 * Parses one message-list record from a JSON object into string fields, logs the toString text
 * through the inherited log_i, and rethrows any JSONException as DataParseException. A null object
 * leaves every field null. Every field is read-only except looktype, which a caller can overwrite
 * locally after construction.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**最近聊天*/
public class MsgListInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String to_id;
	private String nickname;
	private String image_url;
	private String content;
	/**
	 * The one field with a setter. It holds whatever string the JSON sent, and setLooktype changes
	 * only this in-memory value; nothing here sends it back.
	 */
	private String looktype;
	private String regdate;

	public MsgListInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				to_id = get(jsonObject, "to_id");
				nickname = get(jsonObject, "nickname");
				image_url = get(jsonObject, "image_url");
				content = get(jsonObject, "content");
				looktype = get(jsonObject, "looktype");
				regdate = get(jsonObject, "regdate");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "MsgListInfor [id=" + id
				+ ", to_id=" + to_id
				+ ", nickname=" + nickname
				+ ", image_url=" + image_url
				+ ", content=" + content
				+ ", looktype=" + looktype
				+ ", regdate=" + regdate
				+ "]";
	}

	public String getId() {
		return id;
	}

	public String getTo_id() {
		return to_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getContent() {
		return content;
	}

	public String getLooktype() {
		return looktype;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setLooktype(String looktype) {
		this.looktype = looktype;
	}

}

/*
 * Parses a notice from a JSON object into five read-only strings, logs its toString text through
 * the inherited log_i, and rethrows any JSONException as DataParseException; a null object leaves
 * all fields null.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**系统通知*/
public class Notice extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * keytype and keyid are kept as raw strings with no checks, so interpreting the pair is left
	 * entirely to callers.
	 */
	private String keytype;
	private String keyid;
	private String content;
	private String regdate;

	public Notice(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				keytype = get(jsonObject, "keytype");
				keyid = get(jsonObject, "keyid");
				content = get(jsonObject, "content");
				regdate = get(jsonObject, "regdate");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "Notice [id=" + id
				+ ", keytype=" + keytype
				+ ", keyid=" + keyid
				+ ", content=" + content
				+ ", regdate=" + regdate
				+ "]";
	}

	public String getId() {
		return id;
	}

	public String getKeytype() {
		return keytype;
	}

	public String getKeyid() {
		return keyid;
	}

	public String getContent() {
		return content;
	}

	public String getRegdate() {
		return regdate;
	}

}

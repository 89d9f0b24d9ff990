/*
 * Parses one list item from JSON into four text fields read through get, and exposes them by
 * getters. A null object leaves every field null, and a JSONException from get becomes a
 * DataParseException.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**首页广告*/
public class AddListInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String imgurl;
	private String keytype;
	private String keyid;

	public AddListInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				imgurl = get(jsonObject, "imgurl");
				keytype = get(jsonObject, "keytype");
				keyid = get(jsonObject, "keyid");
				// Passes the parsed values to log_i once all four are set.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "AddListInfor [id=" + id
				+ ", imgurl=" + imgurl
				+ ", keytype=" + keytype
				+ ", keyid=" + keyid
				+ "]";
	}

	public String getId() {
		return id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getKeytype() {
		return keytype;
	}

	public String getKeyid() {
		return keyid;
	}

}

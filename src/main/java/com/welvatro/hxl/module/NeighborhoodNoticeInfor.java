/*
 * Parses a notice entry from a JSON object into four read-only strings: id, name, imgurl and
 * regdate. Construction logs the toString text through the inherited log_i. Any JSONException is
 * rethrown as DataParseException, and a null object leaves all fields null.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**居委会通知*/
public class NeighborhoodNoticeInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String imgurl;
	/**
	 * Stored exactly as the JSON gave it; no date parsing or format check happens here.
	 */
	private String regdate;

	public NeighborhoodNoticeInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				imgurl = get(jsonObject, "imgurl");
				regdate = get(jsonObject, "regdate");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "NeighborhoodNoticeInfor [id=" + id
				+ ", name=" + name
				+ ", imgurl=" + imgurl
				+ ", regdate=" + regdate
				+ "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getRegdate() {
		return regdate;
	}

}

/*
 * Parses one JSON object into a shop list entry with seven text fields, a smaller set than the
 * detail record. Each field is read with the inherited get helper, and the entry is logged through
 * toString. Any JSONException becomes DataParseException, and a null object leaves every field
 * null.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**商家列表项*/
public class ShopListInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String imgurl;
	private String mapimgurl;
	/**
	 * Coordinates are kept as the strings the server sent, so callers must parse them before using
	 * them as numbers.
	 */
	private String lng;
	private String lat;
	private String tpltype;

	public ShopListInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				imgurl = get(jsonObject, "imgurl");
				mapimgurl = get(jsonObject, "mapimgurl");
				lng = get(jsonObject, "lng");
				lat = get(jsonObject, "lat");
				tpltype = get(jsonObject, "tpltype");
				// Logging comes last, so only complete entries are ever logged.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "ShopListInfor [id=" + id
				+ ", name=" + name
				+ ", imgurl=" + imgurl
				+ ", mapimgurl=" + mapimgurl
				+ ", lng=" + lng
				+ ", lat=" + lat
				+ ", tpltype=" + tpltype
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

	public String getMapimgurl() {
		return mapimgurl;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}

	public String getTpltype() {
		return tpltype;
	}

}

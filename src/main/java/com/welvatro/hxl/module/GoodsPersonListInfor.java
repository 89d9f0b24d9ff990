/*
 * Parses a short list entry from a JSON object into six read-only string fields, logs its toString
 * text through the inherited log_i, and turns any JSONException into a DataParseException. With a
 * null object every field stays null.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**私人定制列表项*/
public class GoodsPersonListInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String imgurl;
	private String price;
	/**
	 * Coordinates are kept as raw strings. Nothing here converts or range-checks them, so callers
	 * parse them before use.
	 */
	private String lng;
	private String lat;

	public GoodsPersonListInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				imgurl = get(jsonObject, "imgurl");
				price = get(jsonObject, "price");
				lng = get(jsonObject, "lng");
				lat = get(jsonObject, "lat");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "GoodsPersonListInfor [id=" + id
				+ ", name=" + name
				+ ", imgurl=" + imgurl
				+ ", price=" + price
				+ ", lng=" + lng
				+ ", lat=" + lat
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

	public String getPrice() {
		return price;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}

}

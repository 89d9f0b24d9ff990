/*
 * Parses one list entry from a JSON object into eight read-only string fields, then hands its
 * toString text to the inherited log_i. Any JSONException while reading is rethrown as
 * DataParseException, and a null object leaves all fields null. Score, reply count and coordinates
 * are stored as the raw strings from the JSON, with no numeric parsing or validation here.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**家政列表项*/
public class HouseKeepingListInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String address;
	private String telphone;
	private String score;
	private String replycount;
	private String lng;
	private String lat;

	public HouseKeepingListInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				address = get(jsonObject, "address");
				telphone = get(jsonObject, "telphone");
				// To show the score as a number, the caller must parse it; an empty or non-numeric
				// value passes through unchanged.
				score = get(jsonObject, "score");
				replycount = get(jsonObject, "replycount");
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
		return "HouseKeepingListInfor [id=" + id
				+ ", name=" + name
				+ ", address=" + address
				+ ", telphone=" + telphone
				+ ", score=" + score
				+ ", replycount=" + replycount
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

	public String getAddress() {
		return address;
	}

	public String getTelphone() {
		return telphone;
	}

	public String getScore() {
		return score;
	}

	public String getReplycount() {
		return replycount;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}

}

/*
 * Parses one JSON object into a shop's detail record: nineteen text fields are read one by one
 * with the inherited get helper, then the whole record is logged through toString. Values that
 * look numeric, such as lng, lat, score and the money fields, are kept as strings, so callers must
 * convert them. A JSONException from any key aborts construction as DataParseException. A null
 * object yields all-null fields and nothing is logged.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**商家详情（浏览记录表visit_shop的列）*/
public class ShopDetailInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String imgurlbig;
	private String imgurl;
	private String tpltype;
	private String tplid;
	private String lng;
	private String lat;
	private String replycount;
	private String score;
	private String goodcount;
	private String telphone;
	private String address;
	private String content;
	private String buytips;
	/**
	 * loveflag is the only field with a setter, so it alone can change after parsing; every other
	 * field keeps the value the server sent.
	 */
	private String loveflag;
	private String mapimgurl;
	private String transmoney;
	private String mintransmoney;

	public ShopDetailInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				imgurlbig = get(jsonObject, "imgurlbig");
				imgurl = get(jsonObject, "imgurl");
				tpltype = get(jsonObject, "tpltype");
				tplid = get(jsonObject, "tplid");
				lng = get(jsonObject, "lng");
				lat = get(jsonObject, "lat");
				replycount = get(jsonObject, "replycount");
				score = get(jsonObject, "score");
				goodcount = get(jsonObject, "goodcount");
				telphone = get(jsonObject, "telphone");
				address = get(jsonObject, "address");
				content = get(jsonObject, "content");
				buytips = get(jsonObject, "buytips");
				loveflag = get(jsonObject, "loveflag");
				mapimgurl = get(jsonObject, "mapimgurl");
				transmoney = get(jsonObject, "transmoney");
				mintransmoney = get(jsonObject, "mintransmoney");
				// Logging comes only after every key has been read, so a failed read never logs a
				// partial record.
				log_i(toString());
			} catch (JSONException e) {
				// Callers deal with a single checked exception type, and because the constructor
				// throws, no partly filled object reaches them.
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * Lists every field in declaration order; this is the string the constructor logs.
	 */
	@Override
	public String toString() {
		return "ShopDetailInfor [id=" + id
				+ ", name=" + name
				+ ", imgurlbig=" + imgurlbig
				+ ", imgurl=" + imgurl
				+ ", tpltype=" + tpltype
				+ ", tplid=" + tplid
				+ ", lng=" + lng
				+ ", lat=" + lat
				+ ", replycount=" + replycount
				+ ", score=" + score
				+ ", goodcount=" + goodcount
				+ ", telphone=" + telphone
				+ ", address=" + address
				+ ", content=" + content
				+ ", buytips=" + buytips
				+ ", loveflag=" + loveflag
				+ ", mapimgurl=" + mapimgurl
				+ ", transmoney=" + transmoney
				+ ", mintransmoney=" + mintransmoney
				+ "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImgurlbig() {
		return imgurlbig;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getTpltype() {
		return tpltype;
	}

	public String getTplid() {
		return tplid;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}

	public String getReplycount() {
		return replycount;
	}

	public String getScore() {
		return score;
	}

	public String getGoodcount() {
		return goodcount;
	}

	public String getTelphone() {
		return telphone;
	}

	public String getAddress() {
		return address;
	}

	public String getContent() {
		return content;
	}

	public String getBuytips() {
		return buytips;
	}

	public String getLoveflag() {
		return loveflag;
	}

	public String getMapimgurl() {
		return mapimgurl;
	}

	public String getTransmoney() {
		return transmoney;
	}

	public String getMintransmoney() {
		return mintransmoney;
	}

	/**
	 * Changes only this in-memory copy; nothing in this class sends the new value anywhere.
	 */
	public void setLoveflag(String loveflag) {
		this.loveflag = loveflag;
	}

}

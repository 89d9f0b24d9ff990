/*
 * Parses a detail record from a JSON object into string fields, one per wire key, then hands its
 * toString text to the inherited log_i. A JSONException from any read becomes a
 * DataParseException, and a null object leaves all fields null. The getters return the values
 * unchanged. loveflag alone has a setter, so a caller can change it locally after the object is
 * built; nothing here sends that change anywhere.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**私人定制详情*/
public class GoodsPersonDetailInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String client_id;
	private String name;
	private String price;
	private String content;
	private String imgurl;
	private String nickname;
	private String avatar;
	private String telphone;
	private String regdate;
	/**
	 * The only field that can change after construction. It holds whatever string the JSON
	 * carried, and no set of allowed values is checked here.
	 */
	private String loveflag;

	public GoodsPersonDetailInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				client_id = get(jsonObject, "client_id");
				name = get(jsonObject, "name");
				price = get(jsonObject, "price");
				content = get(jsonObject, "content");
				imgurl = get(jsonObject, "imgurl");
				nickname = get(jsonObject, "nickname");
				avatar = get(jsonObject, "avatar");
				telphone = get(jsonObject, "telphone");
				regdate = get(jsonObject, "regdate");
				loveflag = get(jsonObject, "loveflag");
				log_i(toString());
			} catch (JSONException e) {
				// Wrapping keeps the constructor to one declared failure type, so callers catch
				// only DataParseException.
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "GoodsPersonDetailInfor [id=" + id
				+ ", client_id=" + client_id
				+ ", name=" + name
				+ ", price=" + price
				+ ", content=" + content
				+ ", imgurl=" + imgurl
				+ ", nickname=" + nickname
				+ ", avatar=" + avatar
				+ ", telphone=" + telphone
				+ ", regdate=" + regdate
				+ ", loveflag=" + loveflag
				+ "]";
	}

	public String getId() {
		return id;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getContent() {
		return content;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getTelphone() {
		return telphone;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getLoveflag() {
		return loveflag;
	}

	public void setLoveflag(String loveflag) {
		this.loveflag = loveflag;
	}

}

/*
 * Parses a comment from a JSON object into fourteen read-only strings: nickname, avatar, content,
 * score, regdate and four fixed image slots. Each slot n has the keys imgurln and imgurlnbig, read
 * as a pair. Construction logs the toString text through the inherited log_i. Any JSONException is
 * rethrown as DataParseException, and a null object leaves every field null.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**评论*/
public class Reply extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String nickname;
	private String avatar;
	private String content;
	private String score;
	private String regdate;
	/**
	 * There are always four image slots, 0 through 3. Supporting more means adding fields,
	 * getters, constructor reads and toString entries together, unlike the list built in
	 * HouseKeepingDetailInfor.
	 */
	private String imgurl0;
	private String imgurl0big;
	private String imgurl1;
	private String imgurl1big;
	private String imgurl2;
	private String imgurl2big;
	private String imgurl3;
	private String imgurl3big;

	public Reply(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				nickname = get(jsonObject, "nickname");
				avatar = get(jsonObject, "avatar");
				content = get(jsonObject, "content");
				// score stays a string, so callers parse it before any numeric use.
				score = get(jsonObject, "score");
				regdate = get(jsonObject, "regdate");
				// Each small and big URL is read on its own, and nothing here checks that the two
				// members of a pair agree.
				imgurl0 = get(jsonObject, "imgurl0");
				imgurl0big = get(jsonObject, "imgurl0big");
				imgurl1 = get(jsonObject, "imgurl1");
				imgurl1big = get(jsonObject, "imgurl1big");
				imgurl2 = get(jsonObject, "imgurl2");
				imgurl2big = get(jsonObject, "imgurl2big");
				imgurl3 = get(jsonObject, "imgurl3");
				imgurl3big = get(jsonObject, "imgurl3big");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "Reply [id=" + id
				+ ", nickname=" + nickname
				+ ", avatar=" + avatar
				+ ", content=" + content
				+ ", score=" + score
				+ ", regdate=" + regdate
				+ ", imgurl0=" + imgurl0
				+ ", imgurl0big=" + imgurl0big
				+ ", imgurl1=" + imgurl1
				+ ", imgurl1big=" + imgurl1big
				+ ", imgurl2=" + imgurl2
				+ ", imgurl2big=" + imgurl2big
				+ ", imgurl3=" + imgurl3
				+ ", imgurl3big=" + imgurl3big
				+ "]";
	}

	public String getId() {
		return id;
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

	public String getScore() {
		return score;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getImgurl0() {
		return imgurl0;
	}

	public String getImgurl0big() {
		return imgurl0big;
	}

	public String getImgurl1() {
		return imgurl1;
	}

	public String getImgurl1big() {
		return imgurl1big;
	}

	public String getImgurl2() {
		return imgurl2;
	}

	public String getImgurl2big() {
		return imgurl2big;
	}

	public String getImgurl3() {
		return imgurl3;
	}

	public String getImgurl3big() {
		return imgurl3big;
	}

}

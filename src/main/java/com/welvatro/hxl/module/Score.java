/*
 * Turns one JSON object into a read-only record of four text fields, reading each key through the
 * inherited get helper and then logging the whole record. A JSONException from any read is
 * rethrown as DataParseException, and a null object gives a record whose fields are all null.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**积分明细*/
public class Score extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String content;
	private String score;
	private String regdate;

	/**
	 * Fields are only ever assigned here, since the class has no setters.
	 */
	public Score(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				content = get(jsonObject, "content");
				score = get(jsonObject, "score");
				regdate = get(jsonObject, "regdate");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "Score [id=" + id
				+ ", content=" + content
				+ ", score=" + score
				+ ", regdate=" + regdate
				+ "]";
	}

	public String getId() {
		return id;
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

}

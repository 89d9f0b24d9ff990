/*
 * Represents one category. Its id, name and image URL come from a JSON object, or the second
 * constructor takes id and name directly, with no image and no logging. isChecked is not part of
 * the JSON: it is local selection state that starts false under both constructors and changes only
 * through setChecked.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**分类*/
public class TypeInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String imgurl;
	/**
	 * The field is not transient, so the checked state travels with the object when it is
	 * serialized.
	 */
	private boolean isChecked = false;

	public TypeInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				imgurl = get(jsonObject, "imgurl");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public TypeInfor(String id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	@Override
	public String toString() {
		return "TypeInfor [id=" + id
				+ ", name=" + name
				+ ", imgurl=" + imgurl
				+ ", isChecked=" + isChecked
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

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

}

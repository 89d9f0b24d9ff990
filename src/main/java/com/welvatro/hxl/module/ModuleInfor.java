/*
 * Holds an entry with id, name, content, imgurl and tpltype, built either from a JSON object or
 * directly from an id and name. The JSON constructor reads each key, logs toString through the
 * inherited log_i and rethrows any JSONException as DataParseException. A null object leaves all
 * fields null.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**模块*/
public class ModuleInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String content;
	private String imgurl;
	private String tpltype;

	public ModuleInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				content = get(jsonObject, "content");
				imgurl = get(jsonObject, "imgurl");
				tpltype = get(jsonObject, "tpltype");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * Leaves content, imgurl and tpltype null and skips the log_i call, so callers must not expect
	 * those three to be set.
	 */
	public ModuleInfor(String id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	@Override
	public String toString() {
		return "ModuleInfor [id=" + id
				+ ", name=" + name
				+ ", content=" + content
				+ ", imgurl=" + imgurl
				+ ", tpltype=" + tpltype
				+ "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getTpltype() {
		return tpltype;
	}

}

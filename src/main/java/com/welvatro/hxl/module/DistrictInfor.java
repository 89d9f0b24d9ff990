/*
 * Describes one district record with eight text fields, built either from JSON or directly from
 * eight strings. The JSON constructor reads each key through get, logs the result and wraps a
 * JSONException in DataParseException. The second constructor only assigns its arguments. Getters
 * expose the fields, and none can change after construction.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**地区（城市）*/
public class DistrictInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String parentid;
	private String nodepath;
	private String namepath;
	private String charindex;
	private String level;
	private String orderby;

	/**
	 * A null object leaves all eight fields null.
	 */
	public DistrictInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				parentid = get(jsonObject, "parentid");
				nodepath = get(jsonObject, "nodepath");
				namepath = get(jsonObject, "namepath");
				charindex = get(jsonObject, "charindex");
				level = get(jsonObject, "level");
				orderby = get(jsonObject, "orderby");
				// Not reached when a key fails to read.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * Takes the values in declaration order and, unlike the JSON constructor, does not log. Any
	 * argument may be null.
	 */
	public DistrictInfor(String id, String name, String parentid, String nodepath,
			String namepath, String charindex, String level, String orderby) {
		super();
		this.id = id;
		this.name = name;
		this.parentid = parentid;
		this.nodepath = nodepath;
		this.namepath = namepath;
		this.charindex = charindex;
		this.level = level;
		this.orderby = orderby;
	}

	@Override
	public String toString() {
		return "DistrictInfor [id=" + id
				+ ", name=" + name
				+ ", parentid=" + parentid
				+ ", nodepath=" + nodepath
				+ ", namepath=" + namepath
				+ ", charindex=" + charindex
				+ ", level=" + level
				+ ", orderby=" + orderby
				+ "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getParentid() {
		return parentid;
	}

	public String getNodepath() {
		return nodepath;
	}

	public String getNamepath() {
		return namepath;
	}

	public String getCharindex() {
		return charindex;
	}

	public String getLevel() {
		return level;
	}

	public String getOrderby() {
		return orderby;
	}

}

/*
 * Holds a menu entry with name, id and a checked flag, built either from a JSON object or directly
 * from three values. The fields are public, so callers read and change them without accessors. The
 * JSON constructor never sets checked, which leaves it false, and it wraps any JSONException in
 * DataParseException.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**下拉菜单项*/
public class PopItem extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String id;
	public boolean checked = false;

	public PopItem(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				name = get(jsonObject, "name");
				id = get(jsonObject, "id");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public PopItem(String name, String id, boolean checked) {
		super();
		this.name = name;
		this.id = id;
		this.checked = checked;
	}

	@Override
	public String toString() {
		return "PopItem [name=" + name
				+ ", id=" + id
				+ ", checked=" + checked
				+ "]";
	}

	public String getName() {
		return name;
	}

}

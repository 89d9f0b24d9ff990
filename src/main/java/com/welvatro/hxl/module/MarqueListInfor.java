/*
 * Parses id and name from a JSON object into read-only strings and adds a local isChecked flag
 * that the JSON never sets. Construction logs the toString text, isChecked included, through the
 * inherited log_i, and any JSONException is rethrown as DataParseException.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**商品型号*/
public class MarqueListInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/**
	 * Starts false on every new instance and changes only through setChecked.
	 */
	private boolean isChecked = false;

	public MarqueListInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "MarqueListInfor [id=" + id
				+ ", name=" + name
				+ ", isChecked=" + isChecked
				+ "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

}

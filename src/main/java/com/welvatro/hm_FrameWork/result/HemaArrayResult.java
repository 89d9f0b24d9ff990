/*
 * Extends the answer envelope with a list. After HemaBaseResult reads success, the constructor
 * walks the infor array and hands each element to the subclass's parse, keeping the results in
 * order.
 */
package com.welvatro.hm_FrameWork.result;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * An answer whose infor is a JSON array of items; parse turns each item into a T. A failed answer,
 * or one without infor, has no items.
 */
public abstract class HemaArrayResult<T> extends HemaBaseResult {
	/**
	 * Never null, so callers can iterate it without checking.
	 */
	private ArrayList<T> objects = new ArrayList<T>();

	public HemaArrayResult(JSONObject jsonObject) throws DataParseException {
		super(jsonObject);
		try {
			if (isSuccess() && !jsonObject.isNull("infor")) {
				// An infor that is present but is not an array throws here and surfaces as
				// DataParseException.
				JSONArray items = jsonObject.getJSONArray("infor");
				for (int i = 0; i < items.length(); i++)
					objects.add(parse(items.getJSONObject(i)));
			}
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public abstract T parse(JSONObject item) throws DataParseException;

	public ArrayList<T> getObjects() {
		return objects;
	}
}

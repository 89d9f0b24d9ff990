/*
 * Reads one page of a paged list. After the envelope, the constructor takes the whole list's size
 * from infor and passes each element of infor.items to the subclass's parse.
 */
package com.welvatro.hm_FrameWork.result;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * An answer whose infor is one page of a list: {"total": N, "items": [...]}, N counting all the
 * items of the list; parse turns each item into a T. A failed answer has no items.
 */
public abstract class HemaPageArrayResult<T> extends HemaBaseResult {
	private ArrayList<T> objects = new ArrayList<T>();
	/**
	 * Stays 0 unless a successful answer carried infor.
	 */
	private int total;

	public HemaPageArrayResult(JSONObject jsonObject) throws DataParseException {
		super(jsonObject);
		try {
			if (isSuccess() && !jsonObject.isNull("infor")) {
				JSONObject infor = jsonObject.getJSONObject("infor");
				// Worked: {"total": 45, "items": [20 items]} gives total 45 and 20 objects,
				// because total counts the whole list, not this page.
				total = getInt(infor, "total");
				// A page without items still keeps its total.
				if (!infor.isNull("items")) {
					JSONArray items = infor.getJSONArray("items");
					for (int i = 0; i < items.length(); i++)
						objects.add(parse(items.getJSONObject(i)));
				}
			}
		} catch (JSONException | NumberFormatException e) {
			throw new DataParseException(e);
		}
	}

	public abstract T parse(JSONObject item) throws DataParseException;

	public ArrayList<T> getObjects() {
		return objects;
	}

	public int getTotal() {
		return total;
	}
}

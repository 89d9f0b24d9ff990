/*
 * Parses a detail record from a JSON object. Eight scalar values become string fields, and the
 * imgItems array, if present, becomes a list of ImageContentInfor built element by element. Any
 * JSONException, including one raised when imgItems is not an array, is rethrown as
 * DataParseException, while a DataParseException from an element constructor propagates unchanged.
 * The object is read-only after construction.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**家政详情*/
public class HouseKeepingDetailInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String address;
	private String telphone;
	private String content;
	private String score;
	private String replycount;
	private String goodcount;
	/**
	 * Null when the JSON lacks imgItems or holds JSON null there, and empty when it holds an empty
	 * array, so callers must handle both. The getter returns this same list, so changes made
	 * through it show up here.
	 */
	private ArrayList<ImageContentInfor> imgItems;

	public HouseKeepingDetailInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				address = get(jsonObject, "address");
				telphone = get(jsonObject, "telphone");
				content = get(jsonObject, "content");
				score = get(jsonObject, "score");
				replycount = get(jsonObject, "replycount");
				goodcount = get(jsonObject, "goodcount");
				// Both checks must pass before getJSONArray is called. jsonObject.isNull is true
				// for a missing key or for JSON null.
				if (!jsonObject.isNull("imgItems")
						&& !isNull(jsonObject.getString("imgItems"))) {
					JSONArray jsonList = jsonObject.getJSONArray("imgItems");
					imgItems = new ArrayList<ImageContentInfor>();
					for (int i = 0; i < jsonList.length(); i++)
						imgItems.add(new ImageContentInfor(jsonList.getJSONObject(i)));
				}
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "HouseKeepingDetailInfor [id=" + id
				+ ", name=" + name
				+ ", address=" + address
				+ ", telphone=" + telphone
				+ ", content=" + content
				+ ", score=" + score
				+ ", replycount=" + replycount
				+ ", goodcount=" + goodcount
				+ ", imgItems=" + imgItems
				+ "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getTelphone() {
		return telphone;
	}

	public String getContent() {
		return content;
	}

	public String getScore() {
		return score;
	}

	public String getReplycount() {
		return replycount;
	}

	public String getGoodcount() {
		return goodcount;
	}

	public ArrayList<ImageContentInfor> getImgItems() {
		return imgItems;
	}

}

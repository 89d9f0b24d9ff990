/*
 * Parses an order status entry, with code, name and count, from a JSON object into read-only
 * strings. It logs the toString text through the inherited log_i and rethrows any JSONException as
 * DataParseException. A null object leaves all three fields null.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**订单交易状态*/
public class OrderStatusInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String name;
	/**
	 * A string here, unlike the int count in GoodsListInfor, so callers parse it before any
	 * arithmetic.
	 */
	private String count;

	public OrderStatusInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				code = get(jsonObject, "code");
				name = get(jsonObject, "name");
				count = get(jsonObject, "count");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "OrderStatusInfor [code=" + code
				+ ", name=" + name
				+ ", count=" + count
				+ "]";
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getCount() {
		return count;
	}

}

/*
 * Parses a two-value result, pubid and totalmoney, from a JSON object into read-only strings.
 * Construction logs the toString text through the inherited log_i. A JSONException becomes a
 * DataParseException, and a null object leaves both fields null. totalmoney stays a string, so
 * callers convert it before any arithmetic.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**提交订单结果*/
public class OrderAddInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String pubid;
	private String totalmoney;

	public OrderAddInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				pubid = get(jsonObject, "pubid");
				totalmoney = get(jsonObject, "totalmoney");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "OrderAddInfor [pubid=" + pubid
				+ ", totalmoney=" + totalmoney
				+ "]";
	}

	public String getPubid() {
		return pubid;
	}

	public String getTotalmoney() {
		return totalmoney;
	}

}

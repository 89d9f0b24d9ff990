/*
 * Parses a payment record from a JSON object into six read-only strings: id, client_name,
 * telphone, totalmoney, trade_no and tradetype. Construction logs its toString text through the
 * inherited log_i. Any JSONException becomes a DataParseException, and a null object leaves every
 * field null.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**物业缴费*/
public class PropertyPayInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String client_name;
	private String telphone;
	/**
	 * Kept as the raw JSON string, so an empty or non-numeric amount reaches the caller unchanged;
	 * conversion and checks belong there.
	 */
	private String totalmoney;
	private String trade_no;
	private String tradetype;

	public PropertyPayInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				client_name = get(jsonObject, "client_name");
				telphone = get(jsonObject, "telphone");
				totalmoney = get(jsonObject, "totalmoney");
				trade_no = get(jsonObject, "trade_no");
				tradetype = get(jsonObject, "tradetype");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "PropertyPayInfor [id=" + id
				+ ", client_name=" + client_name
				+ ", telphone=" + telphone
				+ ", totalmoney=" + totalmoney
				+ ", trade_no=" + trade_no
				+ ", tradetype=" + tradetype
				+ "]";
	}

	public String getId() {
		return id;
	}

	public String getClient_name() {
		return client_name;
	}

	public String getTelphone() {
		return telphone;
	}

	public String getTotalmoney() {
		return totalmoney;
	}

	public String getTrade_no() {
		return trade_no;
	}

	public String getTradetype() {
		return tradetype;
	}

}

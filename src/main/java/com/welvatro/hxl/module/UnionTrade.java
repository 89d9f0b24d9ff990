/*
 * Wraps the single tn value read from a JSON object and logs it once parsed. A JSONException
 * becomes DataParseException, and a null object leaves tn null.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**银联交易流水号*/
public class UnionTrade extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String tn;

	public UnionTrade(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				tn = get(jsonObject, "tn");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "UnionTrade [tn=" + tn
				+ "]";
	}

	/**
	 * The only accessor; tn cannot change after construction.
	 */
	public String getTn() {
		return tn;
	}

}

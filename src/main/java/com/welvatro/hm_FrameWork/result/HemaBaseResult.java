/*
 * Reads the three envelope fields every answer shares and turns any malformed field into a
 * DataParseException, so subclasses and callers deal with a single parse-failure type.
 */
package com.welvatro.hm_FrameWork.result;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * The envelope of every backend answer:
 * <pre>{"success": true|false, "msg": "text", "error_code": 0, "infor": payload}</pre>
 * error_code: 0 ok, 1 failure (msg says why), 2 missing parameter, 200 token invalid or not logged
 * in. The payload is read by HemaArrayResult (a JSON array) and HemaPageArrayResult
 * ({"total": N, "items": [...]}); the backend stand-in answers in this form.
 */
public class HemaBaseResult extends XtomObject {
	private boolean success;
	private String msg;
	private int error_code;

	public HemaBaseResult(JSONObject jsonObject) throws DataParseException {
		try {
			// A missing or non-boolean success throws JSONException; a NumberFormatException from
			// reading msg or error_code is wrapped the same way.
			success = jsonObject.getBoolean("success");
			msg = get(jsonObject, "msg");
			error_code = getInt(jsonObject, "error_code");
		} catch (JSONException | NumberFormatException e) {
			throw new DataParseException(e);
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public int getError_code() {
		return error_code;
	}
}

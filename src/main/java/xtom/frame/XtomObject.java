/*
 * Base class with JSON readers that turn missing or null values into null or 0, and with loggers
 * whose tag is the simple name of the runtime subclass.
 */
package xtom.frame;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

/**
 * Base of the data classes: reads JSON values and logs under the class's own name.
 */
public class XtomObject {

	/** The key's value as a string; null when the key is missing or JSON null. */
	protected String get(JSONObject jsonObject, String name) throws JSONException {
		// isNull is true for a missing key as well as for JSON null, so getString below is reached
		// only when the key is present.
		if (jsonObject.isNull(name))
			return null;
		return jsonObject.getString(name);
	}

	/** The key's value as an int; 0 when the key is missing, JSON null or empty. */
	protected int getInt(JSONObject jsonObject, String name) throws JSONException {
		String value = get(jsonObject, name);
		// The value is trimmed first, so " 12 " gives 12; text that is not a number makes parseInt
		// throw NumberFormatException.
		return isNull(value) ? 0 : Integer.parseInt(value.trim());
	}

	/** True for null, "" and the text "null". */
	protected boolean isNull(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	protected void log_i(String msg) {
		Log.i(getClass().getSimpleName(), msg);
	}

	protected void log_d(String msg) {
		Log.d(getClass().getSimpleName(), msg);
	}

	protected void log_w(String msg) {
		Log.w(getClass().getSimpleName(), msg);
	}

}

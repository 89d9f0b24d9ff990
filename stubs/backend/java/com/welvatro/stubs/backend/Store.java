/*
 * Stand-in for the app's backend data: an in-memory store of JSON rows, one list per table,
 * seeded from stubs/backend/data.json. Used by Backend, the local replacement of the server.
 */
package com.welvatro.stubs.backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	final JSONObject init;
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private int next = 10000;

	public Store(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		JSONObject data = new JSONObject(out.toString("UTF-8"));
		init = data.getJSONObject("init");
		for (Iterator<String> it = data.keys(); it.hasNext();) {
			String name = it.next();
			if (data.get(name) instanceof JSONArray) {
				JSONArray rows = data.getJSONArray(name);
				for (int i = 0; i < rows.length(); i++)
					table(name).add(rows.getJSONObject(i));
			}
		}
	}

	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> t = tables.get(name);
		if (t == null)
			tables.put(name, t = new ArrayList<JSONObject>());
		return t;
	}

	/** The rows of a table whose key holds the value (every row for a null value). */
	public synchronized List<JSONObject> where(String name, String key, String value) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : table(name))
			if (value == null || value.equals(row.optString(key, null)))
				rows.add(row);
		return rows;
	}

	public JSONObject find(String name, String id) {
		List<JSONObject> rows = where(name, "id", id);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Adds the row with a new id and the date of now. */
	public synchronized JSONObject add(String name, JSONObject row) {
		try {
			row.put("id", String.valueOf(next++));
			if (!row.has("regdate"))
				row.put("regdate", now());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		table(name).add(row);
		return row;
	}

	public synchronized boolean remove(String name, JSONObject row) {
		return table(name).remove(row);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}

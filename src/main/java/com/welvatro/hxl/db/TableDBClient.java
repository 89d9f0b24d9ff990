/*
 * Base for clients that each own one local table. A subclass supplies a table name and a parse
 * method, then calls the protected read and write helpers. selectAll turns each cursor row into a
 * JSONObject and passes it to parse, and selectOne takes the first result. replaceAll keeps a
 * table to a single row, replace adds a row or overwrites one by key, and clear empties the table.
 */
package com.welvatro.hxl.db;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import xtom.frame.exception.DataParseException;

/**
 * One local table whose rows are handed to a data class as JSON objects, keys = column names.
 * Each call opens the database and closes it again.
 */
public abstract class TableDBClient<T> extends DBHelper {
	/**
	 * The table every query here runs against, fixed at construction.
	 */
	private String table;

	protected TableDBClient(Context context, String table) {
		super(context);
		this.table = table;
	}

	/** The data class of one row. */
	protected abstract T parse(JSONObject row) throws DataParseException;

	/** The rows in the given order (null: as stored). */
	protected ArrayList<T> selectAll(String orderBy) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor cursor = getReadableDatabase().query(table, null, null, null,
				null, null, orderBy);
		// If building or parsing a row throws, the loop stops and the list keeps only the rows
		// before it.
		try {
			while (cursor.moveToNext()) {
				JSONObject json = new JSONObject();
				for (int i = 0; i < cursor.getColumnCount(); i++)
					json.put(cursor.getColumnName(i), cursor.getString(i));
				list.add(parse(json));
			}
		} catch (JSONException e) {
			// A row is always a flat object of strings.
		} catch (DataParseException e) {
			// Nor can it fail to parse.
		} finally {
			cursor.close();
			// The cursor is closed first, so the database is never shut while the cursor is still
			// open.
			close();
		}
		return list;
	}

	/** The stored row of a one-row table, or null. */
	protected T selectOne() {
		ArrayList<T> list = selectAll(null);
		// An empty table gives null. With more than one row, the first in stored order wins.
		return list.isEmpty() ? null : list.get(0);
	}

	/** Makes this row the table's only one. */
	protected void replaceAll(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		// Delete and insert share one transaction. If either throws, endTransaction rolls back
		// without setTransactionSuccessful and the old row stays.
		db.beginTransaction();
		try {
			db.delete(table, null, null);
			db.insert(table, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	/** Inserts the row, or replaces the one with its id. */
	protected void replace(ContentValues values) {
		// SQLite's replace removes any row that clashes with the new one on a unique key, then
		// inserts the new row.
		getWritableDatabase().replace(table, null, values);
		close();
	}

	public void clear() {
		// A null where clause deletes every row.
		getWritableDatabase().delete(table, null, null);
		close();
	}
}

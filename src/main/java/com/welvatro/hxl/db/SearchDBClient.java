/*
 * Keeps search words in a single table through the inherited DBHelper, and get builds a fresh
 * instance for each use.
 */
package com.welvatro.hxl.db;

import java.util.ArrayList;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 搜索历史 (table sys_cascade_search). The caller keeps a word from being stored twice.
 * Each call opens the database and closes it again.
 */
public class SearchDBClient extends DBHelper {

	private SearchDBClient(Context context) {
		super(context);
	}

	public static SearchDBClient get(Context context) {
		return new SearchDBClient(context);
	}

	public void insert(String searchname) {
		ContentValues values = new ContentValues();
		values.put("searchname", searchname);
		getWritableDatabase().insert(SYS_CASCADE_SEARCH, null, values);
		close();
	}

	/** The stored words, the latest first. */
	public ArrayList<String> select() {
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = getReadableDatabase().query(SYS_CASCADE_SEARCH,
				new String[] { "searchname" }, null, null, null, null, "rowid desc");
		try {
			while (cursor.moveToNext())
				list.add(cursor.getString(0));
		} finally {
			cursor.close();
			close();
		}
		return list;
	}

	public void clear() {
		// A null where-clause deletes every row.
		getWritableDatabase().delete(SYS_CASCADE_SEARCH, null, null);
		close();
	}
}

package com.welvatro.hxl.db;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvatro.hxl.module.SysInitInfo;

import xtom.frame.exception.DataParseException;

/**
 * 系统初始化信息 (table sysinfor), kept across restarts. The table holds one row at most.
 * Each call opens the database and closes it again.
 */
public class SysInfoDBClient extends DBHelper {

	private SysInfoDBClient(Context context) {
		super(context);
	}

	public static SysInfoDBClient get(Context context) {
		return new SysInfoDBClient(context);
	}

	/** Replaces the stored row. */
	public void insert(SysInitInfo infor) {
		ContentValues values = new ContentValues();
		values.put("sys_web_service", infor.getSys_web_service());
		values.put("sys_plugins", infor.getSys_plugins());
		values.put("sys_show_iospay", infor.getSys_show_iospay());
		values.put("android_must_update", infor.getAndroid_must_update());
		values.put("android_last_version", infor.getAndroid_last_version());
		values.put("iphone_must_update", infor.getIphone_must_update());
		values.put("iphone_last_version", infor.getIphone_last_version());
		values.put("sys_chat_ip", infor.getSys_chat_ip());
		values.put("sys_chat_port", infor.getSys_chat_port());
		values.put("sys_pagesize", String.valueOf(infor.getSys_pagesize()));
		values.put("sys_service_phone", infor.getSys_service_phone());
		values.put("android_update_url", infor.getAndroid_update_url());
		values.put("iphone_update_url", infor.getIphone_update_url());
		values.put("apad_update_url", infor.getApad_update_url());
		values.put("ipad_update_url", infor.getIpad_update_url());
		values.put("iphone_comment_url", infor.getIphone_comment_url());
		values.put("msg_invite", infor.getMsg_invite());
		values.put("start_ad_imgurl", infor.getStart_ad_imgurl());
		values.put("start_ad_weburl", infor.getStart_ad_weburl());
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(SYSINITINFO, null, null);
			db.insert(SYSINITINFO, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	/** The stored row, or null. */
	public SysInitInfo select() {
		Cursor cursor = getReadableDatabase().query(SYSINITINFO, null, null, null,
				null, null, null);
		try {
			if (cursor.moveToFirst())
				return new SysInitInfo(row(cursor));
		} catch (JSONException e) {
			// A row is always a flat object of strings.
		} catch (DataParseException e) {
			// Nor can it fail to parse.
		} finally {
			cursor.close();
			close();
		}
		return null;
	}

	public void clear() {
		getWritableDatabase().delete(SYSINITINFO, null, null);
		close();
	}

	/** One row as the JSON object the data class parses, keys = column names. */
	private JSONObject row(Cursor cursor) throws JSONException {
		JSONObject json = new JSONObject();
		for (int i = 0; i < cursor.getColumnCount(); i++)
			json.put(cursor.getColumnName(i), cursor.getString(i));
		return json;
	}
}

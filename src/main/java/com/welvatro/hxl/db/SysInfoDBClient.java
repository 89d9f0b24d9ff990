/*
 * Persists one SysInitInfo as the only row of the SYSINITINFO table and reads it back. insert
 * copies the object's getters into named columns and hands them to replaceAll, which deletes any
 * old row and writes this one in a single transaction. select goes through selectOne, which reads
 * the row as JSON text and builds the object in parse. hm_HxlApplication calls both behind its
 * in-memory cache.
 */
package com.welvatro.hxl.db;

import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;

import com.welvatro.hxl.module.SysInitInfo;

import xtom.frame.exception.DataParseException;

/**
 * 系统初始化信息 (table sysinfor), kept across restarts. The table holds one row at most.
 * Each call opens the database and closes it again.
 */
public class SysInfoDBClient extends TableDBClient<SysInitInfo> {

	private SysInfoDBClient(Context context) {
		super(context, SYSINITINFO);
	}

	/**
	 * Returns a new client on every call. The private constructor makes this the only way to get
	 * one, and no instance is shared.
	 */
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
		// The page size is turned into text before it is stored, so 20 becomes "20". Every column
		// is read back with getString anyway.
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
		replaceAll(values);
	}

	/** The stored row, or null. */
	public SysInitInfo select() {
		return selectOne();
	}

	@Override
	protected SysInitInfo parse(JSONObject row) throws DataParseException {
		// Receives a row whose values are all strings. A column that held null has no key at all.
		return new SysInitInfo(row);
	}
}

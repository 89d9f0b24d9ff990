/*
 * Stores the logged-in User as the single row of the USER table and reads it back. insert maps 31
 * getters to column names and passes them to replaceAll, which clears the table and writes the row
 * in one transaction. select returns the first row through selectOne and parse. hm_HxlApplication
 * calls insert when a user is set, clear when null is set, and select to fill its cache.
 */
package com.welvatro.hxl.db;

import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;

import com.welvatro.hxl.module.User;

import xtom.frame.exception.DataParseException;

/**
 * 登录的用户 (table user): the logged-in user, kept across restarts. The table holds one row at most.
 * Each call opens the database and closes it again.
 */
public class UserDBClient extends TableDBClient<User> {

	private UserDBClient(Context context) {
		super(context, USER);
	}

	/**
	 * Builds a fresh client every time; nothing is cached here.
	 */
	public static UserDBClient get(Context context) {
		return new UserDBClient(context);
	}

	/** Replaces the stored row. */
	public void insert(User infor) {
		ContentValues values = new ContentValues();
		values.put("id", infor.getId());
		values.put("username", infor.getUsername());
		values.put("nickname", infor.getNickname());
		// The password and the token go into the table as given, next to the profile fields.
		values.put("password", infor.getPassword());
		values.put("district_name", infor.getDistrict_name());
		values.put("mobile", infor.getMobile());
		values.put("lng", infor.getLng());
		values.put("lat", infor.getLat());
		values.put("avatar", infor.getAvatar());
		values.put("avatarbig", infor.getAvatarbig());
		values.put("regdate", infor.getRegdate());
		values.put("token", infor.getToken());
		values.put("score", infor.getScore());
		values.put("feeaccount", infor.getFeeaccount());
		values.put("role", infor.getRole());
		values.put("sex", infor.getSex());
		values.put("android_must_update", infor.getAndroid_must_update());
		values.put("android_last_version", infor.getAndroid_last_version());
		values.put("android_update_url", infor.getAndroid_update_url());
		values.put("village_id", infor.getVillage_id());
		values.put("village_name", infor.getVillage_name());
		values.put("village_checkflag", infor.getVillage_checkflag());
		values.put("district_id", infor.getDistrict_id());
		values.put("delivery_feeaccount", infor.getDelivery_feeaccount());
		values.put("bankuser", infor.getBankuser());
		values.put("bankname", infor.getBankname());
		values.put("bankcard", infor.getBankcard());
		values.put("bankaddress", infor.getBankaddress());
		values.put("aliuser", infor.getAliuser());
		values.put("person_checkflag", infor.getPerson_checkflag());
		values.put("p2p_checkflag", infor.getP2p_checkflag());
		// select hands a row back as JSON keyed by column name, so User only sees a value under
		// the same key written here.
		replaceAll(values);
	}

	/** The stored row, or null. */
	public User select() {
		return selectOne();
	}

	@Override
	protected User parse(JSONObject row) throws DataParseException {
		// Null columns come back as missing keys, not as JSON nulls.
		return new User(row);
	}
}

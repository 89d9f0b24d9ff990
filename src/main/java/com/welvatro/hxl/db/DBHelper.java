/*
 * Creates the app's local SQLite database with six tables: system settings, the signed-in user,
 * visited cities, search terms, visited shops and visited goods. SQLiteOpenHelper calls onCreate
 * once, when the database file does not exist yet. The table-name constants are protected, so
 * classes in this package and subclasses can build queries against the same names. Every column
 * except the system table's id is declared text, so numbers and flags are stored as strings.
 */
package com.welvatro.hxl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * File name of the database in the app's private database directory; changing it makes the
	 * helper create a fresh, empty database under the new name.
	 */
	private static final String DBNAME = "hm_hxl.db";
	/**用户表*/
	protected static final String USER = "user";
	/**系统信息表*/
	protected static final String SYSINITINFO = "sysinfor";
	/**访问过的店铺*/
	protected static final String VISIT_SHOP = "visit_shop";
	/**访问过的商品*/
	protected static final String VISIT_GOOD = "visit_good";
	/**访问过的城市*/
	protected static final String VISIT_CITYS = "visit_citys";
	/**系统搜索*/
	protected static final String SYS_CASCADE_SEARCH = "sys_cascade_search";
	
	public DBHelper(Context context) {
		// Schema version 1; SQLiteOpenHelper compares this to the version stored in the file and
		// calls onUpgrade only when this number is higher.
		super(context, DBNAME, null, 1);
	}
	
	/**
	 * SQLiteOpenHelper runs onCreate inside a transaction, so if any execSQL below throws, none of
	 * the tables are kept and onCreate runs again on the next open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//系统信息
		String sys = "sys_web_service text,"
				+ "sys_plugins text,"
				+ "sys_show_iospay text, "
				+ "android_must_update text,"
				+ "android_last_version text, "
				+ "iphone_must_update text, "
				+ "iphone_last_version text,"
				+ "sys_chat_ip text, "
				+ "sys_chat_port text,"
				+ "sys_pagesize text,"
				+ "sys_service_phone text,"
				+ "android_update_url text,"
				+ "iphone_update_url text,"
				+ "apad_update_url text,"
				+ "ipad_update_url text,"
				+ "iphone_comment_url text,"
				+ "msg_invite text, "
				+ "start_ad_imgurl text, start_ad_weburl text";
		// The column fragments are joined with commas, so the last fragment must not end in a
		// comma. The integer primary key here aliases SQLite's rowid, so an insert that omits id
		// gets one assigned.
		String sysSQL = "create table " + SYSINITINFO + " (id integer primary key," + sys + ")";
		db.execSQL(sysSQL);
		
		//登陆的用户信息
		String user = "id text primary key, username text, nickname text, password text, district_name text, mobile text," +
				" lng text, lat text, avatar text, avatarbig text, regdate text, token text, score text, feeaccount text," +
				" role text, sex text, android_must_update text, android_last_version text, android_update_url text, " +
				"village_id text, village_name text, village_checkflag text,"
				+ "district_id text, delivery_feeaccount text, bankuser text, "
				+ "bankname text, bankcard text,"
				+ "bankaddress text, aliuser text, person_checkflag text, p2p_checkflag text ";
		// Here id is a text primary key, so a second insert with the same id fails unless the
		// insert uses a replace conflict strategy.
		String userSQL = "create table " + USER + " (" + user + ")";
		db.execSQL(userSQL);
		
		//访问过的城市
		String citys = "id text primary key," +
						"name text," +
						"parentid text," +
						"nodepath text," +
						"namepath text," +
						"charindex text," +
						"level text," +
						"orderby text" ;
		String citysSQL = "create table " + VISIT_CITYS + " (" + citys + ")";
		db.execSQL(citysSQL);
		
		//系统搜索
		String search = "searchname text";
		// This table has no primary key, so the same search name can be stored more than once.
		String searchSQL = "create table " + SYS_CASCADE_SEARCH + " (" + search + ")";
		db.execSQL(searchSQL);
		
		//访问过的店铺
		String shop = "id text primary key, name text, imgurlbig text, " +
				"imgurl text, tpltype text, tplid text, lng text, lat text, " +
				"replycount text, score text, goodcount text,  " +
				"telphone text, address text, content text, buytips text, loveflag text, " +
				"mapimgurl text, transmoney text, mintransmoney text ";
		String shopSQL = "create table " + VISIT_SHOP + " (" + shop + ")";
		db.execSQL(shopSQL);
		
		//访问过的商品
		String good = "id text primary key, name text, price text, oldprice text, " +
				"imgurl text, imgurlbig text, tpltype text, tplid text, " +
				"lng text, lat text, replycount text, score text, goodcount text, " +
				"shop_id text, client_id text, love_id text, entityflag text, content text," +
				" sec_hand_district text, level text, buytips text, shop_name text, lxr_name text, " +
				"othertelphone text, loveflag text, regdate text, avatar text, nickname text," +
				" telphone text, buycount text, address text, mintransmoney text, transmoney text, remaincount text ";
		// Like the shop table, goods are keyed by a text id, so storing the same goods again
		// conflicts on insert instead of adding a second row.
		String goodSQL = "create table " + VISIT_GOOD + " (" + good + ")";
		db.execSQL(goodSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}

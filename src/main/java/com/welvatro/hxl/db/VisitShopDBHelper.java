package com.welvatro.hxl.db;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvatro.hxl.module.ShopDetailInfor;

import xtom.frame.exception.DataParseException;

/**
 * 浏览过的店铺 (table visit_shop). Inserting an item again replaces its row, so it moves to the head of select().
 * Each call opens the database and closes it again.
 */
public class VisitShopDBHelper extends DBHelper {

	private VisitShopDBHelper(Context context) {
		super(context);
	}

	public static VisitShopDBHelper get(Context context) {
		return new VisitShopDBHelper(context);
	}

	public void insert(ShopDetailInfor infor) {
		ContentValues values = new ContentValues();
		values.put("id", infor.getId());
		values.put("name", infor.getName());
		values.put("imgurlbig", infor.getImgurlbig());
		values.put("imgurl", infor.getImgurl());
		values.put("tpltype", infor.getTpltype());
		values.put("tplid", infor.getTplid());
		values.put("lng", infor.getLng());
		values.put("lat", infor.getLat());
		values.put("replycount", infor.getReplycount());
		values.put("score", infor.getScore());
		values.put("goodcount", infor.getGoodcount());
		values.put("telphone", infor.getTelphone());
		values.put("address", infor.getAddress());
		values.put("content", infor.getContent());
		values.put("buytips", infor.getBuytips());
		values.put("loveflag", infor.getLoveflag());
		values.put("mapimgurl", infor.getMapimgurl());
		values.put("transmoney", infor.getTransmoney());
		values.put("mintransmoney", infor.getMintransmoney());
		getWritableDatabase().replace(VISIT_SHOP, null, values);
		close();
	}

	/** The visited items, the latest first. */
	public ArrayList<ShopDetailInfor> select() {
		ArrayList<ShopDetailInfor> list = new ArrayList<ShopDetailInfor>();
		Cursor cursor = getReadableDatabase().query(VISIT_SHOP, null, null, null,
				null, null, "rowid desc");
		try {
			while (cursor.moveToNext())
				list.add(new ShopDetailInfor(row(cursor)));
		} catch (JSONException e) {
			// A row is always a flat object of strings.
		} catch (DataParseException e) {
			// Nor can it fail to parse.
		} finally {
			cursor.close();
			close();
		}
		return list;
	}

	public void clear() {
		getWritableDatabase().delete(VISIT_SHOP, null, null);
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

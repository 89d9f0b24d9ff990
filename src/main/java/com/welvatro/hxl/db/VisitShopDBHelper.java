/*
 * Keeps a history of viewed ShopDetailInfor items in the VISIT_SHOP table, the same way as the
 * goods history. insert writes 19 fields through replace. select reads every row by descending
 * rowid, and parse builds a ShopDetailInfor from each row's string values.
 */
package com.welvatro.hxl.db;

import java.util.ArrayList;

import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;

import com.welvatro.hxl.module.ShopDetailInfor;

import xtom.frame.exception.DataParseException;

/**
 * 浏览过的店铺 (table visit_shop). Inserting an item again replaces its row, so it moves to the head of select().
 * Each call opens the database and closes it again.
 */
public class VisitShopDBHelper extends TableDBClient<ShopDetailInfor> {

	private VisitShopDBHelper(Context context) {
		super(context, VISIT_SHOP);
	}

	/**
	 * Returns a new client on every call.
	 */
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
		// Only the columns put above are stored. Any other field of the shop is absent when the
		// row is read back.
		replace(values);
	}

	/** The visited items, the latest first. */
	public ArrayList<ShopDetailInfor> select() {
		// Rows are ordered by rowid, not by a stored time, so the order reflects insert order
		// only.
		return selectAll("rowid desc");
	}

	@Override
	protected ShopDetailInfor parse(JSONObject row) throws DataParseException {
		return new ShopDetailInfor(row);
	}
}

/*
 * Keeps a history of viewed GoodsInfor items in the VISIT_GOOD table. insert copies 34 fields of
 * an item into columns and calls replace, which inserts a row or overwrites one. select reads
 * every row, newest rowid first, and parses each back into a GoodsInfor. Nothing here limits the
 * number of rows; clear from the base class empties the history.
 */
package com.welvatro.hxl.db;

import java.util.ArrayList;

import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;

import com.welvatro.hxl.module.GoodsInfor;

import xtom.frame.exception.DataParseException;

/**
 * 浏览过的商品 (table visit_good). Inserting an item again replaces its row, so it moves to the head of select().
 * Each call opens the database and closes it again.
 */
public class VisitGoodDBHelper extends TableDBClient<GoodsInfor> {

	private VisitGoodDBHelper(Context context) {
		super(context, VISIT_GOOD);
	}

	/**
	 * Returns a new instance on every call; the constructor is private.
	 */
	public static VisitGoodDBHelper get(Context context) {
		return new VisitGoodDBHelper(context);
	}

	public void insert(GoodsInfor infor) {
		ContentValues values = new ContentValues();
		values.put("id", infor.getId());
		values.put("name", infor.getName());
		values.put("price", infor.getPrice());
		values.put("oldprice", infor.getOldprice());
		values.put("imgurl", infor.getImgurl());
		values.put("imgurlbig", infor.getImgurlbig());
		values.put("tpltype", infor.getTpltype());
		values.put("tplid", infor.getTplid());
		values.put("lng", infor.getLng());
		values.put("lat", infor.getLat());
		values.put("replycount", infor.getReplycount());
		values.put("score", infor.getScore());
		values.put("goodcount", infor.getGoodcount());
		values.put("shop_id", infor.getShop_id());
		values.put("client_id", infor.getClient_id());
		values.put("love_id", infor.getLove_id());
		values.put("entityflag", infor.getEntityflag());
		values.put("content", infor.getContent());
		values.put("sec_hand_district", infor.getSec_hand_district());
		values.put("level", infor.getLevel());
		values.put("buytips", infor.getBuytips());
		values.put("shop_name", infor.getShop_name());
		values.put("lxr_name", infor.getLxr_name());
		values.put("othertelphone", infor.getOthertelphone());
		values.put("loveflag", infor.getLoveflag());
		values.put("regdate", infor.getRegdate());
		values.put("avatar", infor.getAvatar());
		values.put("nickname", infor.getNickname());
		values.put("telphone", infor.getTelphone());
		values.put("buycount", infor.getBuycount());
		values.put("address", infor.getAddress());
		values.put("mintransmoney", infor.getMintransmoney());
		values.put("transmoney", infor.getTransmoney());
		values.put("remaincount", infor.getRemaincount());
		// imgItems is not written, so a GoodsInfor read back from this table has a null image
		// list.
		replace(values);
	}

	/** The visited items, the latest first. */
	public ArrayList<GoodsInfor> select() {
		// SQLite's REPLACE deletes the clashing row and inserts a new one with a higher rowid.
		// Ordering by rowid descending therefore puts the most recent insert first.
		return selectAll("rowid desc");
	}

	@Override
	protected GoodsInfor parse(JSONObject row) throws DataParseException {
		// Every value arrives as a string or not at all, and no imgItems key is present.
		return new GoodsInfor(row);
	}
}

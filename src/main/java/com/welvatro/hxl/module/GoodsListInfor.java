/*
 * Holds one goods entry parsed from a JSON object. The constructor reads each wire key into a
 * same-named string field, then passes its own toString text to the inherited log_i, and any
 * JSONException is rethrown as DataParseException. A null object leaves every string field null.
 * Only count can be changed afterwards, and it never comes from the JSON. Callers read values
 * through plain getters. Numeric-looking values such as price stay strings, so converting them is
 * the caller's job.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**商品列表项*/
public class GoodsListInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String content;
	private String imgurl;
	private String price;
	private String oldprice;
	private String paycount;
	private String remaincount;
	private String shop_id;
	private String tpltype;
	private String tplid;
	private String lng;
	private String lat;
	/**
	 * Not parsed from the JSON. It starts at 0 and changes only through setCount, yet toString
	 * still includes it.
	 */
	private int count;

	public GoodsListInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				content = get(jsonObject, "content");
				imgurl = get(jsonObject, "imgurl");
				price = get(jsonObject, "price");
				oldprice = get(jsonObject, "oldprice");
				paycount = get(jsonObject, "paycount");
				remaincount = get(jsonObject, "remaincount");
				shop_id = get(jsonObject, "shop_id");
				tpltype = get(jsonObject, "tpltype");
				tplid = get(jsonObject, "tplid");
				lng = get(jsonObject, "lng");
				lat = get(jsonObject, "lat");
				// Runs after every field is assigned, so the logged text shows all parsed values.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "GoodsListInfor [id=" + id
				+ ", name=" + name
				+ ", content=" + content
				+ ", imgurl=" + imgurl
				+ ", price=" + price
				+ ", oldprice=" + oldprice
				+ ", paycount=" + paycount
				+ ", remaincount=" + remaincount
				+ ", shop_id=" + shop_id
				+ ", tpltype=" + tpltype
				+ ", tplid=" + tplid
				+ ", lng=" + lng
				+ ", lat=" + lat
				+ ", count=" + count
				+ "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getPrice() {
		return price;
	}

	public String getOldprice() {
		return oldprice;
	}

	public String getPaycount() {
		return paycount;
	}

	public String getRemaincount() {
		return remaincount;
	}

	public String getShop_id() {
		return shop_id;
	}

	public String getTpltype() {
		return tpltype;
	}

	public String getTplid() {
		return tplid;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}

/*
 * Holds one goods line of a shopping cart, filled either from a server JSON object or field by
 * field in code. The JSON constructor reads each field through the inherited get and getInt
 * helpers and wraps any JSONException in DataParseException. CartListInfor builds one of these for
 * each entry of its cartItems array. Only buycount and the checked flag change after construction.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**购物车中店铺中的某个商品*/
public class CartGoodInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;//唯一表示id
	private String client_id;
	/**
	 * Goods id; it comes from the JSON key goods_id, not id, while id holds the cart row's own
	 * identifier.
	 */
	private String keyid;//商品的id
	private String name;//名称
	private String price;//现价
	/**
	 * Kept as an int, unlike the other numeric fields, because the quantity is changed through
	 * setBuycount.
	 */
	private int buycount;//购买数量
	private String content;
	private String imgurl;
	private String payflag;//支付标记
	private String regdate;
	private String remaincount;//商品剩余数量
	/**
	 * Client-side selection state; it is never read from JSON, so every parsed or built item
	 * starts unchecked.
	 */
	private boolean isChecked = false;//是否被选中

	public CartGoodInfor(JSONObject jsonObject) throws DataParseException {
		// With a null object no field is set: the strings stay null and buycount stays 0.
		if (jsonObject != null) {
			try {
				id = get(jsonObject,"id");
				client_id = get(jsonObject, "client_id");
				keyid = get(jsonObject, "goods_id");
				name = get(jsonObject, "name");
				price = get(jsonObject, "price");
				buycount = getInt(jsonObject, "buycount");
				content = get(jsonObject, "content");
				imgurl = get(jsonObject, "imgurl");
				payflag = get(jsonObject, "payflag");
				regdate = get(jsonObject, "regdate");
				remaincount = get(jsonObject, "remaincount");
				// Passes the full toString text, including isChecked, to log_i after all fields
				// are filled.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public CartGoodInfor(String client_id, String keyid, String name,
			String price, int buycount, String content, String imgurl,
			String payflag, String regdate, String remaincount) {
		// Leaves id null, so items made here have no cart row identifier.
		super();
		this.client_id = client_id;
		this.keyid = keyid;
		this.name = name;
		this.price = price;
		this.buycount = buycount;
		this.content = content;
		this.imgurl = imgurl;
		this.payflag = payflag;
		this.regdate = regdate;
		this.remaincount = remaincount;
	}

	@Override
	public String toString() {
		return "CartGoodInfor [id=" + id + ", client_id=" + client_id
				+ ", keyid=" + keyid + ", name=" + name + ", price=" + price
				+ ", buycount=" + buycount + ", content=" + content
				+ ", imgurl=" + imgurl + ", payflag=" + payflag + ", regdate="
				+ regdate + ", remaincount=" + remaincount + ", isChecked="
				+ isChecked + "]";
	}

	public String getId() {
		return id;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getRemaincount() {
		return remaincount;
	}

	public String getKeyid() {
		return keyid;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public int getBuycount() {
		return buycount;
	}

	public String getContent() {
		return content;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getPayflag() {
		return payflag;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setBuycount(int buycount) {
		this.buycount = buycount;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}

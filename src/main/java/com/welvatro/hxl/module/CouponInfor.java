/*
 * Holds one coupon as the server returns it: its shop, face value, minimum spend, validity dates,
 * and the gained, used and valid flags. The JSON constructor copies each key into the field of the
 * same name through the inherited get helper and wraps JSONException in DataParseException. After
 * construction only gainflag can change, through setGainflag; every other field is read-only.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**优惠券*/
public class CouponInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Coupon id; history_id is a separate identifier from the history table.
	 */
	private String id;//该优惠券的标识
	private String shop_id;//商家id
	private String money;//优惠券面值
	private String name;//优惠券名称
	/**
	 * Dates and amounts are kept as the server's strings, so any comparison or arithmetic must
	 * parse them first.
	 */
	private String startdate;//开始时间
	private String enddate;//结束时间
	private String minmoney;//最低使用额度
	private String regdate;
	private String history_id;//历史表标识
	/**
	 * These three flags are strings whose values the server defines; this class does not interpret
	 * them.
	 */
	private String gainflag;//领取与否
	private String useflag;//使用与否
	private String validflag;//是否有效
	private String shop_tpltype;//商家模板类型
	private String shop_tplid;

	public CouponInfor(JSONObject jsonObject) throws DataParseException {
		// With a null object every field stays null and log_i is not called.
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				shop_id = get(jsonObject, "shop_id");
				money = get(jsonObject, "money");
				name = get(jsonObject, "name");
				startdate = get(jsonObject, "startdate");
				enddate = get(jsonObject, "enddate");
				minmoney = get(jsonObject, "minmoney");
				regdate = get(jsonObject, "regdate");
				history_id = get(jsonObject, "history_id");
				gainflag = get(jsonObject, "gainflag");
				useflag = get(jsonObject, "useflag");
				validflag = get(jsonObject, "validflag");
				shop_tpltype = get(jsonObject, "shop_tpltype");
				shop_tplid = get(jsonObject, "shop_tplid");
				// Runs only after every field is read, so a JSONException partway through skips
				// this call.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * The only mutator, so a caller can update the gained state locally without parsing a new
	 * object.
	 */
	public void setGainflag(String gainflag) {
		this.gainflag = gainflag;
	}

	@Override
	public String toString() {
		return "CouponInfor [id=" + id + ", shop_id=" + shop_id + ", money="
				+ money + ", name=" + name + ", startdate=" + startdate
				+ ", enddate=" + enddate + ", minmoney=" + minmoney
				+ ", regdate=" + regdate + ", history_id=" + history_id
				+ ", gainflag=" + gainflag + ", useflag=" + useflag
				+ ", validflag=" + validflag + ", shop_tpltype=" + shop_tpltype
				+ ", shop_tplid=" + shop_tplid + "]";
	}

	public String getId() {
		return id;
	}

	public String getUseflag() {
		return useflag;
	}

	public String getValidflag() {
		return validflag;
	}

	public String getGainflag() {
		return gainflag;
	}

	public String getShop_id() {
		return shop_id;
	}

	public String getMoney() {
		return money;
	}

	public String getName() {
		return name;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public String getMinmoney() {
		return minmoney;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getHistory_id() {
		return history_id;
	}

	public String getShop_tpltype() {
		return shop_tpltype;
	}

	public String getShop_tplid() {
		return shop_tplid;
	}

}

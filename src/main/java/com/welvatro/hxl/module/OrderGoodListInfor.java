/*
 * Parses one goods line of an order from a JSON object into thirteen read-only string fields, one
 * per wire key, then logs its toString text through the inherited log_i. Any JSONException is
 * rethrown as DataParseException, and a null object leaves every field null. OrderListInfor builds
 * one of these for each mapItems element, so a failure here stops parsing of the whole order.
 * Prices, counts, flags and dates all stay raw strings, with no parsing or validation.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**订单中的商品*/
public class OrderGoodListInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String imgurl;
	private String price;
	private String buycount;
	private String marque;
	private String replyflag;
	private String replytype;
	private String returntype;
	private String reason;
	private String refusereason;
	private String disposedate;
	/**
	 * The field and its JSON key are both spelled teturndate. Renaming one without the other would
	 * stop the value being read.
	 */
	private String teturndate;

	public OrderGoodListInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				imgurl = get(jsonObject, "imgurl");
				price = get(jsonObject, "price");
				// buycount is never multiplied with price here, so any line total is the caller's
				// work.
				buycount = get(jsonObject, "buycount");
				marque = get(jsonObject, "marque");
				replyflag = get(jsonObject, "replyflag");
				replytype = get(jsonObject, "replytype");
				returntype = get(jsonObject, "returntype");
				reason = get(jsonObject, "reason");
				refusereason = get(jsonObject, "refusereason");
				disposedate = get(jsonObject, "disposedate");
				teturndate = get(jsonObject, "teturndate");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "OrderGoodListInfor [id=" + id
				+ ", name=" + name
				+ ", imgurl=" + imgurl
				+ ", price=" + price
				+ ", buycount=" + buycount
				+ ", marque=" + marque
				+ ", replyflag=" + replyflag
				+ ", replytype=" + replytype
				+ ", returntype=" + returntype
				+ ", reason=" + reason
				+ ", refusereason=" + refusereason
				+ ", disposedate=" + disposedate
				+ ", teturndate=" + teturndate
				+ "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getPrice() {
		return price;
	}

	public String getBuycount() {
		return buycount;
	}

	public String getMarque() {
		return marque;
	}

	public String getReplyflag() {
		return replyflag;
	}

	public String getReplytype() {
		return replytype;
	}

	public String getReturntype() {
		return returntype;
	}

	public String getReason() {
		return reason;
	}

	public String getRefusereason() {
		return refusereason;
	}

	public String getDisposedate() {
		return disposedate;
	}

	public String getTeturndate() {
		return teturndate;
	}

}

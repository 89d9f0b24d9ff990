/*
 * Parses an order from a JSON object. Sixteen scalar values become read-only string fields, and
 * the mapItems array, if present, becomes a list of OrderGoodListInfor, one per element in array
 * order. Any JSONException, including a mapItems value that is not an array or an element that is
 * not an object, is rethrown as DataParseException. A DataParseException from an element
 * constructor passes through unchanged. Money, type and flag values stay raw strings with no
 * validation, and a null object leaves every field null.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**订单*/
public class OrderListInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String shop_id;
	private String shop_name;
	private String shop_address;
	private String tpltype;
	private String trade_no;
	private String tradetype;
	private String totalmoney;
	private String paytype;
	private String entityflag;
	private String servicetype;
	private String servicecontent;
	private String consignee;
	private String phone;
	private String address;
	private String regdate;
	/**
	 * Null when the JSON lacks mapItems or has JSON null there, and empty for an empty array, so
	 * callers should test for null before iterating. The getter returns this list itself, not a
	 * copy.
	 */
	private ArrayList<OrderGoodListInfor> mapItems;

	public OrderListInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				shop_id = get(jsonObject, "shop_id");
				shop_name = get(jsonObject, "shop_name");
				shop_address = get(jsonObject, "shop_address");
				tpltype = get(jsonObject, "tpltype");
				trade_no = get(jsonObject, "trade_no");
				tradetype = get(jsonObject, "tradetype");
				totalmoney = get(jsonObject, "totalmoney");
				paytype = get(jsonObject, "paytype");
				entityflag = get(jsonObject, "entityflag");
				servicetype = get(jsonObject, "servicetype");
				servicecontent = get(jsonObject, "servicecontent");
				consignee = get(jsonObject, "consignee");
				phone = get(jsonObject, "phone");
				address = get(jsonObject, "address");
				regdate = get(jsonObject, "regdate");
				// jsonObject.isNull covers both a missing key and JSON null. The inherited isNull
				// then checks the string form before getJSONArray runs.
				if (!jsonObject.isNull("mapItems")
						&& !isNull(jsonObject.getString("mapItems"))) {
					JSONArray jsonList = jsonObject.getJSONArray("mapItems");
					mapItems = new ArrayList<OrderGoodListInfor>();
					// Elements are built in array order, so a three-element array fills mapItems
					// at indices 0, 1 and 2 in the same order. The first element that fails throws
					// out of the loop and out of the constructor.
					for (int i = 0; i < jsonList.length(); i++)
						mapItems.add(new OrderGoodListInfor(jsonList.getJSONObject(i)));
				}
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "OrderListInfor [id=" + id
				+ ", shop_id=" + shop_id
				+ ", shop_name=" + shop_name
				+ ", shop_address=" + shop_address
				+ ", tpltype=" + tpltype
				+ ", trade_no=" + trade_no
				+ ", tradetype=" + tradetype
				+ ", totalmoney=" + totalmoney
				+ ", paytype=" + paytype
				+ ", entityflag=" + entityflag
				+ ", servicetype=" + servicetype
				+ ", servicecontent=" + servicecontent
				+ ", consignee=" + consignee
				+ ", phone=" + phone
				+ ", address=" + address
				+ ", regdate=" + regdate
				+ ", mapItems=" + mapItems
				+ "]";
	}

	public String getId() {
		return id;
	}

	public String getShop_id() {
		return shop_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public String getShop_address() {
		return shop_address;
	}

	public String getTpltype() {
		return tpltype;
	}

	public String getTrade_no() {
		return trade_no;
	}

	public String getTradetype() {
		return tradetype;
	}

	public String getTotalmoney() {
		return totalmoney;
	}

	public String getPaytype() {
		return paytype;
	}

	public String getEntityflag() {
		return entityflag;
	}

	public String getServicetype() {
		return servicetype;
	}

	public String getServicecontent() {
		return servicecontent;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getRegdate() {
		return regdate;
	}

	public ArrayList<OrderGoodListInfor> getMapItems() {
		return mapItems;
	}

}

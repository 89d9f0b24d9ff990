/*
 * Groups the cart goods of one shop with that shop's name, address and delivery fee settings. The
 * JSON constructor reads the shop fields, then turns each element of the cartItems array into a
 * CartGoodInfor. A parse failure in any item therefore aborts the whole shop entry with
 * DataParseException. The goods list can also be supplied directly, through the second constructor
 * or setBlog_array.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**购物车*/
public class CartListInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Read from the JSON key shop_id; merchant_name likewise comes from shop_name.
	 */
	private String merchant_id;//店铺id
	private String merchant_name;//店铺名
	private String merchant_address;//地址
	/**
	 * Stays null when the JSON has no usable cartItems value, so callers of getCartItems must
	 * handle null as well as an empty list.
	 */
	private ArrayList<CartGoodInfor> cartItems;
	private String sendfee;//配送费
	private String sendfee_free;//满多少免运费
	private boolean isChecked = false;
	private String oldbuycount;

	public CartListInfor(JSONObject jsonObject) throws DataParseException {
		try {
			if (jsonObject != null) {
				merchant_id = get(jsonObject, "shop_id");
				merchant_name = get(jsonObject, "shop_name");
				merchant_address = get(jsonObject, "merchant_address");
				sendfee = get(jsonObject, "sendfee");
				sendfee_free = get(jsonObject, "sendfee_free");
				// Both tests run before getJSONArray. jsonObject.isNull catches a missing key or a
				// JSON null, and the inherited isNull is applied to the value's string form. For
				// "cartItems": null the list stays null.
				if (!jsonObject.isNull("cartItems") &&
						!isNull(jsonObject.getString("cartItems"))) {
					JSONArray jsonList = jsonObject.getJSONArray("cartItems");
					int size = jsonList.length();
					cartItems = new ArrayList<CartGoodInfor>();
					// Items are added in array order, so a 3-element array gives a list of size 3
					// whose index i matches JSON index i. getJSONObject throws JSONException if an
					// element is not an object.
					for (int i = 0; i < size; i++) {
						cartItems.add(new CartGoodInfor(jsonList.getJSONObject(i)));
					}
				}
				log_i(toString());
			}
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public CartListInfor(String merchant_id, String merchant_name,
			String merchant_address, String sendfee, String sendfee_free,
			ArrayList<CartGoodInfor> goods) {
		super();
		this.merchant_id = merchant_id;
		this.merchant_name = merchant_name;
		this.merchant_address = merchant_address;
		this.sendfee = sendfee;
		this.sendfee_free = sendfee_free;
		// Stores the caller's list reference itself, so later additions or removals on that list
		// show up here too.
		this.cartItems = goods;
	}

	@Override
	public String toString() {
		return "CartListInfor [merchant_id=" + merchant_id
				+ ", merchant_name=" + merchant_name + ", merchant_address="
				+ merchant_address + ", cartItems=" + cartItems + ", sendfee="
				+ sendfee + ", sendfee_free=" + sendfee_free + ", isChecked="
				+ isChecked + ", oldbuycount=" + oldbuycount + "]";
	}

	public String getMerchant_id() {
		return merchant_id;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public String getMerchant_address() {
		return merchant_address;
	}

	public ArrayList<CartGoodInfor> getCartItems() {
		return cartItems;
	}

	public String getSendfee() {
		return sendfee;
	}

	public String getSendfee_free() {
		return sendfee_free;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public String getOldbuycount() {
		return oldbuycount;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * Replaces the whole goods list with the given reference and leaves the shop fields unchanged.
	 */
	public void setBlog_array(ArrayList<CartGoodInfor> blog_array) {
		this.cartItems = blog_array;
	}

}

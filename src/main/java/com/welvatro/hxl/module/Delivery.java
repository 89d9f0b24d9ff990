/*
 * Parses one order record from JSON into thirty text fields and exposes each through a getter;
 * nothing here changes them afterwards. The constructor reads every key through get in the order
 * the fields are declared, then logs toString. A null object skips all reads and leaves every
 * field null. A JSONException from any key aborts the build and reaches the caller as
 * DataParseException. Amounts, counts and times all stay as the text they arrived in.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**人人快递订单*/
public class Delivery extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String client_id;
	private String nickname;
	private String avatar;
	private String name;
	private String typename;
	private String content;
	private String imgurl;
	/**
	 * price, pay, num and weight are strings, so any arithmetic on them needs parsing by the
	 * caller first.
	 */
	private String price;
	private String pay;
	private String num;
	private String weight;
	private String start_address;
	private String end_address;
	private String sendname;
	private String sendphone;
	private String consignee;
	private String consignee_phone;
	/**
	 * delivery_time and deadline are stored exactly as given, with no format check.
	 */
	private String delivery_time;
	private String deadline;
	private String delivery_type;
	private String delivery_paytype;
	/**
	 * The delivery_ fields come from their own keys, separate from client_id, nickname and avatar
	 * above, so both sets can hold different values.
	 */
	private String delivery_id;
	private String delivery_name;
	private String delivery_phone;
	private String delivery_avatar;
	private String delivery_account_id;
	private String application_id;
	private String codeurl;
	/**
	 * status is a raw string; no set of allowed values is defined here.
	 */
	private String status;

	/**
	 * Whether a missing key throws or yields null depends on get, not on this constructor.
	 */
	public Delivery(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				client_id = get(jsonObject, "client_id");
				nickname = get(jsonObject, "nickname");
				avatar = get(jsonObject, "avatar");
				name = get(jsonObject, "name");
				typename = get(jsonObject, "typename");
				content = get(jsonObject, "content");
				imgurl = get(jsonObject, "imgurl");
				price = get(jsonObject, "price");
				pay = get(jsonObject, "pay");
				num = get(jsonObject, "num");
				weight = get(jsonObject, "weight");
				start_address = get(jsonObject, "start_address");
				end_address = get(jsonObject, "end_address");
				sendname = get(jsonObject, "sendname");
				sendphone = get(jsonObject, "sendphone");
				consignee = get(jsonObject, "consignee");
				consignee_phone = get(jsonObject, "consignee_phone");
				delivery_time = get(jsonObject, "delivery_time");
				deadline = get(jsonObject, "deadline");
				delivery_type = get(jsonObject, "delivery_type");
				delivery_paytype = get(jsonObject, "delivery_paytype");
				delivery_id = get(jsonObject, "delivery_id");
				delivery_name = get(jsonObject, "delivery_name");
				delivery_phone = get(jsonObject, "delivery_phone");
				delivery_avatar = get(jsonObject, "delivery_avatar");
				delivery_account_id = get(jsonObject, "delivery_account_id");
				application_id = get(jsonObject, "application_id");
				codeurl = get(jsonObject, "codeurl");
				status = get(jsonObject, "status");
				// Reached only when every key was read; after an exception no log is written.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		// Lists all thirty fields in declaration order, and this is also the text log_i receives.
		return "Delivery [id=" + id
				+ ", client_id=" + client_id
				+ ", nickname=" + nickname
				+ ", avatar=" + avatar
				+ ", name=" + name
				+ ", typename=" + typename
				+ ", content=" + content
				+ ", imgurl=" + imgurl
				+ ", price=" + price
				+ ", pay=" + pay
				+ ", num=" + num
				+ ", weight=" + weight
				+ ", start_address=" + start_address
				+ ", end_address=" + end_address
				+ ", sendname=" + sendname
				+ ", sendphone=" + sendphone
				+ ", consignee=" + consignee
				+ ", consignee_phone=" + consignee_phone
				+ ", delivery_time=" + delivery_time
				+ ", deadline=" + deadline
				+ ", delivery_type=" + delivery_type
				+ ", delivery_paytype=" + delivery_paytype
				+ ", delivery_id=" + delivery_id
				+ ", delivery_name=" + delivery_name
				+ ", delivery_phone=" + delivery_phone
				+ ", delivery_avatar=" + delivery_avatar
				+ ", delivery_account_id=" + delivery_account_id
				+ ", application_id=" + application_id
				+ ", codeurl=" + codeurl
				+ ", status=" + status
				+ "]";
	}

	public String getId() {
		return id;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getName() {
		return name;
	}

	public String getTypename() {
		return typename;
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

	public String getPay() {
		return pay;
	}

	public String getNum() {
		return num;
	}

	public String getWeight() {
		return weight;
	}

	public String getStart_address() {
		return start_address;
	}

	public String getEnd_address() {
		return end_address;
	}

	public String getSendname() {
		return sendname;
	}

	public String getSendphone() {
		return sendphone;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getConsignee_phone() {
		return consignee_phone;
	}

	public String getDelivery_time() {
		return delivery_time;
	}

	public String getDeadline() {
		return deadline;
	}

	public String getDelivery_type() {
		return delivery_type;
	}

	public String getDelivery_paytype() {
		return delivery_paytype;
	}

	public String getDelivery_id() {
		return delivery_id;
	}

	public String getDelivery_name() {
		return delivery_name;
	}

	public String getDelivery_phone() {
		return delivery_phone;
	}

	public String getDelivery_avatar() {
		return delivery_avatar;
	}

	public String getDelivery_account_id() {
		return delivery_account_id;
	}

	public String getApplication_id() {
		return application_id;
	}

	public String getCodeurl() {
		return codeurl;
	}

	public String getStatus() {
		return status;
	}

}

/*
 * Parses one goods record from JSON into thirty-four text fields plus an optional list of
 * ImageContentInfor. VisitGoodDBHelper writes the same thirty-four fields as columns and rebuilds
 * the object from a row. The constructor reads every scalar key through get, builds imgItems only
 * when that key holds a value, then logs. A JSONException anywhere surfaces as DataParseException,
 * including a non-array imgItems or a non-object element. loveflag is the only field that can
 * change after construction.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**商品详情（浏览记录表visit_good的列）*/
public class GoodsInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/**
	 * Both prices stay as text; no comparison or arithmetic is done here.
	 */
	private String price;
	private String oldprice;
	private String imgurl;
	private String imgurlbig;
	private String tpltype;
	private String tplid;
	/**
	 * lng and lat are text too, not numbers.
	 */
	private String lng;
	private String lat;
	private String replycount;
	private String score;
	private String goodcount;
	private String shop_id;
	private String client_id;
	private String love_id;
	private String entityflag;
	private String content;
	private String sec_hand_district;
	private String level;
	private String buytips;
	private String shop_name;
	private String lxr_name;
	private String othertelphone;
	private String loveflag;
	private String regdate;
	private String avatar;
	private String nickname;
	private String telphone;
	private String buycount;
	private String address;
	private String mintransmoney;
	private String transmoney;
	private String remaincount;
	/**
	 * Null when the JSON had no imgItems key or a JSON null there; an empty array gives an empty
	 * list. Readers must check for null first.
	 */
	private ArrayList<ImageContentInfor> imgItems;

	/**
	 * A null object leaves every field null, imgItems included.
	 */
	public GoodsInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				price = get(jsonObject, "price");
				oldprice = get(jsonObject, "oldprice");
				imgurl = get(jsonObject, "imgurl");
				imgurlbig = get(jsonObject, "imgurlbig");
				tpltype = get(jsonObject, "tpltype");
				tplid = get(jsonObject, "tplid");
				lng = get(jsonObject, "lng");
				lat = get(jsonObject, "lat");
				replycount = get(jsonObject, "replycount");
				score = get(jsonObject, "score");
				goodcount = get(jsonObject, "goodcount");
				shop_id = get(jsonObject, "shop_id");
				client_id = get(jsonObject, "client_id");
				love_id = get(jsonObject, "love_id");
				entityflag = get(jsonObject, "entityflag");
				content = get(jsonObject, "content");
				sec_hand_district = get(jsonObject, "sec_hand_district");
				level = get(jsonObject, "level");
				buytips = get(jsonObject, "buytips");
				shop_name = get(jsonObject, "shop_name");
				lxr_name = get(jsonObject, "lxr_name");
				othertelphone = get(jsonObject, "othertelphone");
				loveflag = get(jsonObject, "loveflag");
				regdate = get(jsonObject, "regdate");
				avatar = get(jsonObject, "avatar");
				nickname = get(jsonObject, "nickname");
				telphone = get(jsonObject, "telphone");
				buycount = get(jsonObject, "buycount");
				address = get(jsonObject, "address");
				mintransmoney = get(jsonObject, "mintransmoney");
				transmoney = get(jsonObject, "transmoney");
				remaincount = get(jsonObject, "remaincount");
				// jsonObject.isNull is true for a missing key or a JSON null. The second check
				// passes the value's string form to isNull from the base class before getJSONArray
				// is tried.
				if (!jsonObject.isNull("imgItems")
						&& !isNull(jsonObject.getString("imgItems"))) {
					// getJSONArray throws JSONException when the value is not an array, and the
					// catch turns that into DataParseException.
					JSONArray jsonList = jsonObject.getJSONArray("imgItems");
					imgItems = new ArrayList<ImageContentInfor>();
					// Each element must be an object, and order is kept, so index 0 of the JSON
					// array is index 0 of imgItems.
					for (int i = 0; i < jsonList.length(); i++)
						imgItems.add(new ImageContentInfor(jsonList.getJSONObject(i)));
				}
				// Runs after imgItems is built, so the log line includes the image list.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		// imgItems is printed through ArrayList's own toString, which calls toString on each
		// ImageContentInfor, or prints null when there is no list.
		return "GoodsInfor [id=" + id
				+ ", name=" + name
				+ ", price=" + price
				+ ", oldprice=" + oldprice
				+ ", imgurl=" + imgurl
				+ ", imgurlbig=" + imgurlbig
				+ ", tpltype=" + tpltype
				+ ", tplid=" + tplid
				+ ", lng=" + lng
				+ ", lat=" + lat
				+ ", replycount=" + replycount
				+ ", score=" + score
				+ ", goodcount=" + goodcount
				+ ", shop_id=" + shop_id
				+ ", client_id=" + client_id
				+ ", love_id=" + love_id
				+ ", entityflag=" + entityflag
				+ ", content=" + content
				+ ", sec_hand_district=" + sec_hand_district
				+ ", level=" + level
				+ ", buytips=" + buytips
				+ ", shop_name=" + shop_name
				+ ", lxr_name=" + lxr_name
				+ ", othertelphone=" + othertelphone
				+ ", loveflag=" + loveflag
				+ ", regdate=" + regdate
				+ ", avatar=" + avatar
				+ ", nickname=" + nickname
				+ ", telphone=" + telphone
				+ ", buycount=" + buycount
				+ ", address=" + address
				+ ", mintransmoney=" + mintransmoney
				+ ", transmoney=" + transmoney
				+ ", remaincount=" + remaincount
				+ ", imgItems=" + imgItems
				+ "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getOldprice() {
		return oldprice;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getImgurlbig() {
		return imgurlbig;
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

	public String getReplycount() {
		return replycount;
	}

	public String getScore() {
		return score;
	}

	public String getGoodcount() {
		return goodcount;
	}

	public String getShop_id() {
		return shop_id;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getLove_id() {
		return love_id;
	}

	public String getEntityflag() {
		return entityflag;
	}

	public String getContent() {
		return content;
	}

	public String getSec_hand_district() {
		return sec_hand_district;
	}

	public String getLevel() {
		return level;
	}

	public String getBuytips() {
		return buytips;
	}

	public String getShop_name() {
		return shop_name;
	}

	public String getLxr_name() {
		return lxr_name;
	}

	public String getOthertelphone() {
		return othertelphone;
	}

	public String getLoveflag() {
		return loveflag;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getTelphone() {
		return telphone;
	}

	public String getBuycount() {
		return buycount;
	}

	public String getAddress() {
		return address;
	}

	public String getMintransmoney() {
		return mintransmoney;
	}

	public String getTransmoney() {
		return transmoney;
	}

	public String getRemaincount() {
		return remaincount;
	}

	/**
	 * Returns the list itself, so changes made by a caller show in this object.
	 */
	public ArrayList<ImageContentInfor> getImgItems() {
		return imgItems;
	}

	/**
	 * The only setter, so loveflag is the one field that can change after construction.
	 * VisitGoodDBHelper stores whatever value it holds when insert runs.
	 */
	public void setLoveflag(String loveflag) {
		this.loveflag = loveflag;
	}

}

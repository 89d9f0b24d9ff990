/*
 * Builds one HemaNetTask per server call and hands it to executeTask of HemaNetWorker. Each public
 * method packs its arguments into a name-to-string map with params and then picks one of three
 * paths. base sends a task with no custom parsing. array reads the answer's list through
 * HemaArrayResult, and pages reads it through HemaPageArrayResult. Both of those turn each JSON
 * item into a data class through an Item, usually a constructor reference. typeList alone uses its
 * own TypeListTask, and the class adds no fields, so every call stands on its own.
 */
package com.welvatro.hxl;

import java.util.HashMap;

import org.json.JSONObject;

import android.content.Context;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hxl.module.AddListInfor;
import com.welvatro.hxl.module.AlipayTrade;
import com.welvatro.hxl.module.Bank;
import com.welvatro.hxl.module.CartListInfor;
import com.welvatro.hxl.module.ChatInfor;
import com.welvatro.hxl.module.CouponInfor;
import com.welvatro.hxl.module.Delivery;
import com.welvatro.hxl.module.DistrictInfor;
import com.welvatro.hxl.module.FileUploadResult;
import com.welvatro.hxl.module.GoodsInfor;
import com.welvatro.hxl.module.GoodsListInfor;
import com.welvatro.hxl.module.GoodsPersonDetailInfor;
import com.welvatro.hxl.module.GoodsPersonListInfor;
import com.welvatro.hxl.module.HotListInfor;
import com.welvatro.hxl.module.HouseKeepingDetailInfor;
import com.welvatro.hxl.module.HouseKeepingListInfor;
import com.welvatro.hxl.module.MarqueListInfor;
import com.welvatro.hxl.module.ModuleInfor;
import com.welvatro.hxl.module.MsgListInfor;
import com.welvatro.hxl.module.NeighborhoodNoticeInfor;
import com.welvatro.hxl.module.Notice;
import com.welvatro.hxl.module.OrderAddInfor;
import com.welvatro.hxl.module.OrderGoodListInfor;
import com.welvatro.hxl.module.OrderListInfor;
import com.welvatro.hxl.module.OrderStatusInfor;
import com.welvatro.hxl.module.OrderTypeInfor;
import com.welvatro.hxl.module.PopItem;
import com.welvatro.hxl.module.PropertyPayInfor;
import com.welvatro.hxl.module.Reply;
import com.welvatro.hxl.module.Score;
import com.welvatro.hxl.module.ShopDetailInfor;
import com.welvatro.hxl.module.ShopListInfor;
import com.welvatro.hxl.module.SysInitInfo;
import com.welvatro.hxl.module.UnionTrade;
import com.welvatro.hxl.module.User;
import com.welvatro.hxl.module.UserAddress;
import com.welvatro.hxl.module.VillageTypeInfor;
import com.welvatro.hxl.nettask.TypeListTask;

import xtom.frame.exception.DataParseException;

/**
 * 网络请求工具类：每个接口一个方法，参数名即后台读取的参数名。列表接口的 page 从 "0" 开始。
 */
public class BaseNetWorker extends HemaNetWorker {

	public BaseNetWorker(Context context) {
		// The context goes straight to HemaNetWorker; this class keeps nothing of its own.
		super(context);
	}

	/** Turns one item of an answer's list into its data class. */
	private interface Item<T> {
		/**
		 * A constructor reference such as User::new fits this shape when the class has a
		 * constructor that takes a JSONObject and throws at most DataParseException.
		 */
		T parse(JSONObject item) throws DataParseException;
	}

	/** The parameters from name, value pairs. */
	private static HashMap<String, String> params(Object... kv) {
		// Every call gets a new map, so one request's parameters never leak into another.
		HashMap<String, String> params = new HashMap<String, String>();
		// Arguments alternate name, value: params("token", t, "page", 0) gives {token=t,
		// page="0"}. Non-null values go through String.valueOf, so an int page becomes its digits,
		// while a null value stays a null entry rather than the text "null". A name that is not a
		// String throws ClassCastException, an odd count throws ArrayIndexOutOfBoundsException at
		// kv[i + 1], and a repeated name keeps its last value. With no arguments the map is empty,
		// as in bankList.
		for (int i = 0; i < kv.length; i += 2)
			params.put((String) kv[i], kv[i + 1] == null ? null : String.valueOf(kv[i + 1]));
		return params;
	}

	/** An answer without a list. */
	private void base(BaseHttpInformation information, HashMap<String, String> params) {
		// The plain HemaNetTask is used, so no item class is applied; callers of base only learn
		// whether the call worked.
		executeTask(new HemaNetTask(information, params));
	}

	/** An answer whose infor is a list of items. */
	private <T> void array(BaseHttpInformation information, HashMap<String, String> params,
			HashMap<String, String> files, final Item<T> item) {
		// The anonymous subclass overrides parse so the answer becomes a HemaArrayResult whose
		// per-item parse forwards to item. item is final so the inner classes can capture it.
		// files is null for every caller except fileUpload.
		executeTask(new HemaNetTask(information, params, files) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaArrayResult<T>(json) {
					@Override
					public T parse(JSONObject o) throws DataParseException {
						return item.parse(o);
					}
				};
			}
		});
	}

	/** An answer whose infor is one page of a list: {"total", "items"}. */
	private <T> void pages(BaseHttpInformation information, HashMap<String, String> params,
			final Item<T> item) {
		// This is the same wiring as array, but with no files argument and a HemaPageArrayResult,
		// so the listener gets the page's total along with its items.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaPageArrayResult<T>(json) {
					@Override
					public T parse(JSONObject o) throws DataParseException {
						return item.parse(o);
					}
				};
			}
		});
	}

	/** The "id" an add answers with. */
	private static final Item<String> ID = new Item<String>() {
		@Override
		public String parse(JSONObject item) {
			// optString returns "" instead of throwing when an item has no "id", so a missing id
			// shows up as an empty string, not a parse failure. goodsPersonAdd, seekLittleAdd and
			// replyAdd share this reader.
			return item.optString("id");
		}
	};

	// 系统、用户

	/** 系统初始化 */
	public void init(String lastloginversion) {
		// devicetype is fixed at "2" here, as in clientLogin, while deviceSave takes it from the
		// caller.
		array(BaseHttpInformation.INIT, params("devicetype", "2", "lastloginversion", lastloginversion), null,
				SysInitInfo::new);
	}

	/** 登录 */
	public void clientLogin(String username, String password) {
		// Username and password go into the form map exactly as passed; the answer's items become
		// User objects, as in thirdSave, clientAdd and clientGet.
		array(BaseHttpInformation.CLIENT_LOGIN, params("username", username, "password", password, "devicetype", "2"),
				null, User::new);
	}

	/** 第三方登录 */
	public void thirdSave(String thirdtype, String thirduid, String nickname, String avatar, String sex) {
		array(BaseHttpInformation.THIRD_SAVE, params("thirdtype", thirdtype, "thirduid", thirduid, "nickname", nickname,
				"avatar", avatar, "sex", sex), null, User::new);
	}

	/** 验证用户名是否未被注册 */
	public void clientVerify(String username) {
		// Sent through base, so the outcome is only success or failure, with no parsed items.
		base(BaseHttpInformation.CLIENT_VERIFY, params("username", username));
	}

	public void codeGet(String username) {
		base(BaseHttpInformation.CODE_GET, params("username", username));
	}

	/** 验证随机码，返回 temp_token */
	public void codeVerify(String username, String code) {
		// Each item of the answer is reduced to its "temp_token" string, "" when it is missing.
		// That token is what clientAdd, passwordReset and mobileChange take in place of the
		// username and code.
		array(BaseHttpInformation.CODE_VERIFY, params("username", username, "code", code), null, new Item<String>() {
			@Override
			public String parse(JSONObject item) {
				return item.optString("temp_token");
			}
		});
	}

	/** 用户注册：用户名是 temp_token 验证过的手机号 */
	public void clientAdd(String temp_token, String password, String nickname, String sex) {
		array(BaseHttpInformation.CLIENT_ADD, params("temp_token", temp_token, "password", password, "nickname",
				nickname, "sex", sex), null, User::new);
	}

	/** 重设密码 keytype 1 登录密码 2 支付密码 */
	public void passwordReset(String temp_token, String keytype, String new_password) {
		// No login token is sent; the temp_token from codeVerify alone identifies the account.
		base(BaseHttpInformation.PASSWORD_RESET, params("temp_token", temp_token, "keytype", keytype, "new_password",
				new_password));
	}

	public void mobileChange(String token, String temp_token) {
		// This needs both the login token and a temp_token from codeVerify in the same request.
		base(BaseHttpInformation.MOBILE_CHANGE, params("token", token, "temp_token", temp_token));
	}

	public void deviceSave(String token, String deviceid, String devicetype, String channelid) {
		base(BaseHttpInformation.DEVICE_SAVE, params("token", token, "deviceid", deviceid, "devicetype", devicetype,
				"channelid", channelid));
	}

	public void clientGet(String token, String id) {
		array(BaseHttpInformation.CLIENT_GET, params("token", token, "id", id), null, User::new);
	}

	/** 附近的人 */
	public void clientList(String token, String lng, String lat, int page) {
		// lng and lat travel as strings, the same form BaseLocation saves under "lng" and "lat".
		// page is an int that params turns into text, e.g. 0 becomes "0".
		pages(BaseHttpInformation.CLIENT_LIST, params("token", token, "lng", lng, "lat", lat, "page", page), User::new);
	}

	public void positionSave(String token, String lng, String lat) {
		base(BaseHttpInformation.POSITION_SAVE, params("token", token, "lng", lng, "lat", lat));
	}

	public void adviceAdd(String token, String content) {
		base(BaseHttpInformation.ADVICE_ADD, params("token", token, "content", content));
	}

	/** 修改密码 keytype 1 登录密码 2 支付密码 */
	public void passwordSave(String token, String keytype, String old_password, String new_password) {
		base(BaseHttpInformation.PASSWORD_SAVE, params("token", token, "keytype", keytype, "old_password", old_password,
				"new_password", new_password));
	}

	public void paypasswordSet(String token, String paypassword) {
		base(BaseHttpInformation.PAYPASSWORD_SET, params("token", token, "paypassword", paypassword));
	}

	public void clientLoginout(String token) {
		base(BaseHttpInformation.CLIENT_LOGINOUT, params("token", token));
	}

	public void clientSave(String token, String nickname, String sex) {
		base(BaseHttpInformation.CLIENT_SAVE, params("token", token, "nickname", nickname, "sex", sex));
	}

	public void bankSave(String token, String bankuser, String bankname, String bankcard, String bankaddress) {
		base(BaseHttpInformation.BANK_SAVE, params("token", token, "bankuser", bankuser, "bankname", bankname, "bankcard",
				bankcard, "bankaddress", bankaddress));
	}

	public void aliSave(String token, String aliuser) {
		base(BaseHttpInformation.ALI_SAVE, params("token", token, "aliuser", aliuser));
	}

	public void bankList() {
		// No token and no parameters are sent; the items are parsed as Bank.
		pages(BaseHttpInformation.BANK_LIST, params(), Bank::new);
	}

	/** 提现 */
	public void cashAdd(String token, String keytype, String applyfee, String paypassword) {
		base(BaseHttpInformation.CASH_ADD, params("token", token, "keytype", keytype, "applyfee", applyfee, "paypassword",
				paypassword));
	}

	/** 提现记录：content 说明，score 金额 */
	public void cashList(String token, int page) {
		// cashList, payList and scoreList all read their items as Score and differ only in
		// endpoint.
		pages(BaseHttpInformation.CASH_LIST, params("token", token, "page", page), Score::new);
	}

	/** 充值记录：content 说明，score 金额 */
	public void payList(String token, int page) {
		pages(BaseHttpInformation.PAY_LIST, params("token", token, "page", page), Score::new);
	}

	public void scoreList(String token, int page) {
		pages(BaseHttpInformation.SCORE_LIST, params("token", token, "page", page), Score::new);
	}

	public void personCheckAdd(String token, String realname, String idcard) {
		base(BaseHttpInformation.PERSON_CHECK_ADD, params("token", token, "realname", realname, "idcard", idcard));
	}

	/** 上传文件，files 中表单名为 temp_file */
	public void fileUpload(String token, String keytype, String keyid, String duration, String orderby,
			String content, String temp_file) {
		// Only this call passes a files map to array. The caller's temp_file value is stored under
		// the form name "temp_file" and sent next to the ordinary parameters.
		HashMap<String, String> files = new HashMap<String, String>();
		files.put("temp_file", temp_file);
		array(BaseHttpInformation.FILE_UPLOAD, params("token", token, "keytype", keytype, "keyid", keyid, "duration",
				duration, "orderby", orderby, "content", content), files, FileUploadResult::new);
	}

	// 基础数据

	/** 地区列表：parentid 的下级 */
	public void districtList(String parentid) {
		// No page parameter is sent, but the answer is still read with the paged layout.
		pages(BaseHttpInformation.DISTRICT_LIST, params("parentid", parentid), DistrictInfor::new);
	}

	public void moduleList(String keytype, String keyid) {
		pages(BaseHttpInformation.MODULE_LIST, params("keytype", keytype, "keyid", keyid), ModuleInfor::new);
	}

	/** 分类列表：keytype 为模块的 tpltype */
	public void typeList(String keytype, String keyid) {
		// This call bypasses array and pages, so TypeListTask alone decides how the answer is
		// parsed.
		executeTask(new TypeListTask(BaseHttpInformation.TYPE_LIST, params("keytype", keytype, "keyid", keyid)));
	}

	public void adList(String keytype, String keyid) {
		pages(BaseHttpInformation.AD_LIST, params("keytype", keytype, "keyid", keyid), AddListInfor::new);
	}

	public void hotWordList() {
		pages(BaseHttpInformation.HOTWORD_LIST, params(), HotListInfor::new);
	}

	/** 价位段 */
	public void priceList(String token, String keytype, String keyid) {
		// priceList, distributeTimeList and seekLittleLevelList all read their items as PopItem.
		pages(BaseHttpInformation.PRICE_LIST, params("token", token, "keytype", keytype, "keyid", keyid), PopItem::new);
	}

	public void distributeTimeList() {
		pages(BaseHttpInformation.DISTRIBUTE_TIME_LIST, params(), PopItem::new);
	}

	/** 二手物品新旧程度 */
	public void seekLittleLevelList() {
		pages(BaseHttpInformation.SEEK_LITTLE_LEVEL_LIST, params(), PopItem::new);
	}

	public void orderTypeList() {
		pages(BaseHttpInformation.ORDER_TYPE_LIST, params(), OrderTypeInfor::new);
	}

	// 商品、商家

	/**
	 * 商品列表 keytype 1 模块 tpltype/tplid 下的，3 我的收藏，4 首页推荐，5 商家 keyid 的，6 上门服务，8 与商品 keyid 相关的；
	 * keyword、type_id、district（城市名即全城）、price（价位段名）筛选，orderby 1 最新 2 销量 3 浏览 5 评价 6 距离
	 */
	public void goodsList(String token, String keytype, String keyid, String keyword, String tpltype, String tplid,
			String orderby, String type_id, String district, String price, String lng, String lat, int page) {
		// All thirteen parameters go into the map on every call; an unused filter is passed as a
		// null entry rather than left out.
		pages(BaseHttpInformation.GOODS_LIST, params("token", token, "keytype", keytype, "keyid", keyid, "keyword",
				keyword, "tpltype", tpltype, "tplid", tplid, "orderby", orderby, "type_id", type_id, "district", district,
				"price", price, "lng", lng, "lat", lat, "page", page), GoodsListInfor::new);
	}

	public void goodsGet(String token, String id) {
		// A single goods item comes back through array, not pages, and is read as GoodsInfor
		// rather than the list's GoodsListInfor.
		array(BaseHttpInformation.GOODS_GET, params("token", token, "id", id), null, GoodsInfor::new);
	}

	public void marqueList(String goods_id) {
		pages(BaseHttpInformation.MARQUE_LIST, params("goods_id", goods_id), MarqueListInfor::new);
	}

	/** 商家列表 keytype 1 模块下的，2 地图附近的，3 我的收藏；其余同 goodsList */
	public void shopList(String token, String keytype, String keyid, String keyword, String tpltype, String tplid,
			String orderby, String type_id, String district, String price, String lng, String lat, int page) {
		// The same thirteen names as goodsList are sent; only the endpoint and the item class
		// differ.
		pages(BaseHttpInformation.SHOP_LIST, params("token", token, "keytype", keytype, "keyid", keyid, "keyword",
				keyword, "tpltype", tpltype, "tplid", tplid, "orderby", orderby, "type_id", type_id, "district", district,
				"price", price, "lng", lng, "lat", lat, "page", page), ShopListInfor::new);
	}

	public void shopGet(String token, String id) {
		array(BaseHttpInformation.SHOP_GET, params("token", token, "id", id), null, ShopDetailInfor::new);
	}

	/** 私人定制列表 keytype 3 我的收藏，5 我发布的，其余全部 */
	public void goodsPersonList(String token, String keytype, String type_id, String district, String orderby,
			String minprice, String maxprice, int page) {
		// minprice and maxprice are passed as given, with no check that the minimum is below the
		// maximum.
		pages(BaseHttpInformation.GOODS_PERSON_LIST, params("token", token, "keytype", keytype, "type_id", type_id,
				"district", district, "orderby", orderby, "minprice", minprice, "maxprice", maxprice, "page", page),
				GoodsPersonListInfor::new);
	}

	public void goodsPersonGet(String token, String id) {
		array(BaseHttpInformation.GOODS_PERSON_GET, params("token", token, "id", id), null,
				GoodsPersonDetailInfor::new);
	}

	/** 发布私人定制，返回其 id */
	public void goodsPersonAdd(String token, String name, String type_id, String price, String content,
			String district) {
		// The new entry's id comes back through ID, "" if the answer lacks it.
		array(BaseHttpInformation.GOODS_PERSON_ADD, params("token", token, "name", name, "type_id", type_id, "price",
				price, "content", content, "district", district), null, ID);
	}

	/** 通用删除 keytype 1 私人定制 */
	public void remove(String keytype, String id) {
		// No token is sent, unlike the other changes in this class.
		base(BaseHttpInformation.REMOVE, params("keytype", keytype, "id", id));
	}

	/** 发布二手物品，返回其 id */
	public void seekLittleAdd(String token, String name, String type_id, String level, String price, String content,
			String address, String district, String lxr_name, String telphone, String othertelphone) {
		// Eleven fields go out in one request, and the new item's id comes back through ID.
		array(BaseHttpInformation.SEEK_LITTEL_ADD, params("token", token, "name", name, "type_id", type_id, "level",
				level, "price", price, "content", content, "address", address, "district", district, "lxr_name", lxr_name,
				"telphone", telphone, "othertelphone", othertelphone), null, ID);
	}

	public void houseKeepGet(String id) {
		// No token is sent, so this detail is requested without a login.
		array(BaseHttpInformation.HOUSEKEEPING_GET, params("id", id), null, HouseKeepingDetailInfor::new);
	}

	public void housekeepingList(String type_id, String orderby, String lng, String lat, int page) {
		pages(BaseHttpInformation.HOUSEKEEPING_LIST, params("type_id", type_id, "orderby", orderby, "lng", lng, "lat",
				lat, "page", page), HouseKeepingListInfor::new);
	}

	/** 收藏 keytype 1 私人定制 2 商品 3 商家 */
	public void shipAdd(String token, String keytype, String keyid) {
		// shipAdd and shipRemove send the same three names and differ only in endpoint.
		base(BaseHttpInformation.SHIP_ADD, params("token", token, "keytype", keytype, "keyid", keyid));
	}

	public void shipRemove(String token, String keytype, String keyid) {
		base(BaseHttpInformation.SHIP_REMOVE, params("token", token, "keytype", keytype, "keyid", keyid));
	}

	/** 收藏列表：收藏的私人定制、商品或商家 */
	public void loveList(String token, String keytype, int page) {
		// Items are read as GoodsListInfor whatever keytype is, so saved shops and custom items
		// are read with the goods fields.
		pages(BaseHttpInformation.LOVE_LIST, params("token", token, "keytype", keytype, "page", page),
				GoodsListInfor::new);
	}

	/** 评论列表 keytype 1 商品、家政、私人定制 2 商家 */
	public void replyList(String keytype, String keyid, int page) {
		pages(BaseHttpInformation.REPLY_LIST, params("keytype", keytype, "keyid", keyid, "page", page), Reply::new);
	}

	/** 评论 keytype 1 评论 keyid，2 评价已完成订单中的商品 keyid；返回评论 id */
	public void replyAdd(String token, String keytype, String keyid, String replytype, String score, String content) {
		// For keytype 2, keyid is a goods entry of a finished order; the new comment's id comes
		// back through ID.
		array(BaseHttpInformation.REPLY_ADD, params("token", token, "keytype", keytype, "keyid", keyid, "replytype",
				replytype, "score", score, "content", content), null, ID);
	}

	// 购物车、订单、支付

	public void cartAdd(String token, String goods_id, String buycount, String marque_id) {
		// marque_id names the chosen variant from marqueList; it may be null for goods that have
		// none.
		base(BaseHttpInformation.CART_ADD, params("token", token, "goods_id", goods_id, "buycount", buycount,
				"marque_id", marque_id));
	}

	public void cartList(String token) {
		// The whole cart comes back in the paged layout even though no page is sent.
		pages(BaseHttpInformation.CART_LIST, params("token", token), CartListInfor::new);
	}

	/** keytype 1 删除 id（逗号分隔）2 清空 3 改数量为 buycount */
	public void cartSaveoperate(String token, String id, String keytype, String buycount) {
		// Which of id and buycount matter depends on keytype; both are always put in the map, even
		// when null.
		base(BaseHttpInformation.CART_SAVEOPERATE, params("token", token, "id", id, "keytype", keytype, "buycount",
				buycount));
	}

	public void addressList(String token) {
		pages(BaseHttpInformation.ADDRESS_LIST, params("token", token), UserAddress::new);
	}

	/** id 为空或 "0" 时新增 */
	public void addressSave(String token, String id, String name, String tel, String province_id, String city_id,
			String district_id, String address, String zipcode) {
		// All nine fields are sent together for both adding and editing.
		base(BaseHttpInformation.ADDRESS_SAVE, params("token", token, "id", id, "name", name, "tel", tel,
				"province_id", province_id, "city_id", city_id, "district_id", district_id, "address", address,
				"zipcode", zipcode));
	}

	/** 优惠券 keytype 1 全部（type_id 分类）2 我的 3 我在商家 type_id 可用的 */
	public void couponList(String token, String keytype, String type_id, int page) {
		// type_id is a category for keytype 1 and a shop for keytype 3, but it is sent the same
		// way in both cases.
		pages(BaseHttpInformation.COUPON_LIST, params("token", token, "keytype", keytype, "type_id", type_id, "page",
				page), CouponInfor::new);
	}

	public void couponGain(String token, String id) {
		base(BaseHttpInformation.COUPON_GAIN, params("token", token, "id", id));
	}

	/** keytype 1 删除我的优惠券 history_id */
	public void couponSaveoperate(String token, String id, String keytype) {
		// id here is the history_id of the coupon the user holds, not the coupon's own id.
		base(BaseHttpInformation.COUPON_SAVEOPERATE, params("token", token, "id", id, "keytype", keytype));
	}

	/**
	 * 提交订单 keytype 1 商品（keyid 为每店一项的 JSON 数组），2 购物车，6 转账，7 快递运费；paytype 4 线下支付。返回 pubid（订单 id，逗号分隔）
	 */
	public void orderAdd(String token, String keytype, String keyid, String score, String address_id, String paytype) {
		// For keytype 1, keyid is a JSON array string built by the caller and passed on unchanged.
		// The OrderAddInfor items carry the order ids that payment calls take as keyid.
		array(BaseHttpInformation.ORDER_ADD, params("token", token, "keytype", keytype, "keyid", keyid, "score", score,
				"address_id", address_id, "paytype", paytype), null, OrderAddInfor::new);
	}

	/** tradetype 9 全部 0 待付款 1 待发货 2 待收货 3 已完成 4 已取消 5 退货 */
	public void orderList(String token, String tradetype, int page) {
		// tradetype "9" asks for every order; any other listed value narrows the list to one
		// state.
		pages(BaseHttpInformation.ORDER_LIST, params("token", token, "tradetype", tradetype, "page", page),
				OrderListInfor::new);
	}

	public void orderTradetypeList(String token) {
		// The states come back as OrderStatusInfor items, one per order state.
		pages(BaseHttpInformation.ORDER_TRADETYPE_LIST, params("token", token), OrderStatusInfor::new);
	}

	public void orderGet(String token, String id) {
		// One order is read with array, using OrderListInfor, the same class as the rows of
		// orderList.
		array(BaseHttpInformation.ORDER_GET, params("token", token, "id", id), null, OrderListInfor::new);
	}

	/** keytype 1 取消（未付款）或删除（已完成、已取消）2 确认收货 */
	public void orderSaveoperate(String token, String keytype, String id) {
		base(BaseHttpInformation.ORDER_SAVEOPERATE, params("token", token, "keytype", keytype, "id", id));
	}

	public void orderMapGet(String token, String id) {
		// orderMapGet and orderMapList both read OrderGoodListInfor, so one returned entry and the
		// list share their fields.
		array(BaseHttpInformation.ORDER_MAP_GET, params("token", token, "id", id), null, OrderGoodListInfor::new);
	}

	/** 退货列表 */
	public void orderMapList(String token, int page) {
		pages(BaseHttpInformation.ORDER_MAP_LIST, params("token", token, "page", page), OrderGoodListInfor::new);
	}

	/** 申请退货：id 为订单商品 id */
	public void goodsReturn(String token, String id, String reason) {
		// id is one goods entry inside an order, so a single item can be returned without the rest
		// of its order.
		base(BaseHttpInformation.GOODS_RETURN, params("token", token, "id", id, "reason", reason));
	}

	/** 余额支付：keyid 为订单 id（逗号分隔）或物业缴费 id */
	public void feeaccountRemove(String token, String keyid, String paypassword) {
		// The pay password travels with the ids in one request; the result is only success or
		// failure.
		base(BaseHttpInformation.FEEACCOUNT_REMOVE, params("token", token, "keyid", keyid, "paypassword", paypassword));
	}

	public void alipay(String token, String keyid) {
		// This form pays existing orders. The three-argument overload adds total_fee for top-ups,
		// and both reach ALIPAY and read AlipayTrade.
		array(BaseHttpInformation.ALIPAY, params("token", token, "keyid", keyid), null, AlipayTrade::new);
	}

	public void unionpay(String token, String keyid) {
		// This form pays existing orders through UNIONPAY. The three-argument overload adds
		// total_fee for top-ups.
		array(BaseHttpInformation.UNIONPAY, params("token", token, "keyid", keyid), null, UnionTrade::new);
	}

	/** 充值：keyid 为 "0"，total_fee 为充值金额 */
	public void alipay(String token, String keyid, String total_fee) {
		// For a top-up the call is, for example, alipay(token, "0", "50"): keyid "0" together with
		// the amount.
		array(BaseHttpInformation.ALIPAY, params("token", token, "keyid", keyid, "total_fee", total_fee), null,
				AlipayTrade::new);
	}

	/** 充值：keyid 为 "0"，total_fee 为充值金额 */
	public void unionpay(String token, String keyid, String total_fee) {
		// This mirrors the alipay top-up: keyid "0" plus total_fee, with the answer read as
		// UnionTrade.
		array(BaseHttpInformation.UNIONPAY, params("token", token, "keyid", keyid, "total_fee", total_fee), null,
				UnionTrade::new);
	}

	// 消息

	public void noticeList(String token, String keytype, int page) {
		// keytype is passed through unchanged to choose which notices are listed.
		pages(BaseHttpInformation.NOTICE_LIST, params("token", token, "keytype", keytype, "page", page), Notice::new);
	}

	/** 通知 operatetype 1 置为已读 2 全部已读 3 删除 id 4 全部删除 */
	public void noticeSaveOperate(String token, String id, String keytype, String keyid, String operatetype) {
		// id, keytype and keyid are all sent whatever operatetype is; the bulk operations 2 and 4
		// may pass null for them.
		base(BaseHttpInformation.NOTICE_SAVEOPERATE, params("token", token, "id", id, "keytype", keytype, "keyid", keyid,
				"operatetype", operatetype));
	}

	public void msgList(String token, String to_id, int page) {
		// Conversation lines with to_id come back as ChatInfor, one page at a time.
		pages(BaseHttpInformation.MSG_LIST, params("token", token, "to_id", to_id, "page", page), ChatInfor::new);
	}

	public void msgAdd(String token, String to_id, String msgtype, String content) {
		base(BaseHttpInformation.MSG_ADD, params("token", token, "to_id", to_id, "msgtype", msgtype, "content", content));
	}

	public void msgRead(String token, String to_id) {
		// msgRead sends only the other party's id, so it applies to the whole conversation with
		// to_id.
		base(BaseHttpInformation.MSG_READ, params("token", token, "to_id", to_id));
	}

	public void newMsgList(String token, int page) {
		// This lists conversations, read as MsgListInfor, not single lines.
		pages(BaseHttpInformation.NEW_MSG_LIST, params("token", token, "page", page), MsgListInfor::new);
	}

	/** keytype 1 删除与消息 keyid 的对方的聊天 2 全部删除 */
	public void newMsgSaveoperate(String token, String keytype, String keyid) {
		// For keytype 1, keyid is a message id, and the conversation with that message's other
		// party is removed.
		base(BaseHttpInformation.NEW_MSG_SAVEOPERATE, params("token", token, "keytype", keytype, "keyid", keyid));
	}

	public void chatpushAdd(String token, String msgtype, String content, String group_id, String recv_id,
			String group_name) {
		// group_id and recv_id are both always sent; whichever does not apply is passed as null.
		base(BaseHttpInformation.CHATPUSH_ADD, params("token", token, "msgtype", msgtype, "content", content,
				"group_id", group_id, "recv_id", recv_id, "group_name", group_name));
	}

	// 人人快递

	public void deliverySave(String token, String start_district, String end_district, String price,
			String delivery_time, String deadline, String typename, String name, String value, String weight,
			String num) {
		// The saved delivery comes back as Delivery items, not as a bare id.
		array(BaseHttpInformation.DELIVERY_SAVE, params("token", token, "start_district", start_district,
				"end_district", end_district, "price", price, "delivery_time", delivery_time, "deadline", deadline,
				"typename", typename, "name", name, "value", value, "weight", weight, "num", num), null, Delivery::new);
	}

	public void deliveryInfor(String token, String delivery_account_id, String sendname, String sendphone,
			String consignee, String consignee_phone, String content, String delivery_paytype) {
		// Sent through base, so only success or failure is reported.
		base(BaseHttpInformation.DELIVERY_INFO, params("token", token, "delivery_account_id", delivery_account_id,
				"sendname", sendname, "sendphone", sendphone, "consignee", consignee, "consignee_phone", consignee_phone,
				"content", content, "delivery_paytype", delivery_paytype));
	}

	/** keytype 1 我发的 2 我送的 其余全部；status 0 待抢 1 已抢 2 配送中 3 已完成 4 已取消 5 进行中 */
	public void deliveryList(String token, String district, String typename, String status, String keytype,
			int page) {
		// status and keytype filter independently, and a null one is sent as a null entry.
		pages(BaseHttpInformation.DELIVERY_LIST, params("token", token, "district", district, "typename", typename,
				"status", status, "keytype", keytype, "page", page), Delivery::new);
	}

	public void deliveryGet(String token, String id) {
		// Detail, list and apply answers are all read as Delivery.
		array(BaseHttpInformation.DELIVERY_GET, params("token", token, "id", id), null, Delivery::new);
	}

	public void deliveryApply(String token, String district, String name, String idcard, String telphone, String time,
			String workdistrict) {
		// The applicant's details go in one request, and the answer is read as Delivery like the
		// other delivery calls.
		array(BaseHttpInformation.DELIVERY_APPLY, params("token", token, "district", district, "name", name, "idcard",
				idcard, "telphone", telphone, "time", time, "workdistrict", workdistrict), null, Delivery::new);
	}

	public void rush(String token, String id) {
		// rush, distribute, deliveryConfirm and deliveryCancel share the shape token plus delivery
		// id and differ only in endpoint.
		base(BaseHttpInformation.RUSH, params("token", token, "id", id));
	}

	public void distribute(String token, String id) {
		base(BaseHttpInformation.DISTRIBUTE, params("token", token, "id", id));
	}

	public void deliveryConfirm(String token, String id) {
		base(BaseHttpInformation.DELIVERY_CONFIRM, params("token", token, "id", id));
	}

	public void deliveryCancel(String token, String id) {
		base(BaseHttpInformation.DELIVERY_CANCEL, params("token", token, "id", id));
	}

	public void conplaints(String token, String id, String content) {
		// The method name conplaints is spelled differently from its endpoint COMPLAINTS.
		base(BaseHttpInformation.COMPLAINTS, params("token", token, "id", id, "content", content));
	}

	// 小区、物业、包地

	public void villageList(String district_id, int page) {
		// Villages of one district, read as VillageTypeInfor, one page at a time.
		pages(BaseHttpInformation.VILLAGE_LIST, params("district_id", district_id, "page", page),
				VillageTypeInfor::new);
	}

	/** 小区 id 下的 keytype 1 楼 2 单元 3 房间 */
	public void villageInforList(String id, String keytype) {
		// All three levels are read as VillageTypeInfor, the same class as villageList, and no
		// page is sent.
		pages(BaseHttpInformation.VILLAGE_INFOR_LIST, params("id", id, "keytype", keytype), VillageTypeInfor::new);
	}

	public void houseAdd(String token, String village_id, String building, String cell, String room,
			String client_name, String client_phone) {
		// building, cell and room are passed as the caller gives them, alongside the village id.
		base(BaseHttpInformation.HOUSE_ADD, params("token", token, "village_id", village_id, "building", building,
				"cell", cell, "room", room, "client_name", client_name, "client_phone", client_phone));
	}

	public void neighborhoodNoticeList(String token, String keytype, int page) {
		// The items are read as NeighborhoodNoticeInfor, the class that neighborhoodNoticeGet and
		// propertyNoticeList also use.
		pages(BaseHttpInformation.NEIGHBORHOOD_NOTICE_LIST, params("token", token, "keytype", keytype, "page", page),
				NeighborhoodNoticeInfor::new);
	}

	public void neighborhoodNoticeGet(String tpltype, String tplid, String id) {
		// No token is sent; the notice is found by tpltype, tplid and id.
		array(BaseHttpInformation.NEIGHBORHOOD_NOTICE_GET, params("tpltype", tpltype, "tplid", tplid, "id", id), null,
				NeighborhoodNoticeInfor::new);
	}

	public void propertyNoticeList(String token, int page) {
		pages(BaseHttpInformation.PROPERTY_NOTICE_LIST, params("token", token, "page", page),
				NeighborhoodNoticeInfor::new);
	}

	/** 缴费详情：keyid 为缴费 id，为 "0" 时取 keytype 类的待缴费用 */
	public void propertyPayGet(String token, String keytype, String keyid) {
		// With keyid "0" the answer describes the fee still owed for keytype; feeaccountRemove can
		// then pay a fee id.
		array(BaseHttpInformation.PROPERTY_PAY_GET, params("token", token, "keytype", keytype, "keyid", keyid), null,
				PropertyPayInfor::new);
	}

	public void propertyPayList(String token, int page) {
		// Past fee records come back as PropertyPayInfor, the same class as propertyPayGet.
		pages(BaseHttpInformation.PROPERTY_PAY_LIST, params("token", token, "page", page), PropertyPayInfor::new);
	}

	public void landApply(String token, String district, String num, String content, String telphone) {
		// The method is named landApply, but it sends to LAND_ADD with five fields.
		base(BaseHttpInformation.LAND_ADD, params("token", token, "district", district, "num", num, "content", content,
				"telphone", telphone));
	}
}

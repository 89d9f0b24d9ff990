/*
 * Maps each backend request to a numeric id, a relative path, a readable description and a root
 * flag, and builds the full request URL on demand. SYS_ROOT is the one root entry and holds the
 * base address, which the hxl.sys_root system property can override. INIT is resolved against that
 * root. Every other entry is resolved against addresses taken from the application's SysInitInfo,
 * and ALIPAY and UNIONPAY use its plugin address instead of its web-service address. Adding or
 * removing an endpoint means adding or removing a constant here.
 */
package com.welvatro.hxl;

import com.welvatro.hm_FrameWork.HemaHttpInfomation;
import com.welvatro.hxl.module.SysInitInfo;

/**
 * hm_Framework通信地址信息。每添加或删除需要执行的接口地址只需修改这里
 * 
 */
public enum BaseHttpInformation implements HemaHttpInfomation {
	/**
	 * The system property is read once, when the enum class is initialised, so setting it later
	 * does not change the base address.
	 */
	SYS_ROOT(0, System.getProperty("hxl.sys_root", "http://203.0.113.10/"),"后台服务接口根路径",true),
	/**
	 * Login entries use negative ids, and the ids across the list are not contiguous; getId
	 * returns them unchanged, so callers that match on id see exactly these values.
	 */
	CLIENT_LOGIN(-1, "client_login", "登录",false),
	THIRD_SAVE(-2, "third_save", "第三方登录",false),// 第三方登录

	/**
	 * Only this entry is combined with SYS_ROOT, and its path is appended directly with no
	 * separator, so SYS_ROOT must end with a slash, as the default does.
	 */
	INIT(1, "index.php/webservice/Index/init", "系统初始化",false),
	CLIENT_VERIFY(2, "client_verify", "验证用户名是否合法",false),
	CODE_GET(3, "code_get", "申请随机验证码",false),
	CODE_VERIFY(4, "code_verify", "验证随机码",false),
	CLIENT_ADD(5, "client_add", "用户注册",false),
	FILE_UPLOAD(6, "file_upload", "上传文件（图片，音频，视频）",false),
	DISTRICT_LIST(7, "district_list", "获取地区（城市）列表信息",false),
	PASSWORD_RESET(8, "password_reset", "重设密码",false),
	DEVICE_SAVE(9, "device_save", "硬件注册保存",false),
	CLIENT_GET(10, "client_get", "获取用户（别人，自己）个人资料 （获取自己的收货地址)",false),
	IMG_LIST(11, "img_list", "获取图片列表（接口",false),
	ORDER_LIST(12, "order_list", "订单列表接口",false),
	ORDER_SAVEOPERATE(13, "order_saveoperate", "订单的操作接口",false),
	ORDER_MAP_GET(14, "order_map_get", "订单映射详情接口",false),
	POSITION_SAVE(15, "position_save", "保存当前用户坐标接口",false),
	ADVICE_ADD(16, "advice_add", "意见反馈",false),
	PASSWORD_SAVE(17, "password_save", "修改并保存密码",false),
	CLIENT_LOGINOUT(18, "client_loginout", "退出登录",false),
	CLIENT_SAVE(19, "client_save", "保存用户资料",false),
	FEEACCOUNT_REMOVE(20, "feeaccount_remove", "用户账户余额付款",false),
	/**
	 * This entry and UNIONPAY hold paths relative to the plugin address from SysInitInfo rather
	 * than the web-service address.
	 */
	ALIPAY(21, "OnlinePay/Alipay/alipaysign_get.php", "获取支付宝交易签名串",false),
	UNIONPAY(22, "OnlinePay/UnionPay/unionpay_get.php", "获取银联交易签名串",false),
	GOODS_LIST(23, "goods_list", "商品列表",false),
	GOODS_GET(25, "goods_get","商品详情接口",false),
	CART_SAVEOPERATE(26,"cart_saveoperate", "购物车、订单操作接口",false),
	REPLY_ADD(27, "reply_add", "添加评论",false),
	ORDER_GET(28, "order_get", "订单详情",false),
	REPLY_LIST(29, "reply_list", "评论列表",false),
	LOVE_LIST(30, "love_list", "收藏列表",false),
	CART_ADD(31, "cart_add", "放入购物车",false),
	CART_LIST(32, "cart_list", "购物车列表",false),
	NOTICE_LIST(33, "notice_list", "获取用户通知列表接口",false),
	NOTICE_SAVEOPERATE(34, "notice_saveoperate", "保存用户通知操作接口",false),
	PAY_LIST(35, "pay_list", "获取充值记录列表",false),
	CASH_LIST(36, "cash_list", "获取提现列表",false),
	CASH_ADD(37, "cash_add", "用户增加提现申请",false),
	BANK_SAVE(38, "bank_save", "保存用户提现银行卡信息",false),
	BANK_LIST(39, "bank_list", "获取银行列表",false),
	PAYPASSWORD_SET(40, "paypassword_set", "设置支付密码（第一次保存时，使用）",false),
	SHOP_LIST(41, "shop_list", "获取商家列表信息",false),
	SCORE_LIST(42, "score_list", "获取积分明细列表信息",false),
	MODULE_LIST(43, "module_list", "模块列表接口",false),
	AD_LIST(44, "ad_list", "广告列表接口", false), SEEK_LITTLE_LEVEL_LIST(45,
			"seek_little_level_list", "获取二手物品新旧程度列表", false), SEEK_LITTEL_ADD(
			46, "seek_little_add", "二手物品发布",false), BLOGID_GET(47, "blog_id_get",
					"获取要发布的二手物品id",false), 
					ADDRESS_LIST(48, "address_list", " 获取收货地址列表",false),
					ADDRESS_SAVE(50, "address_save", "收货地址保存",false),
					PRICE_LIST(51, "price_list", "获取价位段列表信息",false),
					LAND_ADD(52, "land_add", "包地申请接口",false), 
					MSG_LIST(53, "msg_list", "获取聊天纪录接口",false), 
					MSG_ADD(54, "msg_add", "发送聊天消息接口",false), 
					
					SHOP_GET(55, "shop_get", "获取商家详情信息接口",false),
					
					
					
					DELIVERY_SAVE(57, "delivery_save", "我要发货接口",false),
					DELIVERY_LIST(58, "delivery_list", "获取人人快递列表",false), 
					DELIVERY_APPLY(59, "delivery_application", "申请快递员",false),
					DELIVERY_CANCEL(60, "delivery_cancel", "人人快递取消订单",false), 
					DELIVERY_GET(61, "delivery_get", "人人快递详情",false),
					DELIVERY_CONFIRM(63, "delivery_confirm", "确认收货接口",false),
					COMPLAINTS(64, "complaints", "投诉接口",false),
					RUSH(65, "rush", "抢单接口",false),
					DISTRIBUTE_TIME_LIST(68, "distribute_time_list", "配货时间列表接口",false),
					DISTRIBUTE(69, "distribute", "人人订单开始配送列表接口",false),
					ALI_SAVE(70, "ali_save", "保存用户提现支付宝信息接口",false),
					CHATPUSH_ADD(72, "chatpush_add", "真聊天消息推送",false),
					ORDER_TYPE_LIST(75, "order_type_list", "订单类型列表(不分页)",false),
					DELIVERY_INFO(82, "delivery_info", "人人快递发货信息确认接口",false),
					MOBILE_CHANGE(83, "mobile_change", "更换绑定手机号接口",false),
					
					TYPE_LIST(84, "type_list", "分类列表接口",false),
					HOUSEKEEPING_LIST(85, "housekeeping_list", "家政列表接口",false),
					HOUSEKEEPING_GET(86, "housekeeping_get", "家政详情接口",false),
					COUPON_LIST(87, "coupon_list", "优惠券列表接口",false),
					COUPON_GAIN(88, "coupon_gain", "领取优惠券接口",false),
					COUPON_SAVEOPERATE(89, "coupon_saveoperate", "优惠券操作接口",false),
					NEIGHBORHOOD_NOTICE_LIST(90, "neighborhood_notice_list", "居委会通知列表接口",false),
					NEIGHBORHOOD_NOTICE_GET(91, "neighborhood_notice_get", "居委会通知详情接口",false),
					VILLAGE_LIST(92, "village_list", "小区列表接口",false),
					VILLAGE_INFOR_LIST(93, "village_infor_list", "小区信息列表接口",false),
					HOUSE_ADD(94, "house_add", "提交入驻信息接口",false),
					PROPERTY_NOTICE_LIST(95, "property_notice_list", "物业通知列表接口",false),
					PROPERTY_PAY_GET(96, "property_pay_get", "缴费详情接口",false),
					PROPERTY_PAY_LIST(97, "property_pay_list", "物业缴费记录接口",false),
					ORDER_ADD(98, "order_add", "提交订单接口",false),
					
					GOODS_PERSON_LIST(99, "goods_person_list", "私人定制列表接口",false),
					PERSON_CHECK_ADD(100, "person_check_add", "私人定制提交审核信息接口",false),
					GOODS_PERSON_GET(101, "goods_person_get", "私人定制详情接口",false),

					SHIP_ADD(102, "ship_add", "添加关系接口",false),
					SHIP_REMOVE(103, "ship_remove", "删除关系接口",false),
					MARQUE_LIST(104, "marque_list", "商品型号列表接口",false),
					GOODS_RETURN(105, "goods_return", "申请退货接口",false),
					ORDER_MAP_LIST(106, "order_map_list", "订单映射列表接口",false),
					REMOVE(107, "remove", "通用删除接口",false),
					GOODS_PERSON_ADD(108, "goods_person_add", "发布私人订制接口",false),
					CLIENT_LIST(109, "client_list", "获取成员列表信息接口",false),
					NEW_MSG_LIST(110, "new_msg_list", "最近聊天列表接口",false),
					MSG_READ(111, "msg_read", "置为已读接口",false),
					HOTWORD_LIST(112, "hotword_list", "热词列表接口",false),
					ORDER_TRADETYPE_LIST(113, "order_tradetype_list", "订单交易状态列表接口",false),
					NEW_MSG_SAVEOPERATE(114, "new_msg_saveoperate", "最近假聊天操作接口",false);

	/**
	 * The constructor sets these once, and isRootPath is true only for SYS_ROOT.
	 */
	private int id;
	private String urlPath;
	private String description;
	private boolean isRootPath;

	BaseHttpInformation(int id, String urlPath, String description,boolean isRootPath) {
		this.id = id;
		this.urlPath = urlPath;
		this.description = description;
		this.isRootPath = isRootPath;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getUrlPath() {
		// Worked cases: SYS_ROOT returns its own value untouched; INIT yields SYS_ROOT plus
		// "index.php/webservice/Index/init"; CLIENT_LOGIN yields the SysInitInfo web-service
		// address plus "client_login"; ALIPAY yields the plugin address plus
		// "OnlinePay/Alipay/alipaysign_get.php".
		String url = urlPath;
		// The root entry returns early, which also stops SYS_ROOT.getUrlPath() from running the
		// lookup below when other entries call it.
		if(!isRootPath){
			url =SYS_ROOT.getUrlPath()+urlPath;
		}else{
			return urlPath;
		}
		// The SYS_ROOT-based value built above survives only for INIT; for every other entry it is
		// overwritten, so their addresses depend on the SysInitInfo held by the application
		// instance rather than on SYS_ROOT.
		if(!equals(BaseHttpInformation.INIT)) {
			SysInitInfo sys = hm_HxlApplication.getInstance().getSysInitInfo();
			url = sys.getSys_web_service() + urlPath;
			// These two checks replace the web-service address just assigned, so they must stay
			// after that assignment; an entry matches at most one of them.
			if(equals(BaseHttpInformation.ALIPAY)){
				url = sys.getSys_plugins() + urlPath;
			}
			if(equals(BaseHttpInformation.UNIONPAY)){
				url = sys.getSys_plugins() + urlPath;
			}
		}
		return url;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public boolean isRootPath(){
		return isRootPath;
	}
	
}

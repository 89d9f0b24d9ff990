/*
 * Holds the start-up settings the server returns; they are parsed once from a JSON object and are
 * read-only afterwards. Each key is read with the inherited get helper, except sys_pagesize, which
 * goes through getInt and is the only numeric field. Everything else, including sys_chat_port and
 * the must-update flags, stays a string for callers to interpret. A JSONException from any key
 * becomes DataParseException; a null object leaves the strings null and sys_pagesize at 0. The
 * completed record is logged through toString.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**系统初始化信息（表sysinfor的列）*/
public class SysInitInfo extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sys_web_service;
	private String sys_plugins;
	private String sys_show_iospay;
	private String android_must_update;
	private String android_last_version;
	private String iphone_must_update;
	private String iphone_last_version;
	private String sys_chat_ip;
	/**
	 * The port is stored as text, so convert it before using it as a number.
	 */
	private String sys_chat_port;
	/**
	 * Java's default for an int field is 0, and that is the value when the constructor gets a null
	 * object. Callers that divide or page by this value need to handle 0.
	 */
	private int sys_pagesize;
	private String sys_service_phone;
	private String android_update_url;
	private String iphone_update_url;
	private String apad_update_url;
	private String ipad_update_url;
	private String iphone_comment_url;
	private String msg_invite;
	private String start_ad_imgurl;
	private String start_ad_weburl;

	public SysInitInfo(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				// Keys are read in declaration order, and the first one that throws stops the
				// rest.
				sys_web_service = get(jsonObject, "sys_web_service");
				sys_plugins = get(jsonObject, "sys_plugins");
				sys_show_iospay = get(jsonObject, "sys_show_iospay");
				// Version and must-update values are stored exactly as sent; this class does no
				// comparison of versions.
				android_must_update = get(jsonObject, "android_must_update");
				android_last_version = get(jsonObject, "android_last_version");
				iphone_must_update = get(jsonObject, "iphone_must_update");
				iphone_last_version = get(jsonObject, "iphone_last_version");
				sys_chat_ip = get(jsonObject, "sys_chat_ip");
				sys_chat_port = get(jsonObject, "sys_chat_port");
				sys_pagesize = getInt(jsonObject, "sys_pagesize");
				sys_service_phone = get(jsonObject, "sys_service_phone");
				android_update_url = get(jsonObject, "android_update_url");
				iphone_update_url = get(jsonObject, "iphone_update_url");
				apad_update_url = get(jsonObject, "apad_update_url");
				ipad_update_url = get(jsonObject, "ipad_update_url");
				iphone_comment_url = get(jsonObject, "iphone_comment_url");
				msg_invite = get(jsonObject, "msg_invite");
				start_ad_imgurl = get(jsonObject, "start_ad_imgurl");
				start_ad_weburl = get(jsonObject, "start_ad_weburl");
				// Logged only after all nineteen keys have been read.
				log_i(toString());
			} catch (JSONException e) {
				// Callers get one checked exception type, whichever key failed.
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		// sys_pagesize prints as a number here; every other value prints as its string or as null.
		return "SysInitInfo [sys_web_service=" + sys_web_service
				+ ", sys_plugins=" + sys_plugins
				+ ", sys_show_iospay=" + sys_show_iospay
				+ ", android_must_update=" + android_must_update
				+ ", android_last_version=" + android_last_version
				+ ", iphone_must_update=" + iphone_must_update
				+ ", iphone_last_version=" + iphone_last_version
				+ ", sys_chat_ip=" + sys_chat_ip
				+ ", sys_chat_port=" + sys_chat_port
				+ ", sys_pagesize=" + sys_pagesize
				+ ", sys_service_phone=" + sys_service_phone
				+ ", android_update_url=" + android_update_url
				+ ", iphone_update_url=" + iphone_update_url
				+ ", apad_update_url=" + apad_update_url
				+ ", ipad_update_url=" + ipad_update_url
				+ ", iphone_comment_url=" + iphone_comment_url
				+ ", msg_invite=" + msg_invite
				+ ", start_ad_imgurl=" + start_ad_imgurl
				+ ", start_ad_weburl=" + start_ad_weburl
				+ "]";
	}

	public String getSys_web_service() {
		return sys_web_service;
	}

	public String getSys_plugins() {
		return sys_plugins;
	}

	public String getSys_show_iospay() {
		return sys_show_iospay;
	}

	public String getAndroid_must_update() {
		return android_must_update;
	}

	public String getAndroid_last_version() {
		return android_last_version;
	}

	public String getIphone_must_update() {
		return iphone_must_update;
	}

	public String getIphone_last_version() {
		return iphone_last_version;
	}

	public String getSys_chat_ip() {
		return sys_chat_ip;
	}

	public String getSys_chat_port() {
		return sys_chat_port;
	}

	/**
	 * Returns 0 when the object was built from null.
	 */
	public int getSys_pagesize() {
		return sys_pagesize;
	}

	public String getSys_service_phone() {
		return sys_service_phone;
	}

	public String getAndroid_update_url() {
		return android_update_url;
	}

	public String getIphone_update_url() {
		return iphone_update_url;
	}

	public String getApad_update_url() {
		return apad_update_url;
	}

	public String getIpad_update_url() {
		return ipad_update_url;
	}

	public String getIphone_comment_url() {
		return iphone_comment_url;
	}

	public String getMsg_invite() {
		return msg_invite;
	}

	public String getStart_ad_imgurl() {
		return start_ad_imgurl;
	}

	public String getStart_ad_weburl() {
		return start_ad_weburl;
	}

}

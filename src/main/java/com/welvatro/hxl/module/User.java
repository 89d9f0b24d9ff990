/*
 * Holds the logged-in user's record, parsed from one JSON object: thirty-one text fields are read
 * in order with the inherited get helper, then logged through toString. A JSONException on any key
 * aborts construction as DataParseException, and a null object gives an all-null record. Most
 * fields are read-only after parsing. Only the bank details, p2p_checkflag and village_id have
 * setters, so those are the values that can change in memory without parsing a new record.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**登录的用户（表user的列）*/
public class User extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String username;
	private String nickname;
	/**
	 * The password is kept as received and returned by getPassword. toString prints it as ***, so
	 * the constructor's log never shows it.
	 */
	private String password;
	private String district_name;
	private String mobile;
	private String lng;
	private String lat;
	private String avatar;
	private String avatarbig;
	private String regdate;
	/**
	 * Like the password, the token is masked in toString, so it can be read only through getToken.
	 */
	private String token;
	/**
	 * score and the two fee accounts are strings; callers must parse them before doing arithmetic.
	 */
	private String score;
	private String feeaccount;
	private String role;
	private String sex;
	/**
	 * These update fields repeat keys that SysInitInfo also reads; this class only stores them.
	 */
	private String android_must_update;
	private String android_last_version;
	private String android_update_url;
	private String village_id;
	private String village_name;
	private String village_checkflag;
	private String district_id;
	private String delivery_feeaccount;
	private String bankuser;
	private String bankname;
	/**
	 * bankcard is masked in toString, while the other bank fields are printed in full.
	 */
	private String bankcard;
	private String bankaddress;
	private String aliuser;
	private String person_checkflag;
	private String p2p_checkflag;

	public User(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				// Keys are read in declaration order, and the first one that throws stops the
				// rest.
				id = get(jsonObject, "id");
				username = get(jsonObject, "username");
				nickname = get(jsonObject, "nickname");
				password = get(jsonObject, "password");
				district_name = get(jsonObject, "district_name");
				mobile = get(jsonObject, "mobile");
				lng = get(jsonObject, "lng");
				lat = get(jsonObject, "lat");
				avatar = get(jsonObject, "avatar");
				avatarbig = get(jsonObject, "avatarbig");
				regdate = get(jsonObject, "regdate");
				token = get(jsonObject, "token");
				score = get(jsonObject, "score");
				feeaccount = get(jsonObject, "feeaccount");
				role = get(jsonObject, "role");
				sex = get(jsonObject, "sex");
				android_must_update = get(jsonObject, "android_must_update");
				android_last_version = get(jsonObject, "android_last_version");
				android_update_url = get(jsonObject, "android_update_url");
				village_id = get(jsonObject, "village_id");
				village_name = get(jsonObject, "village_name");
				village_checkflag = get(jsonObject, "village_checkflag");
				district_id = get(jsonObject, "district_id");
				delivery_feeaccount = get(jsonObject, "delivery_feeaccount");
				bankuser = get(jsonObject, "bankuser");
				bankname = get(jsonObject, "bankname");
				bankcard = get(jsonObject, "bankcard");
				bankaddress = get(jsonObject, "bankaddress");
				aliuser = get(jsonObject, "aliuser");
				person_checkflag = get(jsonObject, "person_checkflag");
				p2p_checkflag = get(jsonObject, "p2p_checkflag");
				// Logging happens after every field is set, so the record is logged here only in
				// its masked toString form.
				log_i(toString());
			} catch (JSONException e) {
				// The constructor throws, so no half-filled User reaches the caller.
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * Three fields are masked rather than left out, so the log still shows that they exist without
	 * showing their values.
	 */
	@Override
	public String toString() {
		return "User [id=" + id
				+ ", username=" + username
				+ ", nickname=" + nickname
				+ ", password=***"
				+ ", district_name=" + district_name
				+ ", mobile=" + mobile
				+ ", lng=" + lng
				+ ", lat=" + lat
				+ ", avatar=" + avatar
				+ ", avatarbig=" + avatarbig
				+ ", regdate=" + regdate
				+ ", token=***"
				+ ", score=" + score
				+ ", feeaccount=" + feeaccount
				+ ", role=" + role
				+ ", sex=" + sex
				+ ", android_must_update=" + android_must_update
				+ ", android_last_version=" + android_last_version
				+ ", android_update_url=" + android_update_url
				+ ", village_id=" + village_id
				+ ", village_name=" + village_name
				+ ", village_checkflag=" + village_checkflag
				+ ", district_id=" + district_id
				+ ", delivery_feeaccount=" + delivery_feeaccount
				+ ", bankuser=" + bankuser
				+ ", bankname=" + bankname
				+ ", bankcard=***"
				+ ", bankaddress=" + bankaddress
				+ ", aliuser=" + aliuser
				+ ", person_checkflag=" + person_checkflag
				+ ", p2p_checkflag=" + p2p_checkflag
				+ "]";
	}

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPassword() {
		return password;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAvatarbig() {
		return avatarbig;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getToken() {
		return token;
	}

	public String getScore() {
		return score;
	}

	public String getFeeaccount() {
		return feeaccount;
	}

	public String getRole() {
		return role;
	}

	public String getSex() {
		return sex;
	}

	public String getAndroid_must_update() {
		return android_must_update;
	}

	public String getAndroid_last_version() {
		return android_last_version;
	}

	public String getAndroid_update_url() {
		return android_update_url;
	}

	public String getVillage_id() {
		return village_id;
	}

	public String getVillage_name() {
		return village_name;
	}

	public String getVillage_checkflag() {
		return village_checkflag;
	}

	public String getDistrict_id() {
		return district_id;
	}

	public String getDelivery_feeaccount() {
		return delivery_feeaccount;
	}

	public String getBankuser() {
		return bankuser;
	}

	public String getBankname() {
		return bankname;
	}

	public String getBankcard() {
		return bankcard;
	}

	public String getBankaddress() {
		return bankaddress;
	}

	public String getAliuser() {
		return aliuser;
	}

	public String getPerson_checkflag() {
		return person_checkflag;
	}

	public String getP2p_checkflag() {
		return p2p_checkflag;
	}

	/**
	 * The setters change only this object. Nothing here stores or sends the new values, so the
	 * caller must save them.
	 */
	public void setBankuser(String bankuser) {
		this.bankuser = bankuser;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	/**
	 * A card number set here is also masked by toString.
	 */
	public void setBankcard(String bankcard) {
		this.bankcard = bankcard;
	}

	public void setBankaddress(String bankaddress) {
		this.bankaddress = bankaddress;
	}

	public void setP2p_checkflag(String p2p_checkflag) {
		this.p2p_checkflag = p2p_checkflag;
	}

	/**
	 * village_id can be replaced, but village_name and village_checkflag have no setters and keep
	 * their parsed values, so the three may disagree after this call.
	 */
	public void setVillage_id(String village_id) {
		this.village_id = village_id;
	}

}

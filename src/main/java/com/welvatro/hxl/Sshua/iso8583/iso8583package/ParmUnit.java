/*
 * Keeps terminal connection settings, counters and key strings in static fields that every
 * ParmUnit instance shares. readParm pulls each value from the loaded PropertiesUtil store and
 * routes it through the matching setter. That setter may pad the value, caches it in its field,
 * writes it back through PropertiesUtil.WriteValue and, for most values, copies it into
 * ParmInfoEntity. Getters return the cached field, so they stay empty until readParm or a setter
 * has run.
 */
package com.welvatro.hxl.Sshua.iso8583.iso8583package;

import com.welvatro.hxl.Sshua.iso8583.utils.PropertiesUtil;

public final class ParmUnit {
	private static String szTraceNo = "";
	private static String szNowBatchNum = "";
	private static String strposp = "";
	private static String strport = "";
	private static String key1 = "";
	private static String key3 = "";
	private static String zpkkey = "";
	private static String zakkey = "";
	private static String zekKey = "";
	private static String zeuiid = "";

	/**
	 * Building this instance at class load makes PropertiesUtil load its file into the shared
	 * Properties object, which the getValue calls in readParm depend on.
	 */
	static PropertiesUtil util = new PropertiesUtil("properties.properties");// 读取配置文件

	/**
	 * Because setTraceNo increments what it receives, each call reloads the stored trace number
	 * and saves it one higher.
	 */
	public void readParm() {
		setposp(PropertiesUtil.getValue("posp"));

		setport(PropertiesUtil.getValue("pospport"));

		setTraceNo(PropertiesUtil.getValue("TraceNo"));

		setNowBatchNum(PropertiesUtil.getValue("NowBatchNum"));

		setkek1(PropertiesUtil.getValue(""));

		setkek3(PropertiesUtil.getValue("key3"));

		setPinkey(PropertiesUtil.getValue(""));

		setMackey(PropertiesUtil.getValue("zakkey"));

		setZekKey(PropertiesUtil.getValue(""));

		ParmInfoEntity.setTimeOut(PropertiesUtil.getValue("posptimeout"));
	}

	/**
	 * 字符串补零
	 * 
	 * @param strParm
	 *            需右对齐字符串
	 * @param zeroCount
	 *            需补零位数
	 * @return String 以"0"补足右对齐字符串
	 */
	public static String addZero(String strParm, int zeroCount) {
		// Each pass prepends one "0"; a zero or negative count returns the string unchanged, so a
		// value already at or past the target width is not cut.
		for (int i = 0; i < zeroCount; i++) {
			strParm = "0" + strParm;
		}
		return strParm;
	}

	/**
	 * 设置POSP地址
	 */
	public void setposp(String posp) {
		strposp = posp;
		PropertiesUtil.WriteValue("posp", posp);
	}

	/**
	 * 获取POSP地址
	 */
	public String getposp() {
		return strposp;
	}

	/**
	 * 设置POSP地址端口
	 */
	public void setport(String port) {
		strport = port;
		PropertiesUtil.WriteValue("pospport", port);
	}

	/**
	 * 获取POSP地址端口
	 */
	public String getport() {
		return strport;
	}

	/**
	 * 设置流水号(在传入值基础上加一)
	 */
	public void setTraceNo(String traceNo) {
		if (traceNo != null) {
			// A non-numeric stored value makes parseInt throw NumberFormatException out of this
			// setter.
			int klm = Integer.parseInt(traceNo);
			String tmp = String.format("%d", klm + 1);
			// Pads the incremented value to six digits, e.g. "000123" parses to 123, becomes
			// "124", gets three zeros and is stored as "000124"; "999999" becomes "1000000" and
			// stays seven digits.
			String strTraceNo = addZero(tmp, 6 - tmp.length());
			szTraceNo = strTraceNo;
			PropertiesUtil.WriteValue("TraceNo", strTraceNo);
			ParmInfoEntity.setTraceNo(strTraceNo);
		}
	}

	/**
	 * 获取流水号
	 */
	public String getTraceNo() {
		return szTraceNo;
	}

	/**
	 * 设置批次号
	 */
	public void setNowBatchNum(String nowBatchNum) {
		if (nowBatchNum != null) {
			// Pads without incrementing, e.g. "12" becomes "000012".
			String strNowBatchNum = addZero(nowBatchNum,
					6 - nowBatchNum.length());
			szNowBatchNum = strNowBatchNum;
			PropertiesUtil.WriteValue("NowBatchNum", strNowBatchNum);
			ParmInfoEntity.setNowBatchNum(strNowBatchNum);
		}
	}

	/**
	 * 获取批次号
	 */
	public String getNowBatchNum() {
		return szNowBatchNum;
	}

	/**
	 * 设置主密钥
	 */
	public void setkek1(String jzkey) {
		if (jzkey != null) {
			// Left-pads the key to 16 characters, e.g. a 14-character key gets two leading zeros.
			String jzkey2 = addZero(jzkey, 16 - jzkey.length());
			key1 = jzkey2;
			PropertiesUtil.WriteValue("", jzkey2);
			ParmInfoEntity.setMainkey(jzkey2);
		}
	}

	/**
	 * 获取主密钥
	 */
	public String getkek1() {
		return key1;
	}

	/**
	 * 设置过度密钥
	 */
	public void setkek3(String key) {
		if (key != null) {
			String jzkey2 = addZero(key, 16 - key.length());
			key3 = jzkey2;
			PropertiesUtil.WriteValue("key3", jzkey2);
			ParmInfoEntity.setkey3(jzkey2);
		}
	}

	/**
	 * 获取过度密钥
	 */
	public String getkek3() {
		return key3;
	}

	/**
	 * 设置PIN加密密钥
	 */
	public void setPinkey(String jmkey) {
		// Stored as given, with no padding and no null check.
		zpkkey = jmkey;
		PropertiesUtil.WriteValue("", jmkey);
		ParmInfoEntity.setPinkey(jmkey);
	}

	/**
	 * 获取PIN加密密钥
	 */
	public String getPinkey() {
		return zpkkey.toString();
	}

	/**
	 * 设置MAC计算密钥
	 */
	public void setMackey(String jmkey) {
		zakkey = jmkey;
		PropertiesUtil.WriteValue("zakkey", jmkey);
		ParmInfoEntity.setMackey(jmkey);
	}

	/**
	 * 获取MAC计算密钥
	 */
	public String getMackey() {
		return zakkey.toString();
	}

	/**
	 * 设置ZEK密钥
	 */
	public void setZekKey(String jmkey) {
		if (jmkey != null) {
			zekKey = jmkey;
			PropertiesUtil.WriteValue("", jmkey);
			// The same value goes to ParmInfoEntity twice, once as the random value and once as
			// the ZEK key.
			ParmInfoEntity.setRandom(jmkey);
			ParmInfoEntity.setZekKey(jmkey);
		}
	}

	/**
	 * 获取ZEK密钥
	 */
	public String getZekKey() {
		return zekKey.toString();
	}

	/**
	 * 设置蓝牙MAC地址
	 */
	public void setBlueUIID(String strUIID) {
		if (strUIID != null) {
			zeuiid = strUIID;
			PropertiesUtil.WriteValue("", strUIID);
		}
	}

	/**
	 * 获取蓝牙MAC地址
	 */
	public String getBlueUIID() {
		// Reads the stored value from PropertiesUtil on every call instead of returning the zeuiid
		// field.
		String strZek = "";
		strZek = PropertiesUtil.getValue("");
		return strZek.toString();
	}
}

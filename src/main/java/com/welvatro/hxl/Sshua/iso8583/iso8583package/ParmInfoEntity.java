/*
 * Keeps terminal parameters and keys as static fields shared by the whole process: result code,
 * message, trace number, unit and terminal ids, batch number, several keys, a random value and a
 * timeout. String fields start empty, and their getters return the stored text through toString.
 * Most setters call toString on their argument and so throw on null. The PIN, MAC, working-key and
 * key62 setters store null as given, after which getMackey, getZekKey or getKey62 throws.
 */
package com.welvatro.hxl.Sshua.iso8583.iso8583package;

import com.welvatro.hxl.Sshua.iso8583.utils.HexUtils;

public final class ParmInfoEntity {
	private static String restultcode = "";
	private static String Message = "";
	private static String TraceNo = "";
	private static String szUnitName = "";
	private static String szPosId = "";
	private static String szUnitNum = "";
	private static String szNowBatchNum = "";
	private static String szmainkey = "";
	private static String szpkkey = "";
	private static String szakkey = "";
	private static String szekKey = "";
	private static String skey62 = "";
	private static String skek3 = "";
	private static String szrandom = "";
	/**
	 * The timeout is 60 until setTimeOut changes it, and getTimeOut may rewrite it.
	 */
	private static Integer nTimeout = 60;

	public static void setResultCode(String strrestultcode) {
		// Throws on null because of toString, as does every setter that calls it.
		ParmInfoEntity.restultcode = strrestultcode.toString();
	}

	public static String getResultCode() {
		return ParmInfoEntity.restultcode.toString();
	}

	public static void setMessage(String strMessage) {
		ParmInfoEntity.Message = strMessage.toString();
	}

	public static String getMessage() {
		return ParmInfoEntity.Message.toString();
	}

	public static void setTraceNo(String strTraceNo) {
		ParmInfoEntity.TraceNo = strTraceNo.toString();
	}

	public static String getTraceNo() {
		return ParmInfoEntity.TraceNo.toString();
	}

	public static void setPosUnitName(String strUnitName) {
		ParmInfoEntity.szUnitName = strUnitName.toString();
	}

	public static String getPosUnitName() {
		return ParmInfoEntity.szUnitName.toString();
	}

	public static void setPosId(String strPosId) {
		ParmInfoEntity.szPosId = strPosId.toString();
	}

	public static String getPosId() {
		return ParmInfoEntity.szPosId.toString();
	}

	public static void setUnitNum(String strUnitNum) {
		ParmInfoEntity.szUnitNum = strUnitNum.toString();
	}

	public static String getUnitNum() {
		return ParmInfoEntity.szUnitNum.toString();
	}

	public static void setNowBatchNum(String strNowBatchNum) {
		ParmInfoEntity.szNowBatchNum = strNowBatchNum.toString();
	}

	public static String getNowBatchNum() {
		return ParmInfoEntity.szNowBatchNum.toString();
	}

	/***
	 * 设置PINkey
	 * 
	 * @param zpkkey
	 */
	public static void setPinkey(String zpkkey) {
		// Stored without toString, so null is accepted here, unlike most setters.
		ParmInfoEntity.szpkkey = zpkkey;
	}

	/***
	 * 设置mac 加密字符串
	 * 
	 * @param zakkey
	 */
	public static void setMackey(String zakkey) {
		ParmInfoEntity.szakkey = zakkey;
	}

	public static String getMackey() {
		return ParmInfoEntity.szakkey.toString();
	}

	/***
	 * 设置工作密钥
	 * 
	 * @param zekKey
	 */
	public static void setZekKey(String zekKey) {
		ParmInfoEntity.szekKey = zekKey;
	}

	public static String getZekKey() {
		return ParmInfoEntity.szekKey.toString();
	}

	/***
	 * 设置主密钥
	 * 
	 * @param key62
	 */
	public static void setKey62(String key62) {
		ParmInfoEntity.skey62 = key62;
	}

	public static String getKey62() {
		return ParmInfoEntity.skey62.toString();
	}
	
	
	/***
	 * 设置key3种子密钥
	 * 
	 * @param strkek3
	 */
	public static void setkey3(String strkek3) {
		ParmInfoEntity.skek3 = strkek3.toString();
	}

	public static String getkey3() {
		return ParmInfoEntity.skek3.toString();
	}

	/***
	 * 设置key明文
	 * 
	 * @param zekKey
	 */
	public static void setRandom(String zekKey) {
		ParmInfoEntity.szrandom = zekKey.toString();
	}

	public static String getRandom() {
		return ParmInfoEntity.szrandom.toString();
	}

	/***
	 * 设置主密钥
	 * 
	 * @param mainKey
	 */
	public static void setMainkey(String mainKey) {
		ParmInfoEntity.szmainkey = mainKey.toString();
	}

	public static String getMainkey() {
		return ParmInfoEntity.szmainkey.toString();
	}
	
	public static void setTimeOut(String strTimeout) {
		// Text that HexUtils.isNumeric rejects is replaced by 60 before parsing.
		if(HexUtils.isNumeric(strTimeout)==false)
		{
			strTimeout = "60";
		}
		ParmInfoEntity.nTimeout = Integer.parseInt(strTimeout == "0" ? "60":strTimeout);
	}

	public static Integer getTimeOut() {
		// Values outside 20 to 60 are reset to 60 and stored. So a setTimeOut of 90 or 15 reads
		// back as 60, while 30 reads back as 30; the reset happens on read, not on set.
		if(ParmInfoEntity.nTimeout<20 ||ParmInfoEntity.nTimeout>60)
		{
			ParmInfoEntity.nTimeout = 60;
		}
		return ParmInfoEntity.nTimeout;
	}
	
}

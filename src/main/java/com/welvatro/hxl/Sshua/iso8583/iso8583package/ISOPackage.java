/*
 * Builds ISO 8583 request messages for a card terminal, sends them through
 * SocketConnectionUtil.soketconnection, and returns either the parsed response fields or a small
 * result object. Shared state lives in static places: parmunit (trace and batch numbers plus
 * keys), ParmInfoEntity, MerchantEntity, and the static ProtocolType. ProtocolType picks the key
 * layout at sign-in and decides how card tracks and processing codes are packed. Sign-in (SignIn
 * or SignYinPinIn) must succeed before the IC-card methods run, because they read the trace
 * number, batch number, working keys and random value that sign-in stores. In the IC flows, a Pack
 * method first returns the bytes to be MACed, and a matching send method rebuilds the same fields
 * and adds the caller's MAC as field 64.
 */
package com.welvatro.hxl.Sshua.iso8583.iso8583package;

import com.welvatro.hxl.Sshua.device.Construction;
import com.welvatro.hxl.Sshua.iso8583.entity.ISO8583Utils;
import com.welvatro.hxl.Sshua.iso8583.soketbest.SocketConnectionUtil;
import com.welvatro.hxl.Sshua.iso8583.utils.ByteUtils;
import com.welvatro.hxl.Sshua.iso8583.utils.DESedeTool;
import com.welvatro.hxl.Sshua.iso8583.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;

public class ISOPackage {
	/**
	 * When true, sign-in and the card methods print field contents, including key material and
	 * check values, to standard output. Many println calls below run whether or not this flag is
	 * set.
	 */
	public static boolean bPringLog = false;

	public String TerminalNo = null;
	public String MerchantNo = null;

	/**
	 * Every static method shares this object. It stays null until the first ISOPackage is
	 * constructed, so an instance must exist before any method calls parmunit.getTraceNo or the
	 * other parmunit accessors.
	 */
	private static ParmUnit parmunit = null;
	/**
	 * The packing methods read it too: 0 and 1 encrypt tracks 2 and 3 here, 2 sends tracks already
	 * encrypted in the card map, and 3 sends the tracks as given.
	 */
	public static int ProtocolType = 3; // 签到/组包方式，取值 0～3，2 为硬件签名

	/**
	 * Creates parmunit and loads it through readParm once per process; later instances reuse the
	 * same static object.
	 */
	public ISOPackage() {
		if (null == parmunit) {
			parmunit = new ParmUnit();
			parmunit.readParm();
		}
	}

	public static void main(String[] args) {

	}

	/**
	 * Returns length characters, each an uppercase hex digit drawn from SecureRandom; SignIn calls
	 * it with 32 to get a 32-character key.
	 */
	private static String randomHexKey(int length) {
		SecureRandom rnd = new SecureRandom();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Character.forDigit(n, 16) gives '0'-'9' or lowercase 'a'-'f' for n in 0..15, so
			// upper-casing keeps the output in A-F form; for example, 11 becomes 'b' and then 'B'.
			sb.append(Character.toUpperCase(Character.forDigit(rnd.nextInt(16), 16)));
		}
		return sb.toString();
	}

	/**
	 * Sends a fixed 0800 request with the next trace number from parmunit, the bound terminal and
	 * merchant numbers, and constant fields 60, 62 and 63. Returns the response field map, or null
	 * when soketconnection reports failure.
	 */
	public static Map<Integer, String> OnlinGetMainKey() {
		ISO8583Utils utils = new ISO8583Utils();

		utils.putString(0, "0800");

		utils.putString(11, parmunit.getTraceNo());

		utils.putString(41, MerchantEntity.getBindTermNo());

		utils.putString(42, MerchantEntity.getMchtNo());
		System.out.println("mainkey:" + MerchantEntity.getBindTermNo());
		System.out.println("mainkey:" + MerchantEntity.getMchtNo());
		utils.putString(60, "99000003003100");
		utils.putString(62, "9F0605DF000000049F220101DF9981804ff32b878be48f71335aa4a3f3c54bcfc574020b9bc8d28692ff54523db6e57f3a865c4460963d59a3f6fc5c82d366a2cb95655e92224e204afd1b7d22cd2fb012013208970cbb24d22a9072e734acc13afe128191cfaf97e0969bbf2f1658b092398f8f0446421daca0862e93d9ad174e85e2a68eac8ec9897328ca5b5fa4e6");
		utils.putString(63, "00181545240");

		byte[] data = null;
		try {
			data = utils.toISO8583();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// soketconnection sends the request and parses the reply. Only getIsSuccess decides
		// whether the map is handed back, so callers must check for null.
		ISO8583Utils.Response8583 response = SocketConnectionUtil.soketconnection(data);
		Map<Integer, String> resp = null;
		if (response.getIsSuccess()) {
			resp = response.getResponse();
		}

		return resp;
	}

	/**
	 * Sends a 0700 request whose field 62 is the serial number, prefixed by its length in decimal
	 * and followed by a fixed 32-character suffix. Returns the response map, or null when the
	 * exchange fails.
	 */
	public static Map<Integer, String> OnlinGetZhongXinMainKey(String MPosSn) {
		ISO8583Utils utils = new ISO8583Utils();

		utils.putString(0, "0700");

		utils.putString(11, parmunit.getTraceNo());

		utils.putString(41, MerchantEntity.getBindTermNo());

		utils.putString(42, MerchantEntity.getMchtNo());
		System.out.println("mainkey:" + MerchantEntity.getBindTermNo());
		System.out.println("mainkey:" + MerchantEntity.getMchtNo());

		// The length prefix is not padded: a 10-character serial "AB12345678" yields
		// "10AB12345678..." while a 9-character one gets the single digit "9". A null MPosSn
		// throws here.
		utils.putString(
				62,
				String.valueOf(MPosSn.length())
						+ MPosSn
						+ "12345678123456781234567812345678");

		byte[] data = null;
		try {
			data = utils.toISO8583();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ISO8583Utils.Response8583 response = SocketConnectionUtil.soketconnection(data);
		Map<Integer, String> resp = null;
		if (response.getIsSuccess()) {
			resp = response.getResponse();
		}
		return resp;
	}

	/**
	 * Builds exactly the same 0700 message as OnlinGetZhongXinMainKey, with the length-prefixed
	 * serial in field 62, and returns the response map or null when the exchange fails.
	 */
	public static Map<Integer, String> OnlinGetyinpinMainKey(String MPosSn) {
		ISO8583Utils utils = new ISO8583Utils();

		utils.putString(0, "0700");

		utils.putString(11, parmunit.getTraceNo());

		utils.putString(41, MerchantEntity.getBindTermNo());

		utils.putString(42, MerchantEntity.getMchtNo());
		System.out.println("mainkey:" + MerchantEntity.getBindTermNo());
		System.out.println("mainkey:" + MerchantEntity.getMchtNo());

		utils.putString(
				62,
				String.valueOf(MPosSn.length())
						+ MPosSn
						+ "12345678123456781234567812345678");

		byte[] data = null;
		try {
			data = utils.toISO8583();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ISO8583Utils.Response8583 response = SocketConnectionUtil.soketconnection(data);
		Map<Integer, String> resp = null;
		if (response.getIsSuccess()) {
			resp = response.getResponse();
		}
		return resp;

	}

	/**
	 * Performs a 0800 sign-in. On response code 0 it stores the returned trace number, terminal,
	 * merchant and batch, then derives working keys from field 62 in the layout chosen by
	 * ProtocolType. Results go to ParmInfoEntity (ResultCode, Message, keys, Key62) and to
	 * parmunit; nothing is returned, so callers read ParmInfoEntity afterwards. mainkey is only
	 * used for ProtocolType 0 and 3.
	 */
	public static void SignIn(String szoperId, String mainkey) {

		ISO8583Utils utils = new ISO8583Utils();
		utils.putString(0, "0800");

		utils.putString(11, parmunit.getTraceNo());

		utils.putString(41, MerchantEntity.getBindTermNo());
		utils.putString(42, MerchantEntity.getMchtNo().toString());

		utils.putString(57, "00000000000000000000000000000001");
		// Field 60 is "00", then the stored batch number, then "0030"; with batch "000123" it
		// reads "000001230030".
		utils.putString(60, "00" + parmunit.getNowBatchNum() + "0030");
		utils.putString(63, "00023031");

		MerchantEntity.getBindTermNo();
		byte[] data = null;
		try {
			data = utils.toISO8583();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ISO8583Utils.Response8583 response = SocketConnectionUtil.soketconnection(data);
		// A failed exchange is reported as result code "-2" with the connection's message, kept
		// apart from any code the host returns in field 39.
		if (!response.getIsSuccess()) {
			ParmInfoEntity.setResultCode("-2");
			ParmInfoEntity.setMessage(response.getMessage());
		} else {
			Map<Integer, String> resp = response.getResponse();
			try {

				// parseInt makes both "00" and "0" count as success. A non-numeric code such as
				// "A0" throws NumberFormatException, lands in the catch below, and is stored there
				// as the result code.
				if (null != resp.get(39)
						&& Integer.parseInt(resp.get(39)) == 0) {
					if (bPringLog) {
						System.out.println("key1 " + parmunit.getkek1()
								+ " key3" + parmunit.getkek3());
					}
					ParmInfoEntity.setResultCode("00");
					ParmInfoEntity.setTraceNo(resp.get(11));
					ParmInfoEntity.setPosId(resp.get(41));
					MerchantEntity.setBindTermNo(resp.get(41));
					ParmInfoEntity.setUnitNum(resp.get(42));
					MerchantEntity.setMchtNo(resp.get(42));
					// Characters 2 to 8 of field 60 become the six-digit batch number, so a
					// returned "000001230030" gives "000123", matching how the request packed it.
					// A field 60 shorter than 8 characters throws into the catch block.
					ParmInfoEntity.setNowBatchNum(resp.get(60).substring(2, 8));

					parmunit.setTraceNo(resp.get(11));
					parmunit.setNowBatchNum(resp.get(60).substring(2, 8));
					String k_62 = resp.get(62).toUpperCase();
					if (bPringLog) {
						System.out.println("62域内容 ：" + k_62);
					}

					if (bPringLog) {
						System.out.println("62域内容 ："
								+ resp.get(62));
					}

					if (bPringLog) {
						System.out.println("62域内容 ："
								+ resp.get(62).replace(
										" ", ""));
					}

					// Spaces are stripped and letters upper-cased before slicing, so the fixed
					// offsets below count hex characters only.
					String key62 = resp
							.get(62)
							.replace(" ", "").toUpperCase();
					// Layout for types 0 and 3: characters 0-32 hold the ZPK, 32-40 its check
					// value, 40-72 the ZAK, and 72-80 its check value. A field 62 shorter than 80
					// characters throws into the catch block, which records fields 39 and 56, and
					// no keys are stored.
					if (ProtocolType == 0 || ProtocolType == 3) {

						String zpk = key62.substring(0, 32);
						String zpk_yj = key62.substring(32, 40);
						String zak = key62.substring(40, 72);
						String zak_yj = key62.substring(72, 80);

						if (bPringLog) {
							System.out.println("zpk " + zpk + " zpk_yj " + zpk_yj
									+ " zak " + zak + " zak_yj" + zak_yj);
						}

						// Both received keys go through DES_3_new with flag 1 under the caller's
						// mainkey. The results are stored below as the PIN and MAC keys that later
						// transactions use.
						String zpkkey = DESedeTool.DES_3_new(zpk, mainkey, 1);
						String zakkey = DESedeTool.DES_3_new(zak, mainkey, 1);

						// A check value is made by running zeros through DES_3_new with flag 0
						// under each derived key. These results are only printed when bPringLog is
						// set.
						String zpkkey_yj = DESedeTool.DES_3_new(
								"0000000000000000", zpkkey, 0);
						String zakkey_yj = DESedeTool.DES_3_new(
								"0000000000000000", zakkey, 0);

						if (bPringLog) {
							System.out.println("zpkkey " + zpkkey
									+ "  ||||||||||" + "zpkkey_yj "
									+ zpkkey_yj + " zakkey " + zakkey
									+ " zakkey_yj" + zakkey_yj);
						}

						// 产生随机密钥
						String zekKey = randomHexKey(32);
						if (bPringLog) {
							System.out.println("random :" + zekKey);
						}
						// The same fresh random key is saved as ParmInfoEntity's random value;
						// under ProtocolType 0 the packing methods encrypt it under key3 into
						// field 62.
						ParmInfoEntity.setRandom(zekKey);

						// zekKey_62 is the random key run through DES_3_new with flag 0 under
						// mainkey. It and the first 8 characters of the zero-block result under
						// zekKey are appended to key62, so the stored Key62 carries all three
						// keys.
						String zekKey_62 = DESedeTool.DES_3_new(zekKey,
								mainkey, 0);

						String zekKey_yj_62 = DESedeTool.DES_3_new(
								"00000000000000000000000000000000", zekKey, 0);
						if (bPringLog) {
							System.out.println(zekKey_yj_62);
						}
						if (bPringLog) {
							System.out.println(key62);
						}
						key62 += zekKey_62;
						if (bPringLog) {
							System.out.println(key62);
						}
						// After both appends, key62 holds the 80 received characters, then
						// zekKey_62, then 8 check characters.
						key62 += zekKey_yj_62.substring(0, 8);
						if (bPringLog) {
							System.out.println(key62);
						}
						if (bPringLog) {
							System.out.println("zekKey_62 " + zekKey_62
									+ "  zekKey_yj_62 " + zekKey_yj_62
									+ " key62 " + key62);
						}

						// The keys are stored twice: ParmInfoEntity supplies the values the
						// packing methods read, and parmunit receives its own copy next to the
						// trace and batch numbers.
						ParmInfoEntity.setPinkey(zpkkey);
						ParmInfoEntity.setMackey(zakkey);
						ParmInfoEntity.setZekKey(zekKey);
						ParmInfoEntity.setKey62(key62);

						parmunit.setPinkey(zpkkey);
						parmunit.setMackey(zakkey);
						parmunit.setZekKey(zekKey);
					} else if (ProtocolType == 1) {
						// 密钥
						{
							// Type 1 layout: after a 10-character header, each key is 64 hex
							// characters decoded by HexUtils.decodehex, and consecutive keys sit
							// 110 characters apart (64 + 36 + 10). So the ZEK is at 10-74, the ZPK
							// at 120-184 and the ZAK at 230-294, and field 62 needs at least 294
							// characters.
							int npos = 0;
							npos += 10;
							String zek = HexUtils.decodehex(key62.substring(
									npos, npos + 64));
							npos += 64 + 36 + 10;
							String zpk = HexUtils.decodehex(key62.substring(
									npos, npos + 64));
							npos += 64 + 36 + 10;
							String zak = HexUtils.decodehex(key62.substring(
									npos, npos + 64));
							// Each decoded key goes through DES_3_new with flag 1 under parmunit's
							// kek1. These results feed only the check values below; the keys
							// stored afterwards are the decoded values themselves.
							String zpkkey = DESedeTool.DES_3_new(zpk,
									parmunit.getkek1().toString(), 1);
							String zakkey = DESedeTool.DES_3_new(zak,
									parmunit.getkek1().toString(), 1);

							String zekKey = DESedeTool.DES_3_new(zek,
									parmunit.getkek1().toString(), 1);

							String zpkkey_yj = DESedeTool.DES_3_new(
									"00000000000000000000000000000000", zpkkey, 0);
							String zakkey_yj = DESedeTool.DES_3_new(
									"00000000000000000000000000000000", zakkey, 0);
							String zekKey_yj = DESedeTool.DES_3_new(
									"00000000000000000000000000000000", zekKey, 0);

							if (bPringLog) {
								System.out.println("zpkkey " + zpkkey
										+ "  ||||||||||" + "zpkkey_yj "
										+ zpkkey_yj + " zakkey " + zakkey
										+ " zakkey_yj" + zakkey_yj
										+ "||||||||||" + "zekKey" + zekKey
										+ "zekKey_yj" + zekKey_yj);
							}
							// key62 is rebuilt from scratch: each decoded key followed by the
							// first 6 characters of its check value, in the order ZPK, ZAK, ZEK.
							key62 = "";
							key62 += zpk;
							key62 += zpkkey_yj.substring(0, 6);
							if (bPringLog) {
								System.out.println(key62);
							}
							key62 += zak;
							key62 += zakkey_yj.substring(0, 6);
							if (bPringLog) {
								System.out.println(key62);
							}
							key62 += zek;
							key62 += zekKey_yj.substring(0, 6);
							if (bPringLog) {
								System.out.println(key62);
							}

							ParmInfoEntity.setPinkey(zpk);
							ParmInfoEntity.setMackey(zak);
							ParmInfoEntity.setZekKey(zek);
							ParmInfoEntity.setKey62(key62);

							parmunit.setPinkey(zpk);
							parmunit.setMackey(zak);
							parmunit.setZekKey(zek);
						}
					} else if (ProtocolType == 2) {
						// Type 2 drops the first two characters and hands the rest to
						// MerchantEntity and Construction.setMainKeyValues; this path stores no
						// working keys in ParmInfoEntity.
						key62 = key62.substring(2);
						MerchantEntity.setSiginstr(key62);
						Construction.setMainKeyValues(key62);
					}
				} else {
					// When field 39 is non-zero or missing, the code (if present) becomes the
					// result code and field 56 becomes the message, or an empty message when 56 is
					// absent.
					if (null != resp.get(39)) {
						ParmInfoEntity.setResultCode(resp.get(39).toString());
					}
					if (null != resp.get(56)) {
						ParmInfoEntity.setMessage(resp.get(56));
					} else {
						ParmInfoEntity.setMessage("");
					}
				}
			} catch (Exception e) {
				// Any exception after a successful exchange, such as a short field 60 or 62 or a
				// non-numeric field 39, is reported the same way as a host decline, using fields
				// 39 and 56.
				if (null != resp.get(39)) {
					ParmInfoEntity.setResultCode(resp.get(39).toString());
				}
				if (null != resp.get(56)) {
					ParmInfoEntity.setMessage(resp.get(56));
				} else {
					ParmInfoEntity.setMessage("");
				}
				e.printStackTrace();
			}
		}
	}

	// 签到密钥
	public static void SignYinPinIn(String szoperId, String mainkey) {

		// Performs the same 0800 sign-in as SignIn, except that field 63 carries szoperId in front
		// of "00023031" and only ProtocolType 0 and 3 parse keys. With type 1 or 2, a successful
		// response only updates the trace, terminal, merchant and batch numbers.
		ISO8583Utils utils = new ISO8583Utils();
		utils.putString(0, "0800");

		utils.putString(11, parmunit.getTraceNo());

		utils.putString(41, MerchantEntity.getBindTermNo());
		utils.putString(42, MerchantEntity.getMchtNo().toString());

		utils.putString(57, "00000000000000000000000000000001");
		utils.putString(60, "00" + parmunit.getNowBatchNum() + "0030");
		utils.putString(63, "00023031");
		// With operator "01", field 63 becomes "0100023031"; this put comes after the one above.
		utils.putString(63, szoperId + "00023031");

		MerchantEntity.getBindTermNo();
		byte[] data = null;
		try {
			data = utils.toISO8583();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ISO8583Utils.Response8583 response = SocketConnectionUtil.soketconnection(data);
		if (!response.getIsSuccess()) {
			ParmInfoEntity.setResultCode("-2");
			ParmInfoEntity.setMessage(response.getMessage());
		} else {
			Map<Integer, String> resp = response.getResponse();
			try {

				if (null != resp.get(39)
						&& Integer.parseInt(resp.get(39)) == 0) {
					if (bPringLog) {
						System.out.println("key1 " + parmunit.getkek1()
								+ " key3" + parmunit.getkek3());
					}
					ParmInfoEntity.setResultCode("00");
					ParmInfoEntity.setTraceNo(resp.get(11));
					ParmInfoEntity.setPosId(resp.get(41));
					MerchantEntity.setBindTermNo(resp.get(41));
					ParmInfoEntity.setUnitNum(resp.get(42));
					MerchantEntity.setMchtNo(resp.get(42));
					ParmInfoEntity.setNowBatchNum(resp.get(60).substring(2, 8));

					parmunit.setTraceNo(resp.get(11));
					parmunit.setNowBatchNum(resp.get(60).substring(2, 8));
					String k_62 = resp.get(62).toUpperCase();
					if (bPringLog) {
						System.out.println("62域内容 ：" + k_62);
					}

					if (bPringLog) {
						System.out.println("62域内容 ："
								+ resp.get(62));
					}

					if (bPringLog) {
						System.out.println("62域内容 ："
								+ resp.get(62).replace(
										" ", ""));
					}

					String key62 = resp
							.get(62)
							.replace(" ", "").toUpperCase();
					if (ProtocolType == 0 || ProtocolType == 3) {

						String zpk = key62.substring(0, 32);
						String zpk_yj = key62.substring(32, 40);
						String zak = key62.substring(40, 72);
						String zak_yj = key62.substring(72, 80);

						if (bPringLog) {
							System.out.println("zpk " + zpk + " zpk_yj " + zpk_yj
									+ " zak " + zak + " zak_yj" + zak_yj);
						}

						String zpkkey = DESedeTool.DES_3_new(zpk, mainkey, 1);
						String zakkey = DESedeTool.DES_3_new(zak, mainkey, 1);

						String zpkkey_yj = DESedeTool.DES_3_new(
								"0000000000000000", zpkkey, 0);
						String zakkey_yj = DESedeTool.DES_3_new(
								"0000000000000000", zakkey, 0);

						if (bPringLog) {
							System.out.println("zpkkey " + zpkkey
									+ "  ||||||||||" + "zpkkey_yj "
									+ zpkkey_yj + " zakkey " + zakkey
									+ " zakkey_yj" + zakkey_yj);
						}

						// 产生随机密钥
						String zekKey = randomHexKey(32);
						if (bPringLog) {
							System.out.println("random :" + zekKey);
						}
						ParmInfoEntity.setRandom(zekKey);

						String zekKey_62 = DESedeTool.DES_3_new(zekKey,
								mainkey, 0);

						String zekKey_yj_62 = DESedeTool.DES_3_new(
								"00000000000000000000000000000000", zekKey, 0);
						if (bPringLog) {
							System.out.println(zekKey_yj_62);
						}
						if (bPringLog) {
							System.out.println(key62);
						}
						key62 += zekKey_62;
						if (bPringLog) {
							System.out.println(key62);
						}
						key62 += zekKey_yj_62.substring(0, 8);
						if (bPringLog) {
							System.out.println(key62);
						}
						if (bPringLog) {
							System.out.println("zekKey_62 " + zekKey_62
									+ "  zekKey_yj_62 " + zekKey_yj_62
									+ " key62 " + key62);
						}

						ParmInfoEntity.setPinkey(zpkkey);
						ParmInfoEntity.setMackey(zakkey);
						ParmInfoEntity.setZekKey(zekKey);

						// Key62 is stored as the first 72 received characters, then the first 8
						// characters of the locally computed ZAK check value in place of the
						// received one, then zekKey_62 and its 8 check characters. This is used
						// instead of the appended key62 built above.
						ParmInfoEntity.setKey62(key62.substring(0, 72)
								+ zakkey_yj.substring(0, 8) + zekKey_62
								+ zekKey_yj_62.substring(0, 8));

						parmunit.setPinkey(zpkkey);
						parmunit.setMackey(zakkey);
						parmunit.setZekKey(zekKey);
					}
				} else {
					if (null != resp.get(39)) {
						ParmInfoEntity.setResultCode(resp.get(39).toString());
					}
					if (null != resp.get(56)) {
						ParmInfoEntity.setMessage(resp.get(56));
					} else {
						ParmInfoEntity.setMessage("");
					}
				}
			} catch (Exception e) {
				if (null != resp.get(39)) {
					ParmInfoEntity.setResultCode(resp.get(39).toString());
				}
				if (null != resp.get(56)) {
					ParmInfoEntity.setMessage(resp.get(56));
				} else {
					ParmInfoEntity.setMessage("");
				}
				e.printStackTrace();
			}
		}
	}

	// T0消费
	public static CardConsumerResult t0BankConsumer(String cardNum, String liushui, String term, String saru, String pici, String macKey, String cvv2, String validate, String check, String order) {
		// Sends a message of type "1111" carrying the order, CVV2, validity and check values in
		// field 61, MACed with macKey. Returns field 39 as the result code and field 56 as the
		// message, or "-999999" with a fixed text when the exchange fails.
		ISO8583Utils utils = new ISO8583Utils();
		utils.putString(0, "1111");
		utils.putString(2, cardNum);
		utils.putString(3, "000000");
		utils.putString(11, liushui);
		utils.putString(22, "021");
		utils.putString(25, "02");
		utils.putString(41, term);
		utils.putString(42, saru);
		utils.putString(49, "156");

		// Field 60 is "00", the batch number, then "000"; with pici "000123" this gives
		// "00000123000".
		utils.putString(60, "00" + pici + "000");
		// The four strings are joined with no separators or length prefixes, so each must already
		// have the width the host expects.
		utils.putString(61, order + cvv2 + validate + check);

		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] iso8583 = utils.toISO8583_64();
			// The MAC covers the serialised toISO8583_64 output minus its first 13 bytes. Field 64
			// must be put only after every other field, because any later put would change the
			// bytes the MAC covered.
			out.write(iso8583, 13, iso8583.length - 13);
			ByteUtils.printHexStr(out.toByteArray(), "组装mac的内容:");
			String mac = ISO8583Tool.macEncrypt(out.toByteArray(), macKey);
			System.out.println("mac Key" + mac);
			utils.putString(64, mac);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		byte[] data = null;
		try {
			// toISO8583 serialises the message again, now including field 64, for sending.
			data = utils.toISO8583();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ISO8583Utils.Response8583 response = SocketConnectionUtil.soketconnection(data);
		System.out.println(response.getResponse());
		CardConsumerResult result = new CardConsumerResult();
		if (response.getIsSuccess()) {
			result.setMessage(response.getResponse().get(56));
			result.setResultCode(response.getResponse().get(39));
		} else {
			result.setResultCode("-999999");
			result.setMessage("通讯失败!");
		}
		return result;

	}

	/**
	 * Sends a "1111" message with an amount, the phone number in field 61 and condition code "01",
	 * MACed the same way as t0BankConsumer. The reply is mapped to a ResponseResult the same way.
	 */
	public static ResponseResult t0UpOrder(Double money, String liushui, String term, String saru, String pici, String phone, String macKey) {

		ISO8583Utils utils = new ISO8583Utils();
		NumberFormat formater = new DecimalFormat(".00");
		utils.putString(0, "1111");
		utils.putString(3, "000000");
		// The amount is formatted with two decimals, the point is removed, and the result is
		// left-padded with zeros to 12 digits: 12.5 becomes "12.50", then "1250", then
		// "000000001250". 0.5 formats as ".50" and ends as "000000000050".
		utils.putString(4,
				String.format("%12s", formater.format(money).replace(".", "")).replace(" ", "0"));
		utils.putString(11, liushui);
		utils.putString(22, "021");
		utils.putString(25, "01");
		utils.putString(41, term);
		utils.putString(42, saru);
		utils.putString(49, "156");

		utils.putString(60, "00" + pici + "000");
		utils.putString(61, phone);

		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] iso8583 = utils.toISO8583_64();
			out.write(iso8583, 13, iso8583.length - 13);
			ByteUtils.printHexStr(out.toByteArray(), "组装mac的内容:");
			String mac = ISO8583Tool.macEncrypt(out.toByteArray(), macKey);
			utils.putString(64, mac);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		byte[] data = null;
		try {
			data = utils.toISO8583();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ISO8583Utils.Response8583 response = SocketConnectionUtil.soketconnection(data);
		System.out.println(response.getResponse());
		ResponseResult result = new ResponseResult();
		if (response.getIsSuccess()) {
			result.setMessage(response.getResponse().get(56));
			result.setResultCode(response.getResponse().get(39));
		} else {
			result.setResultCode("-999999");
			result.setMessage("通讯失败!");
		}
		return result;

	}

	// 银行卡消费
	public static CardConsumerResult bankCardConsumer(String term, String Twotrack, String ThreeTrack, Double money, String liushui, String password, String saru, String pinkey, String mackKey, String pici) {
		// The card number is the track text before the first 'D', taken from track 2 or else track
		// 3. "6222020200112233D2512101" gives "6222020200112233"; with both tracks null this
		// throws.
		String cardNum = (Twotrack == null ? ThreeTrack : Twotrack).split("D")[0];
		ISO8583Utils utils = new ISO8583Utils();
		NumberFormat formater = new DecimalFormat(".00");
		String random = "";
		// Builds a 32-hex-character random value from four ints. Each is hex-formatted and
		// zero-padded to 8 characters, so nextInt() returning 255 gives "000000ff", while negative
		// ints already give 8 characters.
		for (int i = 0; i < 4; i++) {
			random += String.format("%8s", Integer.toHexString(new SecureRandom().nextInt())).replace(" ", "0");
		}

		// The clear PIN is replaced by ISO8583Tool.pinEncrypt over the same track and pinkey; when
		// password is null, field 22 below reports no PIN.
		if (password != null) {
			password = ISO8583Tool.pinEncrypt((Twotrack == null ? ThreeTrack : Twotrack), password, pinkey);
		}
		if (bPringLog) {
			System.out.println("passwrod : " + password);
		}
		utils.putString(0, "0200");
		utils.putString(2, cardNum);
		utils.putString(3, "000000");
		utils.putString(4,
				String.format("%12s", formater.format(money).replace(".", "")).replace(" ", "0"));
		utils.putString(11, liushui);
		// Entry mode is "012" when neither track is given, otherwise "021" with a PIN or "022"
		// without.
		utils.putString(22, Twotrack == null && ThreeTrack == null ? "012" : (password != null ? "021" : "022"));
		utils.putString(25, "00");
		utils.putString(26, "12");
		// Each present track is encrypted with ISO8583Tool.magneticEncrypt keyed by the random
		// value, and that same random value is encrypted into field 62 below.
		if (Twotrack != null)
			utils.putString(35, ISO8583Tool.magneticEncrypt(random, Twotrack));

		if (ThreeTrack != null)
			utils.putString(36, ISO8583Tool.magneticEncrypt(random, ThreeTrack));

		if (bPringLog) {
			System.out.println("52域:" + password);
		}
		utils.putString(41, term);
		utils.putString(42, saru);
		utils.putString(49, "156");
		utils.putString(52, password);
		utils.putString(53, "2600000000000000");
		// Field 60 is "22", the batch number, then "000000".
		utils.putString(60, "22" + pici + "000000");
		// Field 62 holds the two 16-character halves of the random value, each run through DES_3
		// with flag 0 and then concatenated.
		StringBuilder sb = new StringBuilder();
		sb.append(DESedeTool.DES_3(random.substring(0, 16), "YOUR_3DES_KEY_HEX", 0));
		sb.append(DESedeTool.DES_3(random.substring(16, 32), "YOUR_3DES_KEY_HEX", 0));

		System.out.println("加密后是" + sb.toString());
		utils.putString(62, sb.toString());
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] iso8583 = utils.toISO8583_64();
			out.write(iso8583, 13, iso8583.length - 13);
			ByteUtils.printHexStr(out.toByteArray(), "组装mac的内容:");
			String mac = ISO8583Tool.macEncrypt(out.toByteArray(), mackKey);

			System.out.println("mac Key" + mac);
			utils.putString(64, mac);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		byte[] data = null;
		try {
			data = utils.toISO8583();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ISO8583Utils.Response8583 response = SocketConnectionUtil.soketconnection(data);
		CardConsumerResult result = new CardConsumerResult();
		// On success the retrieval reference number from field 37 is returned too, alongside
		// fields 39 and 56.
		if (response.getIsSuccess()) {
			result.setMessage(response.getResponse().get(56));
			result.setResultCode(response.getResponse().get(39));
			result.setCankaohao(response.getResponse().get(37));
		} else {
			result.setResultCode("-999999");
			result.setMessage("通讯失败!");
		}
		return result;
	}

	/**
	 * Packs an IC or magnetic-stripe purchase from the card map and returns the bytes to be MACed:
	 * the toISO8583_64 output without its first 13 bytes. Trace number, batch, terminal and
	 * merchant come from ParmInfoEntity and MerchantEntity, so a sign-in must have stored them.
	 * BankCardConsumerIC rebuilds the same fields and adds the MAC as field 64. ExpireDate, the
	 * PIN block and the track keys used by the current ProtocolType must be present, possibly
	 * empty, because their lengths are read without null checks.
	 */
	public static ByteArrayOutputStream PackDataBankCardConsumerIC(
			Double aAmount, Map<String, String> mapcard) {
		ByteArrayOutputStream out = null;
		ISO8583Utils utils = new ISO8583Utils();
		NumberFormat formater = new DecimalFormat(".00");
		// These values are read at call time, so the trace number is whatever sign-in or a later
		// update left in ParmInfoEntity; this method does not advance it.
		String liushui = ParmInfoEntity.getTraceNo();
		String pici = ParmInfoEntity.getNowBatchNum();
		String mackKey = ParmInfoEntity.getMackey();
		String term = MerchantEntity.getBindTermNo();
		String saru = MerchantEntity.getMchtNo();
		// Multiplying by 100 and dividing by 100 leaves the value essentially unchanged for the
		// formatter, so 100.0 becomes "100.00", then "10000", and finally "000000010000".
		String strAmout = String.format(
				"%12s",
				formater.format(
						(aAmount.doubleValue() * 100) / 100).replace(".", ""))
				.replace(" ", "0");
		String pan = mapcard.get("PAN");
		// Field 58 is added only when the map has a "Ttype" entry.
		if (mapcard.containsKey("Ttype")) {
			utils.putString(58, mapcard.get("Ttype"));
		}
		String entryMode = null;
		// Several map keys are looked up in two spellings: the capitalised key wins when present,
		// otherwise the lower-case one is used.
		if (mapcard.containsKey("SzEntryMode")) {
			entryMode = mapcard.get("SzEntryMode");
		} else {
			entryMode = mapcard.get("szEntryMode");
		}
		entryMode = entryMode.substring(0, 3);
		String expiryDate = mapcard.get("ExpireDate");
		String panSeqNo = mapcard.get("PanSeqNo");
		String pinBlock = null;
		if (mapcard.containsKey("Pinblock")) {
			pinBlock = mapcard.get("Pinblock");
		} else {
			pinBlock = mapcard.get("pinblock");
		}

		String track55 = null;
		if (mapcard.containsKey("Track55")) {
			track55 = mapcard.get("Track55");
		} else {
			track55 = mapcard.get("track55");
		}

		utils.putString(0, "0200");
		utils.putString(2, pan);
		// ProtocolType sets the processing and condition codes: types 0, 1 and 3 send "000000" and
		// "00", type 2 sends "190000" and "82".
		if (ProtocolType == 0 || ProtocolType == 1 || ProtocolType == 3) {
			utils.putString(3, "000000");
		} else if (ProtocolType == 2) {
			utils.putString(3, "190000");
		}
		utils.putString(4, strAmout);
		utils.putString(11, liushui);
		if (ProtocolType == 0 || ProtocolType == 1 || ProtocolType == 3) {
			utils.putString(25, "00");
		} else if (ProtocolType == 2) {
			utils.putString(25, "82");
		}
		utils.putString(41, term);
		utils.putString(42, saru);
		utils.putString(49, "156");

		utils.putString(53, "2600000000000000");
		// Field 60 here is "22", the batch number, then "0500".
		utils.putString(60, "22" + pici + "0500");

		// An empty expiry date omits field 14, and an empty PIN block omits fields 26 and 52;
		// neither value may be null.
		if (expiryDate.length() > 0) {
			utils.putString(14, expiryDate);
		}

		if (pinBlock.length() > 0) {
			utils.putString(26, "12");
			utils.putString(52, pinBlock);
		}

		if (ProtocolType == 0 || ProtocolType == 1) {
			String track2Data = mapcard.get("Track2");
			int ntranlen = track2Data.length();
			// A track 2 longer than 37 characters is cut to 37 and an "F" is appended, so a
			// 40-character track becomes 38 characters before encryption.
			if (ntranlen > 37) {
				ntranlen = 37;
				track2Data = track2Data.substring(0, ntranlen) + "F";
			}
			// The track key is ParmInfoEntity's ZEK passed through DES_3_new with flag 1 under the
			// stored main key, recomputed on each call.
			String zek = DESedeTool.DES_3_new(ParmInfoEntity.getZekKey(),
					ParmInfoEntity.getMainkey(), 1);

			if (track2Data.length() > 0) {
				track2Data = ISO8583Tool.magneticEncrypt(zek, track2Data);
				utils.putString(35, track2Data);
			}

			// Track 3 is capped at 104 characters with nothing appended; it must be present for
			// types 0 and 1.
			String track3Data = mapcard.get("Track3");
			ntranlen = track3Data.length();
			if (ntranlen > 104) {
				ntranlen = 104;
				track3Data = track3Data.substring(0, ntranlen);
			}
			if (track3Data.length() > 0) {
				track3Data = ISO8583Tool.magneticEncrypt(zek, track3Data);
				utils.putString(36, track3Data);
			}

		} else if (ProtocolType == 2) {
			// Type 2 expects the map to hold already-encrypted tracks under "Encrytrack2" and
			// "Encrytrack3" and puts them unchanged; both entries must be non-null.
			String track2Data = mapcard.get("Encrytrack2");
			if (track2Data.length() > 0) {
				utils.putString(35, track2Data);
			}

			String track3Data = mapcard.get("Encrytrack3");
			if (track3Data.length() > 0) {
				utils.putString(36, track3Data);
			}
		} else if (ProtocolType == 3) {

			// Type 3 sends the tracks as supplied, with no encryption here. Track 3 may be absent,
			// but track 2 must be present.
			String track2Data = null;
			if (mapcard.containsKey("Track2")) {
				track2Data = mapcard.get("Track2");
			} else {
				track2Data = mapcard.get("track2");
			}
			if (track2Data.length() > 0) {
				utils.putString(35, track2Data);
				if (bPringLog) { System.out.println("35:" + track2Data); }
			}

			String track3Data = null;
			if (mapcard.containsKey("Track3")) {
				track3Data = mapcard.get("Track3");
			} else {
				track3Data = mapcard.get("track3");
			}

			if (track3Data != null && track3Data.length() > 0) {
				utils.putString(36, track3Data);
				if (bPringLog) { System.out.println("36:" + track3Data); }
			}
		}

		// Non-empty ICC data marks a chip read: field 23 gets the PAN sequence number, field 55
		// the ICC data, and field 22 "051" with a PIN block or "050" without. Otherwise field 22
		// is "021" with a PIN block or "022" without.
		if (track55 != null && track55.length() > 0) {// 接触式ic卡后加55域
			utils.putString(23, panSeqNo);
			utils.putString(55, track55);
			utils.putString(22, pinBlock.length() > 0 ? "051" : "050");
		} else {
			utils.putString(22, pinBlock.length() > 0 ? "021" : "022");
		}

		// Only type 0 sends field 62: the random value saved at sign-in, run through DES_3_new
		// with flag 0 under key3.
		if (ProtocolType == 0) {
			String encRandom = DESedeTool.DES_3_new(
					ParmInfoEntity.getRandom(), ParmInfoEntity.getkey3(), 0);
			utils.putString(62, encRandom);
		}


		// Skipping the 13 leading bytes leaves the returned stream holding exactly the MAC input
		// the caller signs.
		try {
			out = new ByteArrayOutputStream();
			byte[] iso8583 = utils.toISO8583_64();
			out.write(iso8583, 13, iso8583.length - 13);
			ByteUtils.getHexStr(out.toByteArray());
			ByteUtils.printHexStr(out.toByteArray(), "组装mac的内容:");
		} catch (IOException e1) {
			// On failure a fresh empty stream is returned instead of null, so callers get zero
			// bytes rather than an exception.
			out = new ByteArrayOutputStream();
			e1.printStackTrace();
		}

		return out;
	}

	// 银行卡消费
	public static Map<Integer, String> BankCardConsumerIC(
			Double aAmount, Map<String, String> mapcard, String strMac) {

		// Sends the purchase built with the same field rules as PackDataBankCardConsumerIC, with
		// strMac as field 64, and returns the response map or null when the exchange fails. strMac
		// should be the MAC of that method's output for the same amount and card map, taken while
		// the stored trace and batch numbers are unchanged; otherwise the sent fields differ from
		// the ones MACed.
		ISO8583Utils utils = new ISO8583Utils();
		NumberFormat formater = new DecimalFormat(".00");
		String liushui = ParmInfoEntity.getTraceNo();
		String pici = ParmInfoEntity.getNowBatchNum();
		// 获取终端号
		String term = MerchantEntity.getBindTermNo();
		// 获取商户号
		String saru = MerchantEntity.getMchtNo();
		String strAmout = String.format(
				"%12s",
				formater.format(
						(aAmount.doubleValue() * 100) / 100).replace(".", ""))
				.replace(" ", "0");
		String pan = mapcard.get("PAN");

		if (mapcard.containsKey("Ttype")) {
			utils.putString(58, mapcard.get("Ttype"));
		}
		String entryMode = null;
		if (mapcard.containsKey("SzEntryMode")) {
			entryMode = mapcard.get("SzEntryMode");
		} else {
			entryMode = mapcard.get("szEntryMode");
		}
		entryMode = entryMode.substring(0, 3);

		String expiryDate = mapcard.get("ExpireDate");
		System.out.println("c14:" + expiryDate);

		String panSeqNo = mapcard.get("PanSeqNo");

		String pinBlock = null;
		if (mapcard.containsKey("Pinblock")) {
			pinBlock = mapcard.get("Pinblock");
		} else {
			pinBlock = mapcard.get("pinblock");
		}

		String track55 = null;
		if (mapcard.containsKey("Track55")) {
			track55 = mapcard.get("Track55");
		} else {
			track55 = mapcard.get("track55");
		}

		utils.putString(0, "0200");
		System.out.println("0:0200");

		utils.putString(2, pan);
		if (bPringLog) { System.out.println("2:" + pan); }

		if (ProtocolType == 0 || ProtocolType == 1 || ProtocolType == 3) {
			utils.putString(3, "000000");
			System.out.println("3:000000");
		} else if (ProtocolType == 2) {
			utils.putString(3, "190000");
			System.out.println("3:190000");
		}

		utils.putString(4, strAmout);
		System.out.println("4:" + strAmout);
		utils.putString(11, liushui);
		System.out.println("11:" + liushui);
		if (ProtocolType == 0 || ProtocolType == 1 || ProtocolType == 3) {
			utils.putString(25, "00");
			System.out.println("25:00");
		} else if (ProtocolType == 2) {
			utils.putString(25, "82");
			System.out.println("25:82");
		}

		utils.putString(41, term);
		System.out.println("41:" + term);

		utils.putString(42, saru);
		System.out.println("42:" + saru);

		utils.putString(49, "156");
		System.out.println("49:156");

		utils.putString(53, "2600000000000000");
		System.out.println("53:2600000000000000");
		utils.putString(60, "22" + pici + "0500");
		System.out.println("22:" + "22" + pici + "0500");
		if (expiryDate.length() > 0) {
			utils.putString(14, expiryDate);
		}

		if (pinBlock.length() > 0) {
			utils.putString(26, "12");
			System.out.println("26:12");
			utils.putString(52, pinBlock);
			if (bPringLog) { System.out.println("52:" + pinBlock); }
		}

		if (ProtocolType == 0 || ProtocolType == 1) {
			String track2Data = mapcard.get("Track2");
			int ntranlen = track2Data.length();
			if (ntranlen > 37) {
				ntranlen = 37;
				track2Data = track2Data.substring(0, ntranlen) + "F";
			}
			String zek = DESedeTool.DES_3_new(ParmInfoEntity.getZekKey(),
					ParmInfoEntity.getMainkey(), 1);

			if (track2Data.length() > 0) {
				track2Data = ISO8583Tool.magneticEncrypt(zek, track2Data);
				utils.putString(35, track2Data);
				if (bPringLog) { System.out.println("35:" + track2Data); }
			}

			String track3Data = mapcard.get("Track3");
			ntranlen = track3Data.length();
			if (ntranlen > 104) {
				ntranlen = 104;
				track3Data = track3Data.substring(0, ntranlen);
			}
			if (track3Data.length() > 0) {
				track3Data = ISO8583Tool.magneticEncrypt(zek, track3Data);
				utils.putString(36, track3Data);
				if (bPringLog) { System.out.println("36:" + track3Data); }
			}

		} else if (ProtocolType == 2) {
			String track2Data = mapcard.get("Encrytrack2");
			if (track2Data.length() > 0) {
				utils.putString(35, track2Data);
				if (bPringLog) { System.out.println("35:" + track2Data); }
			}

			String track3Data = mapcard.get("Encrytrack3");
			if (track3Data.length() > 0) {
				utils.putString(36, track3Data);
				if (bPringLog) { System.out.println("36:" + track3Data); }
			}
		} else if (ProtocolType == 3) {

			String track2Data = null;
			if (mapcard.containsKey("Track2")) {
				track2Data = mapcard.get("Track2");
			} else {
				track2Data = mapcard.get("track2");
			}
			if (track2Data.length() > 0) {
				utils.putString(35, track2Data);
				if (bPringLog) { System.out.println("35:" + track2Data); }
			}

			String track3Data = null;
			if (mapcard.containsKey("Track3")) {
				track3Data = mapcard.get("Track3");
			} else {
				track3Data = mapcard.get("track3");
			}

			if (track3Data != null && track3Data.length() > 0) {
				utils.putString(36, track3Data);
				if (bPringLog) { System.out.println("36:" + track3Data); }
			}
		}

		if (track55 != null && track55.length() > 0) {// 接触式ic卡后加55域
			utils.putString(23, panSeqNo);
			utils.putString(55, track55);
			utils.putString(22, pinBlock.length() > 0 ? "051" : "050");
			System.out.println("22:" + pinBlock != null ? "051" : "050");
		} else {
			utils.putString(22, pinBlock.length() > 0 ? "021" : "022");
			System.out.println("22:" + pinBlock != null ? "021" : "022");
		}

		if (ProtocolType == 0) {
			String encRandom = DESedeTool.DES_3_new(
					ParmInfoEntity.getRandom(), ParmInfoEntity.getkey3(), 0);
			utils.putString(62, encRandom);
			System.out.println("62:" + encRandom);
		}

		// strMac is put last, after all other fields, matching the MAC-last order of the
		// inline-MAC methods.
		utils.putString(64, strMac);
		System.out.println("64:" + strMac);
		byte[] data = null;
		try {
			data = utils.toISO8583();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Map<Integer, String> resp = null;

		ISO8583Utils.Response8583 response = SocketConnectionUtil.soketconnection(data);
		if (response.getIsSuccess()) {
			resp = response.getResponse();
		}
		return resp;
	}

	// 银行卡消费撤销
	public static Map<Integer, String> BankCardSaleCancelIC(
			Double aAmount, String ser_no, String batch_no, String ref_no,
			Map<String, String> mapcard, String strMac) {

		// Sends a purchase void for an IC or stripe card with ref_no in field 37, batch_no
		// followed by ser_no in field 61, and the caller's MAC as field 64; returns the response
		// map or null. Each map key is read in one spelling only, and "Track55", "Pinblock" and
		// "ExpireDate" must be non-null, since their lengths or substrings are read directly.
		ISO8583Utils utils = new ISO8583Utils();
		NumberFormat formater = new DecimalFormat(".00");
		String liushui = ParmInfoEntity.getTraceNo();
		String pici = ParmInfoEntity.getNowBatchNum();
		System.out.println("pici:" + pici);
		// 获取终端号
		String term = MerchantEntity.getBindTermNo();
		// 获取商户号
		String saru = MerchantEntity.getMchtNo();
		String strAmout = String.format(
				"%12s",
				formater.format(
						(aAmount.doubleValue() * 100) / 100).replace(".", ""))
				.replace(" ", "0");
		String pan = mapcard.get("PAN");
		String entryMode = mapcard.get("SzEntryMode");
		entryMode = entryMode.substring(0, 3);

		String expiryDate = mapcard.get("ExpireDate");
		// The four-character expiry is swapped by halves, so "2512" becomes "1225"; a value
		// shorter than 4 characters throws.
		expiryDate = expiryDate.substring(2, 4) + expiryDate.substring(0, 2);

		String panSeqNo = mapcard.get("PanSeqNo");
		String pinBlock = mapcard.get("Pinblock");
		String track55 = mapcard.get("Track55");

		utils.putString(0, "0200");
		System.out.println("0:0200");

		utils.putString(2, pan);
		System.out.println("2:" + pan);

		// The processing code is "200000" for types 0 and 1 and "280000" for types 2 and 3.
		if (ProtocolType == 0 || ProtocolType == 1) {
			utils.putString(3, "200000");
			System.out.println("3:200000");
		} else if (ProtocolType == 2 || ProtocolType == 3) {
			utils.putString(3, "280000");
			System.out.println("3:280000");
		}

		utils.putString(4, strAmout);
		System.out.println("4:" + strAmout);
		utils.putString(11, liushui);
		System.out.println("11:" + liushui);
		utils.putString(25, "82");
		utils.putString(37, ref_no);
		System.out.println("37:" + ref_no);
		utils.putString(41, term);
		System.out.println("41:" + term);

		utils.putString(42, saru);
		System.out.println("42:" + saru);

		utils.putString(49, "156");
		System.out.println("49:156");

		utils.putString(53, "2600000000000000");
		System.out.println("53:2600000000000000");

		// Field 60 is "23", the batch number, then "0010"; batch "000123" gives "230001230010".
		utils.putString(60, "23" + pici + "0010");
		System.out.println("60:23" + pici + "0010");

		// Batch "000123" with serial "000456" gives "000123000456".
		utils.putString(61, batch_no + ser_no);
		System.out.println("61:" + batch_no + ser_no);

		// Types 0 and 1 put "0200", ser_no and ten zeros in field 62; type 0 puts field 62 again
		// further down with the encrypted random value.
		if (ProtocolType == 0 || ProtocolType == 1) {
			utils.putString(62, "0200" + ser_no + "0000000000");
		}
		System.out.println("62:0200" + ser_no + "0000000000");

		if (expiryDate.length() > 0) {
			utils.putString(14, expiryDate);
			System.out.println("14:" + expiryDate);
		}

		if (pinBlock.length() > 0) {
			utils.putString(26, "12");
			System.out.println("26:12");
			utils.putString(52, pinBlock);
			System.out.println("52:" + pinBlock);
		}

		// Only types 0, 1 and 2 add fields 35 and 36; type 3 sends no track fields in this
		// message.
		if (ProtocolType == 0 || ProtocolType == 1) {
			String track2Data = mapcard.get("Track2");
			int ntranlen = track2Data.length();
			if (ntranlen > 37) {
				ntranlen = 37;
				track2Data = track2Data.substring(0, ntranlen) + "F";
			}
			String zek = DESedeTool.DES_3_new(ParmInfoEntity.getZekKey(),
					ParmInfoEntity.getMainkey(), 1);

			if (track2Data.length() > 0) {
				track2Data = ISO8583Tool.magneticEncrypt(zek, track2Data);
				utils.putString(35, track2Data);
				System.out.println("35:" + track2Data);
			}

			String track3Data = mapcard.get("Track3");
			ntranlen = track3Data.length();
			if (ntranlen > 104) {
				ntranlen = 104;
				track3Data = track3Data.substring(0, ntranlen);
			}
			if (track3Data.length() > 0) {
				track3Data = ISO8583Tool.magneticEncrypt(zek, track3Data);
				utils.putString(36, track3Data);
				System.out.println("36:" + track3Data);
			}
		} else if (ProtocolType == 2) {
			String track2Data = mapcard.get("Encrytrack2");
			if (track2Data.length() > 0) {
				utils.putString(35, track2Data);
				System.out.println("35:" + track2Data);
			}

			String track3Data = mapcard.get("Encrytrack3");
			if (track3Data.length() > 0) {
				utils.putString(36, track3Data);
				System.out.println("36:" + track3Data);
			}
		}

		// The chip path here prefixes the sequence number with "00" and uses four-character field
		// 22 values: "0510" or "0500" with ICC data, and "0210" or "0220" without. Each value ends
		// in 10 when a PIN block is present.
		if (track55.length() > 0) {// 接触式ic卡后加55域
			utils.putString(23, "00" + panSeqNo);
			System.out.println("23:" + panSeqNo);
			utils.putString(55, track55);
			System.out.println("55:" + track55);
			utils.putString(22, pinBlock.length() > 0 ? "0510" : "0500");
			System.out.println("22:" + pinBlock != null ? "0510" : "0500");
		} else {
			utils.putString(22, pinBlock.length() > 0 ? "0210" : "0220");
			System.out.println("22:" + pinBlock != null ? "0210" : "0220");
		}

		if (ProtocolType == 0) {
			String encRandom = DESedeTool.DES_3_new(
					ParmInfoEntity.getRandom(), ParmInfoEntity.getkey3(), 0);
			utils.putString(62, encRandom);
			System.out.println("62:" + encRandom);
		}

		utils.putString(64, strMac);
		System.out.println("64:" + strMac);
		byte[] data = null;
		try {
			data = utils.toISO8583();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Prints the packed bytes as UTF-8 text for logging; when data is null it only prints
		// "data is null".
		if (data == null) {
			System.out.println("data is null");
		} else {
			try {
				System.out.println(new String(data, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		Map<Integer, String> resp = null;

		ISO8583Utils.Response8583 response = SocketConnectionUtil.soketconnection(data);
		if (response.getIsSuccess()) {
			resp = response.getResponse();
		}
		return resp;
	}

	// 银行卡消费撤销组包
	public static ByteArrayOutputStream BankCardSaleCancelICData(
			Double aAmount, String ser_no, String batch_no, String ref_no,
			Map<String, String> mapcard) {

		// Packs the void message and returns its MAC input (the toISO8583_64 output minus 13
		// bytes), or an empty stream if packing throws. The caller computes the MAC over these
		// bytes and passes it to BankCardSaleCancelIC. Here field 3 is always "280000", field 58
		// comes from "Ttype" when present, and field 62 is put only for ProtocolType 0.
		ByteArrayOutputStream out = null;
		ISO8583Utils utils = new ISO8583Utils();
		NumberFormat formater = new DecimalFormat(".00");
		String liushui = ParmInfoEntity.getTraceNo();
		String pici = ParmInfoEntity.getNowBatchNum();
		// 获取终端号
		String term = MerchantEntity.getBindTermNo();
		// 获取商户号
		String saru = MerchantEntity.getMchtNo();
		if (mapcard.containsKey("Ttype")) {
			utils.putString(58, mapcard.get("Ttype"));
		}
		String strAmout = String.format(
				"%12s",
				formater.format(
						(aAmount.doubleValue() * 100) / 100).replace(".", ""))
				.replace(" ", "0");

		String pan = mapcard.get("PAN");
		String entryMode = mapcard.get("SzEntryMode");
		if (entryMode.length() > 3) {
			entryMode = entryMode.substring(0, 3);
		}
		String expiryDate = mapcard.get("ExpireDate");
		// Same half swap as the send method: "2512" is packed as "1225".
		expiryDate = expiryDate.substring(2, 4) + expiryDate.substring(0, 2);

		String panSeqNo = mapcard.get("PanSeqNo");
		String pinBlock = mapcard.get("Pinblock");
		String track55 = mapcard.get("Track55");

		utils.putString(0, "0200");
		utils.putString(2, pan);
		utils.putString(3, "280000");
		utils.putString(4, strAmout);
		utils.putString(11, liushui);
		utils.putString(25, "82");
		utils.putString(37, ref_no);
		utils.putString(41, term);
		utils.putString(42, saru);
		utils.putString(49, "156");

		utils.putString(53, "2600000000000000");
		System.out.println("pici:" + pici);
		utils.putString(60, "23" + pici + "0010");
		utils.putString(61, batch_no + ser_no);

		if (expiryDate.length() > 0) {
			utils.putString(14, expiryDate);
		}

		if (pinBlock.length() > 0) {
			utils.putString(26, "12");
			utils.putString(52, pinBlock);
		}

		if (ProtocolType == 0 || ProtocolType == 1) {
			String track2Data = mapcard.get("Track2");
			int ntranlen = track2Data.length();
			if (ntranlen > 37) {
				ntranlen = 37;
				track2Data = track2Data.substring(0, ntranlen) + "F";
			}
			String zek = DESedeTool.DES_3_new(ParmInfoEntity.getZekKey(),
					ParmInfoEntity.getMainkey(), 1);

			if (track2Data.length() > 0) {
				track2Data = ISO8583Tool.magneticEncrypt(zek, track2Data);
				utils.putString(35, track2Data);
			}

			String track3Data = mapcard.get("Track3");
			ntranlen = track3Data.length();
			if (ntranlen > 104) {
				ntranlen = 104;
				track3Data = track3Data.substring(0, ntranlen);
			}
			if (track3Data.length() > 0) {
				track3Data = ISO8583Tool.magneticEncrypt(zek, track3Data);
				utils.putString(36, track3Data);
			}
		} else if (ProtocolType == 2) {
			String track2Data = mapcard.get("Encrytrack2");
			if (track2Data.length() > 0) {
				utils.putString(35, track2Data);
			}

			String track3Data = mapcard.get("Encrytrack3");
			if (track3Data.length() > 0) {
				utils.putString(36, track3Data);
			}
		}

		// "Track55" must be non-null here; empty means no fields 23 and 55 and a stripe-style
		// field 22.
		if (track55.length() > 0) {// 接触式ic卡后加55域
			utils.putString(23, "00" + panSeqNo);
			utils.putString(55, track55);
			utils.putString(22, pinBlock.length() > 0 ? "0510" : "0500");
			System.out.println("22:" + pinBlock != null ? "0510" : "0500");
		} else {
			utils.putString(22, pinBlock.length() > 0 ? "0210" : "0220");
			System.out.println("22:" + pinBlock != null ? "0210" : "0220");
		}

		if (ProtocolType == 0) {
			String encRandom = DESedeTool.DES_3_new(
					ParmInfoEntity.getRandom(), ParmInfoEntity.getkey3(), 0);
			utils.putString(62, encRandom);
		}

		try {
			out = new ByteArrayOutputStream();
			byte[] iso8583 = utils.toISO8583_64();
			out.write(iso8583, 13, iso8583.length - 13);
			ByteUtils.printHexStr(out.toByteArray(), "组装mac的内容:");
		} catch (IOException e1) {
			out = new ByteArrayOutputStream();
			e1.printStackTrace();
		}

		return out;
	}

	/**
	 * Packs a 0200 query with no amount field and returns the MAC input, or an empty stream on
	 * failure; BankTransQuery builds the same fields and sends them with the MAC. The processing
	 * code is "310000" for types 0 and 1 and "300000" for type 2; type 3 sends no field 3.
	 */
	public static ByteArrayOutputStream PackDataBankTransQuery(Map<String, String> mapcard) {
		ByteArrayOutputStream out = null;
		String liushui = ParmInfoEntity.getTraceNo();
		String pici = ParmInfoEntity.getNowBatchNum();
		String mackKey = ParmInfoEntity.getMackey();
		// 获取终端号
		String term = MerchantEntity.getBindTermNo();
		// 获取商户号
		String saru = MerchantEntity.getMchtNo();

		ISO8583Utils utils = new ISO8583Utils();
		String pan = mapcard.get("PAN");
		String entryMode = mapcard.get("SzEntryMode");
		entryMode = entryMode.substring(0, 3);

		String expiryDate = mapcard.get("ExpireDate");
		// The expiry is swapped by halves, "2512" to "1225", and must be at least 4 characters.
		expiryDate = expiryDate.substring(2, 4) + expiryDate.substring(0, 2);

		String panSeqNo = mapcard.get("PanSeqNo");
		String pinBlock = mapcard.get("Pinblock");
		String track55 = mapcard.get("Track55");

		utils.putString(0, "0200");
		utils.putString(2, pan);

		if (ProtocolType == 0 || ProtocolType == 1) {
			utils.putString(3, "310000");
		} else if (ProtocolType == 2) {
			utils.putString(3, "300000");
		}
		utils.putString(11, liushui);
		utils.putString(25, "00");
		utils.putString(41, term);
		utils.putString(42, saru);
		utils.putString(49, "156");

		utils.putString(53, "2600000000000000");

		// Field 60 ends in "000600" for type 0 and "000500" for any other type; batch "000123"
		// under type 0 gives "01000123000600".
		if (ProtocolType == 0) {
			utils.putString(60, "01" + pici + "000600");
		} else {
			utils.putString(60, "01" + pici + "000500");
		}

		if (expiryDate.length() > 0) {
			utils.putString(14, expiryDate);
		}

		if (pinBlock.length() > 0) {
			utils.putString(26, "12");
			utils.putString(52, pinBlock);
		}

		if (ProtocolType == 0 || ProtocolType == 1) {
			String track2Data = mapcard.get("Track2");
			int ntranlen = track2Data.length();
			if (ntranlen > 37) {
				ntranlen = 37;
				track2Data = track2Data.substring(0, ntranlen) + "F";
			}
			String zek = DESedeTool.DES_3_new(ParmInfoEntity.getZekKey(),
					ParmInfoEntity.getMainkey(), 1);

			if (track2Data.length() > 0) {
				track2Data = ISO8583Tool.magneticEncrypt(zek, track2Data);
				utils.putString(35, track2Data);
			}

			String track3Data = mapcard.get("Track3");
			ntranlen = track3Data.length();
			if (ntranlen > 104) {
				ntranlen = 104;
				track3Data = track3Data.substring(0, ntranlen);
			}
			if (track3Data.length() > 0) {
				track3Data = ISO8583Tool.magneticEncrypt(zek, track3Data);
				utils.putString(36, track3Data);
			}
		} else if (ProtocolType == 2) {
			String track2Data = mapcard.get("Encrytrack2");
			if (track2Data.length() > 0) {
				utils.putString(35, track2Data);
			}

			String track3Data = mapcard.get("Encrytrack3");
			if (track3Data.length() > 0) {
				utils.putString(36, track3Data);
			}
		}

		// "Track55" must be non-null; a non-empty value adds field 23 without the "00" prefix used
		// by the void methods.
		if (track55.length() > 0) {// 接触式ic卡后加55域
			utils.putString(23, panSeqNo);
			utils.putString(55, track55);
			utils.putString(22, pinBlock.length() > 0 ? "051" : "050");
		} else {
			utils.putString(22, pinBlock.length() > 0 ? "021" : "022");
		}

		if (ProtocolType == 0) {
			String encRandom = DESedeTool.DES_3_new(
					ParmInfoEntity.getRandom(), ParmInfoEntity.getkey3(), 0);
			utils.putString(62, encRandom);
		}

		try {
			out = new ByteArrayOutputStream();
			byte[] iso8583 = utils.toISO8583_64();
			out.write(iso8583, 13, iso8583.length - 13);
			ByteUtils.printHexStr(out.toByteArray(), "组装mac的内容:");
		} catch (IOException e1) {
			out = new ByteArrayOutputStream();
			e1.printStackTrace();
		}
		return out;
	}

	/**
	 * Rebuilds the query exactly as PackDataBankTransQuery does, adds strMac as field 64, and
	 * returns the response map, or null when soketconnection reports failure.
	 */
	public static Map<Integer, String> BankTransQuery(Map<String, String> mapcard, String strMac) {
		String liushui = ParmInfoEntity.getTraceNo();
		String pici = ParmInfoEntity.getNowBatchNum();
		String mackKey = ParmInfoEntity.getMackey();
		// 获取终端号
		String term = MerchantEntity.getBindTermNo();
		// 获取商户号
		String saru = MerchantEntity.getMchtNo();

		ISO8583Utils utils = new ISO8583Utils();
		String pan = mapcard.get("PAN");
		String entryMode = mapcard.get("SzEntryMode");
		entryMode = entryMode.substring(0, 3);

		String expiryDate = mapcard.get("ExpireDate");
		expiryDate = expiryDate.substring(2, 4) + expiryDate.substring(0, 2);

		String panSeqNo = mapcard.get("PanSeqNo");
		String pinBlock = mapcard.get("Pinblock");
		String track55 = mapcard.get("Track55");

		utils.putString(0, "0200");
		utils.putString(2, pan);

		if (ProtocolType == 0 || ProtocolType == 1) {
			utils.putString(3, "310000");
		} else if (ProtocolType == 2) {
			utils.putString(3, "300000");
		}
		utils.putString(11, liushui);
		utils.putString(25, "00");
		utils.putString(41, term);
		utils.putString(42, saru);
		utils.putString(49, "156");

		utils.putString(53, "2600000000000000");

		if (ProtocolType == 0) {
			utils.putString(60, "01" + pici + "000600");
		} else {
			utils.putString(60, "01" + pici + "000500");
		}

		if (expiryDate.length() > 0) {
			utils.putString(14, expiryDate);
		}

		if (pinBlock.length() > 0) {
			utils.putString(26, "12");
			utils.putString(52, pinBlock);
		}

		if (ProtocolType == 0 || ProtocolType == 1) {
			String track2Data = mapcard.get("Track2");
			int ntranlen = track2Data.length();
			if (ntranlen > 37) {
				ntranlen = 37;
				track2Data = track2Data.substring(0, ntranlen) + "F";
			}
			String zek = DESedeTool.DES_3_new(ParmInfoEntity.getZekKey(),
					ParmInfoEntity.getMainkey(), 1);

			if (track2Data.length() > 0) {
				track2Data = ISO8583Tool.magneticEncrypt(zek, track2Data);
				utils.putString(35, track2Data);
			}

			String track3Data = mapcard.get("Track3");
			ntranlen = track3Data.length();
			if (ntranlen > 104) {
				ntranlen = 104;
				track3Data = track3Data.substring(0, ntranlen);
			}
			if (track3Data.length() > 0) {
				track3Data = ISO8583Tool.magneticEncrypt(zek, track3Data);
				utils.putString(36, track3Data);
			}
		} else if (ProtocolType == 2) {
			String track2Data = mapcard.get("Encrytrack2");
			if (track2Data.length() > 0) {
				utils.putString(35, track2Data);
			}

			String track3Data = mapcard.get("Encrytrack3");
			if (track3Data.length() > 0) {
				utils.putString(36, track3Data);
			}
		}

		if (track55.length() > 0) {// 接触式ic卡后加55域
			utils.putString(23, panSeqNo);
			utils.putString(55, track55);
			utils.putString(22, pinBlock.length() > 0 ? "051" : "050");
		} else {
			utils.putString(22, pinBlock.length() > 0 ? "021" : "022");
		}

		if (ProtocolType == 0) {
			String encRandom = DESedeTool.DES_3_new(
					ParmInfoEntity.getRandom(), ParmInfoEntity.getkey3(), 0);
			utils.putString(62, encRandom);
		}

		// The MAC is put after every other field, so strMac must come from PackDataBankTransQuery
		// for the same card map while the stored trace and batch numbers are unchanged.
		utils.putString(64, strMac);

		byte[] data = null;
		try {
			data = utils.toISO8583();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Map<Integer, String> resp = null;
		ISO8583Utils.Response8583 response = SocketConnectionUtil.soketconnection(data);
		if (response.getIsSuccess()) {
			resp = response.getResponse();
		}
		return resp;
	}
}

/*
 * Parses the raw Alipay result string into a numeric status and a memo, and maps the status to the
 * text to show.
 */
package com.welvatro.hxl.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The answer of an Alipay payment, "resultStatus={9000};memo={...};result={...}".
 */
public class Result {
	private int resultStatus;
	private String memo;

	public Result(String rawResult) {
		String status = value(rawResult, "resultStatus");
		try {
			resultStatus = Integer.parseInt(status);
		} catch (NumberFormatException e) {
			// A missing or non-numeric status becomes 0, which getResult treats like any other
			// unknown code.
			resultStatus = 0;
		}
		memo = value(rawResult, "memo");
	}

	private static String value(String rawResult, String key) {
		if (rawResult == null)
			return null;
		// Captures the text between the braces after key; the first match wins, and a missing key
		// gives null.
		Matcher matcher = Pattern.compile(key + "=\\{([^}]*)\\}").matcher(rawResult);
		return matcher.find() ? matcher.group(1) : null;
	}

	public int getResultStatus() {
		return resultStatus;
	}

	/** The text to show for the status. */
	public String getResult() {
		switch (resultStatus) {
		case 9000:
			return "支付成功";
		case 8000:
			return "正在处理中";
		case 4000:
			return "订单支付失败";
		case 6001:
			return "用户中途取消";
		case 6002:
			return "网络连接出错";
		default:
			// Unknown codes show the memo, or the generic failure text when the memo is null or
			// empty.
			return memo == null || memo.length() == 0 ? "支付失败" : memo;
		}
	}
}

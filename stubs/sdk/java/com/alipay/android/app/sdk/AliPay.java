// Stand-in for the Alipay SDK's AliPay client (a payment service, not rebuilt). pay() answers at once
// that the user cancelled (status 6001), in the resultStatus={..};memo={..};result={..} form of the
// real client. Only a test's own call to setPaid(true) makes it answer paid (status 9000); it then
// sends the trade's notice (out_trade_no, trade_status) to the notify_url of the order string, as
// Alipay's server does.
package com.alipay.android.app.sdk;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	private static boolean paid;

	/**
	 * The activity and handler are ignored and pay() shows no screen, whereas Alipay's client
	 * opens its own payment page over the given activity.
	 */
	public AliPay(Activity activity, Handler handler) {
	}

	public static void setPaid(boolean paid) {
		AliPay.paid = paid;
	}

	public String pay(String orderInfo) {
		if (paid) {
			String notifyUrl = value(orderInfo, "notify_url");
			if (notifyUrl != null) {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(notifyUrl).openConnection();
					c.setRequestMethod("POST");
					c.setDoOutput(true);
					OutputStream out = c.getOutputStream();
					out.write(("out_trade_no=" + URLEncoder.encode(value(orderInfo, "out_trade_no"), "UTF-8")
							+ "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
					out.close();
					c.getInputStream().close();
				} catch (Exception e) {
					return "resultStatus={6002};memo={网络连接出错};result={}";
				}
			}
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}

	private static String value(String orderInfo, String key) {
		Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(1) : null;
	}
}

// Stand-in for the Alipay SDK's AliPay client (a payment service, not rebuilt). pay() answers at once
// that the user cancelled (status 6001), in the resultStatus={..};memo={..};result={..} form of the
// real client. Only a test's own call to setPaid(true) makes it answer paid (status 9000).
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	private static boolean paid;

	public AliPay(Activity activity, Handler handler) {
	}

	public static void setPaid(boolean paid) {
		AliPay.paid = paid;
	}

	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}

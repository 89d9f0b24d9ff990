// Stand-in for the UnionPay SDK's UPPayAssistEx (a payment service, not rebuilt). It opens the given
// payment activity for a result, as the real SDK does; that activity answers pay_result "cancel",
// or "success" only after a test's own call to setPaid(true).
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
	private static final int REQUEST_CODE = 10;
	private static boolean paid;

	public static void setPaid(boolean paid) {
		UPPayAssistEx.paid = paid;
	}

	public static boolean isPaid() {
		return paid;
	}

	public static void startPayByJAR(Context context, Class<?> payActivity, String spId,
			String sysProvider, String orderInfo, String mode) {
		Intent it = new Intent(context, payActivity);
		it.putExtra("tn", orderInfo);
		it.putExtra("mode", mode);
		((Activity) context).startActivityForResult(it, REQUEST_CODE);
	}
}

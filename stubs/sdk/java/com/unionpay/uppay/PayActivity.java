// Stand-in for the UnionPay SDK's payment screen. It takes no card: it finishes at once with the
// pay_result extra "cancel", or "success" when a test has called UPPayAssistEx.setPaid(true).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		// Never gives "fail", which the UnionPay SDK can also return as pay_result.
		data.putExtra("pay_result", UPPayAssistEx.isPaid() ? "success" : "cancel");
		setResult(RESULT_OK, data);
		finish();
	}
}

/*
 * Tops up the account balance. The user enters an amount and picks Alipay or UnionPay, and the
 * matching request asks the server for a trade. On ALIPAY success the signed string goes to the
 * Alipay SDK on a worker thread, and the outcome comes back through alipayHandler. On UNIONPAY
 * success the returned tn starts the UnionPay plugin, whose outcome arrives in onActivityResult.
 * Either path closes the screen one second after a successful payment.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.alipay.Result;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.AlipayTrade;
import com.welvatro.hxl.module.UnionTrade;
import com.welvatro.hxl.module.User;

import xtom.frame.util.XtomToastUtil;

/**
 * 账户充值：金额经支付宝或银联付入账户余额（ALIPAY、UNIONPAY 的 keyid 为 "0"）
 */
public class ChargeMoneyActivity extends BaseActivity {
	private TextView left, title, button;
	private Button right;
	private EditText editText;
	private RelativeLayout layout_pay_0, layout_pay_1;
	private CheckBox checkBox_pay_0, checkBox_pay_1;
	/**
	 * Read once in onCreate, so both requests use the token that was current when the screen
	 * opened.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chargemoney);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_text);
		editText = (EditText) findViewById(R.id.edittext);
		layout_pay_0 = (RelativeLayout) findViewById(R.id.layout_1);
		checkBox_pay_0 = (CheckBox) findViewById(R.id.checkbox_1);
		layout_pay_1 = (RelativeLayout) findViewById(R.id.layout_2);
		checkBox_pay_1 = (CheckBox) findViewById(R.id.checkbox_2);
		button = (TextView) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("充值");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 两种支付方式只选其一
		layout_pay_0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBox_pay_0.setChecked(true);
				checkBox_pay_1.setChecked(false);
			}
		});
		checkBox_pay_0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A CheckBox toggles itself when tapped, so this handler only clears the other
				// box. Tapping an already checked box unchecks it, which can leave both boxes
				// clear; the submit check reports that case.
				checkBox_pay_1.setChecked(false);
			}
		});
		layout_pay_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBox_pay_0.setChecked(false);
				checkBox_pay_1.setChecked(true);
			}
		});
		checkBox_pay_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBox_pay_0.setChecked(false);
			}
		});
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Not trimmed or parsed, so any non-empty text is sent as the amount.
				String money = editText.getText().toString();
				if (isNull(money)) {
					XtomToastUtil.showShortToast(mContext, "请输入充值金额");
				} else if (checkBox_pay_0.isChecked()) {
					getNetWorker().alipay(user.getToken(), "0", money);
				} else if (checkBox_pay_1.isChecked()) {
					getNetWorker().unionpay(user.getToken(), "0", money);
				} else {
					XtomToastUtil.showShortToast(mContext, "请选择支付方式");
				}
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// Shown for every request type, because this screen sends only payment requests.
		showProgressDialog("请稍后");
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		cancelProgressDialog();
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ALIPAY:
			@SuppressWarnings("unchecked")
			AlipayTrade trade = ((HemaArrayResult<AlipayTrade>) baseResult).getObjects().get(0);
			final String orderInfo = trade.getAlipaysign();
			// pay 要等支付宝流程结束，故在工作线程里调用，结果交回主线程
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.obj = new AliPay(ChargeMoneyActivity.this, alipayHandler).pay(orderInfo);
					alipayHandler.sendMessage(msg);
				}
			}.start();
			break;
		case UNIONPAY:
			@SuppressWarnings("unchecked")
			UnionTrade uTrade = ((HemaArrayResult<UnionTrade>) baseResult).getObjects().get(0);
			// The trade's tn is the only server value handed to the UnionPay plugin; its result
			// comes back through onActivityResult.
			UPPayAssistEx.startPayByJAR(mContext, PayActivity.class, null, null, uTrade.getTn(), "00");
			break;
		default:
			break;
		}
	}

	private final Handler alipayHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Result parses the raw string returned by pay, and its message is shown whatever the
			// outcome.
			Result result = new Result((String) msg.obj);
			showTextDialog(result.getResult());
			// Only status 9000 closes the screen; any other status leaves it open so the user can
			// try again.
			if (result.getResultStatus() == 9000)
				finishLater();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result that carries no data is ignored.
		if (data == null) {
			return;
		}
		String payResult = data.getStringExtra("pay_result");
		// The comparisons ignore case, and any other pay_result value shows nothing.
		if ("success".equalsIgnoreCase(payResult)) {
			showTextDialog("充值成功！");
			finishLater();
		} else if ("fail".equalsIgnoreCase(payResult)) {
			showTextDialog("充值失败！");
		} else if ("cancel".equalsIgnoreCase(payResult)) {
			showTextDialog("您取消了充值");
		}
	}

	/** 提示留在屏幕上 1 秒后关闭 */
	private void finishLater() {
		title.postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 1000);
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		showTextDialog("操作失败");
	}
}

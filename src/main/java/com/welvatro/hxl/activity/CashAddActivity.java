/*
 * Lets the user request a withdrawal. The saved bank card and the feeaccount value come from the
 * app's current user, the user types in the amount and the password, and submit calls cashAdd with
 * type "1". Tapping the bank row opens EditBankCardInforActivity; on return, onResume reloads the
 * card, so the display reflects the latest user data. A successful CASH_ADD shows a toast and
 * closes the screen.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.User;

import xtom.frame.util.XtomToastUtil;

/**
 * 申请提现（keytype 1）到 EditBankCardInforActivity 保存的银行卡。
 */
public class CashAddActivity extends BaseActivity {
	private TextView title, left;
	private Button right;
	private LinearLayout layout_bank;
	private TextView text_bank, text_fee;
	private EditText edit_fee, edit_pwd;
	private Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cashadd);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The card may have been edited on the way back.
		User user = hm_HxlApplication.getInstance().getUser_2();
		// With no card number the field stays empty, which the submit check treats as no card set;
		// otherwise it shows the bank name, a space and the card number.
		text_bank.setText(isNull(user.getBankcard()) ? "" : user.getBankname() + " " + user.getBankcard());
		// Shown for reference only; the amount entered is not compared against it here.
		text_fee.setText(user.getFeeaccount());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CASH_ADD:
			showProgressDialog("正在提交");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CASH_ADD:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CASH_ADD:
			XtomToastUtil.showShortToast(mContext, "提现申请已提交");
			// Closes immediately; the toast, unlike a dialog, stays visible after finish.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CASH_ADD:
			showTextDialog("提交失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.title_text);
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		layout_bank = (LinearLayout) findViewById(R.id.layout_0);
		text_bank = (TextView) findViewById(R.id.textview);
		text_fee = (TextView) findViewById(R.id.textview_0);
		edit_fee = (EditText) findViewById(R.id.edittext);
		edit_pwd = (EditText) findViewById(R.id.edittext_0);
		btn_submit = (Button) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("申请提现");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout_bank.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, EditBankCardInforActivity.class));
			}
		});
		btn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the amount is trimmed; the password is sent exactly as typed.
				String fee = edit_fee.getText().toString().trim();
				String pwd = edit_pwd.getText().toString();
				// The checks run in the order card, amount, password, and only the first missing
				// item is reported. The amount's format and size are not checked here.
				if (isNull(text_bank.getText().toString())) {
					showTextDialog("请先设置提现银行卡");
				} else if (isNull(fee)) {
					showTextDialog("请输入提现金额");
				} else if (isNull(pwd)) {
					showTextDialog("请输入支付/提现密码");
				} else {
					String token = hm_HxlApplication.getInstance().getUser_2().getToken();
					getNetWorker().cashAdd(token, "1", fee, pwd);
				}
			}
		});
	}
}

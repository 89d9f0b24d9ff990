/*
 * Lets the user change a password: the login password when the "keytype" extra is "1", otherwise
 * the payment/withdrawal password. getExras reads keytype, setListener adapts the title and the
 * extra text view to it, and the submit button validates the three fields before sending
 * passwordSave with the current user's token. The network callbacks show and hide a progress
 * dialog around the PASSWORD_SAVE request and report failures. On success they update the stored
 * login password in login mode and close the screen after one second.
 */
package com.welvatro.hxl.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;

import xtom.frame.util.XtomSharedPreferencesUtil;

public class ChangePwdActivity extends BaseActivity {
	private TextView text_pay;
	private EditText edit_now, edit_new, edit_newagain;
	private Button btn_submit;
	private TextView left;
	private Button right;
	private TextView title;
	/**
	 * nowpwd and newpwd are filled at submit time, so the success callback can store the exact
	 * newpwd that was sent.
	 */
	private String keytype, nowpwd, newpwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_changeloginpwd);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(com.welvatro.hm_FrameWork.HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case PASSWORD_SAVE:
			showProgressDialog("请稍后...");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(com.welvatro.hm_FrameWork.HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case PASSWORD_SAVE:
			cancelProgressDialog();
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(com.welvatro.hm_FrameWork.HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case PASSWORD_SAVE:
			showTextDialog("修改成功");
			// Only login mode overwrites the saved "password" preference; the payment password is
			// never stored locally.
			if ("1".equals(keytype)) {
				XtomSharedPreferencesUtil.save(mContext, "password", newpwd);
			}
			// The title view serves only as a handler to run finish 1000 ms later, which leaves
			// the success dialog briefly visible.
			title.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1000);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(com.welvatro.hm_FrameWork.HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case PASSWORD_SAVE:
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(com.welvatro.hm_FrameWork.HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case PASSWORD_SAVE:
			showTextDialog("修改密码失败");
			break;
		}
	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_text);
		edit_now = (EditText) findViewById(R.id.edittext);
		edit_new = (EditText) findViewById(R.id.edittext_0);
		edit_newagain = (EditText) findViewById(R.id.edittext_1);
		text_pay = (TextView) findViewById(R.id.textview);
		btn_submit = (Button) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
		keytype = mIntent.getStringExtra("keytype");
	}

	@Override
	protected void setListener() {
		// A missing extra leaves keytype null, and "1".equals(null) is false, so the screen falls
		// back to payment-password mode.
		if ("1".equals(keytype)) {
			title.setText("修改登录密码");
		} else {
			title.setText("修改支付/提现密码");
		}
		if ("1".equals(keytype)) {
			text_pay.setVisibility(View.GONE);
		} else {
			text_pay.setVisibility(View.VISIBLE);
		}
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nowpwd = edit_now.getText().toString();
				newpwd = edit_new.getText().toString();
				String newagainpwd = edit_newagain.getText().toString();

				// Checks run in order and only the first failure is shown, with no request sent;
				// for example, equal current and new values are rejected before the length rule is
				// reached.
				if (isNull(nowpwd)) {
					showTextDialog("请输入当前密码");
				} else if (isNull(newpwd)) {
					showTextDialog("请输入新密码");
				} else if (isNull(newagainpwd)) {
					showTextDialog("请输入确认新密码");
				} else if (nowpwd.equals(newpwd)) {
					showTextDialog("新密码不能和当前密码相同,请重新填写");
				} else if (!newagainpwd.equals(newpwd)) {
					showTextDialog("新密码和确认密码不同,请重新填写");
				} else if (!(newpwd.length() >= 6 && newpwd.length() <= 16)) {
					showTextDialog("密码长度为6-16位");
				} else {
					String token = hm_HxlApplication.getInstance().getUser_2().getToken();
					// keytype is passed through unchanged, so the server receives the same mode
					// that chose the title and the local save.
					getNetWorker().passwordSave(token, keytype, nowpwd, newpwd);
				}
			}
		});
	}
}

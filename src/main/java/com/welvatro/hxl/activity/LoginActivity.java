/*
 * Logs a user in by phone number and password. On success, the returned user becomes the
 * application's user and the password is kept in shared preferences. The main page is then rebuilt
 * or opened for that user before this page closes. The password field carries the typed password
 * from the click to the reply.
 */
package com.welvatro.hxl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.User;

import xtom.frame.XtomActivityManager;
import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 登录：保存用户（含 token）和密码，回到打开它的页面。
 */
public class LoginActivity extends BaseActivity {
	/** MainActivity starts the chat and push of the user it finds when it is created. */
	private TextView title, left;
	private Button right;
	private EditText edit_username, edit_password;
	private Button btn_login;
	/**
	 * Set on each click and read on success, so the same text that logged in is the text saved.
	 */
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_LOGIN:
			showProgressDialog("正在登录");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_LOGIN:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_LOGIN:
			User user = ((HemaArrayResult<User>) baseResult).getObjects().get(0);
			// Set before restartMain, so the main page finds this user whether it is rebuilt or
			// new.
			hm_HxlApplication.getInstance().setUser(user);
			XtomSharedPreferencesUtil.save(mContext, "password", password);
			// Every password login stores "false" under HemaUtil.THIRD_SAVE.
			XtomSharedPreferencesUtil.save(mContext, HemaUtil.THIRD_SAVE, "false");
			restartMain();
			finish();
			break;
		default:
			break;
		}
	}

	/** An open MainActivity is created anew for the user; after a relogin, when none is open, one is opened. */
	private void restartMain() {
		Activity main = XtomActivityManager.getActivityByClass(MainActivity.class);
		if (main != null)
			main.recreate();
		else
			startActivity(new Intent(mContext, MainActivity.class));
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_LOGIN:
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_LOGIN:
			showTextDialog("登录失败");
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
		edit_username = (EditText) findViewById(R.id.edittext);
		edit_password = (EditText) findViewById(R.id.edittext_0);
		btn_login = (Button) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("登录");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String username = edit_username.getText().toString().trim();
				// The password is not trimmed, so leading or trailing spaces are part of it. The
				// phone number is trimmed.
				password = edit_password.getText().toString();
				if (isNull(username)) {
					showTextDialog("请输入手机号");
				} else if (isNull(password)) {
					showTextDialog("请输入密码");
				} else {
					// Only the first empty field is reported, and the request goes out only when
					// both fields are filled.
					getNetWorker().clientLogin(username, password);
				}
			}
		});
	}
}

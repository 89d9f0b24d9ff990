/*
 * Logs the user out from a settings screen. The button sends the logout request with the stored
 * user's token, and a progress dialog covers the wait. Once the reply is back, the local login is
 * cleared, every open screen is finished and the login screen is started. The success and failure
 * callbacks are empty because all of this happens in callAfterDataBack.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.BaseUtil;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;

import xtom.frame.XtomActivityManager;

/**
 * 设置：退出登录。
 */
public class SetActivity extends BaseActivity {
	private TextView title, left;
	private Button right;
	private Button btn_loginout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_set);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_LOGINOUT:
			// The dialog stays up until callAfterDataBack cancels it for the same request.
			showProgressDialog("正在退出");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_LOGINOUT:
			// The user leaves this device whatever the server answers; as after a login on
			// another device, every screen closes and the login screen opens.
			cancelProgressDialog();
			BaseUtil.clientLoginout(mContext);
			// finishAll runs before startActivity, so the new login screen is not among the
			// screens it closes.
			XtomActivityManager.finishAll();
			startActivity(new Intent(mContext, LoginActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.title_text);
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		btn_loginout = (Button) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("设置");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_loginout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getUser_2() has to return a signed-in user here; its token names the session to
				// end.
				getNetWorker().clientLoginout(hm_HxlApplication.getInstance().getUser_2().getToken());
			}
		});
	}
}

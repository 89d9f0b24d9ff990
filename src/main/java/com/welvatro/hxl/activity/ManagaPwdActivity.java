/*
 * Menu for changing passwords. Each row opens ChangePwdActivity with a keytype extra naming the
 * kind of password, and the title's left button closes the page. The page sends no requests, so
 * its network callbacks do nothing.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.R;

/**
 * 密码管理：修改登录密码（keytype 1）或支付/提现密码（keytype 2）。
 */
public class ManagaPwdActivity extends BaseActivity implements OnClickListener {
	private TextView title, left;
	private Button right;
	private LinearLayout layout_login, layout_pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_managapwd);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.title_text);
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		layout_login = (LinearLayout) findViewById(R.id.layout_0);
		layout_pay = (LinearLayout) findViewById(R.id.layout_1);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("密码管理");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(this);
		layout_login.setOnClickListener(this);
		// The activity is the single click listener for all three views, and onClick tells them
		// apart by id.
		layout_pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_0:
		case R.id.layout_1:
			Intent it = new Intent(mContext, ChangePwdActivity.class);
			// layout_0 sends keytype "1" and layout_1 sends "2". This page stays open beneath the
			// new one.
			it.putExtra("keytype", v.getId() == R.id.layout_0 ? "1" : "2");
			startActivity(it);
			break;
		default:
			// Any other id is the left title button, which closes the page.
			finish();
			break;
		}
	}
}

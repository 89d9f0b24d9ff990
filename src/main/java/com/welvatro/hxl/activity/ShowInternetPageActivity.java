/*
 * Shows one web page under a title: name and path come from the intent extras, the title bar shows
 * name, and the HemaWebView loads path once when the screen is created.
 */
package com.welvatro.hxl.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.HemaWebView;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.R;

/**
 * 显示网页：标题为 name，页面为 path 的地址
 */
public class ShowInternetPageActivity extends BaseActivity {
	private TextView left, title;
	private Button right;
	private HemaWebView webView;
	private String name, path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_showinternetpage);
		super.onCreate(savedInstanceState);
		// Needs webView and path to be set already, which findView and getExras do; before that
		// both are null.
		webView.loadUrl(path);
	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_text);
		webView = (HemaWebView) findViewById(R.id.webview);
	}

	@Override
	protected void getExras() {
		name = mIntent.getStringExtra("name");
		path = mIntent.getStringExtra("path");
	}

	@Override
	protected void setListener() {
		title.setText(name);
		// Only the left button is used; the right one is made invisible, so it still keeps its
		// space in the title bar.
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
}

/*
 * Shows a single neighbourhood notice. The id, tpltype and tplid from the launching intent drive
 * one server request made as the page is created, and the first record of the reply fills a
 * heading, a date line and a web view. The base activity's network callbacks wrap that request in
 * a progress dialog, report a failed fetch, and close the page when the reply holds no record.
 */
package com.welvatro.hxl.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.HemaWebView;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.module.NeighborhoodNoticeInfor;

public class NeighborhoodNoticeDetailActivity extends BaseActivity {
	private TextView left;
	private Button right;
	private TextView title;
	private TextView text_title;
	private TextView text_time;
	private HemaWebView webView;
	private String id;
	private String tpltype;
	private String tplid;

	private NeighborhoodNoticeInfor infor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_neighborhooddetail);
		super.onCreate(savedInstanceState);
		getDetail();
	}

	/**
	 * Sends the three intent values as they are, so getExras must already have filled them; a
	 * missing extra is passed on as null.
	 */
	private void getDetail() {
		getNetWorker().neighborhoodNoticeGet(tpltype, tplid, id);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		// Only the notice request is handled; tasks for any other request fall through untouched.
		switch (information) {
		case NEIGHBORHOOD_NOTICE_GET:
			showProgressDialog("请稍后...");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case NEIGHBORHOOD_NOTICE_GET:
			// Closes the dialog opened in callBeforeDataBack for the same request.
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(final HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case NEIGHBORHOOD_NOTICE_GET:
			HemaArrayResult<NeighborhoodNoticeInfor> nResult = (HemaArrayResult<NeighborhoodNoticeInfor>) baseResult;
			// A null or empty list counts as a missing notice; returning here leaves infor unset,
			// so init is never reached.
			if(nResult.getObjects() == null || nResult.getObjects().size() == 0) {
				showTextDialog("抱歉，即将访问的页面不存在");
				// close the page shortly after telling the user it does not exist
				title.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 1000);
				return;
			}
			// Only the first record is shown; any further records are ignored.
			infor = nResult.getObjects().get(0);
			init();
			break;
		default:
			break;
		}
	}

	private void init() {
		text_title.setText(infor.getName());
		// Keeps only the first ten characters of regdate, so "abcdefghijkl" shows as "abcdefghij";
		// when isNull reports it missing, fixed error text is shown instead.
		text_time.setText(isNull(infor.getRegdate())?"未知错误":infor.getRegdate().substring(0,10));
		webView.loadUrl(infor.getImgurl());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case NEIGHBORHOOD_NOTICE_GET:
			// A failed fetch only shows a message; unlike the empty reply, the page stays open.
			showTextDialog("抱歉，获取数据失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_text);
		text_title = (TextView) findViewById(R.id.textview_0);
		text_time = (TextView) findViewById(R.id.textview_1);
		webView = (HemaWebView) findViewById(R.id.webview);
	}

	@Override
	protected void getExras() {
		id = mIntent.getStringExtra("id");
		tpltype = mIntent.getStringExtra("tpltype");
		tplid = mIntent.getStringExtra("tplid");
	}

	@Override
	protected void setListener() {
		title.setText("详情");
		// INVISIBLE hides the right button but keeps its space in the title bar.
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}

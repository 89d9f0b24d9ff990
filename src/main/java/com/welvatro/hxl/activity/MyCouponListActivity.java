/*
 * Shows all of the signed-in user's coupons page by page, using the coupon list request with
 * keytype "2" and shop "0". A page-0 reply replaces the list, and later replies append to it.
 * freshData builds the adapter over the same coupons list once and afterwards only notifies it.
 * Refresh and load-more move the page field, and failed() rolls it back when a later page fails.
 */
package com.welvatro.hxl.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.MyCouponListAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.CouponInfor;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 我的优惠券（COUPON_LIST keytype 2）。
 */
public class MyCouponListActivity extends BaseActivity {
	private TextView title, left;
	private Button right;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView mListView;
	private MyCouponListAdapter adapter;
	/**
	 * Shared with MyCouponListAdapter, which reads it directly, so changes appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<CouponInfor> coupons = new ArrayList<CouponInfor>();
	/**
	 * Page to request next, where 0 is the first page.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_scorerecord);
		super.onCreate(savedInstanceState);
		getList();
	}

	private void getList() {
		String token = hm_HxlApplication.getInstance().getUser_2().getToken();
		getNetWorker().couponList(token, "2", "0", page);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case COUPON_LIST:
			// Hides the spinner after every coupon reply, whether it succeeded or failed.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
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
		case COUPON_LIST:
			ArrayList<CouponInfor> items = ((HemaPageArrayResult<CouponInfor>) baseResult).getObjects();
			// The page carried by the request decides refresh or load-more, not the field, which
			// may have moved on.
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshSuccess();
				coupons.clear();
				coupons.addAll(items);
				int sys_pagesize = hm_HxlApplication.getInstance().getSysInitInfo().getSys_pagesize();
				// A full first page, such as 10 coupons for a page size of 10, leaves load-more
				// on. A shorter one turns it off.
				layout.setLoadmoreable(items.size() >= sys_pagesize);
			} else {
				layout.loadmoreSuccess();
				if (items.size() > 0) {
					coupons.addAll(items);
				} else {
					// An empty later page turns loading off and tells the user the end has been
					// reached.
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		default:
			break;
		}
	}

	private void freshData() {
		if (adapter == null) {
			adapter = new MyCouponListAdapter(mContext, coupons);
			adapter.setEmptyString("抱歉，您还没有优惠券");
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		failed(netTask);
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		failed(netTask);
	}

	private void failed(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case COUPON_LIST:
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshFailed();
				// Also runs on a failed first load, so the adapter and its empty text are set up.
				freshData();
			} else {
				layout.loadmoreFailed();
				// Undoes the step made by onStartLoadmore, so the next load-more asks for the same
				// page again.
				page--;
			}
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
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("我的优惠券");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				page = 0;
				getList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				page++;
				getList();
			}
		});
	}
}

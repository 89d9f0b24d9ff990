/*
 * Lists the signed-in user's coupons for one shop, page by page, and keeps only those whose
 * minimum spend is within the order amount. The coupon the user taps is returned to the caller.
 * getExras reads shop_id and money before onCreate calls getList. Each reply reaches
 * callBackForServerSuccess, which replaces or extends the shared coupons list and then builds or
 * refreshes the adapter. Pull-to-refresh and load-more move the page field, and failed() steps it
 * back when a later page fails.
 */
package com.welvatro.hxl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.CouponInfor;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 本单可用的优惠券：我在该商家（shop_id）未用且有效的（COUPON_LIST keytype 3），最低额度高于订单金额 money
 * 的不列出；选中的放在 "infor" 里返回。
 */
public class CouponListByShopActivtiy extends BaseActivity {
	private TextView title, left;
	private Button right;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView mListView;
	private CouponAdapter adapter;
	/**
	 * Filtered coupons that the adapter reads directly. The list is cleared on each page-0 reply
	 * and added to on later pages.
	 */
	private ArrayList<CouponInfor> coupons = new ArrayList<CouponInfor>();
	private String shop_id;
	/**
	 * Order amount from the "money" extra. It is 0 when the extra is missing or blank, and then
	 * only coupons with no minimum or a zero minimum pass.
	 */
	private double money;
	/**
	 * Page to request next, where 0 is the first page. Load-more raises it before the request, and
	 * failed() lowers it again.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_scorerecord);
		super.onCreate(savedInstanceState);
		getList();
	}

	/**
	 * The token comes from the user held by the application, so a user must be logged in. shop_id
	 * must already be set by getExras.
	 */
	private void getList() {
		String token = hm_HxlApplication.getInstance().getUser_2().getToken();
		getNetWorker().couponList(token, "3", shop_id, page);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		// Runs after every reply, success or failure, so the first-load spinner gives way to the
		// list either way.
		progressBar.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		ArrayList<CouponInfor> items = ((HemaPageArrayResult<CouponInfor>) baseResult).getObjects();
		// The page sent with the request decides refresh or load-more, not the field, because the
		// field may have moved on by the time the reply arrives.
		if ("0".equals(netTask.getParams().get("page"))) {
			layout.refreshSuccess();
			coupons.clear();
			int sys_pagesize = hm_HxlApplication.getInstance().getSysInitInfo().getSys_pagesize();
			// Judged on the unfiltered count. With a page size of 10, a reply of 10 coupons of
			// which only 4 pass still leaves load-more on.
			layout.setLoadmoreable(items.size() >= sys_pagesize);
		} else {
			layout.loadmoreSuccess();
			// Later pages stay load-more-able while any coupon comes back, even if none of them
			// passes the filter.
			layout.setLoadmoreable(items.size() > 0);
		}
		for (CouponInfor infor : items) {
			String minmoney = infor.getMinmoney();
			// A blank minmoney counts as 0. With money 30, a minmoney of "50" is dropped, while
			// "30" and a blank are kept. parseDouble throws on text that is not a number.
			if (Double.parseDouble(isNull(minmoney) ? "0" : minmoney) <= money)
				coupons.add(infor);
		}
		// The adapter reads coupons directly, so once it is built a change notice is enough.
		if (adapter == null) {
			adapter = new CouponAdapter(mContext);
			adapter.setEmptyString("没有本单可用的优惠券");
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		super.callBackForServerFailed(netTask, baseResult);
		failed(netTask);
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		showTextDialog("获取优惠券失败");
		failed(netTask);
	}

	/**
	 * A failed load-more steps page back, so the next load-more asks for the same page again. For
	 * example, page 2 fails, page drops to 1, and the next pull requests 2.
	 */
	private void failed(HemaNetTask netTask) {
		if ("0".equals(netTask.getParams().get("page"))) {
			layout.refreshFailed();
		} else {
			layout.loadmoreFailed();
			page--;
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
		shop_id = mIntent.getStringExtra("shop_id");
		String m = mIntent.getStringExtra("money");
		// parseDouble throws if the extra holds text that is not a number.
		money = Double.parseDouble(isNull(m) ? "0" : m);
	}

	@Override
	protected void setListener() {
		title.setText("选择优惠券");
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

	/** 一行一张券，点“立即使用”即选中 */
	private class CouponAdapter extends HemaAdapter {

		public CouponAdapter(Context mContext) {
			super(mContext);
		}

		@Override
		public boolean isEmpty() {
			return coupons.size() == 0;
		}

		@Override
		public int getCount() {
			// Reports one row when empty, so getView can fill it with the empty-string view.
			return isEmpty() ? 1 : coupons.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (isEmpty()) {
				return getEmptyView(parent);
			}
			// Only views tagged "coupon" are reused. The empty view lacks the tag and is replaced
			// by a fresh row.
			if (convertView == null || convertView.getTag(R.id.TAG) == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_coupon, null);
				convertView.setTag(R.id.TAG, "coupon");
			}
			CouponInfor infor = coupons.get(position);
			((TextView) convertView.findViewById(R.id.textview)).setText(infor.getName());
			((TextView) convertView.findViewById(R.id.textview_2)).setText(infor.getMoney());
			((TextView) convertView.findViewById(R.id.textview_3)).setText("订单满" + infor.getMinmoney() + "使用");
			((TextView) convertView.findViewById(R.id.textview_4)).setText("有效期至" + infor.getEnddate());
			View use = convertView.findViewById(R.id.textview_5);
			// The coupon rides on the button's tag and is read back when the button is clicked.
			use.setTag(R.id.button, infor);
			use.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.putExtra("infor", (CouponInfor) v.getTag(R.id.button));
					// The caller gets RESULT_OK with the chosen coupon under "infor". Leaving
					// through the title button sets no result.
					setResult(RESULT_OK, it);
					finish();
				}
			});
			return convertView;
		}
	}
}

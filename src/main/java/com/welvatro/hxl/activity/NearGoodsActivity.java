/*
 * Lists goods around a position handed in by the caller, one page per request. lat and lng come
 * from the Intent extras, are sent with every goodsList request and are also given to
 * NearGoodsAdapter. The RefreshLoadmoreLayout drives the requests: refresh asks for page 0, and
 * load-more asks for the next page. Page 0 replaces the list and later pages append to it. When a
 * load-more request fails, the page field is stepped back. After the first reply of any kind, the
 * progress bar is swapped for the list.
 */
package com.welvatro.hxl.activity;

import android.os.Bundle;
import android.view.View;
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
import com.welvatro.hxl.adapter.NearGoodsAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.GoodsListInfor;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 附近的商品（摇一摇）：lat、lng处由近及远的商品。
 */
public class NearGoodsActivity extends BaseActivity {
	private TextView title, left;
	private Button right;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView mListView;
	private NearGoodsAdapter adapter;
	/**
	 * Passed to the adapter when it is first built. After that, replies only change this list and
	 * then call notifyDataSetChanged.
	 */
	private ArrayList<GoodsListInfor> goods = new ArrayList<GoodsListInfor>();
	private double lat, lng;
	/**
	 * Zero-based page index sent with each request. The reply handlers read the page back from the
	 * task's params, not from this field.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_listview);
		super.onCreate(savedInstanceState);
		getGoodsList();
	}

	private void getGoodsList() {
		User user = hm_HxlApplication.getInstance().getUser_2();
		// With no cached user the token is "0", so the list can still be requested without signing
		// in.
		String token = user == null ? "0" : user.getToken();
		// 不限类型、地区、价位，按距离排序
		getNetWorker().goodsList(token, "0", "0", "无", "0", "0", "6", "0", "0",
				"0", String.valueOf(lng), String.valueOf(lat), page);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		progressBar.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GOODS_LIST:
			@SuppressWarnings("unchecked")
			ArrayList<GoodsListInfor> list = ((HemaPageArrayResult<GoodsListInfor>) baseResult)
					.getObjects();
			// The page that was actually sent is compared as a string. This tells a first-page
			// reply apart from a load-more reply even if the page field has moved since the
			// request.
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshSuccess();
				goods.clear();
				goods.addAll(list);
				int sysPagesize = hm_HxlApplication.getInstance()
						.getSysInitInfo().getSys_pagesize();
				// Load-more is enabled only when page 0 came back full. For example, with
				// sys_pagesize 10, ten items enable it and seven items turn it off.
				layout.setLoadmoreable(list.size() >= sysPagesize);
			} else {
				layout.loadmoreSuccess();
				// An empty later page is treated as the end of the list: load-more is switched off
				// and a toast is shown.
				if (list.size() > 0) {
					goods.addAll(list);
				} else {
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
		// The adapter is built on the first reply, whether it succeeded or failed. This lets its
		// empty text appear even when page 0 fails.
		if (adapter == null) {
			adapter = new NearGoodsAdapter(mContext, goods, lng, lat);
			adapter.setEmptyString("抱歉，附近没有商品");
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
		failed(netTask);
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		showTextDialog("获取数据失败");
		failed(netTask);
	}

	private void failed(HemaNetTask netTask) {
		// When the first page fails, the refresh is ended and the adapter is still built. When a
		// later page fails, page is stepped back so that the next load-more asks for the same page
		// again; for example, if page 2 fails, page becomes 1 and the next load-more requests 2
		// again.
		if ("0".equals(netTask.getParams().get("page"))) {
			layout.refreshFailed();
			freshData();
		} else {
			page = page - 1;
			layout.loadmoreFailed();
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
		// If the extras are missing, both values default to 0.0, which is then sent as "0.0".
		lat = mIntent.getDoubleExtra("lat", 0);
		lng = mIntent.getDoubleExtra("lng", 0);
	}

	@Override
	protected void setListener() {
		title.setText("附近的商品");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				page = 0;
				getGoodsList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// page is raised before the request is sent. failed() undoes the increment if that
				// page fails.
				page = page + 1;
				getGoodsList();
			}
		});
	}
}

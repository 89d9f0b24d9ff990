/*
 * Shows a paged list of notices fetched from the server, merging each page into one list that the
 * adapter displays. The first request, for page 0, goes out in onCreate. Pulling to refresh resets
 * the page field to 0, and pulling to load more increments it; both go through getNoticeList,
 * which subclasses override to call another endpoint. Responses arrive through the callback
 * methods: a page-0 success replaces the list, and a later page appends to it. A failed later page
 * rolls the counter back so that the same page can be asked for again.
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
import com.welvatro.hxl.adapter.NeighborhoodNoticeListAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.NeighborhoodNoticeInfor;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 周边（居委会通知）列表; TypePropertyActivity shows the property notices the same way.
 */
public class TypeNeighborhoodActivity extends BaseActivity {
	private TextView title, left;
	protected Button right;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView mListView;
	private NeighborhoodNoticeListAdapter adapter;
	/**
	 * Backing list shared with the adapter, which is built once on the first freshData call. It is
	 * cleared and refilled in place, so the adapter keeps the same reference.
	 */
	private ArrayList<NeighborhoodNoticeInfor> infors = new ArrayList<NeighborhoodNoticeInfor>();
	private String typeName, typeId, type;
	/**
	 * Page number of the most recent request; 0 means a refresh.
	 */
	protected int page = 0;
	protected User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(getLayout());
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
		getNoticeList();
	}

	protected int getLayout() {
		return R.layout.activity_typeneighborhood;
	}

	protected void getNoticeList() {
		// The type extra read in getExras is sent with the request, which selects the kind of
		// notice to list.
		getNetWorker().neighborhoodNoticeList(user.getToken(), type, page);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		// Once a response has come back, the initial progress bar gives way to the list.
		progressBar.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case NEIGHBORHOOD_NOTICE_LIST:
		case PROPERTY_NOTICE_LIST:
			// The page is read from the request's own parameters rather than the field, because
			// the field may already have moved on through a later pull.
			String page = netTask.getParams().get("page");
			ArrayList<NeighborhoodNoticeInfor> notices = ((HemaPageArrayResult<NeighborhoodNoticeInfor>) baseResult)
					.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				infors.clear();
				infors.addAll(notices);
				int sys_pagesize = hm_HxlApplication.getInstance().getSysInitInfo().getSys_pagesize();
				// More can be loaded only when page 0 came back full. With a system page size of
				// 20, 20 notices enable loading more and 12 disable it.
				layout.setLoadmoreable(notices.size() >= sys_pagesize);
			} else {
				layout.loadmoreSuccess();
				// An empty later page means the end was reached, so loading more is switched off
				// and a toast tells the user.
				if (notices.size() > 0) {
					infors.addAll(notices);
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
		if (adapter == null) {
			adapter = new NeighborhoodNoticeListAdapter(mContext, infors, type, typeId);
			adapter.setEmptyString("抱歉，目前尚无通知");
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
		if ("0".equals(netTask.getParams().get("page"))) {
			layout.refreshFailed();
			// The adapter is built even after a failed first load, so the list can show its empty
			// text.
			freshData();
		} else {
			layout.loadmoreFailed();
			// The increment from onStartLoadmore is undone only if this failure is for the latest
			// requested page. If page 3 fails while the field is 3, the field becomes 2 and the
			// next pull asks for 3 again. If a refresh has already reset the field to 0, it is
			// left alone.
			if (String.valueOf(page).equals(netTask.getParams().get("page")))
				page = page - 1;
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
		typeName = mIntent.getStringExtra("typeName");
		typeId = mIntent.getStringExtra("typeId");
		type = mIntent.getStringExtra("type");
	}

	@Override
	protected void setListener() {
		title.setText(typeName);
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
				getNoticeList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				page = page + 1;
				getNoticeList();
			}
		});
	}
}

/*
 * Shows the villages of the signed-in user's district as a paged list of names. Tapping one opens
 * the house-details form for that village and closes this page. Replies to VILLAGE_LIST replace or
 * extend infors, and freshData rebuilds the name adapter from it, so list positions always match
 * indices in infors. The page field follows refresh and load-more, and failed() rolls it back when
 * a later page fails.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.VillageTypeInfor;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 尚未填写住房信息：选所在的小区，再去填写住房信息
 */
public class EmptyLiveInforActivity extends BaseActivity {
	private TextView title, left;
	private Button right;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView mListView;
	private ArrayAdapter<String> adapter;
	/**
	 * Villages in list order. onItemClick indexes into it by row position.
	 */
	private ArrayList<VillageTypeInfor> infors = new ArrayList<VillageTypeInfor>();
	/**
	 * Title text taken from the "typeName" extra.
	 */
	private String typeName;
	private int page = 0;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_emptyliveinfor);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
		getVillageList();
	}

	private void getVillageList() {
		// The district comes from the application's user, so a user must be logged in.
		getNetWorker().villageList(user.getDistrict_id(), page);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		progressBar.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case VILLAGE_LIST:
			// This local holds the page sent with the request and hides the field, which may
			// already differ.
			String page = netTask.getParams().get("page");
			ArrayList<VillageTypeInfor> villages = ((HemaPageArrayResult<VillageTypeInfor>) baseResult)
					.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				infors.clear();
				infors.addAll(villages);
				int sys_pagesize = hm_HxlApplication.getInstance().getSysInitInfo().getSys_pagesize();
				// Load-more stays on only when page 0 came back full, for example 10 villages for
				// a page size of 10.
				layout.setLoadmoreable(villages.size() >= sys_pagesize);
			} else {
				layout.loadmoreSuccess();
				if (villages.size() > 0) {
					infors.addAll(villages);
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
			adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1);
			mListView.setAdapter(adapter);
		}
		// The adapter is emptied and refilled from infors every time, so names never repeat across
		// pages.
		adapter.clear();
		for (VillageTypeInfor village : infors)
			adapter.add(village.getName());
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
			// Also runs on a failed first load, so the list gets an adapter that is empty or holds
			// the earlier names.
			freshData();
		} else {
			layout.loadmoreFailed();
			// Undoes the step made by onStartLoadmore, so the next load-more retries that page.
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
	}

	@Override
	protected void setListener() {
		title.setText(typeName);
		right.setVisibility(View.INVISIBLE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VillageTypeInfor village = infors.get(position);
				Intent it = new Intent(mContext, CompleteHouseInforActivity.class);
				it.putExtra("id", village.getId());
				it.putExtra("name", village.getName());
				startActivity(it);
				// This page closes after opening the form, so backing out of the form skips this
				// list.
				finish();
			}
		});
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
				getVillageList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				page = page + 1;
				getVillageList();
			}
		});
	}
}

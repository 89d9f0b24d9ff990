/*
 * Builds a flat list of every city in two rounds of DISTRICT_LIST. The first request, with
 * parentid "0", returns provinces, and each province then triggers its own request whose cities
 * are appended to the list. citys and the adapter always grow together in the same order, so a
 * tapped position picks the matching DistrictInfor. That city is saved to shared preferences
 * before the screen returns RESULT_OK.
 */
package com.welvatro.hxl.activity;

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
import com.welvatro.hxl.module.DistrictInfor;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.view.XtomListView;

/**
 * 选择城市：列出各省下的城市，选中的城市存为city_id、city_name（区重置为全城），返回RESULT_OK。
 */
public class CityActivity extends BaseActivity {
	private TextView title, left;
	private Button right;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView mListView;
	private ArrayList<DistrictInfor> citys = new ArrayList<DistrictInfor>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_listview);
		super.onCreate(savedInstanceState);
		// Parent id "0" marks the top level; the success handler checks the same parameter to tell
		// province replies from city replies.
		getNetWorker().districtList("0");
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		// Runs after every response, so the list appears as soon as the province reply arrives,
		// while city replies are still loading.
		progressBar.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DISTRICT_LIST:
			@SuppressWarnings("unchecked")
			ArrayList<DistrictInfor> list = ((HemaPageArrayResult<DistrictInfor>) baseResult)
					.getObjects();
			// The reply is classified by its own request's parentid parameter, not by anything in
			// the returned data.
			if ("0".equals(netTask.getParams().get("parentid"))) {
				// 省，再取各省的城市
				for (DistrictInfor province : list)
					getNetWorker().districtList(province.getId());
			} else {
				// Cities from different provinces are appended in the order their replies arrive,
				// so the province order in the list can vary between runs.
				citys.addAll(list);
				for (DistrictInfor city : list)
					adapter.add(city.getName());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		// Shows the server's message for any failed request; because each province sends its own
		// request, several such dialogs can follow one another.
		showTextDialog(baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		showTextDialog("获取城市失败");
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
		title.setText("选择城市");
		right.setVisibility(View.INVISIBLE);
		layout.setRefreshable(false);
		layout.setLoadmoreable(false);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_1);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes citys directly, because every city was added to citys and
				// to the adapter in the same step.
				DistrictInfor city = citys.get(position);
				XtomSharedPreferencesUtil.save(mContext, "city_id", city.getId());
				XtomSharedPreferencesUtil.save(mContext, "city_name", city.getName());
				XtomSharedPreferencesUtil.save(mContext, "district_name", city.getName());
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}

/*
 * Lets the user pick one district of the current city as a place of dispatch. The district list of
 * getCityId() is requested once in onCreate, and its names fill both names and the list view. A
 * tap returns the tapped name as "backdata" with RESULT_OK. Only the name travels back, with no
 * district id, and there is a single level to choose from.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.module.DistrictInfor;

import java.util.ArrayList;

/**
 * 发货地点：列出当前城市的区县，返回所选区县的名称 "backdata"
 */
public class SelectDistrict2Activity extends BaseActivity {
	private TextView title, left;
	private Button right;
	private ProgressBar progressBar;
	private ListView listView;
	/**
	 * Backs the ArrayAdapter, so a tapped position indexes it directly; it is only appended to,
	 * once per successful reply.
	 */
	private ArrayList<String> names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_selectdistrict);
		super.onCreate(savedInstanceState);
		getNetWorker().districtList(getCityId());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		progressBar.setVisibility(View.GONE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case DISTRICT_LIST:
			// Only DISTRICT_LIST replies are handled; each one adds its names to names before a
			// new adapter is set.
			for (DistrictInfor d : ((HemaPageArrayResult<DistrictInfor>) baseResult).getObjects())
				names.add(d.getName());
			listView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, names));
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		// No retry is made after this dialog; the user can only leave with the back button.
		showTextDialog("抱歉，获取地区失败");
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.title_text);
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("选择地区");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The back button finishes without a result, which the caller sees as
				// RESULT_CANCELED; only a tap returns this data.
				data.putExtra("backdata", names.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}

/*
 * Lets the user pick a condition grade for a second-hand item. onCreate requests the grade list,
 * and a successful reply fills levels and the list view with their names. A tap returns the tapped
 * grade's id and name with RESULT_OK. Only one request is ever sent, so the success callback does
 * not check which request answered.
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
import com.welvatro.hxl.R;
import com.welvatro.hxl.module.PopItem;

import java.util.ArrayList;

/**
 * 选择二手物品的新旧程度：列出后台的新旧程度，返回所选的 "id"、"name"。
 */
public class SelectLevelTypeActivity extends BaseActivity {
	private TextView title, left;
	private Button right;
	private ProgressBar progressBar;
	private ListView listView;
	/**
	 * Replaced on every successful reply; its order matches the names shown, so a tapped position
	 * indexes both.
	 */
	private ArrayList<PopItem> levels = new ArrayList<PopItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reuses the district picker's layout: a title bar, a progress bar and one list.
		setContentView(R.layout.activity_selectdistrict);
		super.onCreate(savedInstanceState);
		getNetWorker().seekLittleLevelList();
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
		levels = ((HemaPageArrayResult<PopItem>) baseResult).getObjects();
		ArrayList<String> names = new ArrayList<String>();
		for (PopItem level : levels)
			names.add(level.getName());
		listView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		// On failure the list stays empty and only this dialog shows; no retry is made.
		showTextDialog("获取数据失败");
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
		title.setText("新旧程度");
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
				// Back returns nothing, so the caller sees RESULT_CANCELED with no extras; only a
				// tap returns RESULT_OK.
				data.putExtra("id", levels.get(position).id);
				data.putExtra("name", levels.get(position).getName());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}

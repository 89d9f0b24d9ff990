/*
 * Walks down the district tree one screen per level: each screen lists the children of parentid. A
 * tap either opens another instance of this screen for the tapped district's children or, at the
 * last level, returns the pick. Results pass back up through onActivityResult, and each level
 * finishes with the same id and name and its own name put before the path. district holds the tap
 * that opened the child, which is needed when the child's result arrives.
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
 * 选择地区：列出 parentid 的下级地区。count 为当前级数，小于 2 时选中后进入下一级，直到第 2 级；
 * 返回所选地区的 "id"、"name"，以及从第一级起各级名称用逗号连成的 "data"。
 */
public class SelectDistrictActivity extends BaseActivity {
	private TextView title, left;
	private Button right;
	private ProgressBar progressBar;
	private ListView listView;
	private String parentid, name;
	/**
	 * Level of this screen. getExras defaults it to 2, so a caller that passes no "count" gets a
	 * single level whose first tap returns.
	 */
	private int count;
	private ArrayList<DistrictInfor> districts = new ArrayList<DistrictInfor>();
	private DistrictInfor district;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_selectdistrict);
		super.onCreate(savedInstanceState);
		getNetWorker().districtList(parentid);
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
			// districts is replaced, not appended to, so positions in the adapter's names line up
			// with it.
			districts = ((HemaPageArrayResult<DistrictInfor>) baseResult).getObjects();
			ArrayList<String> names = new ArrayList<String>();
			for (DistrictInfor d : districts)
				names.add(d.getName());
			listView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, names));
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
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
		parentid = mIntent.getStringExtra("parentid");
		name = mIntent.getStringExtra("name");
		count = mIntent.getIntExtra("count", 2);
	}

	@Override
	protected void setListener() {
		title.setText(isNull(name) ? "选择地区" : name);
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
				district = districts.get(position);
				// Example with count 0 and taps on A, B and C: the screens run at counts 0, 1 and
				// 2. The last returns data "C", the middle one "B,C" and this one "A,B,C", all
				// with C's id and name.
				if (count < 2) {
					Intent it = new Intent(mContext, SelectDistrictActivity.class);
					it.putExtra("parentid", district.getId());
					it.putExtra("count", count + 1);
					// The same title is handed down, so every level shows the caller's name.
					it.putExtra("name", name);
					startActivityForResult(it, 0);
				} else {
					back(district.getId(), district.getName(), district.getName());
				}
			}
		});
	}

	/** A pick of the next level comes back with this level's name put before its path. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as after the child's back button, leaves this level open for
		// another pick.
		if (resultCode == RESULT_OK)
			back(data.getStringExtra("id"), data.getStringExtra("name"),
					district.getName() + "," + data.getStringExtra("data"));
	}

	/**
	 * Single exit for both the last level and results passed up, so every level returns the same
	 * three extras.
	 */
	private void back(String id, String name, String path) {
		Intent data = new Intent();
		data.putExtra("id", id);
		data.putExtra("name", name);
		data.putExtra("data", path);
		setResult(RESULT_OK, data);
		finish();
	}
}

/*
 * Picks a start date and an end date and returns them with the number of days they span, counting
 * both ends. Both pickers start at today. The confirm button checks the order, and only a valid
 * range leaves the screen with RESULT_OK.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.R;

import java.util.Calendar;
import java.util.TimeZone;

import xtom.frame.util.XtomToastUtil;

/**
 * 选择开始、结束日期；返回 startdate、enddate（yyyy-MM-dd）及两日之间含首尾的天数 days
 */
public class SelectTimeActivity extends BaseActivity {
	private TextView left, title, button;
	private Button right;
	private DatePicker picker_start, picker_end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_selecttime);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_text);
		picker_start = (DatePicker) findViewById(R.id.datepicker_0);
		picker_end = (DatePicker) findViewById(R.id.datepicker_1);
		button = (TextView) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("选择时间");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 不能选今天以前的日期
		long today = System.currentTimeMillis() - 1000;
		picker_start.setMinDate(today);
		picker_end.setMinDate(today);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// day() gives each date's UTC midnight, so the difference is a whole number of
				// days with no daylight-saving shift. A start on the 3rd and an end on the 5th
				// give 2 days of milliseconds, and 2 + 1 = 3. The same day gives 1, and an end one
				// day early gives 0, which is rejected.
				int days = (int) ((day(picker_end) - day(picker_start)) / (24 * 60 * 60 * 1000L)) + 1;
				if (days < 1) {
					XtomToastUtil.showShortToast(mContext, "结束日期不能早于开始日期");
					return;
				}
				Intent it = new Intent();
				it.putExtra("startdate", date(picker_start));
				it.putExtra("enddate", date(picker_end));
				it.putExtra("days", days);
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}

	/**
	 * Midnight UTC of the picked date, in milliseconds; clear() removes the current time of day
	 * that getInstance would otherwise keep.
	 */
	private long day(DatePicker picker) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		return c.getTimeInMillis();
	}

	private String date(DatePicker picker) {
		// Zero-padded with a 1-based month, so month index 0 and day 9 give yyyy-01-09.
		return String.format("%d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}
}

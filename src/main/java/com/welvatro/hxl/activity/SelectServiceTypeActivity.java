/*
 * Collects a delivery way and a service time on one screen, with no network request. The radio
 * group gives the way, and a date picker and a 24-hour time picker give the moment. The confirm
 * button returns both with RESULT_OK, and back returns no result.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.R;

/**
 * 选择配送方式与服务时间；返回 type（1 上门服务 2 到店消费 3 人人快递）与 time（yyyy.MM.dd HH:mm）
 */
public class SelectServiceTypeActivity extends BaseActivity {
	private TextView left, title, button;
	private Button right;
	private RadioGroup radioGroup;
	private DatePicker datePicker;
	private TimePicker timePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_selectservicetype);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_text);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		datePicker = (DatePicker) findViewById(R.id.datepicker);
		timePicker = (TimePicker) findViewById(R.id.timepicker);
		button = (TextView) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("配送方式");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The lower bound is one second before now, so days before today cannot be picked.
		datePicker.setMinDate(System.currentTimeMillis() - 1000);
		timePicker.setIs24HourView(true);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String type;
				// radiobutton_1 maps to "2" and radiobutton_2 to "3"; any other id, including -1
				// when nothing is checked, gives "1".
				switch (radioGroup.getCheckedRadioButtonId()) {
				case R.id.radiobutton_1:
					type = "2";
					break;
				case R.id.radiobutton_2:
					type = "3";
					break;
				default:
					type = "1";
					break;
				}
				Intent it = new Intent();
				it.putExtra("type", type);
				// DatePicker months start at 0, hence the +1, and every field but the year is
				// zero-padded: month index 2, day 7 and 9:05 give "yyyy.03.07 09:05".
				it.putExtra("time", String.format("%d.%02d.%02d %02d:%02d", datePicker.getYear(),
						datePicker.getMonth() + 1, datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
						timePicker.getCurrentMinute()));
				setResult(RESULT_OK, it);
				finish();
			}
		});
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

/*
 * Edits one text value for the calling screen. The label and current value come in as extras, and
 * the caller's requestCode picks the keyboard. The confirm button returns the trimmed text under
 * "data" with RESULT_OK, and back returns no result.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.R;

/**
 * 填写一项内容：标题为 name，初值为 value，确定后把输入放在 "data" 里返回。
 * requestCode 为 R.id.layout_1、R.id.layout_2 时输入电话，为 R.id.layout3、R.id.linearlayout 时输入数字。
 */
public class SetInputActivity extends BaseActivity {
	private TextView title, left;
	private Button right;
	private EditText editText;
	private String name, value;
	private int requestCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setinput);
		super.onCreate(savedInstanceState);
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

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.title_text);
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		editText = (EditText) findViewById(R.id.edittext);
	}

	@Override
	protected void getExras() {
		name = mIntent.getStringExtra("name");
		value = mIntent.getStringExtra("value");
		// The caller passes the id of the row it came from. The default 0 matches none of the ids
		// checked below, which leaves the layout's own input type.
		requestCode = mIntent.getIntExtra("requestCode", 0);
	}

	@Override
	protected void setListener() {
		title.setText(name);
		editText.setHint("请输入" + name);
		if (!isNull(value)) {
			editText.setText(value);
			// Puts the cursor after the existing text so typing continues it.
			editText.setSelection(value.length());
		}
		if (requestCode == R.id.layout_1 || requestCode == R.id.layout_2) {
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if (requestCode == R.id.layout3 || requestCode == R.id.linearlayout) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setText("确定");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Surrounding spaces are removed; an empty field still returns, as an empty
				// string.
				data.putExtra("data", editText.getText().toString().trim());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}

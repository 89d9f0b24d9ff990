/*
 * Collects a custom service listing and sends it with goodsPersonAdd. Category and district are
 * chosen on picker screens started for result. Each picker's request code is the view id of the
 * row that launched it, and onActivityResult uses that code to store the returned values in
 * type_id and district. The publish button checks the five fields in form order and reports only
 * the first one missing. A server success shows a dialog and closes the screen one second later.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;

import xtom.frame.util.XtomToastUtil;

/**
 * 发布私人定制服务：名称、分类、价格、地区、描述
 */
public class PublishPersonGoodsActivity extends BaseActivity {
	private TextView left, title;
	private Button right;
	private EditText edit_name, edit_price, edit_content;
	private LinearLayout layout_type, layout_district;
	private TextView text_type, text_district, btn_publish;

	/**
	 * Both stay null until a picker returns RESULT_OK, and the publish checks rely on that to
	 * catch a missing choice.
	 */
	private String type_id, district;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_publishpersongoods);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker keeps any earlier choice, and data is never read in that case.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// These request codes are the view ids passed to startActivityForResult below, so each
		// result is matched to its row.
		case R.id.layout_0:
			type_id = data.getStringExtra("id");
			text_type.setText(data.getStringExtra("name"));
			break;
		case R.id.layout_1:
			// For the district, the returned name itself is what gets sent, not an id.
			district = data.getStringExtra("name");
			text_district.setText(district);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		showProgressDialog("正在发布...");
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		cancelProgressDialog();
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case GOODS_PERSON_ADD:
			showTextDialog("发布成功");
			// finish runs 1000 ms later on the UI thread, so the success dialog is briefly visible
			// first. The title view is used only as something to post on.
			title.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1000);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		showTextDialog("发布失败");
	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_text);
		edit_name = (EditText) findViewById(R.id.edittext_0);
		edit_price = (EditText) findViewById(R.id.edittext_1);
		edit_content = (EditText) findViewById(R.id.edittext_2);
		layout_type = (LinearLayout) findViewById(R.id.layout_0);
		layout_district = (LinearLayout) findViewById(R.id.layout_1);
		text_type = (TextView) findViewById(R.id.textview_0);
		text_district = (TextView) findViewById(R.id.textview_1);
		btn_publish = (TextView) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("发布服务");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, SelectTypeActivity.class);
				it.putExtra("keytype", "4");
				it.putExtra("keyid", "0");
				// The row's own view id is the request code, and onActivityResult switches on the
				// same value.
				startActivityForResult(it, R.id.layout_0);
			}
		});
		layout_district.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, SelectDistrictActivity.class);
				it.putExtra("parentid", getCityId());
				it.putExtra("count", 2);
				it.putExtra("name", "选择地区");
				// The district picker answers under R.id.layout_1, which onActivityResult maps to
				// the district field.
				startActivityForResult(it, R.id.layout_1);
			}
		});
		btn_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = edit_name.getText().toString().trim();
				String price = edit_price.getText().toString().trim();
				String content = edit_content.getText().toString().trim();
				// Each text field is trimmed before the checks, so input made only of spaces
				// counts as missing. Only the first gap is reported.
				if (isNull(name)) {
					XtomToastUtil.showShortToast(mContext, "请填写服务名称");
				} else if (isNull(type_id)) {
					XtomToastUtil.showShortToast(mContext, "请选择分类");
				} else if (isNull(price)) {
					XtomToastUtil.showShortToast(mContext, "请填写价格");
				} else if (isNull(district)) {
					XtomToastUtil.showShortToast(mContext, "请选择地区");
				} else if (isNull(content)) {
					XtomToastUtil.showShortToast(mContext, "请填写详细描述");
				} else {
					// The token is read from the cached user at the moment of publishing.
					String token = hm_HxlApplication.getInstance().getUser_2().getToken();
					getNetWorker().goodsPersonAdd(token, name, type_id, price, content, district);
				}
			}
		});
	}
}

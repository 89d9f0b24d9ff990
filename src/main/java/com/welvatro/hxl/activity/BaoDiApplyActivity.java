/*
 * Collects a land-contracting application. Three rows each open another screen to pick a district,
 * an area or a phone number. Their results come back through onActivityResult into fields that
 * fill the labels and feed the submit. Submit checks that all three values are set, then sends
 * them with the typed description and the stored user's token through landApply. The network
 * callbacks, switched on the task's request type, react only to LAND_ADD: they show a progress
 * dialog while it runs and drop it when data returns, then on success show a notice and close the
 * screen a second later, or on failure ask to retry.
 */
package com.welvatro.hxl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.welvatro.hxl.module.User;

import xtom.frame.util.XtomToastUtil;

/**
 * 包地申请
 */
public class BaoDiApplyActivity extends BaseActivity {
	private TextView title, left;
	private Button right;

	private LinearLayout layout_district, layout_num, layout_phone;
	private TextView text_district, text_num, text_phone, text_submit;
	private EditText edit_desc;
	/**
	 * Taken from the application at creation; submit reads its token, so it must be non-null by
	 * then.
	 */
	private User user;
	/**
	 * These four stay null until set: the three picked values arrive only through
	 * onActivityResult, and desc is read at submit, so isNull catches any row not yet filled.
	 */
	private String district;
	private String desc;
	private String num;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_baodiapply);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case LAND_ADD:
			showProgressDialog("正在提交申请...");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case LAND_ADD:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case LAND_ADD:
			showTextDialog("申请已提交，请耐心等待");
			// Posting finish through a view delays closing by 1000 ms, so the success dialog is
			// seen before the screen goes.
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
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case LAND_ADD:
			showTextDialog("提交失败，请稍后重试");
			break;
		default:
			break;
		}
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.title_text);
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		layout_district = (LinearLayout) findViewById(R.id.layout_0);
		text_district = (TextView) findViewById(R.id.textview_0);
		layout_num = (LinearLayout) findViewById(R.id.layout_1);
		text_num = (TextView) findViewById(R.id.textview_1);
		edit_desc = (EditText) findViewById(R.id.edittext);
		layout_phone = (LinearLayout) findViewById(R.id.layout_2);
		text_phone = (TextView) findViewById(R.id.textview_2);
		text_submit = (TextView) findViewById(R.id.button);
	}

	@Override
	protected void setListener() {
		title.setText("包地申请");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 选择地区
		layout_district.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the district picker at its top level (parentid "0", count 0, flag "1");
				// request code R.id.textview routes the reply into district.
				Intent it = new Intent(mContext, SelectDistrictActivity.class);
				it.putExtra("parentid", "0");
				it.putExtra("count", 0);
				it.putExtra("flag", "1");
				startActivityForResult(it, R.id.textview);
			}
		});

		layout_num.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// SetInputActivity gets the prompt under "name"; request code R.id.linearlayout
				// routes the reply into num.
				Intent it = new Intent(mContext, SetInputActivity.class);
				it.putExtra("name", "申请面积");
				it.putExtra("requestCode", R.id.linearlayout);
				startActivityForResult(it, R.id.linearlayout);
			}
		});
		layout_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reply comes back under request code R.id.gridview, which onActivityResult
				// stores into phone.
				Intent it = new Intent(mContext, SetInputActivity.class);
				it.putExtra("name", "联系方式");
				it.putExtra("requestCode", R.id.layout_1);
				startActivityForResult(it, R.id.gridview);
			}
		});
		text_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The description is read only at submit and is never checked, so it may be sent
				// empty.
				desc = edit_desc.getText().toString();
				// Checks run in a fixed order, district then area then phone; the first missing
				// one shows a toast and returns before any request is made.
				if (isNull(district)) {
					XtomToastUtil.showShortToast(mContext, "请选择要包地的地区");
					return;
				}
				if (isNull(num)) {
					XtomToastUtil.showShortToast(mContext, "请填写要包的地的数量");
					return;
				}
				if (isNull(phone)) {
					XtomToastUtil.showShortToast(mContext, "请填写联系电话");
					return;
				}
				getNetWorker().landApply(user.getToken(), district, num, desc,
						phone);
			}
		});

	}

	/**
	 * Only RESULT_OK replies are used, so a cancelled picker keeps the earlier value. Every picker
	 * returns its value under the "data" extra.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case R.id.linearlayout:// 包地数量
				num = data.getStringExtra("data");
				text_num.setText(num);
				break;
			case R.id.textview:// 包地的地区
				district = data.getStringExtra("data");
				// Commas are stripped only for display: "A,B" shows as "AB" while district keeps
				// "A,B" for the request.
				if (district.contains(",")) {
					text_district.setText(district.replace(",", ""));
				}else {
					text_district.setText(district);
				}
				break;
			case R.id.gridview:// 联系电话
				phone = data.getStringExtra("data");
				text_phone.setText(phone);
				break;
			default:
				break;
			}
		}
	};

}

/*
 * An Android screen for editing a delivery address, pre-filled from a UserAddress passed in the
 * launching Intent when one is present. Each row opens a child screen for text input or district
 * selection, with the row's layout id as the request code, and onActivityResult writes the result
 * back into the matching field and label. Save re-reads the labels, checks that every field is
 * filled, then sends the region ids and texts through addressSave. The network callbacks show
 * progress and the outcome, and on success return a new UserAddress to the caller.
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
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.User;
import com.welvatro.hxl.module.UserAddress;

import xtom.frame.util.XtomToastUtil;

public class SetAddressActivity extends BaseActivity {
	private String address_id = "";

	private TextView left;
	private Button right;
	private TextView title;

	private LinearLayout layout_0;
	private TextView text_0;

	private LinearLayout layout_1;
	private TextView text_1;

	private LinearLayout layout_2;
	private TextView text_2;

	private LinearLayout layout_3;
	private TextView text_3;

	private LinearLayout layout_4;
	private TextView text_4;

	private LinearLayout layout_5;
	private TextView text_5;

	private EditText editText;

	private String name;
	private String phone;
	private String detail_address;
	private String code;

	private String province_name;
	private String province_id;
	private String shi_name;
	private String shi_id;
	private String xian_name;
	private String xian_id;
	private User user;

	private HemaButtonDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and init below reads views found by findView
		// and the address read by getExras, so both must already have run when init is called.
		setContentView(R.layout.activity_addaddress);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
		init();
		// The id extra may be missing or the literal text "null"; either case becomes an empty
		// string, which is what addressSave then receives.
		if(isNull(address_id)||address_id.equals("null")){
			address_id="";
		}
	}

	private UserAddress address;

	/**
	 * Copies an existing address into the fields and labels; with no address extra everything
	 * stays empty and the user fills each row.
	 */
	private void init() {
		if(address!=null){
			name = address.getName();
			phone = address.getTel();
			// namepath must hold at least three comma-separated parts in province, city, district
			// order, e.g. "A,B,C" gives province A, city B and district C.
			String[] arr = address.getNamepath().split(",");
			province_name = arr[0];
			shi_name = arr[1];
			xian_name = arr[2];
			detail_address = address.getAddress();
			code = address.getZipcode();
			text_0.setText(name);
			text_1.setText(phone);
			text_2.setText(province_name);
			text_3.setText(shi_name);
			text_4.setText(xian_name);
			text_5.setText(code);
			editText.setText(detail_address);
			// Puts the cursor after the pre-filled detail text.
			editText.setSelection(detail_address.length());
			
			// The region ids are kept so Save can send them and the city and district pickers can
			// open without reselecting the province.
			province_id = address.getProvince_id();
			shi_id = address.getCity_id();
			xian_id = address.getDistrict_id();
		}

	}

	@Override
	protected boolean onKeyBack() {
		showDialog();
		return false;
	}

	private void showDialog() {
		// The dialog is built once on first use and reused on later back presses.
		if (dialog == null) {
			dialog = new HemaButtonDialog(mContext);
			dialog.setText("确定放弃当前操作吗?");
			dialog.setLeftButtonText("取消");
			dialog.setRightButtonText("确定");
			dialog.setRightButtonTextColor(mContext.getResources().getColor(
					R.color.hong));
			dialog.setButtonListener(new ButtonListener());
		}
		dialog.show();

	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_text);
		layout_0 = (LinearLayout) findViewById(R.id.layout_0);
		text_0 = (TextView) findViewById(R.id.textview_0);
		layout_1 = (LinearLayout) findViewById(R.id.layout_1);
		text_1 = (TextView) findViewById(R.id.textview_1);
		layout_2 = (LinearLayout) findViewById(R.id.layout_2);
		text_2 = (TextView) findViewById(R.id.textview_2);
		layout_3 = (LinearLayout) findViewById(R.id.layout_3);
		text_3 = (TextView) findViewById(R.id.textview_3);
		layout_4 = (LinearLayout) findViewById(R.id.layout_4);
		text_4 = (TextView) findViewById(R.id.textview_4);
		layout_5 = (LinearLayout) findViewById(R.id.layout_5);
		text_5 = (TextView) findViewById(R.id.textview_5);
		editText = (EditText) findViewById(R.id.edittext);
	}

	@Override
	protected void getExras() {
		// Either extra may be absent; a missing address leaves init with nothing to copy.
		address_id = mIntent.getStringExtra("id");
		address = (UserAddress) mIntent.getSerializableExtra("address");
	}

	@Override
	protected void setListener() {
		title.setText("编辑收货地址");
		// The title's left button finishes directly, without the confirmation that the back key
		// shows.
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setText("保存");
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Values are re-read from the labels, so a label cleared after a province or city
				// change counts as empty and blocks saving until it is picked again.
				name = text_0.getText().toString();
				phone = text_1.getText().toString();
				province_name = text_2.getText().toString();
				shi_name = text_3.getText().toString();
				xian_name = text_4.getText().toString();
				code = text_5.getText().toString();
				// Checks run in a fixed order (name, phone, province, city, district, zip code,
				// detail address); the first empty one shows a toast and stops the save.
				if (isNull(name)) {
					XtomToastUtil.showShortToast(mContext, "请填写收货人的姓名");
					return;
				}
				if (isNull(phone)) {
					XtomToastUtil.showShortToast(mContext, "请填写收货人的电话");
					return;
				}
				if (isNull(province_name)) {
					XtomToastUtil.showShortToast(mContext, "请选择收货人所在的省份");
					return;
				}
				if (isNull(shi_name)) {
					XtomToastUtil.showShortToast(mContext, "请选择收货人所在的市区");
					return;
				}
				if (isNull(xian_name)) {
					XtomToastUtil.showShortToast(mContext, "请选择收货人所在的县区");
					return;
				}
				if (isNull(code)) {
					XtomToastUtil.showShortToast(mContext, "请填写邮编");
					return;
				}
				detail_address = editText.getText().toString();
				if (isNull(detail_address)) {
					XtomToastUtil.showShortToast(mContext, "请填写详细地址");
					return;
				}
				// Only the region ids go to the server; the names are kept to build the
				// UserAddress returned on success.
				getNetWorker().addressSave(user.getToken(), address_id, name,
						phone, province_id, shi_id, xian_id, detail_address,
						code);
			}
		});
		setListener(layout_0);
		setListener(layout_1);
		setListener(layout_2);
		setListener(layout_3);
		setListener(layout_4);
		setListener(layout_5);
	}

	private void setListener(View view) {
		// One listener serves all six rows and switches on the clicked view's id; that id is also
		// the request code, which lets onActivityResult route each result.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = null;
				switch (v.getId()) {
				case R.id.layout_0:
					it = new Intent(mContext, SetInputActivity.class);
					it.putExtra("requestCode", R.id.layout_0);
					it.putExtra("name", "姓名");
					it.putExtra("value", text_0.getText().toString());
					startActivityForResult(it, R.id.layout_0);
					break;
				case R.id.layout_1:
					it = new Intent(mContext, SetInputActivity.class);
					it.putExtra("requestCode", R.id.layout_1);
					it.putExtra("name", "电话");
					it.putExtra("value", text_1.getText().toString());
					startActivityForResult(it, R.id.layout_1);
					break;
				case R.id.layout_2:
					it = new Intent(mContext, SelectDistrictActivity.class);
					it.putExtra("name", "选择省份");
					// Province choices are listed under parent id "0"; city and district lists use
					// the chosen province or city id as their parent.
					it.putExtra("parentid", "0");
					it.putExtra("count", 2);
					startActivityForResult(it, R.id.layout_2);
					break;
				case R.id.layout_3:
					// A city cannot be picked before a province id exists, and a district cannot
					// be picked before a city id exists.
					if (isNull(province_id)) {
						XtomToastUtil.showShortToast(mContext, "请选择省份");
						return;
					}
					it = new Intent(mContext, SelectDistrictActivity.class);
					it.putExtra("name", "选择市区");
					it.putExtra("parentid", province_id);
					it.putExtra("count", 2);
					startActivityForResult(it, R.id.layout_3);
					break;
				case R.id.layout_4:
					if (isNull(shi_id)) {
						XtomToastUtil.showShortToast(mContext, "请选择市区");
						return;
					}
					it = new Intent(mContext, SelectDistrictActivity.class);
					it.putExtra("name", "选择县区");
					it.putExtra("parentid", shi_id);
					it.putExtra("count", 2);
					startActivityForResult(it, R.id.layout_4);
					break;
				case R.id.layout_5:
					it = new Intent(mContext, SetInputActivity.class);
					it.putExtra("requestCode", R.id.layout_2);
					it.putExtra("name", "邮编");
					it.putExtra("value", text_5.getText().toString());
					startActivityForResult(it, R.id.layout_5);
					break;

				default:
					break;
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled child screen, leave every field
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case R.id.layout_0:
				name = data.getStringExtra("data");
				text_0.setText(name);
				break;
			case R.id.layout_1:
				phone = data.getStringExtra("data");
				text_1.setText(phone);
				break;
			case R.id.layout_2:
				String province_newname = data.getStringExtra("name");
				province_id = data.getStringExtra("id");
				text_2.setText(province_newname);
				// A different province clears the city and district labels, e.g. switching from A
				// to B blanks both so Save asks for them again; choosing the same province keeps
				// them.
				if (!province_newname.equals(province_name)) {
					text_3.setText("");
					text_4.setText("");
				}
				province_name = province_newname;
				break;
			case R.id.layout_3:
				String shi_newname = data.getStringExtra("name");
				shi_id = data.getStringExtra("id");
				text_3.setText(shi_newname);
				// Likewise, a different city clears only the district label.
				if (!shi_newname.equals(shi_name)) {
					text_4.setText("");
				}
				shi_name = shi_newname;
				break;
			case R.id.layout_4:
				xian_name = data.getStringExtra("name");
				xian_id = data.getStringExtra("id");
				text_4.setText(xian_name);
				break;
			case R.id.layout_5:
				code = data.getStringExtra("data");
				text_5.setText(code);
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ADDRESS_SAVE:
			showProgressDialog("正在提交...");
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
		case ADDRESS_SAVE:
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
		case ADDRESS_SAVE:
			showTextDialog("提交成功");
			// The title view is used only to post the delayed task on the main thread.
			title.postDelayed(new Runnable() {

				@Override
				public void run() {
					UserAddress address = null;
					address = new UserAddress(name, phone,
							province_name, shi_name, xian_name,
							detail_address, province_id, shi_id, xian_id, code);
					mIntent.putExtra("address", address);
					setResult(RESULT_OK, mIntent);
					finish();
				}
			}, 1000);

			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ADDRESS_SAVE:
			showTextDialog(baseResult.getMsg());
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
		case ADDRESS_SAVE:
			showTextDialog("提交信息失败");
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the leave-confirmation dialog: the left button only dismisses it, and the right
	 * button dismisses it and finishes the screen without saving.
	 */
	private class ButtonListener implements HemaButtonDialog.OnButtonListener {

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
			finish();
		}

	}

}

/*
 * Collects a service request: a category chosen in SelectTypeActivity, the current address and
 * coordinates from BaseLocation, and an optional price range. The address comes either at once
 * from the last known location or later through a broadcast receiver registered only when none was
 * available. The submit button checks the category and then the address, fills empty prices with
 * "0", and shows a message. After two seconds it opens PersonCallServiceResultActivity with the
 * collected values. The fields address, lat, lng and kind_id are written by the location and
 * result paths and read when submitting.
 */
package com.welvatro.hxl.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseLocation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;

public class PersonCallServiceActivity extends BaseActivity {

	private TextView title;
	private TextView left;
	private Button right;

	private LinearLayout layout_kind;

	private TextView text_kind;
	private TextView text_address;
	private EditText edit_minprice;
	private EditText edit_maxprice;

	private TextView btn_gonext;

	// 经度，纬度
	private double lng;
	private double lat;
	private String address;

	private String minprice, maxprice;

	private String kind_id;
	private String kind_name;

	private String keytype;
	private String keyid;

	/**
	 * Non-null only if registered, which onDestroy uses to decide whether to unregister.
	 */
	private LoacationReceiver loacationReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_callservice);
		super.onCreate(savedInstanceState);
		getLocationCity();
	}

	/**
	 * If a last location exists, it fills address, lat and lng. If address still fails isNull, it
	 * listens for the action made of the package name plus ".location".
	 */
	private void getLocationCity() {
		AMapLocation aMapLocation = BaseLocation.getInstance()
				.getaMapLocation();
		if (aMapLocation != null) {
			// City and street are joined with no separator.
			address = aMapLocation.getCity() + aMapLocation.getStreet();
			text_address.setText(address);
			text_address.setTextColor(mContext.getResources().getColor(
					R.color.word_black));
			lat = aMapLocation.getLatitude();
			lng = aMapLocation.getLongitude();
		}
		if (isNull(address)) {
			hm_HxlApplication application = hm_HxlApplication.getInstance();
			String action = application.getPackageName() + ".location";
			IntentFilter mFilter = new IntentFilter(action);
			loacationReceiver = new LoacationReceiver();
			registerReceiver(loacationReceiver, mFilter);
		}
	}

	// 监听广播
	private class LoacationReceiver extends BroadcastReceiver {

		/**
		 * The action is checked again, and the location is re-read from BaseLocation rather than
		 * the intent. The receiver stays registered, so each later broadcast overwrites address,
		 * lat and lng.
		 */
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			hm_HxlApplication application = hm_HxlApplication.getInstance();
			String realAction = application.getPackageName() + ".location";
			String action = arg1.getAction();
			if (realAction.equals(action)) {
				AMapLocation aMapLocation = BaseLocation.getInstance()
						.getaMapLocation();
				address = aMapLocation.getCity() + aMapLocation.getStreet();
				text_address.setText(address);
				text_address.setTextColor(mContext.getResources().getColor(
						R.color.word_black));
				lat = aMapLocation.getLatitude();
				lng = aMapLocation.getLongitude();
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Unregistering a receiver that was never registered throws IllegalArgumentException,
		// hence the null check.
		if (loacationReceiver != null)
			unregisterReceiver(loacationReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result returns here, so super.onActivityResult is skipped for it.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		// Matches the request code passed to startActivityForResult when the kind layout is
		// tapped.
		case R.id.layout:
			kind_name = data.getStringExtra("name");
			text_kind.setText(kind_name);
			kind_id = data.getStringExtra("id");
			text_kind.setTextColor(mContext.getResources().getColor(
					R.color.word_black));
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.title_text);
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);

		layout_kind = (LinearLayout) findViewById(R.id.layout);

		text_kind = (TextView) findViewById(R.id.textview);
		text_address = (TextView) findViewById(R.id.textview_0);
		edit_minprice = (EditText) findViewById(R.id.edittext_0);
		edit_maxprice = (EditText) findViewById(R.id.edittext_1);

		btn_gonext = (TextView) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
		// Passed unchanged to SelectTypeActivity when choosing a category.
		keytype = mIntent.getStringExtra("keytype");
		keyid = mIntent.getStringExtra("keyid");
	}

	@Override
	protected void setListener() {
		title.setText("呼叫服务");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		layout_kind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mContext, SelectTypeActivity.class);
				it.putExtra("keytype", keytype);
				it.putExtra("keyid", keyid);
				startActivityForResult(it, R.id.layout);
			}

		});

		btn_gonext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks run in order, category first and then address; the first failure shows a
				// dialog and stops the submit.
				if (isNull(kind_id)) {
					showTextDialog("请选择目标分类");
					return;
				}

				if (isNull(address)) {
					showTextDialog("定位失败");
					return;
				}

				minprice = edit_minprice.getText().toString();
				maxprice = edit_maxprice.getText().toString();

				// Empty price fields become "0"; the text is not checked as a number and is sent
				// as a string.
				if (isNull(minprice)) {
					minprice = "0";
				}

				if (isNull(maxprice)) {
					maxprice = "0";
				}
				showTextDialog("您的服务已提交请稍后");

				// The Runnable runs on the main thread after 2000 ms, which leaves time for the
				// message to show. It reads the fields when it runs, not when it is posted.
				title.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent it = new Intent(mContext,
								PersonCallServiceResultActivity.class);
						it.putExtra("district_name", address);
						it.putExtra("type_id", kind_id);
						it.putExtra("minprice", minprice);
						it.putExtra("maxprice", maxprice);
						// lat and lng are sent as double extras.
						it.putExtra("lat", lat);// 纬度
						it.putExtra("lng", lng);// 经度
						startActivity(it);
					}
				}, 2000);

			}
		});
	}

}

/*
 * Fetches the order types once on create and turns each one into a tappable row inside
 * layout_types. Tapping a row opens OrderOtherListActivity with that type, while the fixed
 * text_express row opens OrderRenRenActivity. The ORDER_TYPE_LIST request drives every callback: a
 * progress dialog before it, dismissal after it, rows on success and an error dialog on failure.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.module.OrderTypeInfor;

/**
 * 我的订单：订单类型（ORDER_TYPE_LIST）各打开其订单列表，另有快递订单。
 */
public class AllOrderActivity extends BaseActivity {
	private TextView left, title, text_express;
	private Button right;
	private LinearLayout layout_types;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_allorder);
		super.onCreate(savedInstanceState);
		// This is the only request the screen sends, and the callbacks below react only to
		// ORDER_TYPE_LIST.
		getNetWorker().orderTypeList();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ORDER_TYPE_LIST:
			showProgressDialog("正在获取");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ORDER_TYPE_LIST:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ORDER_TYPE_LIST:
			// Clears earlier rows so a repeated response replaces the list instead of appending
			// duplicates.
			layout_types.removeAllViews();
			for (OrderTypeInfor type : ((HemaPageArrayResult<OrderTypeInfor>) baseResult).getObjects()) {
				// Inflated with attachToRoot false, so the row takes the parent's layout params
				// but is attached only by addView below. The layout's root must be a TextView or
				// the cast fails.
				TextView text = (TextView) LayoutInflater.from(mContext).inflate(R.layout.listitem_popup, layout_types, false);
				text.setText(type.getName());
				// The type rides on the view tag, so the click listener reads it back from the
				// clicked view rather than from the loop variable.
				text.setTag(R.id.TAG, type);
				text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext, OrderOtherListActivity.class);
						// OrderTypeInfor is passed under "infor", the key the order list screen
						// reads its type from.
						it.putExtra("infor", (OrderTypeInfor) v.getTag(R.id.TAG));
						startActivity(it);
					}
				});
				layout_types.addView(text);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ORDER_TYPE_LIST:
			showTextDialog("抱歉，获取数据失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_text);
		layout_types = (LinearLayout) findViewById(R.id.linearlayout);
		text_express = (TextView) findViewById(R.id.textview_0);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("我的订单");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		text_express.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, OrderRenRenActivity.class));
			}
		});
	}
}

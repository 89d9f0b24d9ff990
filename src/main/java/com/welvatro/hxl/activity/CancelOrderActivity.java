/*
 * Shows one ordered item passed as "infor" with its name, price and quantity, takes a return
 * reason, and submits it through goodsReturn with the user token and item id. Progress, success
 * and failure dialogs are tied to GOODS_RETURN. On success the screen waits one second, then
 * finishes with RESULT_OK.
 */
package com.welvatro.hxl.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.OrderGoodListInfor;

/**
 * 申请退货：订单中的一件商品（"infor"）填写原因后提交（GOODS_RETURN），成功后返回 RESULT_OK。
 */
public class CancelOrderActivity extends BaseActivity {
	private TextView left, title, text_name, text_price;
	private Button right;
	private EditText editText;
	private OrderGoodListInfor infor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cancelorder);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case GOODS_RETURN:
			showProgressDialog("正在提交");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case GOODS_RETURN:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case GOODS_RETURN:
			showTextDialog("退货申请已提交");
			// The delay keeps the confirmation dialog on screen for a second before the activity
			// closes; title serves only as a view to post the delayed task on.
			title.postDelayed(new Runnable() {
				@Override
				public void run() {
					// mIntent, the intent that started this screen, is handed back as the result
					// data.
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
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case GOODS_RETURN:
			showTextDialog("提交失败");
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
		text_name = (TextView) findViewById(R.id.textview_0);
		text_price = (TextView) findViewById(R.id.textview_1);
		editText = (EditText) findViewById(R.id.edittext);
	}

	@Override
	protected void getExras() {
		// infor must be present, because setListener dereferences it straight away.
		infor = (OrderGoodListInfor) mIntent.getSerializableExtra("infor");
	}

	@Override
	protected void setListener() {
		title.setText("申请退货");
		text_name.setText(infor.getName());
		// For example, price 12.5 and buycount 2 display as "￥12.5 X2".
		text_price.setText("￥" + infor.getPrice() + " X" + infor.getBuycount());
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setText("提交");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String reason = editText.getText().toString();
				// An empty reason stops here, and no request is sent.
				if (isNull(reason)) {
					showTextDialog("请填写退货原因");
					return;
				}
				getNetWorker().goodsReturn(hm_HxlApplication.getInstance().getUser_2().getToken(),
						infor.getId(), reason);
			}
		});
	}
}

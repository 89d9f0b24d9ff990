/*
 * Collects a real name and an ID card number and submits them for review. The submit button checks
 * that neither trimmed field is blank, showing a toast for the first one that is. It then sends
 * personCheckAdd with the logged-in user's token. A progress dialog covers the request. On success
 * a dialog confirms and the screen closes a second later. A server failure shows the server's
 * message, and a failed request shows a generic one.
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

import xtom.frame.util.XtomToastUtil;

/**
 * 私人定制身份验证：提交真实姓名与身份证号审核
 */
public class VerifyPersonInforActivity extends BaseActivity {
	private TextView left, title;
	private Button right;
	private EditText edit_name, edit_idcard;
	private TextView btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_verifypersoninfor);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		showProgressDialog("正在提交...");
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		cancelProgressDialog();
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case PERSON_CHECK_ADD:
			showTextDialog("提交成功，请等待审核");
			// The view's postDelayed runs finish on the main thread after 1000 ms, so the
			// confirmation dialog stays visible for one second before the screen closes.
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
		showTextDialog("提交失败");
	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_text);
		edit_name = (EditText) findViewById(R.id.edittext_0);
		edit_idcard = (EditText) findViewById(R.id.edittext_1);
		btn_submit = (TextView) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("身份验证");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because of the trim, input made only of spaces counts as blank.
				String realname = edit_name.getText().toString().trim();
				String idcard = edit_idcard.getText().toString().trim();
				if (isNull(realname)) {
					XtomToastUtil.showShortToast(mContext, "请输入真实姓名");
				} else if (isNull(idcard)) {
					XtomToastUtil.showShortToast(mContext, "请输入身份证号");
				} else {
					// The token is fetched at the moment of submission rather than kept in a
					// field.
					String token = hm_HxlApplication.getInstance().getUser_2().getToken();
					getNetWorker().personCheckAdd(token, realname, idcard);
				}
			}
		});
	}
}

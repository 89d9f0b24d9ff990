/*
 * Loads the bank list, shows the bank names in a plain list and, when one is tapped, returns that
 * Bank to the caller under "bank" with RESULT_OK. banks holds the Bank objects in the same order
 * as the names in the adapter, so a list position indexes straight into it. Pull-to-refresh and
 * load-more are off, and the progress bar gives way to the list once BANK_LIST answers, whether it
 * succeeded or not.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.module.Bank;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;

/**
 * 选择银行：返回所选的 Bank（"bank"）。
 */
public class BankActivity extends BaseActivity {
	private TextView title, left;
	private Button right;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView mListView;
	/**
	 * Replaced wholesale by the BANK_LIST result; the item listener reads it by position.
	 */
	private ArrayList<Bank> banks = new ArrayList<Bank>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_listview);
		super.onCreate(savedInstanceState);
		getNetWorker().bankList();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case BANK_LIST:
			// Runs after success and failure alike, so a failed load still reveals the empty list
			// behind the error dialog.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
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
		case BANK_LIST:
			banks = ((HemaPageArrayResult<Bank>) baseResult).getObjects();
			// Built in the same order as banks. For example, banks [A, B] gives rows "A" and "B",
			// and tapping row 1 returns B.
			ArrayList<String> names = new ArrayList<String>();
			for (Bank bank : banks) {
				names.add(bank.getName());
			}
			mListView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, names));
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case BANK_LIST:
			showTextDialog("获取银行列表失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.title_text);
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("选择银行");
		right.setVisibility(View.INVISIBLE);
		layout.setRefreshable(false);
		layout.setLoadmoreable(false);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("bank", banks.get(position));
				// The caller receives the Bank in onActivityResult. Leaving with the title back
				// button finishes without setResult, which leaves the default RESULT_CANCELED.
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}

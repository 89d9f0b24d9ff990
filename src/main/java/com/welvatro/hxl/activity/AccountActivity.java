/*
 * Shows the balance and one of two paged record lists, recharges or withdrawals, chosen by tab.
 * onResume reloads the user and page 0, and the refresh layout's pull and load-more gestures
 * change page and call getList. Answers arrive in callBackForServerSuccess, which replaces or
 * appends to records and redraws. Tab, page and records are shared by all these paths, and a
 * failed load-more rolls page back.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.ScoreListAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.Score;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 我的账户：余额，充值、提现、银行卡，充值记录和提现记录。
 */
public class AccountActivity extends BaseActivity implements OnClickListener {
	private TextView title, left;
	private Button right;
	private TextView text_fee;
	private Button btn_charge, btn_cash, btn_bank;
	private TextView tab_pay, tab_cash;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView mListView;
	private ScoreListAdapter adapter;
	private ArrayList<Score> records = new ArrayList<Score>();
	/** 0 充值记录, 1 提现记录 */
	private int tab = 0;
	private int page = 0;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_account);
		super.onCreate(savedInstanceState);
		// Supplies the token and id for every request until CLIENT_GET replaces it.
		user = hm_HxlApplication.getInstance().getUser_2();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Balance and records change with a recharge or withdrawal made from here.
		getNetWorker().clientGet(user.getToken(), user.getId());
		// Going back to the first page makes the answer replace the list instead of appending to
		// it.
		page = 0;
		getList();
	}

	private void getList() {
		// tab decides which of the two endpoints gets the shared page number.
		if (tab == 0) {
			getNetWorker().payList(user.getToken(), page);
		} else {
			getNetWorker().cashList(user.getToken(), page);
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case PAY_LIST:
		case CASH_LIST:
			// After the first list answer, success or failure, the progress bar gives way to the
			// list for good.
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
		case CLIENT_GET:
			// The fresh user replaces both the local copy and the application's, so later requests
			// and the bank-card check in onClick see current data.
			user = ((HemaArrayResult<User>) baseResult).getObjects().get(0);
			hm_HxlApplication.getInstance().setUser(user);
			text_fee.setText(user.getFeeaccount());
			break;
		case PAY_LIST:
		case CASH_LIST:
			// An answer of the tab no longer shown is dropped.
			if ((information == BaseHttpInformation.PAY_LIST) != (tab == 0)) {
				break;
			}
			ArrayList<Score> items = ((HemaPageArrayResult<Score>) baseResult).getObjects();
			// The page sent with the request, not the current field, decides between replacing and
			// appending, since a refresh may have moved page meanwhile.
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshSuccess();
				records.clear();
				records.addAll(items);
				int sys_pagesize = hm_HxlApplication.getInstance().getSysInitInfo().getSys_pagesize();
				// A full page means more may follow: with sys_pagesize 10, 10 items leave
				// load-more on and 7 turn it off.
				layout.setLoadmoreable(items.size() >= sys_pagesize);
			} else {
				layout.loadmoreSuccess();
				if (items.size() > 0) {
					records.addAll(items);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		default:
			break;
		}
	}

	private void freshData() {
		// The adapter is built once with records; later clears and additions appear after
		// notifyDataSetChanged.
		if (adapter == null) {
			adapter = new ScoreListAdapter(mContext, records);
			mListView.setAdapter(adapter);
		}
		// The empty text follows the current tab, so it is set again on every redraw.
		adapter.setEmptyString(tab == 0 ? "抱歉，目前尚未有充值记录" : "抱歉，目前尚未有提现记录");
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		failed(netTask);
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		failed(netTask);
	}

	private void failed(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case PAY_LIST:
		case CASH_LIST:
			// A failed first page still redraws so the empty text shows. A failed later page
			// undoes the page++ from onStartLoadmore, so the next load-more asks for the same
			// page.
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshFailed();
				freshData();
			} else {
				page--;
				layout.loadmoreFailed();
			}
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
		text_fee = (TextView) findViewById(R.id.textview);
		btn_charge = (Button) findViewById(R.id.button);
		btn_cash = (Button) findViewById(R.id.button_0);
		btn_bank = (Button) findViewById(R.id.button_1);
		tab_pay = (TextView) findViewById(R.id.textview_0);
		tab_cash = (TextView) findViewById(R.id.textview_1);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("我的账户");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(this);
		btn_charge.setOnClickListener(this);
		btn_cash.setOnClickListener(this);
		btn_bank.setOnClickListener(this);
		tab_pay.setOnClickListener(this);
		tab_cash.setOnClickListener(this);
		// Highlights the recharge tab to match the starting tab of 0.
		tab_pay.setTextColor(getResources().getColor(R.color.title));
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				page = 0;
				getList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				page++;
				getList();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.button:
			startActivity(new Intent(mContext, ChargeMoneyActivity.class));
			break;
		case R.id.button_0:
			// Without a card the card is set first, and the withdrawal follows.
			if (isNull(user.getBankcard())) {
				it = new Intent(mContext, EditBankCardInforActivity.class);
				it.putExtra("needtoCashAdd", true);
			} else {
				it = new Intent(mContext, CashAddActivity.class);
			}
			startActivity(it);
			break;
		case R.id.button_1:
			startActivity(new Intent(mContext, EditBankCardInforActivity.class));
			break;
		case R.id.textview_0:
		case R.id.textview_1:
			// Switching clears the old rows at once and asks for page 0 of the other list; a late
			// answer for the old tab is dropped in callBackForServerSuccess.
			tab = v.getId() == R.id.textview_0 ? 0 : 1;
			tab_pay.setTextColor(getResources().getColor(tab == 0 ? R.color.title : R.color.word_black));
			tab_cash.setTextColor(getResources().getColor(tab == 1 ? R.color.title : R.color.word_black));
			records.clear();
			freshData();
			page = 0;
			getList();
			break;
		default:
			// Among the views given this listener, only the title's left button reaches here.
			finish();
			break;
		}
	}
}

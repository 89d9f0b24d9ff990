/*
 * Pages through the signed-in user's property payment records with the usual scheme: page 0
 * replaces the list and later pages append. The records live in the infors list, and the inner
 * PayListAdapter renders them directly. The keytype extra is not sent with the request. It is only
 * passed on as "type" when a row opens ChargePropertyMoneyActivity, together with the record's id.
 * Both failure callbacks reset only the refresh or load-more state and show nothing to the user.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.PropertyPayInfor;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 物业缴费记录：点一条看它的缴费详情
 */
public class PropertyMoneyListActivity extends BaseActivity {
	private TextView title, left;
	private Button right;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView mListView;
	private PayListAdapter adapter;
	/**
	 * The list read directly by PayListAdapter. It is replaced on page 0 and appended to for later
	 * pages.
	 */
	private ArrayList<PropertyPayInfor> infors = new ArrayList<PropertyPayInfor>();
	/**
	 * Copied from the "keytype" extra. It is only forwarded to the detail screen.
	 */
	private String keytype;
	private int page = 0;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_propertymoneylist);
		super.onCreate(savedInstanceState);
		// Cached once in onCreate. getPayList reuses its token for every page.
		user = hm_HxlApplication.getInstance().getUser_2();
		getPayList();
	}

	private void getPayList() {
		getNetWorker().propertyPayList(user.getToken(), page);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		progressBar.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case PROPERTY_PAY_LIST:
			// This local shadows the page field. It holds the page string that was sent, so each
			// reply is matched to its own request.
			String page = netTask.getParams().get("page");
			ArrayList<PropertyPayInfor> pays = ((HemaPageArrayResult<PropertyPayInfor>) baseResult)
					.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				infors.clear();
				infors.addAll(pays);
				int sys_pagesize = hm_HxlApplication.getInstance().getSysInitInfo().getSys_pagesize();
				// Load-more stays on only if page 0 returned a full page. For example, with
				// sys_pagesize 10, exactly 10 records keep it on and 9 turn it off.
				layout.setLoadmoreable(pays.size() >= sys_pagesize);
			} else {
				layout.loadmoreSuccess();
				// An empty later page ends paging: load-more is disabled and a toast tells the
				// user.
				if (pays.size() > 0) {
					infors.addAll(pays);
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
		if (adapter == null) {
			adapter = new PayListAdapter();
			adapter.setEmptyString("抱歉，目前尚无缴费记录");
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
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
		// The first page and later pages are told apart by the request's own "page" param, just as
		// in the success path.
		if ("0".equals(netTask.getParams().get("page"))) {
			layout.refreshFailed();
			freshData();
		} else {
			// Stepping back means the next load-more asks again for the page that just failed.
			page--;
			layout.loadmoreFailed();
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
		keytype = mIntent.getStringExtra("keytype");
	}

	@Override
	protected void setListener() {
		title.setText("缴费记录");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				page = 0;
				getPayList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				page = page + 1;
				getPayList();
			}
		});
	}

	/** 一条缴费：单号、金额、是否已缴；点开以只看的方式打开缴费详情 */
	private class PayListAdapter extends HemaAdapter implements View.OnClickListener {
		PayListAdapter() {
			super(PropertyMoneyListActivity.this);
		}

		@Override
		public int getCount() {
			// With no records the adapter still reports one row. getView turns that row into the
			// empty view with the text set in freshData.
			return infors.size() == 0 ? 1 : infors.size();
		}

		@Override
		public boolean isEmpty() {
			// Overridden to match getCount, so that getView can tell the placeholder row from a
			// real record.
			return infors.size() == 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (isEmpty())
				return getEmptyView(parent);
			// A recycled view is reused only if it already carries a record under R.id.button. Any
			// other view is replaced by a freshly inflated row.
			if (convertView == null || convertView.getTag(R.id.button) == null)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_propertymoney, null);
			PropertyPayInfor infor = infors.get(position);
			((TextView) convertView.findViewById(R.id.textview_0)).setText(infor.getTrade_no());
			((TextView) convertView.findViewById(R.id.textview_1)).setText("￥" + infor.getTotalmoney());
			((TextView) convertView.findViewById(R.id.textview_2)).setText("1".equals(infor.getTradetype()) ? "已缴费" : "未缴费");
			// The tag is rewritten on every bind, so the shared listener reads the record now
			// shown in a recycled row.
			convertView.setTag(R.id.button, infor);
			// The adapter itself is the single click listener for all rows. It finds the record
			// through the tag.
			convertView.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			PropertyPayInfor infor = (PropertyPayInfor) v.getTag(R.id.button);
			Intent it = new Intent(mContext, ChargePropertyMoneyActivity.class);
			it.putExtra("type", keytype);
			// The record's id is passed as "keyid", and keytype is passed as "type", to the detail
			// screen.
			it.putExtra("keyid", infor.getId());
			it.putExtra("flag", "1");
			startActivity(it);
		}
	}
}

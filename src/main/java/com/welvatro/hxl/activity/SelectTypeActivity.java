/*
 * Shows a list of types loaded from the server and hands the chosen one back to the calling
 * screen. The keytype and keyid extras are stored in fields and sent with the typeList request.
 * The network callbacks switch on the request kind, and for TYPE_LIST they fill or extend the
 * shared cashs list, then redraw it through freshData. A "page" parameter of "0" means a fresh
 * load that replaces the list; any other page appends to it.
 */
package com.welvatro.hxl.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.welvatro.hxl.adapter.TypeAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.TypeInfor;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class SelectTypeActivity extends BaseActivity {
	private String keytype, keyid;
	/**
	 * Backing list handed to the adapter and indexed by position in the item click handler, so it
	 * must stay in step with what the list view shows.
	 */
	private ArrayList<TypeInfor> cashs = new ArrayList<TypeInfor>();
	private TextView titleText;
	private TextView titleLeft;
	private Button titleRight;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView listView;
	private TypeAdapter cashAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_listview);
		super.onCreate(savedInstanceState);
		getList();
	}

	private void getList() {
		// Both arguments come from the intent extras read in getExras.
		getNetWorker().typeList(keytype, keyid);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation info = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation info = (BaseHttpInformation) netTask
				.getHttpInformation();
		// Runs for each outcome of the request, so the progress bar is hidden and the list shown
		// whether loading succeeded or failed.
		switch (info) {
		case TYPE_LIST:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation info = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case TYPE_LIST:
			String page = netTask.getParams().get("page");
			HemaPageArrayResult<TypeInfor> cResult = (HemaPageArrayResult<TypeInfor>) baseResult;
			// This local list shadows the field; the field is reached through this.cashs below.
			ArrayList<TypeInfor> cashs = cResult.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				// Clearing and refilling the same list object keeps the adapter bound to it rather
				// than to a new list.
				this.cashs.clear();
				this.cashs.addAll(cashs);
				hm_HxlApplication instance = hm_HxlApplication.getInstance();
				int pagesize = instance.getSysInitInfo().getSys_pagesize();
				// With a page size of 20, a first page of 12 items turns load-more off, while
				// exactly 20 leaves it on since more may follow.
				if (cashs.size() < pagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				if (cashs.size() > 0) {
					this.cashs.addAll(cashs);
				} else {
					// An empty later page means the end was reached, so load-more is switched off
					// and the user is told.
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		}
	}

	private void freshData() {
		// The adapter is built once on first use; later calls only update the empty-state text and
		// notify it of changes.
		if (cashAdapter == null) {
			cashAdapter = new TypeAdapter(mContext, cashs);
			cashAdapter.setEmptyString("抱歉，目前没有类型数据");
			listView.setAdapter(cashAdapter);
		} else {
			cashAdapter.setEmptyString("抱歉，目前没有类型数据");
			cashAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation info = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case TYPE_LIST:
			String page = netTask.getParams().get("page");
			// A failed first load still calls freshData so the empty-state message can appear; a
			// failed later page keeps the items already shown.
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
			}
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation info = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case TYPE_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
			}
			break;
		}
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.title_text);
		titleLeft = (TextView) findViewById(R.id.title_btn_left);
		titleRight = (Button) findViewById(R.id.title_btn_right);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		titleText.setText("选择类型");
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleRight.setVisibility(View.GONE);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {

			}
		});
		// Load-more starts disabled; only a full first page turns it on.
		layout.setLoadmoreable(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The guard stops a tap from reading the list while it is empty.
				if (cashs != null && cashs.size() > 0) {
					TypeInfor cash = cashs.get(position);
					mIntent.putExtra("name", cash.getName());
					mIntent.putExtra("id", cash.getId());
					// The caller receives the chosen type's name and id in the result intent.
					setResult(RESULT_OK, mIntent);
					finish();
				}
			}
		});
	}

	@Override
	protected void getExras() {
		// getStringExtra returns null for a missing key, and that null is passed on unchanged to
		// typeList.
		keytype = mIntent.getStringExtra("keytype");
		keyid = mIntent.getStringExtra("keyid");
	}

}

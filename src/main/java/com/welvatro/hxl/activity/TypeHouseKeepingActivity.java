/*
 * Shows a horizontal strip of service types above a paged list of nearby housekeeping companies.
 * onCreate reads the stored location and asks for the type list. If any type comes back, the reply
 * fills the strip and selects the first type through operate, which marks it checked, resets page
 * and asks for that type's first page. List replies are merged according to their own "page"
 * parameter: page 0 replaces the list and later pages append. freshData makes the list adapter
 * once and notifies it afterwards.
 */
package com.welvatro.hxl.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.welvatro.hxl.adapter.HouseKeepingListAdapter;
import com.welvatro.hxl.adapter.MyRecyclerAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.HouseKeepingListInfor;
import com.welvatro.hxl.module.TypeInfor;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 家政：分类条，每个分类列出附近的家政公司
 */
public class TypeHouseKeepingActivity extends BaseActivity {
	private TextView left, title;
	private Button right;
	private RecyclerView recyclerView;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView mListView;

	private MyRecyclerAdapter typeAdapter;
	private HouseKeepingListAdapter adapter;
	private ArrayList<TypeInfor> types = new ArrayList<TypeInfor>();
	private ArrayList<HouseKeepingListInfor> infors = new ArrayList<HouseKeepingListInfor>();
	/**
	 * type_id is the selected type sent with every list request; lng and lat are read once, so all
	 * pages use the same location.
	 */
	private String typeName, tpltype, tplid, type_id, lng, lat;
	/**
	 * Zero-based index of the last list page requested.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_typehousekeeping);
		super.onCreate(savedInstanceState);
		lng = XtomSharedPreferencesUtil.get(mContext, "lng");
		lat = XtomSharedPreferencesUtil.get(mContext, "lat");
		getNetWorker().typeList(tpltype, tplid);
	}

	/** The type strip's pick: the list shows that type's companies. */
	public void operate(int position) {
		for (int i = 0; i < types.size(); i++) {
			types.get(i).setChecked(i == position);
		}
		typeAdapter.notifyDataSetChanged();
		type_id = types.get(position).getId();
		page = 0;
		// The list stays hidden behind the spinner until this type's first reply arrives;
		// callAfterDataBack shows it again.
		progressBar.setVisibility(View.VISIBLE);
		layout.setVisibility(View.INVISIBLE);
		getList();
	}

	private void getList() {
		getNetWorker().housekeepingList(type_id, "6", lng, lat, page);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		// Only list replies reveal the list. After the type list the spinner stays, since
		// operate(0) starts a list request at once.
		case HOUSEKEEPING_LIST:
			layout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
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
		case TYPE_LIST:
			// Appends to types, then builds a new strip adapter over it.
			types.addAll(((HemaPageArrayResult<TypeInfor>) baseResult).getObjects());
			typeAdapter = new MyRecyclerAdapter(this, types);
			recyclerView.setAdapter(typeAdapter);
			if (types.size() > 0) {
				operate(0);
			} else {
				progressBar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				freshData();
			}
			break;
		case HOUSEKEEPING_LIST:
			// This local page is the reply's parameter and hides the field of the same name.
			String page = netTask.getParams().get("page");
			ArrayList<HouseKeepingListInfor> cashs = ((HemaPageArrayResult<HouseKeepingListInfor>) baseResult)
					.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				infors.clear();
				infors.addAll(cashs);
				int sysPagesize = hm_HxlApplication.getInstance().getSysInitInfo().getSys_pagesize();
				// Load-more stays on only for a full first page: with a page size of 10, 10
				// companies allow another pull and 7 do not.
				layout.setLoadmoreable(cashs.size() >= sysPagesize);
			} else {
				layout.loadmoreSuccess();
				if (cashs.size() > 0) {
					infors.addAll(cashs);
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
			adapter = new HouseKeepingListAdapter(mContext, infors);
			adapter.setEmptyString("抱歉，附近暂时没有家政服务");
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		failed(netTask, baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		failed(netTask, "获取数据失败");
	}

	private void failed(HemaNetTask netTask, String msg) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case TYPE_LIST:
			// A failed type list leaves both the strip and the list empty, with only the dialog.
			progressBar.setVisibility(View.GONE);
			showTextDialog(msg);
			break;
		case HOUSEKEEPING_LIST:
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshFailed();
				// freshData gives a first-page failure an adapter, so its empty message shows.
				freshData();
			} else {
				// Undoes the increment from onStartLoadmore, so the next pull asks for the same
				// page again.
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
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_text);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
		typeName = mIntent.getStringExtra("typeName");
		tpltype = mIntent.getStringExtra("type");
		tplid = mIntent.getStringExtra("typeId");
	}

	@Override
	protected void setListener() {
		title.setText(typeName);
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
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
}

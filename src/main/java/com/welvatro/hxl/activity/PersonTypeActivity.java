/*
 * Shows a paged list of goods for one type id taken from the intent, filtered by district and
 * sorted by an orderby code. onCreate reads the city, the saved coordinates and the user token,
 * then requests page 0. Pull-to-refresh resets page to 0, load-more increments it, and picking a
 * sort or district resets it and refetches. Network callbacks keyed by BaseHttpInformation replace
 * the list for page "0" and append for later pages. Failures on later pages roll the counter back.
 */
package com.welvatro.hxl.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.GoodsPersonListAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.DistrictInfor;
import com.welvatro.hxl.module.GoodsPersonListInfor;
import com.welvatro.hxl.module.PopItem;
import com.welvatro.hxl.module.User;
import com.welvatro.hxl.view.DistrictPopupMenu;
import com.welvatro.hxl.view.TuiJianPopupMenu;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 商品列表界面
 *
 */
public class PersonTypeActivity extends BaseActivity {

	private TextView left, title;
	private Button right;
	// 排序与地区选择
	private LinearLayout layout_fenlei, layout_district;
	private TextView text_fenlei, text_district;
	private DistrictPopupMenu districtPopMenu;
	private TuiJianPopupMenu tuiJianPopMenu = null;

	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView mListView;
	private GoodsPersonListAdapter adapter;

	/**
	 * 数据源
	 */
	private ArrayList<GoodsPersonListInfor> goods = new ArrayList<GoodsPersonListInfor>();
	private ArrayList<DistrictInfor> districtItems;
	private ArrayList<PopItem> tuijianItems;

	private String cityname; // 城市名称
	private String cityid; // 城市id
	private String district; // 城市名称，或城市名称+区域名称

	private String type_id;
	private String keytype = "1";
	private String name;
	private String orderby = "5"; // 1最新发布3浏览最多5评价最高6距离最近
	private String minprice = "0"; // 最低价格
	private String maxprice = "0"; // 最高价格
	/**
	 * Zero-based page of the next or current goods request; 0 means the response replaces the list
	 * rather than appending to it.
	 */
	private int page = 0;

	private String token = "";
	private String lng;
	private String lat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_persontype);
		super.onCreate(savedInstanceState);
		cityname = getCityName();
		cityid = getCityId();
		district = cityname;
		// freshData passes these to Double.parseDouble when it first builds the adapter, so both
		// must hold numeric text by the time the first goods response arrives.
		lng = XtomSharedPreferencesUtil.get(mContext, "lng");
		lat = XtomSharedPreferencesUtil.get(mContext, "lat");
		User user = hm_HxlApplication.getInstance().getUser_2();
		// Without a logged-in user the token stays the empty string it was initialised with.
		if (user != null) {
			token = user.getToken();
		}
		getGoodsList();

	}

	/**
	 * Handles a pick in the sort popup by mapping its label to an orderby code, e.g. "浏览最多" gives
	 * "3". A label matching none of the four leaves orderby as it was.
	 */
	private AdapterView.OnItemClickListener popItemClickListener2 = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PopItem item = (PopItem) parent.getItemAtPosition(position);
			text_fenlei.setText(item.name);

			if ("距离最近".equals(item.name)) {
				orderby = "6";
			} else if ("评价最高".equals(item.name)) {
				orderby = "5";
			} else if ("浏览最多".equals(item.name)) {
				orderby = "3";
			} else if ("最新发布".equals(item.name)) {
				orderby = "1";
			}

			// All items are unchecked first so that, after the chosen one is checked at the end,
			// exactly one entry shows as selected.
			for (PopItem it : tuijianItems) {
				it.checked = false;
			}
			tuiJianPopMenu.dimiss();
			// Page is reset so the response takes the page "0" branch and replaces the list
			// instead of appending to it.
			page = 0;
			getGoodsList();
			// While the progress bar is visible both show*PopMenu methods return early, so no
			// second pick can start until callAfterDataBack hides it again.
			progressBar.setVisibility(View.VISIBLE);
			layout.setVisibility(View.INVISIBLE);
			item.checked = true;
		}
	};
	/**
	 * Handles a district pick; a name containing "全城" filters by the whole city, otherwise the
	 * name is appended to the city name, e.g. city "A" and district "B" give district "AB".
	 */
	private AdapterView.OnItemClickListener popItemClickListener1 = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DistrictInfor item = (DistrictInfor) parent
					.getItemAtPosition(position);
			String value = item.getName();

			districtPopMenu.dimiss();
			text_district.setText(value);
			if (value.contains("全城")) {
				district = cityname;
			} else {
				district = cityname + value;
			}
			page = 0;
			getGoodsList();
			progressBar.setVisibility(View.VISIBLE);
			layout.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * 获得商品列表
	 */
	private void getGoodsList() {
		// Sends the current request state; page goes out as an int and comes back in the task
		// params as text, which the callbacks compare with "0".
		getNetWorker().goodsPersonList(token, keytype, type_id, district,
				orderby, minprice, maxprice, page);
	}

	/**
	 * 获得区域列表
	 */
	private void districtList() {
		getNetWorker().districtList(cityid);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		// No goods-list work is done before the data returns.
		switch (information) {
		case GOODS_PERSON_LIST:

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
		case GOODS_PERSON_LIST:
			// Undoes the hiding done by the popup listeners, showing the list and removing the
			// progress bar.
			layout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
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
		case DISTRICT_LIST:
			// A synthetic "全城" entry with the current city id is put before the server's
			// districts, so the popup starts with a whole-city choice.
			HemaPageArrayResult<DistrictInfor> dResult = (HemaPageArrayResult<DistrictInfor>) baseResult;
			ArrayList<DistrictInfor> districts = dResult.getObjects();
			districtItems = new ArrayList<DistrictInfor>();
			DistrictInfor dAll = new DistrictInfor(getCityId(), "全城", "", "", "",
					"", "", "");
			districtItems.add(dAll);
			districtItems.addAll(districts);
			districtPopMenu.setitems(districtItems);
			break;
		case GOODS_PERSON_LIST:
			// The page is read from the request's own params rather than this.page, so the branch
			// matches the request that produced this response.
			String page = netTask.getParams().get("page");
			HemaPageArrayResult<GoodsPersonListInfor> cResult = (HemaPageArrayResult<GoodsPersonListInfor>) baseResult;
			ArrayList<GoodsPersonListInfor> cashs = cResult.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				goods.clear();
				goods.addAll(cashs);
				hm_HxlApplication application = hm_HxlApplication.getInstance();
				int sysPagesize = application.getSysInitInfo()
						.getSys_pagesize();
				// A short first page disables load-more, e.g. with a system page size of 20 and 15
				// items returned there is nothing further to load.
				if (cashs.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// An empty later page ends paging and shows a toast instead of appending.
				if (cashs.size() > 0) {
					goods.addAll(cashs);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();

			break;

		}
	}

	/**
	 * Builds the adapter once with goods and the parsed coordinates, then only notifies it; goods
	 * is updated in place with clear and addAll rather than replaced.
	 */
	private void freshData() {
		if (adapter == null) {
			adapter = new GoodsPersonListAdapter(mContext, goods, Double
					.parseDouble(lng), Double.parseDouble(lat));
			adapter.setEmptyString("抱歉，暂时没有数据");
			mListView.setAdapter(adapter);
		} else {
			adapter.setEmptyString("抱歉，暂时没有数据");
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GOODS_PERSON_LIST:
			String page = netTask.getParams().get("page");
			// A failed refresh still calls freshData so the empty-list message is applied.
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				// Rolls back the increment made in onStartLoadmore so the next load-more asks for
				// the same page again, e.g. a failed page 2 sets page to 1 and the retry sends 2.
				this.page--;
			}
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {

		// Network-level failures get the same refresh and load-more handling as server-reported
		// failures.
		case GOODS_PERSON_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				this.page--;
			}
			break;

		}
	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_text);

		layout_fenlei = (LinearLayout) findViewById(R.id.fenlei_lay);
		text_fenlei = (TextView) findViewById(R.id.fenleitxt);

		layout_district = (LinearLayout) findViewById(R.id.district_lay);
		text_district = (TextView) findViewById(R.id.districttxt);

		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);

	}

	@Override
	protected void getExras() {
		// type_id is sent as the goods type in every list request and name becomes the screen
		// title in setListener.
		type_id = mIntent.getStringExtra("id");
		name = mIntent.getStringExtra("name");

	}

	@Override
	protected void setListener() {
		title.setText(name);

		right.setVisibility(View.INVISIBLE);

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLayout) {
				page = 0;
				getGoodsList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLayout) {
				page++;
				getGoodsList();
			}
		});
		layout_district.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDistrictPopMenu(v);
				// The district list is fetched only while no items have arrived and the popup
				// exists. On a first click during loading showDistrictPopMenu returns before
				// creating the popup, so nothing is fetched. districtItems is set only on a
				// successful DISTRICT_LIST, so later opens retry until one succeeds.
				if (districtItems == null && districtPopMenu != null) {
					districtList();
				}
			}
		});
		layout_fenlei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTuijianPopMenu(v);
			}
		});

	}

	/**
	 * Restores a filter label when its popup closes: type 0 is the sort label and type 1 the
	 * district label, each switched back to the hd_sel_no arrow.
	 */
	private class OnDismissListener implements
			PopupWindow.OnDismissListener {

		int type;

		public OnDismissListener(int type) {
			this.type = type;
		}

		@Override
		public void onDismiss() {
			switch (type) {
			case 0:
				text_fenlei.setTextColor(0xffdc0139);
				text_fenlei.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.hd_sel_no, 0);
				break;
			case 1:
				text_district.setTextColor(0xffdc0139);
				text_district.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.hd_sel_no, 0);

				break;
			}

		}
	}

	/**
	 * Builds the sort menu once with four entries; "评价最高" starts checked to match the default
	 * orderby "5". The click and dismiss listeners are attached again on each show.
	 */
	private void showTuijianPopMenu(View v) {
		if (progressBar.getVisibility() == View.VISIBLE) {
			return;
		}
		text_fenlei.setTextColor(0xffdc0139);
		text_fenlei.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.hd_sel_yes, 0);
		if (tuiJianPopMenu == null) {
			tuiJianPopMenu = new TuiJianPopupMenu(this);
			tuijianItems = new ArrayList<PopItem>();
			tuijianItems.add(new PopItem("距离最近", "6", false));
			tuijianItems.add(new PopItem("评价最高", "5", true));
			tuijianItems.add(new PopItem("浏览最多", "3", false));
			tuijianItems.add(new PopItem("最新发布", "1", false));
			tuiJianPopMenu.setitems(tuijianItems);
		}
		tuiJianPopMenu.setlistviewclick(popItemClickListener2);
		tuiJianPopMenu.setondismisslisener(new OnDismissListener(0));
		tuiJianPopMenu.showAsDropDown(v);
	}

	/**
	 * Creates the district popup on first use without items; its entries arrive later through the
	 * DISTRICT_LIST response.
	 */
	private void showDistrictPopMenu(View v) {
		if (progressBar.getVisibility() == View.VISIBLE) {
			return;
		}
		text_district.setTextColor(0xffdc0139);
		text_district.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.hd_sel_yes, 0);
		if (districtPopMenu == null) {
			districtPopMenu = new DistrictPopupMenu(mContext);
		}

		districtPopMenu.setlistviewclick(popItemClickListener1);
		districtPopMenu.setondismisslisener(new OnDismissListener(1));
		districtPopMenu.showAsDropDown(v);
	}

}

/*
 * Shows a paged, filterable list of shops for the category passed in the launching Intent, using
 * the category id, type, the stored location and the current city. A shop-list request goes out on
 * create and again after each refresh, load-more or filter choice, and every request sends the
 * current page, sub-category, district and sort key. The three result callbacks sort replies by
 * request kind: shop pages replace or extend the shared goods list, while the category and
 * district lists fill their popup menus once. While the progress bar is visible, the filter popups
 * cannot be opened.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.welvatro.hxl.adapter.ShopListAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.DistrictInfor;
import com.welvatro.hxl.module.PopItem;
import com.welvatro.hxl.module.ShopListInfor;
import com.welvatro.hxl.module.TypeInfor;
import com.welvatro.hxl.module.User;
import com.welvatro.hxl.view.DistrictPopupMenu;
import com.welvatro.hxl.view.HuodongPopupMenu;
import com.welvatro.hxl.view.TuiJianPopupMenu;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 美食分类浏览页面
 * 
 */
public class TypeFoodActivity extends BaseActivity {

	private TextView title, left, fenleitxt, districttxt, tuijiantxt;
	private ImageView right;
	private XtomListView mListView;
	private ShopListAdapter adapter;
	private ProgressBar progressBar;
	private LinearLayout layout_fenlei, layout_district, tuijian_lay;
	private RefreshLoadmoreLayout layout;
	private HuodongPopupMenu typePopMenu;// 分类框
	private DistrictPopupMenu districtPopMenu;// 区县框
	private TuiJianPopupMenu tuiJianPopMenu = null;// 推荐框
	/**
	 * Backing list handed to the adapter in freshData; it is cleared and refilled in place so the
	 * adapter keeps the same reference.
	 */
	private ArrayList<ShopListInfor> goods = new ArrayList<ShopListInfor>();
	private ArrayList<TypeInfor> typeItems;
	private ArrayList<DistrictInfor> districtItems;
	private ArrayList<PopItem> tuijianItems;
	private User user;
	private String lng, lat;
	private String typeName, typeId;// 大类
	/**
	 * "0" means no sub-category filter and is restored whenever the all-categories entry is
	 * picked.
	 */
	private String type_id = "0";// 小类
	/**
	 * Sort key sent with every shop request; its default matches the recommend menu entry that
	 * starts checked.
	 */
	private String orderby = "1";// 排序规则
	/**
	 * Zero-based page of the next shop request; refresh and every filter click reset it to 0, and
	 * load-more increments it.
	 */
	private int page = 0;
	private String type;
	/**
	 * Either the bare city name or the city name with the chosen district name appended, e.g. city
	 * A plus district B gives AB.
	 */
	private String district;
	private String districtName;
	private String cityName;
	/**
	 * Sent as "0" when no user is logged in.
	 */
	private String token = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first so the views bound in findView exist; title and typeName must
		// both be assigned before the setText below.
		setContentView(R.layout.activity_typefood);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
		if (user != null) {
			token = user.getToken();
		}
		lng = XtomSharedPreferencesUtil.get(mContext, "lng");
		lat = XtomSharedPreferencesUtil.get(mContext, "lat");
		cityName = getCityName();
		// Until a district is picked, the whole city is the filter.
		district = cityName;
		title.setText(typeName);
		getBlogList();

	}

	/**
	 * 
	 * @功能:获取店铺列表
	 */
	private void getBlogList() {
		// The fixed "1", "0", "0" and "0" arguments never vary, so only type, category, sort,
		// sub-category, district, location and page change between requests.
		getNetWorker().shopList(token, "1", "0", "0", type, typeId, orderby,
				type_id, district, "0", lng, lat, page);
	}

	/**
	 * 
	 * @功能:获取分类列表
	 */
	private void typeList() {
		// Asks for the sub-categories under the current type and category; the reply becomes
		// typeItems in the TYPE_LIST success branch.
		getNetWorker().typeList(type, typeId);
	}

	/**
	 * 
	 * @功能:获取区县列表
	 */
	private void districtList() {
		getNetWorker().districtList(getCityId());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		// No request kind needs work before its reply is handled, so every case falls to default.
		switch (information) {
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case SHOP_LIST:
			// Restores the list hidden by a filter click and hides the spinner, which also lets
			// the filter popups open again.
			layout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DISTRICT_LIST:// 区县
			HemaPageArrayResult<DistrictInfor> dResult = (HemaPageArrayResult<DistrictInfor>) baseResult;
			ArrayList<DistrictInfor> districts = dResult.getObjects();
			districtItems = new ArrayList<DistrictInfor>();
			// A whole-city entry is put first, carrying the city id and the same label that
			// popItemClickListener1 later tests for.
			DistrictInfor dAll = new DistrictInfor(getCityId(), "全城", "", "",
					"", "", "", "");
			districtItems.add(dAll);
			districtItems.addAll(districts);
			districtPopMenu.setitems(districtItems);
			break;
		case SHOP_LIST:// 店铺
			// The page is read from the task's own parameters rather than the field, so each reply
			// is matched to the page it asked for.
			String page = netTask.getParams().get("page");
			HemaPageArrayResult<ShopListInfor> nResult = (HemaPageArrayResult<ShopListInfor>) baseResult;
			ArrayList<ShopListInfor> banks = nResult.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				goods.clear();
				goods.addAll(banks);
				hm_HxlApplication application = hm_HxlApplication
						.getInstance();
				// A first page shorter than the system page size means no more pages: with a page
				// size of 20, a reply of 12 disables load-more, and a reply of 20 enables it.
				int sysPagesize = application.getSysInitInfo().getSys_pagesize();
				if (banks.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// An empty later page ends paging and shows a toast; a non-empty one is appended,
				// so duplicates from the server would be kept.
				if (banks.size() > 0) {
					goods.addAll(banks);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		case TYPE_LIST:// 分类
			HemaPageArrayResult<TypeInfor> tResult = (HemaPageArrayResult<TypeInfor>) baseResult;
			ArrayList<TypeInfor> types = tResult.getObjects();
			typeItems = new ArrayList<TypeInfor>();
			typeItems.add(new TypeInfor("0", "全部分类"));
			typeItems.addAll(types);
			typePopMenu.setitems(typeItems);
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @功能： 刷新数据
	 */
	private void freshData() {
		// The adapter is built only once, on the first reply; after that the same goods list is
		// only re-notified.
		if (adapter == null) {
			adapter = new ShopListAdapter(mContext, goods, lat, lng);
			adapter.setEmptyString("抱歉，目前尚没有任何信息");
			mListView.setAdapter(adapter);
		} else {
			adapter.setEmptyString("抱歉，目前尚没有任何信息");
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 服务器返回失败
	 */
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DISTRICT_LIST:// 区县
			showTextDialog(baseResult.getMsg());
			break;
		case SHOP_LIST:// 店铺
			showTextDialog("获取数据失败啦");
			String page = (netTask.getParams().get("page"));
			// A missing or "0" page marks a failed refresh; any other page marks a failed
			// load-more.
			if (isNull(page) || "0".equals(page)) {
				layout.refreshFailed();
			} else {
				// Stepping the field back undoes the increment done in onStartLoadmore, so the
				// next load-more asks for the same page again: if page 3 fails, page returns to 2
				// and the retry sends 3.
				this.page--;
				layout.loadmoreFailed();
			}
			break;
		case TYPE_LIST:// 分类
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		// Network-level failures mirror callBackForServerFailed, but every dialog shows a fixed
		// message instead of the server's message.
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DISTRICT_LIST:// 区县
			showTextDialog("获取数据失败啦");
			break;
		case SHOP_LIST:// 店铺
			showTextDialog("获取数据失败啦");
			String page = (netTask.getParams().get("page"));
			if (isNull(page) || "0".equals(page)) {
				layout.refreshFailed();
			} else {
				this.page--;
				layout.loadmoreFailed();
			}
			break;
		case TYPE_LIST:// 分类
			showTextDialog("获取数据失败啦");
			break;
		default:
			break;
		}

	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.title_text);
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (ImageView) findViewById(R.id.title_btn_right);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
		layout_fenlei = (LinearLayout) findViewById(R.id.fenlei_lay);
		fenleitxt = (TextView) findViewById(R.id.fenleitxt);
		layout_district = (LinearLayout) findViewById(R.id.district_lay);
		districttxt = (TextView) findViewById(R.id.districttxt);
		tuijian_lay = (LinearLayout) findViewById(R.id.tuijian_lay);
		tuijiantxt = (TextView) findViewById(R.id.tuijiantxt);
	}

	@Override
	protected void getExras() {
		// These extras feed both the shop request and the search screen; a missing extra stays
		// null.
		typeName = mIntent.getStringExtra("typeName");
		typeId = mIntent.getStringExtra("typeId");
		type = mIntent.getStringExtra("type");
	}

	@Override
	protected void setListener() {
		// 返回
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 搜索
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mContext, SearchActivity.class);
				// The search screen gets the same type and category under its own extra names.
				it.putExtra("tpltype", type);
				it.putExtra("tplid", typeId);
				startActivity(it);
			}
		});
		// 刷新监听
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Refresh always restarts from page 0, so the reply replaces the list instead of
				// extending it.
				TypeFoodActivity.this.page = 0;
				getBlogList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				TypeFoodActivity.this.page++;
				getBlogList();
			}
		});
		// 分类列表点击事件
		layout_fenlei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTpePopMenu(v);
				// The category list is fetched only while nothing has been loaded yet and the
				// popup exists; if the spinner blocked the popup, typePopMenu may still be null
				// and no request is sent.
				if (typeItems == null && typePopMenu != null) {
					typeList();
				}
			}
		});
		// 区县列表点击事件
		layout_district.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDistrictPopMenu(v);
				if (districtItems == null && districtPopMenu != null) {
					districtList();
				}
			}
		});
		// 推荐列表点击事件
		tuijian_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTuijianPopMenu(v);
			}
		});

	}

	/**
	 * 
	 * @功能：显示推荐列表
	 */
	private void showTuijianPopMenu(View v) {
		// Opening is ignored while a filtered reload is pending; the label turns highlighted until
		// OnDismissListener resets it.
		if ((progressBar.getVisibility() != View.VISIBLE)) {
			tuijiantxt.setTextColor(0xffdc0139);
			tuijiantxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.hd_sel_yes, 0);
			// The menu and its three fixed sort entries are built once and reused, so their
			// checked flags carry over between openings.
			if (tuiJianPopMenu == null) {
				tuiJianPopMenu = new TuiJianPopupMenu(this);
				tuijianItems = new ArrayList<>();

				tuijianItems.add(new PopItem("购买数据", "2", false));
				tuijianItems.add(new PopItem("浏览最多", "3", false));
				tuijianItems.add(new PopItem("评价最高", "1", true));
				tuiJianPopMenu.setitems(tuijianItems);

			}
			// The click and dismiss listeners are set again on every opening, with dismiss type 2
			// tied to the recommend label.
			tuiJianPopMenu.setlistviewclick(popItemClickListener2);
			tuiJianPopMenu.setondismisslisener(new OnDismissListener(2));
			tuiJianPopMenu.showAsDropDown(v);
		}
	}

	/**
	 * 
	 * @功能：显示区县
	 */
	private void showDistrictPopMenu(View v) {
		if ((progressBar.getVisibility() != View.VISIBLE)) {
			districttxt.setTextColor(0xffdc0139);
			districttxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.hd_sel_yes, 0);
			if (districtPopMenu == null) {
				districtPopMenu = new DistrictPopupMenu(mContext);
			}
			districtPopMenu.setlistviewclick(popItemClickListener1);
			districtPopMenu.setondismisslisener(new OnDismissListener(1));
			districtPopMenu.showAsDropDown(v);

		}
	}

	/**
	 * 
	 * @功能：显示分类
	 */
	private void showTpePopMenu(View v) {
		if ((progressBar.getVisibility() != View.VISIBLE)) {
			fenleitxt.setTextColor(0xffdc0139);
			fenleitxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.hd_sel_yes, 0);
			if (typePopMenu == null) {
				typePopMenu = new HuodongPopupMenu(this);
			}
			typePopMenu.setlistviewclick(popItemClickListener);
			typePopMenu.setondismisslisener(new OnDismissListener(0));
			typePopMenu.showAsDropDown(v);
		}
	}

	// 点击隐藏
	private class OnDismissListener implements PopupWindow.OnDismissListener {
		/**
		 * Chooses which filter label to reset on dismiss: 0 for category, 1 for district, 2 for
		 * recommend.
		 */
		int type;

		public OnDismissListener(int type) {
			this.type = type;
		}

		@Override
		public void onDismiss() {
			switch (type) {
			case 0:
				fenleitxt.setTextColor(0xff9d9d9d);
				fenleitxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.hd_sel_no, 0);
				break;
			case 1:
				districttxt.setTextColor(0xff9d9d9d);
				districttxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.hd_sel_no, 0);
				break;
			case 2:
				tuijiantxt.setTextColor(0xff9d9d9d);
				tuijiantxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.hd_sel_no, 0);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * 分类
	 */
	private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {// 点击分类
			TypeInfor infor = (TypeInfor) arg0.getItemAtPosition(arg2);
			String name = infor.getName();
			type_id = infor.getId();
			// Any name containing the all-categories text, such as the entry added first in
			// TYPE_LIST, clears the sub-category filter back to "0".
			if (name.contains("全部")) {
				name = "全部分类";
				type_id = "0";
			}
			typePopMenu.dimiss();
			fenleitxt.setText(name);
			// A new filter restarts paging; the spinner replaces the list until callAfterDataBack
			// restores it.
			page = 0;
			getBlogList();
			progressBar.setVisibility(View.VISIBLE);
			layout.setVisibility(View.INVISIBLE);
		}
	};
	/**
	 * 区县
	 */
	private AdapterView.OnItemClickListener popItemClickListener1 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {// 点击区县
			DistrictInfor infor = (DistrictInfor) arg0.getItemAtPosition(arg2);
			districtName = infor.getName();
			districtPopMenu.dimiss();
			districttxt.setText(districtName);
			// The whole-city entry maps back to the bare city name; other entries append their
			// name to the city name.
			if (districtName.contains("全城")) {
				district = cityName;
			} else {
				district = cityName + districtName;
			}
			page = 0;
			getBlogList();
			progressBar.setVisibility(View.VISIBLE);
			layout.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * 推荐
	 */
	private AdapterView.OnItemClickListener popItemClickListener2 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
			// 点击了推荐
			PopItem infor = (PopItem) arg0.getItemAtPosition(arg2);
			tuijiantxt.setText(infor.name);
			// The sort key is chosen by the visible label, not by the value stored in the PopItem;
			// a label matching none of the three leaves orderby as it was.
			if ("评价最高".equals(infor.name)) {
				orderby = "1";
			} else if ("购买数据".equals(infor.name)) {
				orderby = "2";
			} else if ("浏览最多".equals(infor.name)) {
				orderby = "3";
			}
			// All checked flags are cleared here, and only the clicked item is marked checked at
			// the end of this method.
			for (PopItem item : tuijianItems) {
				item.checked = false;
			}
			tuiJianPopMenu.dimiss();
			page = 0;
			getBlogList();
			progressBar.setVisibility(View.VISIBLE);
			layout.setVisibility(View.INVISIBLE);
			infor.checked = true;
		}
	};


}

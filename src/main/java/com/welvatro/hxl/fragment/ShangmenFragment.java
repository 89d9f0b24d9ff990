/*
 * Shows a paged list of goods from the network worker, filtered by three drop-down menus: category
 * (type_id), area (district) and sort order (orderby). onCreate reads the user token and the saved
 * coordinates, sets the area to the whole city and requests page 0. Each reply reaches
 * callBackForServerSuccess, which either replaces or extends the shared goods list before
 * freshData binds it. Pull-to-refresh and load-more change page and send the request again. A menu
 * choice resets page to 0 and hides the list behind the progress bar until callAfterDataBack shows
 * it again. The category and area lists are fetched the first time their menus are opened.
 */
package com.welvatro.hxl.fragment;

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
import com.welvatro.hxl.BaseFragment;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.GoodsShangMenAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.DistrictInfor;
import com.welvatro.hxl.module.GoodsListInfor;
import com.welvatro.hxl.module.PopItem;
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

public class ShangmenFragment extends BaseFragment {
	private TextView title;
	private TextView left;
	private Button right;

	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView mListView;

	private LinearLayout layout_fenlei;
	private TextView text_fenlei;
	private LinearLayout layout_district;
	private TextView text_district;
	private LinearLayout tuijian_lay;
	private TextView tuijiantxt;

	private GoodsShangMenAdapter adapter;
	private DistrictPopupMenu districtPopMenu;
	private ArrayList<DistrictInfor> districtItems;
	private HuodongPopupMenu typePopMenu;
	private ArrayList<TypeInfor> typeItems;
	/**
	 * Created on the first opening of the sort menu, together with tuijianItems, and kept after
	 * that.
	 */
	private TuiJianPopupMenu tuiJianPopMenu = null;
	private ArrayList<PopItem> tuijianItems;

	/**
	 * The same list instance is handed to the adapter; it is only cleared and appended to, never
	 * reassigned, so notifyDataSetChanged is enough to show new rows.
	 */
	private ArrayList<GoodsListInfor> goods = new ArrayList<GoodsListInfor>();

	private String typeName = "上门";
	/**
	 * "0" means no category filter; it is also the value forced when a "全部" entry is picked.
	 */
	private String type_id = "0";
	/**
	 * The area value actually sent with goods requests: the city name alone, or the city name
	 * followed by a district name.
	 */
	private String district;// 区域名称
	private String districtName;
	private String orderby = "1";// 排序(1：评价最高 2：购买数据 3：浏览最多)

	/**
	 * Zero-based page index sent with each goods request; a reply for page 0 replaces the list,
	 * any other page appends to it.
	 */
	private int page = 0;
	private String cityName;
	private User user;
	/**
	 * Stays "0" when no user is stored.
	 */
	private String token = "0";
	private String lng;
	private String lat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView comes before super.onCreate; title is only assigned in findView and is
		// used a few lines below, so the views are expected to be bound once super.onCreate
		// returns.
		setContentView(R.layout.activity_shangmen);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
		if (null != user) {
			token = user.getToken();
		}
		lng = XtomSharedPreferencesUtil.get(getActivity(), "lng");
		lat = XtomSharedPreferencesUtil.get(getActivity(), "lat");
		cityName = getCityName();
		district = cityName;
		title.setText(typeName);
		// The first load uses page 0, no category, the whole city and orderby "1".
		getBlogList();
	}

	/**
	 * Reads the filter fields and page at call time, so callers must update them before calling.
	 */
	private void getBlogList() {
		getNetWorker().goodsList(token, "6", "0", "0", "0", "0", orderby,
				type_id, district, "0", lng, lat, page);
	}

	private void typeList() {
		getNetWorker().typeList("0", "0");
	}

	private void districtList() {
		getNetWorker().districtList(getCityId());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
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
		// Runs for a goods reply whatever its outcome, undoing the hidden-list state that the menu
		// click handlers set.
		case GOODS_LIST:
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
		case DISTRICT_LIST:
			HemaPageArrayResult<DistrictInfor> dResult = (HemaPageArrayResult<DistrictInfor>) baseResult;
			ArrayList<DistrictInfor> districts = dResult.getObjects();
			// Rebuilt on each reply, with a "全城" entry carrying the city id at index 0; the area
			// click handler detects it by that name.
			districtItems = new ArrayList<DistrictInfor>();
			DistrictInfor dAll = new DistrictInfor(getCityId(), "全城", "", "",
					"", "", "", "");
			districtItems.add(dAll);
			districtItems.addAll(districts);
			districtPopMenu.setitems(districtItems);
			break;
		case GOODS_LIST:
			// Read from the request's own parameters rather than the field, so each reply is
			// handled as the page it asked for; this local shadows the field.
			String page = netTask.getParams().get("page");
			HemaPageArrayResult<GoodsListInfor> nResult = (HemaPageArrayResult<GoodsListInfor>) baseResult;
			ArrayList<GoodsListInfor> banks = nResult.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				goods.clear();
				goods.addAll(banks);
				hm_HxlApplication application = hm_HxlApplication
						.getInstance();
				int sysPagesize = application.getSysInitInfo().getSys_pagesize();
				// A first page shorter than the system page size means there is nothing more to
				// load. With a page size of 20, a reply of 12 turns load-more off and a reply of
				// 20 keeps it on.
				if (banks.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// Later pages are not compared with the page size; only an empty page turns
				// load-more off and shows the end-of-list toast.
				if (banks.size() > 0) {
					goods.addAll(banks);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(getActivity(), "已经到最后啦");
				}
			}
			freshData();
			break;
		case TYPE_LIST:
			HemaPageArrayResult<TypeInfor> tResult = (HemaPageArrayResult<TypeInfor>) baseResult;
			ArrayList<TypeInfor> types = tResult.getObjects();
			typeItems = new ArrayList<TypeInfor>();
			// The "全部分类" entry with id "0" is put first so the list can be reset to no category.
			TypeInfor t = new TypeInfor("0", "全部分类");
			typeItems.add(t);
			typeItems.addAll(types);
			typePopMenu.setitems(typeItems);
			break;
		default:
			break;
		}
	}

	private void freshData() {
		// Creates the adapter once around goods; later calls only refresh it.
		if (adapter == null) {
			adapter = new GoodsShangMenAdapter(getActivity(), goods, lng, lat);
			adapter.setEmptyString("抱歉，目前尚没有任何信息");
			mListView.setAdapter(adapter);
		} else {
			adapter.setEmptyString("抱歉，目前尚没有任何信息");
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DISTRICT_LIST:
			showTextDialog(baseResult.getMsg());
			break;
		case GOODS_LIST:
			showTextDialog("获取数据失败啦");
			String page = netTask.getParams().get("page");
			// A missing or "0" page counts as a failed refresh. Otherwise the page field is
			// stepped back so the next load-more asks for the same page again: if field and
			// request are both 3, the field becomes 2 and the next load-more asks for 3.
			if (isNull(page) || "0".equals(page)) {
				layout.refreshFailed();
			} else {
				layout.loadmoreFailed();
				this.page = this.page - 1;
			}
			break;
		case TYPE_LIST:
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DISTRICT_LIST:
			showTextDialog("获取数据失败啦");
			break;
		case GOODS_LIST:
			showTextDialog("获取数据失败啦");
			String page = netTask.getParams().get("page");
			// Same page handling as for a server-reported failure.
			if (isNull(page) || "0".equals(page)) {
				layout.refreshFailed();
			} else {
				layout.loadmoreFailed();
				this.page = this.page - 1;
			}
			break;
		case TYPE_LIST:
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
		right = (Button) findViewById(R.id.title_btn_right);

		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);

		layout_fenlei = (LinearLayout) findViewById(R.id.fenlei_lay);
		text_fenlei = (TextView) findViewById(R.id.fenleitxt);
		layout_district = (LinearLayout) findViewById(R.id.district_lay);
		text_district = (TextView) findViewById(R.id.districttxt);
		tuijian_lay = (LinearLayout) findViewById(R.id.tuijian_lay);
		tuijiantxt = (TextView) findViewById(R.id.tuijiantxt);
	}

	@Override
	protected void setListener() {
		// The title bar's side buttons are hidden on this screen.
		right.setVisibility(View.INVISIBLE);
		left.setVisibility(View.INVISIBLE);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				page = 0;
				getBlogList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// The page is increased before the request; the failure callbacks step it back.
				page = page + 1;
				getBlogList();
			}
		});
		layout_fenlei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu opens first and is filled by setitems when TYPE_LIST arrives. typeItems
				// stays null until a successful reply, so a failed fetch is retried on the next
				// click.
				showTpePopMenu(v);
				if (typeItems == null) {
					typeList();
				}
			}
		});
		layout_district.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDistrictPopMenu(v);
				if (districtItems == null) {
					districtList();
				}
			}
		});
		tuijian_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTuijianPopMenu(v);
			}
		});
	}

	private void showTuijianPopMenu(View v) {
		// Menus do not open while the progress bar shows, that is, while a request triggered by a
		// menu choice is pending.
		if (progressBar.getVisibility() == View.VISIBLE) {
			return;
		}
		// Highlight colour and arrow; OnDismissListener restores the grey state.
		tuijiantxt.setTextColor(0xffdc0139);
		tuijiantxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.hd_sel_yes, 0);
		if (tuiJianPopMenu == null) {
			tuiJianPopMenu = new TuiJianPopupMenu(getActivity());
			tuijianItems = new ArrayList<PopItem>();
			PopItem item1 = new PopItem("购买数据", "2", false);
			PopItem item2 = new PopItem("浏览最多", "3", false);
			// Preselected to match the default orderby of "1".
			PopItem item3 = new PopItem("评价最高", "1", true);
			tuijianItems.add(item1);
			tuijianItems.add(item2);
			tuijianItems.add(item3);
			tuiJianPopMenu.setitems(tuijianItems);
		}
		// The click and dismiss listeners are attached again on every showing.
		tuiJianPopMenu.setlistviewclick(popItemClickListener2);
		tuiJianPopMenu.setondismisslisener(new OnDismissListener(2));
		tuiJianPopMenu.showAsDropDown(v);
	}

	private void showDistrictPopMenu(View v) {
		if (progressBar.getVisibility() == View.VISIBLE) {
			return;
		}
		text_district.setTextColor(0xffdc0139);
		text_district.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.hd_sel_yes, 0);
		if (districtPopMenu == null) {
			districtPopMenu = new DistrictPopupMenu(getActivity());
		}
		districtPopMenu.setlistviewclick(popItemClickListener1);
		districtPopMenu.setondismisslisener(new OnDismissListener(1));
		districtPopMenu.showAsDropDown(v);
	}

	private void showTpePopMenu(View v) {
		if (progressBar.getVisibility() == View.VISIBLE) {
			return;
		}
		text_fenlei.setTextColor(0xffdc0139);
		text_fenlei.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.hd_sel_yes, 0);
		if (typePopMenu == null) {
			typePopMenu = new HuodongPopupMenu(getActivity());
		}
		typePopMenu.setlistviewclick(popItemClickListener);
		typePopMenu.setondismisslisener(new OnDismissListener(0));
		typePopMenu.showAsDropDown(v);
	}

	private AdapterView.OnItemClickListener popItemClickListener2 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PopItem item = (PopItem) parent.getItemAtPosition(position);
			tuijiantxt.setText(item.name);
			// 1：评价最高 2：购买数据 3:浏览最多
			if ("评价最高".equals(item.name)) {
				orderby = "1";
			} else if ("购买数据".equals(item.name)) {
				orderby = "2";
			} else if ("浏览最多".equals(item.name)) {
				orderby = "3";
			}
			// Every item is unchecked first and the clicked one is checked last, so exactly one
			// stays checked for the next showing.
			for (PopItem it : tuijianItems) {
				it.checked = false;
			}
			tuiJianPopMenu.dimiss();
			page = 0;
			getBlogList();
			progressBar.setVisibility(View.VISIBLE);
			layout.setVisibility(View.INVISIBLE);

			item.checked = true;
		}
	};

	private AdapterView.OnItemClickListener popItemClickListener1 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DistrictInfor item = (DistrictInfor) parent
					.getItemAtPosition(position);
			districtName = item.getName();
			districtPopMenu.dimiss();
			text_district.setText(districtName);
			// With city "A" and district "B" the filter becomes "AB"; the "全城" entry sends just
			// "A".
			if (districtName != null && districtName.contains("全城")) {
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

	private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TypeInfor item = (TypeInfor) parent.getItemAtPosition(position);
			String name = item.getName();
			type_id = item.getId();
			// Any category whose name contains "全部" counts as no filter, and its label is
			// normalised to "全部分类".
			if (name.contains("全部")) {
				name = "全部分类";
				type_id = "0";
			}
			typePopMenu.dimiss();
			text_fenlei.setText(name);
			page = 0;
			getBlogList();
			progressBar.setVisibility(View.VISIBLE);
			layout.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * type selects which header to reset: 0 category, 1 area, 2 sort. On dismissal the text goes
	 * back to grey with the unselected arrow.
	 */
	private class OnDismissListener implements PopupWindow.OnDismissListener {
		int type = 0;

		public OnDismissListener(int type) {
			this.type = type;
		}

		@Override
		public void onDismiss() {
			switch (type) {
			case 0:
				text_fenlei.setTextColor(0xff9d9d9d);
				text_fenlei.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.hd_sel_no, 0);
				break;
			case 1:
				text_district.setTextColor(0xff9d9d9d);
				text_district.setCompoundDrawablesWithIntrinsicBounds(0, 0,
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
}

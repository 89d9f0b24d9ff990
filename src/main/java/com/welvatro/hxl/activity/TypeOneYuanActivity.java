/*
 * Shows a paged, filterable list of goods fetched from the server, with three drop-down filters
 * for category, district and sort order. Each filter change resets page to 0 and calls
 * getBlogList, which sends one goodsList request built from the current fields; while it runs, the
 * progress bar replaces the list. Replies arrive in the callBackFor methods, which refill or
 * extend the shared goods list and pass it to GoodsAdapter through freshData. The category and
 * district menus request their entries when first opened, and OnDismissListener restores each
 * filter label's look when its menu closes.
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
import com.welvatro.hxl.adapter.GoodsAdapter;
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

public class TypeOneYuanActivity extends BaseActivity {

	private TextView left;
	private TextView title;
	private Button right;
	private XtomListView mListView;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private User user;
	private GoodsAdapter adapter;

	private TextView text_fenlei;
	private TextView text_district;
	private TextView tuijiantxt;
	private LinearLayout layout_fenlei;
	private LinearLayout layout_district;
	private LinearLayout tuijian_lay;

	private ArrayList<TypeInfor> typeItems;
	private ArrayList<PopItem> tuijianItems;
	private ArrayList<DistrictInfor> districtItems;
	private HuodongPopupMenu typePopMenu;
	private TuiJianPopupMenu tuiJianPopMenu = null;
	private DistrictPopupMenu districtPopMenu;

	/**
	 * Backing list shared with GoodsAdapter; it is cleared and refilled in place and never
	 * reassigned, so the adapter keeps seeing the same object.
	 */
	private ArrayList<GoodsListInfor> goods = new ArrayList<GoodsListInfor>();
	/**
	 * Category filter sent with each goods request; "0" is the value used for the all-categories
	 * choice, both here and when a menu entry whose name contains 全部 is picked.
	 */
	private String type_id = "0";
	/**
	 * Sort code sent as orderby; the sort menu maps its three labels to "1", "2" and "3", and "1"
	 * belongs to the item that starts checked there.
	 */
	private String orderby = "1";
	private String typeName;
	/**
	 * type and typeId come from the intent extras tpltype and tplid and are passed unchanged to
	 * the goods, category and adapter calls, unlike type_id, which the category menu changes.
	 */
	private String type;
	private String typeId;
	private String districtName;

	/**
	 * Zero-based page index: 0 means a refresh that replaces the list, and higher values append to
	 * it.
	 */
	private int page = 0;
	/**
	 * Stays "0" when the application has no current user.
	 */
	private String token = "0";
	private String lat; // 最新纬度
	private String lng; // 最新经度
	private String cityName;// 城区名字
	/**
	 * Location text sent with goods requests: either the city name alone, or the city name
	 * followed by the picked district name.
	 */
	private String district;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_typeoneyuan);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
		if (user != null) {
			token = user.getToken();
		}
		// lng and lat are read as stored strings from shared preferences and sent to the server
		// unchanged.
		lng = XtomSharedPreferencesUtil.get(mContext, "lng");
		lat = XtomSharedPreferencesUtil.get(mContext, "lat");
		cityName = getCityName();
		district = cityName;

		// title and typeName are assigned only in findView and getExras, so both must have run by
		// the time this line executes.
		title.setText(typeName);
		getBlogList();
	}

	/**
	 * Sends the goods request for the current page with every active filter. The GOODS_LIST cases
	 * below handle the reply and read page back from the request parameters.
	 */
	private void getBlogList() {
		getNetWorker().goodsList(token, "1", "0", "0", type, typeId, orderby,
				type_id, district, "0", lng, lat, page);
	}

	private void typeList() {
		getNetWorker().typeList(type, typeId);
	}

	private void districtList() {
		getNetWorker().districtList(getCityId());
	}

	private AdapterView.OnItemClickListener popItemClickListener2 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Sort menu handler: it maps the chosen label to orderby, clears every check mark,
			// reloads from page 0, and then checks only the chosen item.
			PopItem item = (PopItem) parent.getItemAtPosition(position);
			tuijiantxt.setText(item.name);
			// A label matching none of the three leaves orderby unchanged, but the list is still
			// reloaded.
			if ("评价最高".equals(item.name)) {
				orderby = "1";
			} else if ("购买数据".equals(item.name)) {
				orderby = "2";
			} else if ("浏览最多".equals(item.name)) {
				orderby = "3";
			}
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
			// The 全城 entry is the one placed first in DISTRICT_LIST, and picking it drops the
			// district part. Example: cityName "A" with districtName "B" gives district "AB".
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
			// type_id is first taken from the item, then overwritten with "0" for any entry whose
			// name contains 全部; that entry's label also becomes 全部分类.
			type_id = item.getId();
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
		case GOODS_LIST:
			// The list is shown again after every goods reply, successful or not, undoing the
			// hiding done when a filter was picked.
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

		case GOODS_LIST:
			// This local page is the request's own page parameter as a string, so each reply is
			// judged by the page it asked for rather than by the field.
			String page = netTask.getParams().get("page");

			HemaPageArrayResult<GoodsListInfor> nResult = (HemaPageArrayResult<GoodsListInfor>) baseResult;
			ArrayList<GoodsListInfor> banks = nResult.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				goods.clear();
				goods.addAll(banks);
				hm_HxlApplication application = hm_HxlApplication
						.getInstance();
				int sysPagesize = application.getSysInitInfo()
						.getSys_pagesize();
				// A first page shorter than the system page size means nothing more is left.
				// Example: with a page size of 20, a reply of 12 items turns load-more off, while
				// 20 items leaves it on.
				if (banks.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}

			} else {
				layout.loadmoreSuccess();
				if (banks.size() > 0) {
					goods.addAll(banks);
				} else {
					// An empty load-more reply turns paging off and shows a toast; the page field
					// keeps its advanced value.
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		case TYPE_LIST:
			HemaPageArrayResult<TypeInfor> tResult = (HemaPageArrayResult<TypeInfor>) baseResult;
			ArrayList<TypeInfor> types = tResult.getObjects();
			// A new list is built for each reply. Once typeItems is non-null, the category click
			// handler stops requesting the list.
			typeItems = new ArrayList<TypeInfor>();
			typeItems.addAll(types);
			typePopMenu.setitems(typeItems);
			break;
		case DISTRICT_LIST:
			HemaPageArrayResult<DistrictInfor> dResult = (HemaPageArrayResult<DistrictInfor>) baseResult;
			ArrayList<DistrictInfor> districts = dResult.getObjects();
			districtItems = new ArrayList<DistrictInfor>();
			// A synthetic 全城 entry with the city id and empty other fields is placed first so the
			// whole city can be chosen; popItemClickListener1 checks for this name.
			DistrictInfor dAll = new DistrictInfor(getCityId(), "全城",
					"", "", "", "", "", "");
			districtItems.add(dAll);
			districtItems.addAll(districts);
			districtPopMenu.setitems(districtItems);
			break;
		default:
			break;
		}
	}

	/**
	 * The first call creates the adapter and binds it to the list view, and later calls only
	 * notify it. This works because goods is edited in place.
	 */
	private void freshData() {
		if (adapter == null) {
			adapter = new GoodsAdapter(mContext, goods, type, typeId);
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

		case GOODS_LIST:
			showTextDialog("获取数据失败啦");
			String page = netTask.getParams().get("page");
			// A missing or "0" page means a refresh failed. Otherwise a load-more failed, and
			// this.page (the field, not the local) is stepped back so the next load-more asks for
			// the same page again.
			if (isNull(page) || "0".equals(page))
				layout.refreshFailed();
			else {
				layout.loadmoreFailed();
				this.page--;
			}

			break;
		case TYPE_LIST:
			showTextDialog(baseResult.getMsg());
			break;
		case DISTRICT_LIST:
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	/**
	 * Receives a failure type code instead of a server result, so the category and district cases
	 * show a fixed message rather than baseResult's message; the GOODS_LIST recovery matches
	 * callBackForServerFailed.
	 */
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {

		case GOODS_LIST:
			showTextDialog("获取数据失败啦");
			String page = netTask.getParams().get("page");
			if (isNull(page) || "0".equals(page))
				layout.refreshFailed();
			else {
				layout.loadmoreFailed();
				this.page--;
			}

			break;
		case TYPE_LIST:
			showTextDialog("获取数据失败啦");
			break;
		case DISTRICT_LIST:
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
	protected void getExras() {
		typeName = mIntent.getStringExtra("typeName");
		typeId = mIntent.getStringExtra("tplid");
		type = mIntent.getStringExtra("tpltype");
	}

	@Override
	protected void setListener() {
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
				getBlogList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// page advances before the request is sent, and a failed load-more moves it
				// back.
				page = page + 1;
				getBlogList();
			}
		});
		layout_fenlei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu is shown first so typePopMenu exists before the check. The category
				// list is fetched only while typeItems is still null, so a failed fetch is retried
				// on the next click.
				showTpePopMenu(v);
				if (typeItems == null && typePopMenu != null) {
					typeList();
				}
			}
		});
		layout_district.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern as the category filter: the district entries are requested only
				// until a DISTRICT_LIST reply has filled districtItems.
				showDistrictPopMenu(v);
				if (districtItems == null && districtPopMenu != null) {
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
		// Nothing happens while the progress bar is visible, so the sort menu cannot open during a
		// load. The menu and its three items are built once; later opens reuse them and keep their
		// checked states.
		if (progressBar.getVisibility() != View.VISIBLE) {
			tuijiantxt.setTextColor(0xffdc0139);
			tuijiantxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.hd_sel_yes, 0);
			if (tuiJianPopMenu == null) {
				tuiJianPopMenu = new TuiJianPopupMenu(this);
				tuijianItems = new ArrayList<PopItem>();
				PopItem popItem2 = new PopItem("购买数据", "2", false);
				tuijianItems.add(popItem2);
				PopItem popItem3 = new PopItem("浏览最多", "3", false);
				tuijianItems.add(popItem3);
				PopItem popItem1 = new PopItem("评价最高", "1", true);
				tuijianItems.add(popItem1);
				tuiJianPopMenu.setitems(tuijianItems);
			}
			tuiJianPopMenu.setlistviewclick(popItemClickListener2);
			tuiJianPopMenu.setondismisslisener(new OnDismissListener(2));
			tuiJianPopMenu.showAsDropDown(v);
		}
	}

	private void showDistrictPopMenu(View v) {
		// The district menu is likewise blocked during loading and created only once; its entries
		// arrive through DISTRICT_LIST.
		if (progressBar.getVisibility() != View.VISIBLE) {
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

	private void showTpePopMenu(View v) {
		if (progressBar.getVisibility() != View.VISIBLE) {
			// Highlights the label and shows the selected arrow; OnDismissListener(0) undoes both
			// when the menu closes.
			text_fenlei.setTextColor(0xfff15c3b);
			text_fenlei.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.hd_sel_yes, 0);
			if (typePopMenu == null) {
				typePopMenu = new HuodongPopupMenu(this);
			}
			typePopMenu.setlistviewclick(popItemClickListener);
			typePopMenu.setondismisslisener(new OnDismissListener(0));
			typePopMenu.showAsDropDown(v);
		}
	}

	/**
	 * Maps a code to one filter label (0 category, 1 district, 2 sort), matching the codes the
	 * three show methods pass. On dismiss it resets that label to the unselected color and the
	 * hd_sel_no drawable; any other code does nothing.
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

/*
 * Shows a paged goods list for the category named in the intent, with drop-down filters for
 * subcategory, district and sort order. onCreate reads the user token and stored coordinates, then
 * getBlogList requests page 0. The network callbacks fill the shared goods list, and freshData
 * pushes it into the adapter. Each filter pick changes type_id, district or orderby, resets page
 * to 0 and requests again, hiding the list behind the progress bar until callAfterDataBack shows
 * it. Pull-to-refresh sets page back to 0, load-more raises it, and a failed load-more lowers it
 * again.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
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

/**
 * 团购列表
 */
public class TypeGroupBuyActivity extends BaseActivity {

	private TextView title, left;
	private ImageButton right;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private GoodsAdapter adapter;
	private XtomListView mListView;
	private LinearLayout layout_fenlei,layout_district,tuijian_lay;
	private TextView text_fenlei,text_district,tuijiantxt;

	/**
	 * Only read in onCreate to pick the token; stays null when no user is signed in.
	 */
	private User user;
	/**
	 * Built on the first open and then kept, so its items keep their checked flags between opens.
	 */
	private TuiJianPopupMenu tuiJianPopMenu=null;
	private HuodongPopupMenu typePopMenu;
	private DistrictPopupMenu districtPopMenu;
	/**
	 * Null until the first TYPE_LIST success; the category click listener treats null as "not
	 * fetched yet".
	 */
	private ArrayList<TypeInfor> typeItems;
	/**
	 * Null until the first DISTRICT_LIST success, and used as the same fetch flag by the district
	 * click listener.
	 */
	private ArrayList<DistrictInfor> districtItems;
	private ArrayList<PopItem> tuijianItems;

	// 商品列表数据集
	private ArrayList<GoodsListInfor> goods = new ArrayList<GoodsListInfor>();
	/**
	 * Filter state sent with every goods request. type_id "0" is also what the category handler
	 * sets for the "all" item, and orderby "1" matches the item checked by default in the sort
	 * menu.
	 */
	private String typeId, typeName, type, type_id = "0", orderby = "1",
			district, districtName, cityName,lat,lng;
	/**
	 * Zero-based page index; 0 marks a refresh that replaces the list rather than appending to it.
	 */
	private int page = 0;
	/**
	 * Stays "0" when getUser_2 returns null.
	 */
	private String token = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_typegroupbuy);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
		if (user != null)
			token = user.getToken();
		lng = XtomSharedPreferencesUtil.get(mContext, "lng");
		lat = XtomSharedPreferencesUtil.get(mContext, "lat");
		cityName = getCityName();
		// The district filter starts as the bare city name, the same value the whole-city choice
		// restores later.
		district = cityName;
		title.setText(typeName);
		getBlogList();
	}

	/**
	 * 获取列表数据
	 */
	private void getBlogList() {
		// Sends the current filter fields and page; the callbacks read the page back from the
		// request params to tell a refresh from a load-more.
		getNetWorker().goodsList(token, "1", "0", "0", type, typeId, orderby,
				type_id, district, "0", lng, lat, page);
	}

	/**
	 * 获取分类信息
	 */
	private void typeList() {
		getNetWorker().typeList(type, typeId);
	}

	/**
	 * 获取区域列表
	 */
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
		case GOODS_LIST:
			// Reveals the list and hides the progress bar after a goods request; the menu openers
			// refuse to open while the bar is visible.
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
		case GOODS_LIST:
			// Uses the page this request was sent with, not the field, which may have changed
			// since the request went out.
			String page = netTask.getParams().get("page");
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<GoodsListInfor> nResult = (HemaPageArrayResult<GoodsListInfor>) baseResult;
			ArrayList<GoodsListInfor> banks = nResult.getObjects();
			// A page-0 response replaces the whole list instead of appending to it.
			if ("0".equals(page)) {
				layout.refreshSuccess();
				goods.clear();
				goods.addAll(banks);
				hm_HxlApplication application = hm_HxlApplication
						.getInstance();
				int sysPagesize = application.getSysInitInfo().getSys_pagesize();

				// For example, with a system page size of 10, a first page of 7 items turns
				// load-more off, while 10 items leaves it on.
				if (banks.size() < sysPagesize)
					layout.setLoadmoreable(false);
				else
					layout.setLoadmoreable(true);
			} else {
				layout.loadmoreSuccess();
				// On later pages only an empty result ends paging; a short but non-empty page
				// still allows another load-more.
				if (banks.size() > 0)
					goods.addAll(banks);
				else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			// Runs on both paths so the adapter sees the cleared or extended list.
			freshData();
			break;
		case TYPE_LIST:
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<TypeInfor> tResult = (HemaPageArrayResult<TypeInfor>) baseResult;
			ArrayList<TypeInfor> types = tResult
					.getObjects();
			// Once this list is non-null, the category click listener no longer refetches.
			typeItems = new ArrayList<TypeInfor>();
			typeItems.addAll(types);
			typePopMenu.setitems(typeItems);
			break;
		case DISTRICT_LIST:
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<DistrictInfor> dResult = (HemaPageArrayResult<DistrictInfor>) baseResult;
			ArrayList<DistrictInfor> districts = dResult
					.getObjects();
			districtItems = new ArrayList<DistrictInfor>();
			// Adds a whole-city entry with the city id at the top; picking it makes
			// popItemClickListener1 reset district to the bare city name.
			DistrictInfor dAll = new DistrictInfor(getCityId(), "全城","", "","", "", "", "");
			districtItems.add(dAll);
			districtItems.addAll(districts);
			districtPopMenu.setitems(districtItems);
			break;
		default:
			break;
		}
	}

	private void freshData() {
		// The adapter is created once over the shared goods list, so later changes only need
		// notifyDataSetChanged.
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
			// A missing or "0" page counts as a refresh; freshData then lets the adapter show its
			// empty text.
			if (isNull(page) || "0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				// Undoes the increment from onStartLoadmore: if page 2 fails, page drops back to
				// 1, so the next load-more asks for page 2 again.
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

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GOODS_LIST:
			showTextDialog("获取数据失败啦");
			String page = netTask.getParams().get("page");
			if (isNull(page) || "0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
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
		right = (ImageButton) findViewById(R.id.title_btn_right);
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
		typeId = mIntent.getStringExtra("typeId");
		type = mIntent.getStringExtra("type");
	}

	@Override
	protected void setListener() {

		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TypeGroupBuyActivity.this.finish();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, SearchActivity.class);
				it.putExtra("tpltype", type);
				it.putExtra("tplid", typeId);
				startActivity(it);
			}
		});
		// A refresh restarts at page 0; a load-more asks for the next page, and the failure
		// handlers step it back.
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				page = 0;
				getBlogList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				page++;
				getBlogList();
			}
		});
		layout_fenlei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTpePopMenu(v);
				// Types are fetched only while typeItems is still null and the menu exists. After
				// one success the list is reused and never refetched.
				if (typeItems == null && typePopMenu != null) {
					typeList();
				}
			}
		});
		layout_district.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		// While a request started by a filter change is running, the tap does nothing, so a second
		// filter cannot be picked mid-load.
		if (progressBar.getVisibility() == View.VISIBLE) {
		} else {
			tuijiantxt.setTextColor(0xffdc0139);
			tuijiantxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.hd_sel_yes, 0);
			// Items are created only with the menu, so they keep their checked flags; "1" starts
			// checked to match the default orderby.
			if (tuiJianPopMenu==null) {
				tuiJianPopMenu = new TuiJianPopupMenu(this);
				tuijianItems = new ArrayList<PopItem>();
				tuijianItems.add(new PopItem("购买数据", "2", false));
				tuijianItems.add(new PopItem("浏览最多", "3", false));
				tuijianItems.add(new PopItem("评价最高", "1", true));
				tuiJianPopMenu.setitems(tuijianItems);
			}
			// Both listeners are set again on every open; the dismiss listener puts the header
			// label back in its unselected style.
			tuiJianPopMenu.setlistviewclick(popItemClickListener2);
			tuiJianPopMenu.setondismisslisener(new OnDismissListener(2));
			tuiJianPopMenu.showAsDropDown(v);
		}
	}

	/**
	 * 显示区域列表popmenu
	 */
	private void showDistrictPopMenu(View v) {
		// The menu is built without items; they arrive from the DISTRICT_LIST success, which the
		// click listener requests after this call.
		if (progressBar.getVisibility() == View.VISIBLE) {
		} else {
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

	/**
	 * 显示分类列表popmenu
	 */
	private void showTpePopMenu(View v) {
		if (progressBar.getVisibility() == View.VISIBLE) {
		} else {
			text_fenlei.setTextColor(0xffdc0139);
			text_fenlei.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.hd_sel_yes, 0);
			// Created on first open; the category click listener checks it is non-null before
			// fetching types, which is why showTpePopMenu runs first.
			if (typePopMenu == null) {
				typePopMenu = new HuodongPopupMenu(this);
			}
			typePopMenu.setlistviewclick(popItemClickListener);
			typePopMenu.setondismisslisener(new OnDismissListener(0));
			typePopMenu.showAsDropDown(v);
		}
	}

	/**
	 * Restores the grey color and the hd_sel_no icon on the header matching its code: 0 category,
	 * 1 district, 2 sort.
	 */
	private class OnDismissListener implements
			android.widget.PopupWindow.OnDismissListener {
		int type;

		public OnDismissListener(int type) {
			super();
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
			default:
				break;
			}
		}
	}

	/**
	 * 推荐popmeu点击事件
	 */
	private AdapterView.OnItemClickListener popItemClickListener2 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PopItem item = (PopItem) parent.getItemAtPosition(position);
			tuijiantxt.setText(item.name);
			// Maps the shown label to the orderby code sent to the server; a label matching none
			// of the three leaves orderby unchanged.
			if ("评价最高".equals(item.name)) {
				orderby = "1";
			} else if ("购买数据".equals(item.name)) {
				orderby = "2";
			}
			else if ("浏览最多".equals(item.name)) {
				orderby = "3";
			}
			// Clears every flag and then checks the clicked item last, so the next open marks only
			// the current choice.
			for (PopItem it : tuijianItems)
				it.checked = false;
			tuiJianPopMenu.dimiss();
			page = 0;
			getBlogList();
			// Hides the list until callAfterDataBack shows it again, which also blocks the filter
			// menus meanwhile.
			progressBar.setVisibility(View.VISIBLE);
			layout.setVisibility(View.INVISIBLE);
			item.checked = true;
		}
	};
	/**
	 * 区域popmeu点击事件
	 */
	private AdapterView.OnItemClickListener popItemClickListener1 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DistrictInfor item = (DistrictInfor) parent.getItemAtPosition(position);
			districtName = item.getName();
			districtPopMenu.dimiss();
			text_district.setText(districtName);
			// For example, with cityName "A" and district "B", the request gets "AB"; any name
			// containing the whole-city label sends just "A".
			if (districtName != null && districtName.contains("全城")) {
				district = cityName;
			} else {
				district = cityName + districtName;// 用于请求
			}
			page = 0;
			getBlogList();
			progressBar.setVisibility(View.VISIBLE);
			layout.setVisibility(View.INVISIBLE);
		}
	};


	/**
	 * 分类popmeu点击事件
	 */
	private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TypeInfor item = (TypeInfor) parent.getItemAtPosition(position);
			String name = item.getName();
			type_id = item.getId();
			// Any item whose name contains the "all" marker is shown as the full all-categories
			// label and clears the category filter to "0".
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
}

/*
 * Shows a filterable, pageable list of goods for the category named in the launching intent,
 * loading pages through the network worker into a pull-to-refresh list. Four header bars
 * (category, district, price, sort) each open a popup menu. Picking an item updates one shared
 * filter field (type_id, district, price or orderby), resets page to 0, and sends the request
 * again while the progress bar covers the list. The category, district and price options are
 * fetched on first open, and server replies arrive in callBackForServerSuccess, which either fills
 * the matching menu or merges a goods page. The progress bar's visibility also works as a busy
 * flag: no menu opens while it shows, and callAfterDataBack hides it once a goods request comes
 * back.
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

public class TypeFourActivity extends BaseActivity {

	private ProgressBar progressBar;
	private TextView title, left;
	private ImageView right;
	private RefreshLoadmoreLayout layout;
	private XtomListView mListView;
	private LinearLayout layout_fenlei, layout_price, layout_district,
			tuijian_lay;
	private TextView text_fenlei, text_price, text_district, tuijiantxt;

	private String typeName;
	private String lng, district;
	private String lat;

	private GoodsAdapter adapter;
	/**
	 * The same list instance is handed to GoodsAdapter in freshData, so it is cleared and refilled
	 * in place rather than replaced; a new list would leave the adapter showing stale rows.
	 */
	private ArrayList<GoodsListInfor> goods = new ArrayList<GoodsListInfor>();
	/**
	 * menu
	 */
	private HuodongPopupMenu typePopMenu;
	private DistrictPopupMenu districtPopMenu;
	private TuiJianPopupMenu pricePopMenu;
	private TuiJianPopupMenu tuiJianPopMenu = null;
	/**
	 * The three option lists stay null until their server reply arrives, and the click handlers
	 * use that null to decide whether to request them.
	 */
	private ArrayList<TypeInfor> typeItems;
	private ArrayList<DistrictInfor> districtItems;
	private ArrayList<PopItem> priceItems;

	private ArrayList<PopItem> tuijianItems;

	/**
	 * Filter state sent with every goods request: type_id "0" means all categories, orderby holds
	 * the sort code, and price holds the selected label text; keytype and keyid are sent
	 * unchanged.
	 */
	private String type, typeId, type_id = "0", orderby = "1", keytype = "1",
			keyid = "0", price = "不限";
	/**
	 * Zero-based page index: 0 asks for a refresh that replaces the list, and any higher value
	 * appends.
	 */
	private int page = 0;

	/**
	 * Stays "0" when getUser_2 returns null, so the requests still carry a token value.
	 */
	private String token = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and title is used right after it, so the fields
		// bound in findView must already be set by then.
		setContentView(R.layout.activity_typefour);
		super.onCreate(savedInstanceState);
		// Starts as the stored district name; after a district is picked it becomes the city name,
		// alone or with the district appended.
		district = getDistrictName();
		title.setText(typeName);
		lng = XtomSharedPreferencesUtil.get(mContext, "lng");
		lat = XtomSharedPreferencesUtil.get(mContext, "lat");
		User user = hm_HxlApplication.getInstance().getUser_2();
		if (user != null) {
			token = user.getToken();
		}
		// The first load uses page 0, so it takes the refresh branch of the success handler.
		getBlogList();
	}

	private void getBlogList() {
		// Sends every current filter; the page value also travels in the request params, where the
		// callbacks read it back.
		getNetWorker().goodsList(token, keytype, keyid, "", type, typeId,
				orderby, type_id, district, price, lng, lat, page);
	}

	// 获取商品分类
	private void typeList() {
		getNetWorker().typeList(type, typeId);
	}

	// 获取地区
	private void districtList() {
		getNetWorker().districtList(getCityId());
	}

	// 获取价格
	private void priceList() {
		getNetWorker().priceList(token, type, typeId);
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
		// Hides the spinner and shows the list again after the item click handlers hid it, whether
		// the request ran on first load or after a filter change.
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
		case GOODS_LIST:
			// The page is read from the request rather than the field, so each reply is matched to
			// the page it asked for even if the field has changed since.
			String page = netTask.getParams().get("page");

			HemaPageArrayResult<GoodsListInfor> nResult = (HemaPageArrayResult<GoodsListInfor>) baseResult;
			ArrayList<GoodsListInfor> banks = nResult.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				goods.clear();
				goods.addAll(banks);
				hm_HxlApplication application = hm_HxlApplication.getInstance();
				int sysPagesize = application.getSysInitInfo().getSys_pagesize();
				// With a system page size of 20, a first page of 12 items turns load-more off, and
				// a full page of 20 leaves it on.
				if (banks.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// A short but non-empty page keeps load-more on, so the end is only found when a
				// later request returns nothing.
				if (banks.size() > 0) {
					goods.addAll(banks);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		case TYPE_LIST:
			HemaPageArrayResult<TypeInfor> tResult = (HemaPageArrayResult<TypeInfor>) baseResult;
			ArrayList<TypeInfor> types = tResult.getObjects();
			typeItems = new ArrayList<TypeInfor>();
			// A leading "all" entry with id "0" matches the default type_id, and
			// popItemClickListener maps it back to that id.
			typeItems.add(new TypeInfor("0", "全部分类"));
			typeItems.addAll(types);
			// typePopMenu is non-null here because the click handler sends typeList() only once
			// the menu exists. The same holds for the district and price menus.
			typePopMenu.setitems(typeItems);
			break;
		case DISTRICT_LIST:
			HemaPageArrayResult<DistrictInfor> dResult = (HemaPageArrayResult<DistrictInfor>) baseResult;
			ArrayList<DistrictInfor> districts = dResult.getObjects();
			districtItems = new ArrayList<DistrictInfor>();
			// Whole-city entry built from the current city id; its name is the marker
			// popItemClickListener1 checks for.
			DistrictInfor dAll = new DistrictInfor(getCityId(), "全城", "", "",
					"", "", "", "");
			districtItems.add(dAll);
			districtItems.addAll(districts);
			districtPopMenu.setitems(districtItems);
			break;
		case PRICE_LIST:
			HemaPageArrayResult<PopItem> pResult = (HemaPageArrayResult<PopItem>) baseResult;
			ArrayList<PopItem> pricesList = pResult.getObjects();
			priceItems = new ArrayList<PopItem>();
			priceItems.addAll(pricesList);
			pricePopMenu.setitems(priceItems);
			break;
		default:
			break;
		}
	}

	private void freshData() {
		// The adapter is built on the first goods reply and only notified after that.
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
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GOODS_LIST:
			showTextDialog("获取数据失败啦");
			String page = netTask.getParams().get("page");
			// A failed load-more rolls the field back, so the next load-more asks for the same
			// page again: page 3 fails, the field returns to 2, and the next swipe requests 3. A
			// missing page or page 0 counts as a failed refresh.
			if (!isNull(page) && !"0".equals(page)) {
				this.page--;
				layout.loadmoreFailed();
			} else {
				layout.refreshFailed();
			}
			break;
		case TYPE_LIST:
			showTextDialog("获取数据失败啦");
			break;
		case DISTRICT_LIST:
			showTextDialog("获取数据失败啦");
			break;
		case PRICE_LIST:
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
		text_fenlei = (TextView) findViewById(R.id.fenleitxt);
		layout_district = (LinearLayout) findViewById(R.id.district_lay);
		text_district = (TextView) findViewById(R.id.districttxt);
		layout_price = (LinearLayout) findViewById(R.id.price_lay);
		text_price = (TextView) findViewById(R.id.pricetxt);
		tuijian_lay = (LinearLayout) findViewById(R.id.tuijian_lay);
		tuijiantxt = (TextView) findViewById(R.id.tuijiantxt);

	}

	@Override
	protected void getExras() {
		// type and typeId are passed on to the goods, category and price requests, the adapter,
		// and SearchActivity.
		typeName = mIntent.getStringExtra("typeName");
		typeId = mIntent.getStringExtra("typeId");
		type = mIntent.getStringExtra("type");
	}

	@Override
	protected void setListener() {
		title.setText(typeName);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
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
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				page = 0;
				getBlogList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// The page is raised before the request; the failure handler lowers it again.
				page++;
				getBlogList();
			}
		});

		layout_fenlei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu is shown before the check because showTpePopMenu creates it; it stays
				// null only while the progress bar blocked the open. The option list is requested
				// just once, while typeItems is still null.
				showTpePopMenu(v);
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
		layout_price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPricePopMenu(v);
				if (priceItems == null && pricePopMenu != null) {
					priceList();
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
		// Opening is refused while the progress bar shows, that is during the first load or after
		// a filter change, so no second filter can start until the list comes back.
		if (progressBar.getVisibility() != View.VISIBLE) {
			tuijiantxt.setTextColor(0xffdc0139);
			tuijiantxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.hd_sel_yes, 0);
			// The sort options are built here rather than fetched; their codes match the orderby
			// values set in popItemClickListener2.
			if (tuiJianPopMenu == null) {
				tuiJianPopMenu = new TuiJianPopupMenu(this);
				tuijianItems = new ArrayList<PopItem>();
				tuijianItems.add(new PopItem("购买数量", "2", false));
				tuijianItems.add(new PopItem("浏览最多", "3", false));
				tuijianItems.add(new PopItem("评价最高", "5", true));
				tuijianItems.add(new PopItem("距离最近", "6", false));
				tuiJianPopMenu.setitems(tuijianItems);
			}
			tuiJianPopMenu.setlistviewclick(popItemClickListener2);
			// A fresh dismiss listener is attached on each open; its number tells it which
			// header's grey text and closed arrow to restore.
			tuiJianPopMenu.setondismisslisener(new OnDismissListener(2));
			tuiJianPopMenu.showAsDropDown(v);
		}
	}

	private void showPricePopMenu(View v) {
		if (progressBar.getVisibility() != View.VISIBLE) {
			text_price.setTextColor(0xffdc0139);
			text_price.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.hd_sel_yes, 0);
			if (pricePopMenu == null) {
				pricePopMenu = new TuiJianPopupMenu(mContext);
			}
			pricePopMenu.setlistviewclick(popItemClickListener3);
			pricePopMenu.setondismisslisener(new OnDismissListener(3));
			pricePopMenu.showAsDropDown(v);
		}
	}

	private void showDistrictPopMenu(View v) {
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
			text_fenlei.setTextColor(0xffdc0139);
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
	 * 推荐排序
	 */
	private AdapterView.OnItemClickListener popItemClickListener2 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PopItem item = (PopItem) parent.getItemAtPosition(position);
			tuijiantxt.setText(item.name);
			// The code is chosen by comparing the display label, so these strings must match those
			// in showTuijianPopMenu: picking "浏览最多" sets orderby to "3".
			if ("评价最高".equals(item.name)) {
				orderby = "5";
			} else if ("购买数量".equals(item.name)) {
				orderby = "2";
			} else if ("浏览最多".equals(item.name)) {
				orderby = "3";
			} else if ("距离最近".equals(item.name)) {
				orderby = "6";
			}
			// Clears every item's checked flag, then sets it on the selected item at the end of
			// the handler.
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
	private AdapterView.OnItemClickListener popItemClickListener3 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PopItem item = (PopItem) parent.getItemAtPosition(position);
			// The price filter is the label text itself, not an id.
			price = item.getName();
			pricePopMenu.dimiss();
			text_price.setText(price);
			page = 0;
			getBlogList();
			progressBar.setVisibility(View.VISIBLE);
			layout.setVisibility(View.INVISIBLE);
		}
	};
	private AdapterView.OnItemClickListener popItemClickListener1 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DistrictInfor item = (DistrictInfor) parent
					.getItemAtPosition(position);
			district = item.getName();
			districtPopMenu.dimiss();
			text_district.setText(district);
			// The header keeps the bare picked name, while the value sent is either the city name
			// alone for the whole-city entry or the city name followed by the district name.
			if (district.contains("全城")) {
				district = getCityName();
			} else {
				district = getCityName() + district;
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
			// Any name containing "全部" resets to all categories with id "0", whatever id the item
			// carried.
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
	 * Puts a header back into its unselected look when its popup closes: grey text and the closed
	 * arrow icon, with the int choosing the header. Its type field hides the activity's type
	 * inside this class.
	 */
	private class OnDismissListener implements PopupWindow.OnDismissListener {

		int type;

		public OnDismissListener(int type) {
			this.type = type;
		}

		@Override
		public void onDismiss() {
			switch (type) {
			case 0:// 类型
				text_fenlei.setTextColor(0xff9d9d9d);
				text_fenlei.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.hd_sel_no, 0);
				break;
			case 1:// 地区
				text_district.setTextColor(0xff9d9d9d);
				text_district.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.hd_sel_no, 0);
				break;
			case 2:// 推荐排序
				tuijiantxt.setTextColor(0xff9d9d9d);
				tuijiantxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.hd_sel_no, 0);
				break;
			case 3:// 价格
				text_price.setTextColor(0xff9d9d9d);
				text_price.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.hd_sel_no, 0);
				break;
			default:
				break;
			}
		}
	}
}

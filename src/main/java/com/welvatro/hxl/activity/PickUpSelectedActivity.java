/*
 * Shows a paged goods list for one category named by the launching Intent, with category and
 * district drop-down filters, a search button and a publish button. onCreate reads the saved
 * location and the logged-in user's token, then asks for page 0. Each network reply comes back
 * through the callback methods, keyed by BaseHttpInformation; GOODS_LIST replies fill the shared
 * goods list and refresh the adapter. Pull-to-refresh, load-more and both popup item listeners
 * change the page or filter fields and send the same goodsList request again. Category and
 * district options are requested when a popup opens and no options have arrived yet.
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
import com.welvatro.hxl.ToLogin;
import com.welvatro.hxl.adapter.PickUpSelectedAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.DistrictInfor;
import com.welvatro.hxl.module.GoodsListInfor;
import com.welvatro.hxl.module.TypeInfor;
import com.welvatro.hxl.module.User;
import com.welvatro.hxl.view.DistrictPopupMenu;
import com.welvatro.hxl.view.HuodongPopupMenu;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class PickUpSelectedActivity extends BaseActivity {
	private String typeId;
	private String typeName;
	private String type;
	private RefreshLoadmoreLayout layout;
	private XtomListView mListView;
	private ProgressBar progressBar;

	private TextView title;
	private TextView left;
	private ImageButton right;
	private LinearLayout layout_fenlei;
	private TextView text_fenlei;// 分类
	private LinearLayout layout_district;
	private TextView text_district;// 地区
	private LinearLayout layout_bottom;
	private LinearLayout layout_publish;

	private ArrayList<GoodsListInfor> goods;
	private PickUpSelectedAdapter adapter;
	/**
	 * Category filter sent with goodsList; "0" is what popItemClickListener stores when an "all"
	 * entry is picked.
	 */
	private String type_id = "0";
	/**
	 * Zero-based page index. Page 0 replaces the list and higher pages append to it, so each list
	 * reset must set this back to 0.
	 */
	private int page = 0;

	private HuodongPopupMenu typePopMenu;
	private DistrictPopupMenu districtPopMenu;
	private ArrayList<TypeInfor> typeItems;
	private ArrayList<DistrictInfor> districtItems;
	private String orderby = "1";
	private String keytype = "1";
	private String keyid = "0";
	private String district_name;
	private String cityName;
	private String price = "不限";
	private String lat, lng;
	/**
	 * Stays "0" when no user is logged in at onCreate.
	 */
	private String token = "0";

	/**
	 * goods is created once here and handed to the adapter by freshData, so later code clears and
	 * refills it in place rather than replacing it.
	 */
	public PickUpSelectedActivity() {
		super();
		goods = new ArrayList<GoodsListInfor>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pickupselected);
		super.onCreate(savedInstanceState);
		cityName = getCityName();
		district_name = cityName;
		lng = XtomSharedPreferencesUtil.get(mContext, "lng");
		lat = XtomSharedPreferencesUtil.get(mContext, "lat");
		User user = hm_HxlApplication.getInstance().getUser_2();
		if (user != null) {
			token = user.getToken();
		}
		getBlogList();
	}

	/**
	 * Sends every current filter field with the page. The reply is routed by GOODS_LIST to the
	 * callbacks below, which read the page back from the request parameters.
	 */
	private void getBlogList() {
		getNetWorker().goodsList(token, keytype, keyid, "", type, typeId,
				orderby, type_id, district_name, price, lng, lat, page);
	}

	private void typeList() {
		getNetWorker().typeList(type, typeId);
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
		case GOODS_LIST:
			// Shows the list and bottom bar and hides the progress bar that the popup item
			// listeners turn on.
			layout.setVisibility(View.VISIBLE);
			layout_bottom.setVisibility(View.VISIBLE);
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

			// The page is taken from the request, not the field, so each reply is judged by the
			// page it asked for even if the field has changed since.
			String page = netTask.getParams().get("page");
			HemaPageArrayResult<GoodsListInfor> nResult = (HemaPageArrayResult<GoodsListInfor>) baseResult;
			ArrayList<GoodsListInfor> banks = nResult.getObjects();
			// Page 0 replaces the list. Load-more is allowed only if the page came back full; with
			// a system page size of 10 and 7 items returned, load-more is turned off.
			if ("0".equals(page)) {
				layout.refreshSuccess();
				goods.clear();
				goods.addAll(banks);
				hm_HxlApplication application = hm_HxlApplication
						.getInstance();
				int sysPagesize = application.getSysInitInfo()
						.getSys_pagesize();
				if (banks.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				// A later page appends. An empty page ends load-more and shows a toast.
				layout.loadmoreSuccess();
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
			// Rebuilt on each reply with a leading "0" entry whose name contains the text that
			// popItemClickListener maps back to type_id "0".
			typeItems = new ArrayList<TypeInfor>();
			typeItems.add(new TypeInfor("0", "全部分类"));
			typeItems.addAll(types);
			typePopMenu.setitems(typeItems);
			break;
		case DISTRICT_LIST:
			HemaPageArrayResult<DistrictInfor> dResult = (HemaPageArrayResult<DistrictInfor>) baseResult;
			ArrayList<DistrictInfor> districts = dResult.getObjects();
			districtItems = new ArrayList<DistrictInfor>();
			// The "whole city" entry carries the city id, and popItemClickListener1 matches its
			// name to send the plain city name.
			DistrictInfor dAll = new DistrictInfor(getCityId(), "全城", "", "", "",
					"", "", "");
			districtItems.add(dAll);
			districtItems.addAll(districts);
			districtPopMenu.setitems(districtItems);
			break;
		default:
			break;
		}
	}

	/**
	 * The first call binds the adapter to goods; later calls only notify it, since goods is the
	 * same list object.
	 */
	private void freshData() {
		if (adapter == null) {
			adapter = new PickUpSelectedAdapter(mContext, goods);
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
			showTextDialog(baseResult.getMsg());
			String page = netTask.getParams().get("page");
			// A failed page 0 ends the refresh. A failed later page undoes the increment from
			// onStartLoadmore, so if page 2 fails, page returns to 1 and the next load-more asks
			// for page 2 again.
			if (isNull(page) || "0".equals(page)) {
				layout.refreshFailed();
			} else {
				layout.loadmoreFailed();
				this.page--;
			}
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
			// Same page handling as callBackForServerFailed, but for a transport failure with a
			// fixed message.
			showTextDialog("获取数据失败啦");
			String page = netTask.getParams().get("page");
			if (isNull(page) || "0".equals(page)) {
				layout.refreshFailed();
			} else {
				layout.loadmoreFailed();
				this.page--;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (ImageButton) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_text);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		layout_fenlei = (LinearLayout) findViewById(R.id.fenlei_lay);
		text_fenlei = (TextView) findViewById(R.id.fenleitxt);
		layout_district = (LinearLayout) findViewById(R.id.district_lay);
		text_district = (TextView) findViewById(R.id.districttxt);
		mListView = (XtomListView) findViewById(R.id.listview);
		layout_bottom = (LinearLayout) findViewById(R.id.linearlayout);
		layout_publish = (LinearLayout) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
		// type and typeId are sent as filters by goodsList and typeList and forwarded to the
		// search and publish screens.
		typeId = mIntent.getStringExtra("typeId");
		typeName = mIntent.getStringExtra("typeName");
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
				// The search screen receives the same category under the keys tpltype and tplid.
				it.putExtra("tpltype", type);
				it.putExtra("tplid", typeId);
				startActivity(it);

			}
		});
		layout_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Publishing needs a logged-in user and goes to the login prompt otherwise.
				User user = hm_HxlApplication.getInstance().getUser_2();
				if (user == null) {
					ToLogin.showLogin(mContext);
				} else {
					Intent it = new Intent(mContext,
							PublishPicUpActivity.class);
					it.putExtra("keyid", typeId);
					it.putExtra("keytype", type);
					startActivity(it);
				}

			}
		});

		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// A refresh always restarts from page 0, so the success handler clears the list.
				page = 0;
				getBlogList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// The increment is undone by the failure callbacks if the request fails.
				page++;
				getBlogList();
			}
		});

		layout_fenlei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTpePopMenu(v);
				// showTpePopMenu creates the menu only when the progress bar is hidden. This null
				// check keeps a TYPE_LIST reply from reaching a null typePopMenu in
				// callBackForServerSuccess.
				if (typeItems == null && typePopMenu != null) {
					typeList();
				}
			}
		});

		layout_district.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDistrictPopMenu(v);
				// Same guard as for the category menu, protecting districtPopMenu.setitems in the
				// DISTRICT_LIST reply.
				if (districtItems == null && districtPopMenu != null) {
					districtList();
				}
			}
		});
	}

	private void showDistrictPopMenu(View v) {
		// Ignored while the progress bar shows, for example after a filter pick until the
		// GOODS_LIST reply is handled. The label is highlighted until the popup is dismissed.
		if (progressBar.getVisibility() != View.VISIBLE) {
			text_district.setTextColor(0xffdc0139);
			text_district.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.hd_sel_yes, 0);
			if (districtPopMenu == null) {
				districtPopMenu = new DistrictPopupMenu(mContext);
			}
			districtPopMenu.setlistviewclick(popItemClickListener1);
			// Type 1 tells OnDismissListener to restore the district label.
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

	private AdapterView.OnItemClickListener popItemClickListener1 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The request uses the city name followed by the district name; for city "A" and
			// district "B" it sends "AB". The label keeps the city name.
			DistrictInfor item = (DistrictInfor) parent.getItemAtPosition(position);
			String value = item.getName();
			districtPopMenu.dimiss();
			text_district.setText(cityName);
			if (value.contains("全城")) {
				district_name = cityName;
			} else {
				district_name = cityName + value;
			}
			// A new district restarts from page 0. The list stays hidden behind the progress bar
			// until callAfterDataBack.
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
			// Any name containing this text maps to type_id "0" and the standard "all categories"
			// label; otherwise the item's id becomes the filter.
			if (name.contains("全部")) {
				type_id = "0";
				name = "全部分类";
			} else {
				type_id = item.getId();
			}
			typePopMenu.dimiss();
			text_fenlei.setText(name);
			// Same reload sequence as the district listener: page 0, new request, list hidden
			// behind the progress bar.
			page = 0;
			getBlogList();
			progressBar.setVisibility(View.VISIBLE);
			layout.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Restores a filter label to its grey, unselected look when its popup closes. type 0 is the
	 * category label and 1 is the district label, matching the values passed in showTpePopMenu and
	 * showDistrictPopMenu.
	 */
	private class OnDismissListener implements PopupWindow.OnDismissListener {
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
			default:
				break;

			}
		}
	}
}

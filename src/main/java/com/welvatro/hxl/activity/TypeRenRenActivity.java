/*
 * Shows a pageable list of delivery orders for one category and template, filtered by district and
 * type name and reloaded by pull-to-refresh, load-more and popup picks. Every list request goes
 * through getBlogList, which sends the shared page, token, district_name and typeName fields, and
 * the server callbacks read the echoed "page" parameter to tell a first-page reload from an
 * appended page. The category and district popups load their items lazily on first open and
 * re-query page 0 when an item is picked. A shared progress bar blocks both popups while a pick's
 * reload is in flight, until callAfterDataBack hides it.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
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
import com.welvatro.hxl.ToLogin;
import com.welvatro.hxl.adapter.RenrenOrderAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.Delivery;
import com.welvatro.hxl.module.DistrictInfor;
import com.welvatro.hxl.module.TypeInfor;
import com.welvatro.hxl.module.User;
import com.welvatro.hxl.view.DistrictPopupMenu;
import com.welvatro.hxl.view.HuodongPopupMenu;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class TypeRenRenActivity extends BaseActivity {
	private TextView left, title, text_fenlei, text_district, text_fahuo;
	private Button right;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private LinearLayout layout_fenlei, layout_district, layout_bottom;
	private XtomListView mListView;

	private HuodongPopupMenu typePopMenu;
	private DistrictPopupMenu districtPopMenu;
	private RenrenOrderAdapter adapter;
	private String typeName = "";
	private String titleName,tpltype,tplid;
	private String token;
	private String district_name;// 区县
	private ArrayList<DistrictInfor> districtItems;// 区县
	private ArrayList<TypeInfor> typeItems;
	/**
	 * Backs the adapter directly: refreshes clear and refill this same list instance rather than
	 * replacing it, so the adapter built once in freshData keeps seeing current data.
	 */
	private ArrayList<Delivery> goods = new ArrayList<Delivery>();;
	/**
	 * Zero-based page index; incremented before a load-more request and decremented again if that
	 * request fails.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_typerenren);
		super.onCreate(savedInstanceState);
		// "0" is sent as the token when no user is logged in.
		token = "0";
		hm_HxlApplication application = hm_HxlApplication.getInstance();
		User user = application.getUser_2();
		if (user != null) {
			token = user.getToken();
		}
		district_name = getCityName();// 初始化区县名称
		getBlogList();

	}

	public void onResume() {
		// Each return to the foreground reloads from the first page, dropping any load-more
		// progress.
		page = 0;
		getBlogList();
		super.onResume();
	}

	public void onDestroy() {
		stopNext();
		super.onDestroy();
	}

	/**
	 * Reloads the current page and re-posts itself, so once started it polls every 5 seconds until
	 * stopNext removes it.
	 */
	private Runnable Rs = new Runnable() {

		@Override
		public void run() {
			getBlogList();
			startNext();
		}
	};

	public void startNext() {
		// Removing any pending post first keeps at most one copy of Rs queued on the layout.
		stopNext();
		layout.postDelayed(Rs, 5 * 1000);
	}

	public void stopNext() {
		layout.removeCallbacks(Rs);
	}

	// 获取列表信息
	private void getBlogList() {
		getNetWorker().deliveryList(token, district_name, typeName, "0", "",
				page);
	}

	// 获取地区列表
	private void districtList() {
		getNetWorker().districtList(getCityId());
	}

	private void typeList() {
		getNetWorker().typeList(tpltype, tplid);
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
		// Runs after any delivery response, success or failure, to undo the hidden list and
		// visible progress bar set when a popup item is picked.
		case DELIVERY_LIST:
			layout.setVisibility(View.VISIBLE);
			layout_bottom.setVisibility(View.VISIBLE);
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
			// 获取地区列表成功时
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<DistrictInfor> dResult = (HemaPageArrayResult<DistrictInfor>) baseResult;
			ArrayList<DistrictInfor> districts = dResult.getObjects();
			districtItems = new ArrayList<DistrictInfor>();
			// Prepends a city-wide entry carrying the city id ahead of the server's districts.
			DistrictInfor dAll = new DistrictInfor(getCityId(), "全城", "", "",
					"", "", "", "");
			districtItems.add(dAll);
			districtItems.addAll(districts);
			districtPopMenu.setitems(districtItems);
			break;
		case DELIVERY_LIST:
			// 获取送货列表成功时
			String page = netTask.getParams().get("page");
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<Delivery> nResult = (HemaPageArrayResult<Delivery>) baseResult;
			ArrayList<Delivery> banks = nResult.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				goods.clear();
				goods.addAll(banks);
				hm_HxlApplication application = hm_HxlApplication
						.getInstance();
				int sysPagesize = application.getSysInitInfo()
						.getSys_pagesize();
				// A short first page means nothing more to load: with a page size of 20, 20
				// results keep load-more on, 12 turn it off.
				if (banks.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// An empty load-more page ends paging and tells the user the end was reached
				// instead of appending nothing.
				if (banks.size() > 0) {
					goods.addAll(banks);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		case RUSH:
			// Resets paging and reloads page 0 after a successful RUSH request.
			this.page=0;
			getBlogList();
			break;
		case TYPE_LIST:
			// 获取分类列表成功时
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<TypeInfor> tResult = (HemaPageArrayResult<TypeInfor>) baseResult;
			ArrayList<TypeInfor> types = tResult.getObjects();
			typeItems = new ArrayList<TypeInfor>();
			// Entry with id "0" stands for no type filter; the popup click handler recognises it
			// by its name.
			TypeInfor tAll=new TypeInfor("0","全部");
			typeItems.add(tAll);
			typeItems.addAll(types);
			typePopMenu.setitems(typeItems);
			break;
		default:
			break;
		}
	}

	/**
	 * 填充列表数据
	 */
	private void freshData() {
		// The adapter is built once around goods; later calls only notify it, because goods itself
		// was changed in place.
		if (adapter == null) {
			adapter = new RenrenOrderAdapter(this, goods);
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
		case DELIVERY_LIST:
			showTextDialog(baseResult.getMsg());
			String page = netTask.getParams().get("page");
			// 判断是刷新还是加载更多时的回调
			if (isNull(page) || "0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				// Undoes the increment made in onStartLoadmore so the next load-more asks for the
				// same page again: page 2 becomes 3 for the request, then back to 2 on failure.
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
		case DELIVERY_LIST:
			// Network-level failure handled like a server error, with a fixed message instead of
			// the server's.
			showTextDialog("获取订单列表失败");
			String page = netTask.getParams().get("page");
			// 判断是刷新还是加载更多时的回调
			if (isNull(page) || "0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				this.page = this.page - 1;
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
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		layout_fenlei = (LinearLayout) findViewById(R.id.fenlei_lay);
		text_fenlei = (TextView) findViewById(R.id.fenleitxt);
		layout_district = (LinearLayout) findViewById(R.id.district_lay);
		text_district = (TextView) findViewById(R.id.districttxt);
		mListView = (XtomListView) findViewById(R.id.listview);
		layout_bottom = (LinearLayout) findViewById(R.id.linearlayout);
		text_fahuo = (TextView) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
		// Title, template type and template id come from the launching intent; the latter two are
		// reused for the type query and passed on to FahuoActivity.
		titleName = mIntent.getStringExtra("typeName");
		tpltype=mIntent.getStringExtra("type");
		tplid=mIntent.getStringExtra("typeId");
	}

	@Override
	protected void setListener() {

		title.setText(titleName);
		right.setVisibility(View.INVISIBLE);

		// 返回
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
				// Advanced before the request; failure handlers step it back.
				page = page + 1;
				getBlogList();
			}
		});
		// 分类
		layout_fenlei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTpePopMenu(v);
				// Types are fetched only on the first open; the null check on the menu covers the
				// case where showTpePopMenu declined to create it because a load was in progress.
				if (typeItems == null && typePopMenu != null) {
					typeList();
				}
			}
		});
		// 区县
		layout_district.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDistrictPopMenu(v);
				// Same lazy fetch as the category menu, using the city id for the district list.
				if (districtItems == null && districtPopMenu != null) {
					districtList();
				}
			}
		});

		// 发货
		text_fahuo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hm_HxlApplication application = hm_HxlApplication
						.getInstance();
				User user = application.getUser_2();
				// Posting a delivery needs a logged-in user; otherwise the login prompt is shown.
				if (user == null) {
					ToLogin.showLogin(mContext);
				} else {
					Intent it = new Intent(mContext, FahuoActivity.class);
					it.putExtra("tpltype", tpltype);
					it.putExtra("tplid", tplid);
					startActivity(it);
				}
			}
		});

	}

	private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			TypeInfor item = (TypeInfor) parent.getItemAtPosition(position);
			String name=null;
			// The "全部" entry clears typeName so the list request carries no type filter, while the
			// label shows "全部分类".
			if(item.getName().contains("全部")){
				typeName="";
				name="全部分类";
			}else{
				name=item.getName();
				typeName = item.getName();
			}

			typePopMenu.dimiss();
			XtomToastUtil.showShortToast(mContext, name);
			text_fenlei.setText(name);
			// A new filter always restarts at page 0; the list is hidden behind the progress bar
			// until callAfterDataBack.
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
			// The picked district's name, including the city-wide entry's, becomes the filter sent
			// with the next request.
			district_name = item.getName();
			districtPopMenu.dimiss();
			text_district.setText(district_name);
			page = 0;
			getBlogList();
			progressBar.setVisibility(View.VISIBLE);
			layout.setVisibility(View.INVISIBLE);

		}
	};

	private void showTpePopMenu(View v) {
		// 0 is View.VISIBLE, so the menu opens only when no filtered reload is showing the
		// progress bar.
		if (progressBar.getVisibility() != 0) {
			text_fenlei.setTextColor(0xffdc0139);
			text_fenlei.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.hd_sel_yes, 0);
			if (typePopMenu == null) {
				typePopMenu = new HuodongPopupMenu(mContext);
			}

			typePopMenu.setlistviewclick(popItemClickListener);
			// The dismiss listener restores this label's grey text and unselected icon; type 0
			// targets the category label.
			typePopMenu.setondismisslisener(new OnDismissListener(0));
			typePopMenu.showAsDropDown(v);
		}
	}

	private void showDistrictPopMenu(View v) {
		if (progressBar.getVisibility() != 0) {
			text_district.setTextColor(0xffdc0139);
			text_district.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.hd_sel_yes, 0);
			if (districtPopMenu == null) {
				districtPopMenu = new DistrictPopupMenu(mContext);
			}

			districtPopMenu.setlistviewclick(popItemClickListener1);
			// Type 1 makes the dismiss listener reset the district label instead.
			districtPopMenu.setondismisslisener(new OnDismissListener(1));
			districtPopMenu.showAsDropDown(v);
		}
	}

	/**
	 * Restores a filter label's idle look when its popup closes; type selects the label, with 0
	 * for category and 1 for district, and other values change nothing.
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
				// 设置按钮图标
				break;

			case 1:
				text_district.setTextColor(0xff9d9d9d);
				text_district.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.hd_sel_no, 0);
				// 设置按钮图标
				break;
			}
		}

	}

}

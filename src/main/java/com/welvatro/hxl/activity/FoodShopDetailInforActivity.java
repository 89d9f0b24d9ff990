/*
 * Shows one shop's details followed by a paged list of its replies. Loading always chains: the
 * shop request goes first, and only after it succeeds is reply page 0 requested, so every refresh
 * reloads both. Results arrive through the callback overrides, which fill the shared infor and
 * replys fields and hand them to a lazily built adapter. The favourite toggle in operate needs
 * infor, so it only works after a shop load has succeeded.
 */
package com.welvatro.hxl.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.ToLogin;
import com.welvatro.hxl.adapter.FoodShopDetailAdapter;
import com.welvatro.hxl.db.VisitShopDBHelper;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.Reply;
import com.welvatro.hxl.module.ShopDetailInfor;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class FoodShopDetailInforActivity extends BaseActivity{

	private View rootView;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView mListView;
	private FoodShopDetailAdapter adapter;
	
	private int page = 0;
	
	private String id;
	private String flag;
	private TextView left;
	private TextView title;
	private String lat;
	private String lng;
	/**
	 * Sent as the token when nobody is logged in; onCreate replaces it with the user's token when
	 * there is a user.
	 */
	private String token = "0";
	private User user;
	private String district;
	private String city;
	
	private ArrayList<Reply> replys = new ArrayList<Reply>();
	private ShopDetailInfor infor;
	private VisitShopDBHelper helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_foodshopdetail);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
		helper = VisitShopDBHelper.get(mContext);
		if(user != null){
			token = user.getToken();
		}
		lat = XtomSharedPreferencesUtil.get(mContext, "lat");
		lng = XtomSharedPreferencesUtil.get(mContext, "lng");
		district = getDistrictName();
		city = getCityName();
		if (!city.equals(district)) {
			district = city + district;
		}
		getShopDetail();
	}
	
	/**
	 * Its success handler records the shop in the visit database and then triggers the reply
	 * request.
	 */
	private void getShopDetail(){
		getNetWorker().shopGet(token, id);
	}
	
	private void getReplyList(){
		getNetWorker().replyList("2", id, page);
	}
	
	
	/**
	 * A keytype of "0" adds the shop as a favourite and any other value removes it. A logged-out
	 * user is sent to login instead. This reads infor, which stays null until a shop load
	 * succeeds.
	 */
	public void operate(String keytype){
		if (user == null) {
			ToLogin.showLogin(mContext);
		}else {
			if ("0".equals(keytype)) {
				getNetWorker().shipAdd(user.getToken(), "3", infor.getId());
			}else {
				getNetWorker().shipRemove(user.getToken(), "3", infor.getId());
			}
		}
	}
	
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case SHIP_ADD:
			showProgressDialog("请稍后");
			break;
		case SHIP_REMOVE:
			showProgressDialog("请稍后");
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		// The list and its layout stay hidden behind the progress bar until the first reply
		// response arrives.
		case REPLY_LIST:
			layout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		case SHIP_ADD:
			cancelProgressDialog();
			break;
		case SHIP_REMOVE:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case REPLY_LIST:
			String pageValue = netTask.getParams().get("page");
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<Reply>pResult = (HemaPageArrayResult<Reply>) baseResult;
			ArrayList<Reply>objects = pResult.getObjects();
			// Page "0" means a refresh, so the list is replaced. A short first page turns off
			// load-more: with a system page size of 10 and 7 replies returned, 7 < 10, so
			// load-more is disabled.
			if ("0".equals(pageValue)) {
				layout.refreshSuccess();
				replys.clear();
				replys.addAll(objects);
				hm_HxlApplication application = hm_HxlApplication.getInstance();
				int sysPagesize = application.getSysInitInfo().getSys_pagesize();
				if (objects.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				}else {
					layout.setLoadmoreable(true);
				}
			}else {
				layout.loadmoreSuccess();
				if (objects.size() > 0) {
					replys.addAll(objects);
				}else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		case SHOP_GET:
			@SuppressWarnings("unchecked")
			HemaArrayResult<ShopDetailInfor> sResult = (HemaArrayResult<ShopDetailInfor>) baseResult;
			if (sResult.getObjects() != null && sResult.getObjects().size() > 0) {
				// Only the first returned object is used.
				infor = sResult.getObjects().get(0);
				helper.insert(infor);
				getReplyList();
			}else{
				showTextDialog("抱歉，当前数据不存在");
				// Uses the title view's handler to close the screen 1000 ms after the dialog
				// appears.
				title.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 1000);
			}
			break;
		case SHIP_ADD:
			// The flag is updated only locally after the server confirms, then passed to the
			// adapter again so the row redraws.
			infor.setLoveflag("1");
			adapter.setInfor(infor);
			adapter.notifyDataSetChanged();
			break;
		case SHIP_REMOVE:
			infor.setLoveflag("0");
			adapter.setInfor(infor);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	private void freshData() {
		// The adapter is built on the first call with the current infor and replys. Later calls
		// only push the fields again and notify.
		if (adapter == null) {
			adapter = new FoodShopDetailAdapter(mContext,infor,replys,lng,lat,rootView,mListView,flag);
			adapter.setEmptyString("抱歉，获取数据失败");
			mListView.setAdapter(adapter);
		}else {
			adapter.setEmptyString("抱歉，获取数据失败");
			adapter.setInfor(infor);
			adapter.setReplys(replys);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case REPLY_LIST:
			String pageValue = netTask.getParams().get("page");
			if ("0".equals(pageValue)) {
				layout.refreshFailed();
				// A failed refresh still calls freshData, so the adapter can show its failure
				// text.
				freshData();
			}else {
				layout.loadmoreFailed();
				// Undoes the increment made in onStartLoadmore, so a retry asks for the same page:
				// if page went from 1 to 2 and the request failed, it returns to 1 and the next
				// load-more asks for 2 again.
				page--;
			}
			break;
		case SHOP_GET:
			// The reply request never runs when the shop request fails, so the layout is revealed
			// here instead.
			layout.refreshFailed();
			layout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void findView() {
		rootView = findViewById(R.id.father);
		left = (TextView) findViewById(R.id.title_btn_left);
		title = (TextView) findViewById(R.id.title_text);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
		id = mIntent.getStringExtra("id");
		// flag is passed straight through to the adapter.
		flag = mIntent.getStringExtra("flag");
	}

	@Override
	protected void setListener() {
		title.setText("商家详情");
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout layout) {
				// Resetting to 0 makes the chained reply request count as a refresh, which
				// replaces the list instead of appending to it.
				page = 0;
				getShopDetail();
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout layout) {
				page++;
				getReplyList();
			}
		});
	}
	
}

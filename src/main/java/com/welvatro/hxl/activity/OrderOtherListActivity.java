/*
 * Shows one pull-to-refresh order list per category in a row of up to seven tabs, and keeps each
 * tab's rows and page number apart. onCreate asks the server for the category list first. Its
 * reply labels the tabs, through init the first time or setLayoutsInfor once flag is 1, and then
 * requests page 0 of the selected tab pos. Each order-list reply is sent to the tab whose code the
 * request carried, and appends to or replaces that tab's rows. Every per-tab list is indexed by
 * the same tab position, so their entries must stay aligned. Each tab's first page loads only when
 * the tab is first clicked.
 */
package com.welvatro.hxl.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.OrderListAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.OrderListInfor;
import com.welvatro.hxl.module.OrderStatusInfor;
import com.welvatro.hxl.module.OrderTypeInfor;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 其他订单类型列表
 */
public class OrderOtherListActivity extends BaseActivity {
	/**
	 * The seven tab labels, also kept in texts at indices 0 to 6 so a tab index can reach them.
	 */
	private TextView left, title,layout_0,layout_1,layout_2,layout_3,layout_4,layout_5,layout_6;
	private Button right;
	private ProgressBar progressBar;
	private OrderTypeInfor infor;
	private RefreshLoadmoreLayout layout0,layout1,layout2,layout3,layout4,layout5,layout6;
	private User user;
	/**
	 * texts, images, layouts and listviews get exactly seven entries in findView; adapters, goods,
	 * isFirsts and pages get one entry per category in init, so index i means the same tab in
	 * every list.
	 */
	private ArrayList<TextView> texts = new ArrayList<TextView>();
	private ArrayList<ImageView> images = new ArrayList<ImageView>();
	private ArrayList<RefreshLoadmoreLayout> layouts = new ArrayList<RefreshLoadmoreLayout>();
	private ArrayList<XtomListView> listviews = new ArrayList<XtomListView>();
	private ArrayList<OrderListAdapter> adapters = new ArrayList<OrderListAdapter>();
	/**
	 * Each tab's rows; freshData gives this same inner list to the tab's adapter, so clearing or
	 * appending here changes what that list shows.
	 */
	private ArrayList<ArrayList<OrderListInfor>> goods = new ArrayList<ArrayList<OrderListInfor>>();
	private ArrayList<Boolean> isFirsts = new ArrayList<Boolean>();// 记录是否是第一次请求
	private ArrayList<Integer> pages = new ArrayList<Integer>();// 各列表的当前页数
	/**
	 * Left x position in the window of the last clicked label, used as the scroll target in
	 * operate.
	 */
	private float mCurrentCheckedRadioLeft;
	private HorizontalScrollView scrollView;
	/**
	 * pos is the selected tab index, starting at tab 0; width is the screen width in pixels, read
	 * in onCreate.
	 */
	private int pos = 0,width;
	private ImageView image_0,image_1,image_2,image_3,image_4,image_5,image_6;
	private XtomListView listview0,listview1,listview2,listview3,listview4,listview5,listview6;
	/**
	 * Set to 1 by any pull-to-refresh or save reply; shown code never sets it back, so later
	 * category replies take the setLayoutsInfor path instead of init.
	 */
	private int flag = 0;//标记是否刷新了数据
	/**
	 * Categories from the last category reply, one per tab in reply order; an entry's code is the
	 * tradetype sent with that tab's order requests.
	 */
	private ArrayList<OrderStatusInfor> status = new ArrayList<OrderStatusInfor>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_orderfour);
		super.onCreate(savedInstanceState);
		// This user's token goes with every request this class makes.
		user = hm_HxlApplication.getInstance().getUser_2();
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		// Used only in operate, as the scroll target when the last tab is chosen.
		width = wm.getDefaultDisplay().getWidth();//获得屏幕宽度
		// Nothing else is requested until this reply arrives, because the tabs and their lists are
		// built from it.
		getStatusList();
	}
	
	/**
	 * 获取状态列表
	 */
	private void getStatusList(){
		getNetWorker().orderTradetypeList(user.getToken());
	}
	
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// Only the save and category requests get a modal progress dialog; order-list requests use
		// progressBar or the pull layouts instead.
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ORDER_SAVEOPERATE://请求保存订单状态
			showProgressDialog("\u8bf7\u7a0d\u540e....");
			break;
		case ORDER_TRADETYPE_LIST://请求获取订单分类列表
			showProgressDialog("\u6b63\u5728\u83b7\u53d6");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ORDER_LIST://请求获取订单列表
			// The tab shown is pos, the selected tab, even when this reply belonged to another
			// tab.
			progressBar.setVisibility(View.GONE);
			setLayoutsVisible(pos);
			break;
		case ORDER_SAVEOPERATE://请求保存订单状态
			cancelProgressDialog();
			break;
		case ORDER_TRADETYPE_LIST://请求获取订单分类列表
			// Closes the dialog opened in callBeforeDataBack for this request.
			cancelProgressDialog();
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ORDER_LIST://请求获取订单列表
			// The page arrives as a string, so "0" marks a refresh and any other value a
			// load-more.
			String page = netTask.getParams().get("page");
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<OrderListInfor> gResult = (HemaPageArrayResult<OrderListInfor>) baseResult;
			ArrayList<OrderListInfor> notices = gResult.getObjects();
			// Results are written into the tab that issued the request, which need not be the
			// tab selected when the response arrives.
			int position = tab(netTask);
			// Example: with a system page size of 10, a refresh returning 7 rows turns load-more
			// off; one returning 10 leaves it on, and if the next page comes back empty the else
			// branch turns it off and shows a short toast.
			if ("0".equals(page)) {// 刷新
				layouts.get(position).refreshSuccess();
				goods.get(position).clear();
				goods.get(position).addAll(notices);
				final hm_HxlApplication application = hm_HxlApplication
						.getInstance();
				int sysPagesize = application.getSysInitInfo()
						.getSys_pagesize();
				if (notices.size() < sysPagesize) {// 最后一页
					layouts.get(position).setLoadmoreable(false);
				} else {
					layouts.get(position).setLoadmoreable(true);
				}
			} else {// 加载更多
				layouts.get(position).loadmoreSuccess();
				if (notices.size() > 0) {
					goods.get(position).addAll(notices);
				} else {
					layouts.get(position).setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "\u5df2\u7ecf\u5230\u6700\u540e\u5566");
				}
			}
			// Pushes the new rows to the list of the tab that made the request.
			freshData(position);
			break;
		case ORDER_SAVEOPERATE://请求保存订单状态
			// A save reloads the categories so counts update; flag 1 sends that reply to
			// setLayoutsInfor.
			getStatusList();
			flag = 1;
			break;
		case ORDER_TRADETYPE_LIST://请求获取订单分类列表
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<OrderStatusInfor> sResult = (HemaPageArrayResult<OrderStatusInfor>) baseResult;
			status = sResult.getObjects();
			// With no categories there are no tabs to build, so a dialog is shown and the screen
			// closes after 1000 ms; title only serves to post the delayed Runnable on the UI
			// thread.
			if (status == null || status.size() == 0) {
				showTextDialog("\u62b1\u6b49\uff0c\u6682\u65f6\u6ca1\u6709\u5206\u7c7b\u6570\u636e");
				title.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 1000);
				return;
			}
			if (flag == 0) {//未刷新数据
				init();
			}else{
				setLayoutsInfor();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 设置布局变化后的数据
	 */
	private void setLayoutsInfor() {
		// Relabels each tab as its name, or name(count) when the count is not zero, e.g. count "3"
		// gives "A(3)" and "0" gives "A"; parseInt throws NumberFormatException on a non-numeric
		// count, and status may hold at most seven entries since texts has seven.
		for (int i = 0; i < status.size(); i++) {//设置展示的文字
			int count = Integer.parseInt(status.get(i).getCount());
			if (count==0) {
				texts.get(i).setText(status.get(i).getName());
			}else{
				texts.get(i).setText(status.get(i).getName()+"("+count+")");
			}
		}
			// Only the selected tab is reloaded from page 0; other tabs keep their rows and pages
			// until refreshed.
			pages.set(pos, 0);
			getNetWorker().orderList(user.getToken(),status.get(pos).getCode(), pages.get(pos));	
	}
	
	/**
	 * 刷新第 position 个列表的数据
	 */
	private void freshData(int position) {
		// An adapter reporting flag 1 is replaced by one bound to this tab's rows and list view,
		// and setFlag(0) makes later calls take the notify path on that same adapter.
		OrderListAdapter adapter = adapters.get(position);
		if (adapter.getFlag() == 1) {
			adapter = new OrderListAdapter(mContext, goods.get(position), listviews.get(position), getNetWorker());
			adapter.setEmptyString("\u62b1\u6b49\uff0c\u76ee\u524d\u6ca1\u6709\u6570\u636e");
			listviews.get(position).setAdapter(adapter);
			adapters.set(position, adapter);
			adapter.setFlag(0);
		}else{
			adapter.setEmptyString("\u62b1\u6b49\uff0c\u76ee\u524d\u6ca1\u6709\u6570\u636e");
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The tab whose status code an order-list request carried.
	 */
	private int tab(HemaNetTask netTask) {
		// First category whose code equals the request's tradetype wins; if none matches, for
		// example after the categories were replaced, the reply goes to the selected tab.
		String code = netTask.getParams().get("tradetype");
		for (int i = 0; i < status.size(); i++) {
			if (status.get(i).getCode().equals(code)) {
				return i;
			}
		}
		return pos;
	}

	/**
	 * 初始化（首次获取数据）
	 */
	private void init() {
		// Appends one entry per category to each per-tab list, so it needs those lists empty; it
		// runs only while flag is 0. Tab 0 is marked loaded because its page is requested at the
		// end, while the others stay true so their first click loads them.
		for (int i = 0; i < status.size(); i++) {
			if (i == 0) {
				isFirsts.add(0, false);
			}else{
				isFirsts.add(i, true);
			}
			pages.add(i, Integer.valueOf(0));
			goods.add(i, new ArrayList<OrderListInfor>());
			adapters.add(i, new OrderListAdapter(mContext));
			int count = Integer.parseInt(status.get(i).getCount());
			if (count==0) {
				texts.get(i).setText(status.get(i).getName());
			}else{
				texts.get(i).setText(status.get(i).getName()+"("+count+")");
			}
		}
		for (int i = 0; i < isFirsts.size(); i++) {//除了第一个其他都为true
			if (isFirsts.get(i)) {
				progressBar.setVisibility(View.VISIBLE);//滚动条显示
			} else {
				progressBar.setVisibility(View.GONE);//滚动条不显示
			}
		}

		// pos is still 0 here, so this is page 0 of the first tab.
		getNetWorker().orderList(user.getToken(),status.get(pos).getCode(), pages.get(pos));
	
	}
	
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ORDER_LIST:
			String page = netTask.getParams().get("page");
			// Same routing as on success, so the failure lands on the tab that asked.
			int position = tab(netTask);
			if ("0".equals(page)) {
				layouts.get(position).refreshFailed();
			} else {
				layouts.get(position).loadmoreFailed();
				// Undoes the increment done before a load-more: if page 3 fails, the tab's counter
				// goes back to 2 and the next load-more asks for 3 again.
				pages.set(position, Integer.parseInt(page) - 1);
			}
			showTextDialog("\u62b1\u6b49\uff0c\u83b7\u53d6\u6570\u636e\u5931\u8d25");
			break;
		case ORDER_TRADETYPE_LIST:
			// Only a category request started by a refresh has a pull spinner to stop, and the
			// size check keeps pos inside layouts.
			if (flag == 1 && pos < layouts.size()) {
				layouts.get(pos).refreshFailed();
			}
			showTextDialog("\u62b1\u6b49\uff0c\u83b7\u53d6\u6570\u636e\u5931\u8d25");
			break;

		default:
			break;
		}
	}

	@Override
	protected void findView() {
		// Each view is added at its tab index, 0 to 6, matching the order of categories in status.
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_text);
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollview);
		layout_0 = (TextView) findViewById(R.id.layout_0);
		texts.add(0, layout_0);
		layout_1 = (TextView) findViewById(R.id.layout_1);
		texts.add(1, layout_1);
		layout_2 = (TextView) findViewById(R.id.layout_2);
		texts.add(2, layout_2);
		layout_3 = (TextView) findViewById(R.id.layout_3);
		texts.add(3, layout_3);
		layout_4 = (TextView) findViewById(R.id.layout_4);
		texts.add(4, layout_4);
		layout_5 = (TextView) findViewById(R.id.layout_5);
		texts.add(5, layout_5);
		layout_6 = (TextView) findViewById(R.id.layout_6);
		texts.add(6, layout_6);
		image_0 = (ImageView) findViewById(R.id.imageview_0);
		images.add(0, image_0);
		image_1 = (ImageView) findViewById(R.id.imageview_1);
		images.add(1, image_1);
		image_2 = (ImageView) findViewById(R.id.imageview_2);
		images.add(2, image_2);
		image_3 = (ImageView) findViewById(R.id.imageview_3);
		images.add(3, image_3);
		image_4 = (ImageView) findViewById(R.id.imageview_4);
		images.add(4, image_4);
		image_5 = (ImageView) findViewById(R.id.imageview_5);
		images.add(5, image_5);
		image_6 = (ImageView) findViewById(R.id.imageview_6);
		images.add(6, image_6);
		layout0 = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		layouts.add(0, layout0);
		layout1 = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout1);
		layouts.add(1, layout1);
		layout2 = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout2);
		layouts.add(2, layout2);
		layout3 = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout3);
		layouts.add(3, layout3);
		layout4 = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout4);
		layouts.add(4, layout4);
		layout5 = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout5);
		layouts.add(5, layout5);
		layout6 = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout6);
		layouts.add(6, layout6);
		listview0 = (XtomListView) findViewById(R.id.listview);
		listviews.add(0, listview0);
		listview1 = (XtomListView) findViewById(R.id.listview1);
		listviews.add(1, listview1);
		listview2 = (XtomListView) findViewById(R.id.listview2);
		listviews.add(2, listview2);
		listview3 = (XtomListView) findViewById(R.id.listview3);
		listviews.add(3, listview3);
		listview4 = (XtomListView) findViewById(R.id.listview4);
		listviews.add(4, listview4);
		listview5 = (XtomListView) findViewById(R.id.listview5);
		listviews.add(5, listview5);
		listview6 = (XtomListView) findViewById(R.id.listview6);
		listviews.add(6, listview6);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
	}
	
	@Override
	protected void getExras() {
		// The extra is read only for the title in setListener, which calls getName on it, so it
		// must be present.
		infor = (OrderTypeInfor) mIntent.getSerializableExtra("infor");
	}
	
	@Override
	protected void setListener() {
		title.setText(infor.getName());
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Binds each label to its tab index for the click handler below.
		setListener(layout_0,0);
		setListener(layout_1,1);
		setListener(layout_2,2);
		setListener(layout_3,3);
		setListener(layout_4,4);
		setListener(layout_5,5);
		setListener(layout_6,6);
		// Pulling to refresh reloads the whole category list, so labels and counts update too; the
		// order reload then happens in setLayoutsInfor for pos.
		layout0.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLayout) {
				pages.set(0, 0);
				getStatusList();
				flag = 1;
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLayout) {
				// The page is advanced before the request and is rolled back if the request
				// fails.
				int page = pages.get(0);
				page++;
				pages.set(0, page);
				getNetWorker().orderList(user.getToken(),status.get(0).getCode(), page);
			}
		});
		
		// Tabs 1 to 6 repeat tab 0's handlers with their own index.
		layout1.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLayout) {
				pages.set(1, 0);
				getStatusList();
				flag = 1;
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLayout) {
				int page = pages.get(1);
				page++;
				pages.set(1, page);
				getNetWorker().orderList(user.getToken(),status.get(1).getCode(), page);
			}
		});
		
		layout2.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLayout) {
				pages.set(2, 0);
				getStatusList();
				flag = 1;
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLayout) {
				int page = pages.get(2);
				page++;
				pages.set(2, page);
				getNetWorker().orderList(user.getToken(),status.get(2).getCode(), page);
			}
		});
		
		layout3.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLayout) {
				pages.set(3, 0);
				getStatusList();
				flag = 1;
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLayout) {
				int page = pages.get(3);
				page++;
				pages.set(3, page);
				getNetWorker().orderList(user.getToken(),status.get(3).getCode(), page);
			}
		});
		
		layout4.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLayout) {
				pages.set(4, 0);
				getStatusList();
				flag = 1;
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLayout) {
				int page = pages.get(4);
				page++;
				pages.set(4, page);
				getNetWorker().orderList(user.getToken(),status.get(4).getCode(), page);
			}
		});
		
		layout5.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLayout) {
				pages.set(5, 0);
				getStatusList();
				flag = 1;
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLayout) {
				int page = pages.get(5);
				page++;
				pages.set(5, page);
				getNetWorker().orderList(user.getToken(),status.get(5).getCode(), page);
			}
		});
		
		layout6.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLayout) {
				pages.set(6, 0);
				getStatusList();
				flag = 1;
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLayout) {
				int page = pages.get(6);
				page++;
				pages.set(6, page);
				getNetWorker().orderList(user.getToken(),status.get(6).getCode(), page);
			}
		});
		
	}
	/**
	 * 设置listener
	 * @param view
	 * @param position 控件的position
	 */
	private void setListener(View view,final int position){
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Ignores clicks before init has run and on labels beyond the number of
				// categories, which have no per-tab entries.
				if (position >= isFirsts.size() || position >= status.size()) {
					return;
				}
				// pos must be set first, because the responses that show or reload the selected
				// tab read it.
				pos = position;
				operate(position);
				setBackGround(position);
				// A tab's first click hides all lists and shows progressBar until the order-list
				// after-callback shows the selected list; isFirsts is cleared before the request,
				// so a later click does not send it again even if it failed.
				if (isFirsts.get(position)) {//如果第一次加载
					for (int i = 0; i < layouts.size(); i++) {//隐藏所有布局
						layouts.get(i).setVisibility(View.GONE);
					}
					progressBar.setVisibility(View.VISIBLE);//滚动条显示
					isFirsts.set(position, false);
					getNetWorker().orderList(user.getToken(),status.get(position).getCode(), pages.get(position));
				}
			}
		});
	}
	
	/**
	 * 显示对应布局，隐藏其他布局
	 * @param position 当前布局的位置
	 */
	private void setLayoutsVisible(int position){
		for (int i = 0; i < layouts.size(); i++) {
			if (i==position) {
				layouts.get(i).setVisibility(View.VISIBLE);
			}else{
				layouts.get(i).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 显示对应布局并滚动标题栏
	 * @param position 
	 */
	private void operate(int position) {
		setLayoutsVisible(position);
		// This local array shadows the field pos and receives the label's x and y from
		// getLocationInWindow.
		int[] pos = new int[2];
		texts.get(position).getLocationInWindow(pos);
		mCurrentCheckedRadioLeft = pos[0];
		texts.get(position).setFocusable(true);
		// The last tab scrolls to width*7, which HorizontalScrollView caps at its largest scroll
		// offset, so the bar ends flush right.
		if (position!=status.size()-1) {//非最后一个时滚动到所点击的位置，最后一个时滚动到末尾
			scrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft, 0);
		}else{
			scrollView.smoothScrollTo(width*7, 0);
		}
	
	}
	
	/**
	 * 设置选中状态
	 * @param position
	 */
	private void setBackGround(int position){
		// The selected label gets R.color.hong and its indicator image; the others get
		// R.color.word_black and INVISIBLE images, which keep their space so the row does not
		// shift.
		for (int i = 0; i < texts.size(); i++) {
			if (i==position) {
				texts.get(i).setTextColor(mContext.getResources().getColor(R.color.hong));
				images.get(i).setVisibility(View.VISIBLE);
			}else{
				texts.get(i).setTextColor(mContext.getResources().getColor(R.color.word_black));
				images.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}

}

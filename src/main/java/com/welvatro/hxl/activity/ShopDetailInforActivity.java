/*
 * Shows one shop's details and, below them, either its goods or its customer replies in a single
 * list with pull-to-refresh and load-more. Loading is a chain of requests: the shop record is
 * fetched first, its success stores the shop in the visit database and asks for goods, a first
 * goods page then asks for replies, and the reply result builds or refreshes the adapter through
 * freshData. The field type (0 goods, 1 replies) is shared by the tab clicks, the scroll listener
 * and load-more to decide which list to extend. The page counters page and page1 are zero-based
 * and are sent as the "page" parameter, which every callback reads back to tell a refresh ("0")
 * from a load-more.
 */
package com.welvatro.hxl.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.welvatro.hxl.adapter.ShopDetailAdapter;
import com.welvatro.hxl.db.VisitShopDBHelper;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.GoodsListInfor;
import com.welvatro.hxl.module.Reply;
import com.welvatro.hxl.module.ShopDetailInfor;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class ShopDetailInforActivity extends BaseActivity {
	private View rootView;
	private TextView left, leftContent, rightContent;
	private ImageButton right;
	private TextView title;
	private LinearLayout layout_middle;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView mListView;
	private ShopDetailAdapter adapter;

	private VisitShopDBHelper helper;
	private User user;
	private ShopDetailInfor infor;
	private String lng, lat, city, district;
	private String tpltype;
	private String tplid;
	/**
	 * page counts goods pages and page1 counts reply pages, and both start at 0; a failed network
	 * load-more decrements them again so the next attempt asks for the same page.
	 */
	private int page = 0, page1 = 0;

	/**
	 * Sent as the token when nobody is logged in; onCreate replaces it with the user's token when
	 * a user exists.
	 */
	private String token = "0";
	private ArrayList<GoodsListInfor> goods = new ArrayList<GoodsListInfor>();
	private ArrayList<Reply> replys = new ArrayList<Reply>();
	/**
	 * Selected tab: 0 means goods and 1 means replies, and onStartLoadmore uses it to choose which
	 * request to page.
	 */
	public int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shopdetail);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
		helper = (VisitShopDBHelper.get(mContext));
		if (user != null) {
			token = user.getToken();
		}
		// The district sent with goods requests is prefixed by the city unless the two names are
		// equal, e.g. city "A" and district "B" give "AB", while "A" and "A" stay "A".
		district = getDistrictName();
		city = getCityName();
		if (!city.equals(district)) {
			district = city + district;
		}
		getShopDetail();
	}

	/**
	 * Shop id taken from the intent extra "id" in getExras and used by the shop, goods and reply
	 * requests.
	 */
	private String id;

	/**
	 * Every request in this screen's chain starts here: shop, then goods, then replies, and the
	 * reply response (or a goods load-more) builds the list through freshData.
	 */
	private void getShopDetail() {
		getNetWorker().shopGet(token, id);
	}

	private void getGoodsList() {
		// Coordinates are re-read from shared preferences on every goods request, so each page
		// uses the latest stored position; they are also handed to the adapter when it is first
		// built.
		lat = XtomSharedPreferencesUtil.get(mContext, "lat");
		lng = XtomSharedPreferencesUtil.get(mContext, "lng");
		getNetWorker().goodsList(token, "5", id, "", tpltype, tplid, "1", "0",
				district, "0", lng, lat, page);
	}

	// 获取店铺评论
	private void getReplyList() {
		getNetWorker().replyList("2", id, page1);
	}

	/**
	 * Needs a logged-in user and a loaded infor; keytype "0" sends an add request and anything
	 * else sends a remove, and the SHIP_ADD or SHIP_REMOVE success sets the loveflag to "1" or
	 * "0".
	 */
	public void operate(String keytype) {
		if (user == null) {
			ToLogin.showLogin(mContext);
			return;
		}
		if ("0".equals(keytype)) {
			getNetWorker().shipAdd(user.getToken(), "3", infor.getId());
		} else {
			getNetWorker().shipRemove(user.getToken(), "3", infor.getId());
		}
	}

	/**
	 * 切换商品/评论标签的选中样式
	 */
	public void setBackGround(int type) {
		// Type 0 gives the left tab the selected background and white text, and any other value
		// selects the right tab.
		if (type == 0) {
			leftContent.setBackgroundResource(R.drawable.bg_image_left_s);
			leftContent
					.setTextColor(mContext.getResources().getColor(R.color.white));
			rightContent.setBackgroundResource(R.drawable.bg_image_right_n);
			rightContent
					.setTextColor(mContext.getResources().getColor(R.color.title));
		} else {
			leftContent.setBackgroundResource(R.drawable.bg_image_left_n);
			leftContent
					.setTextColor(mContext.getResources().getColor(R.color.title));
			rightContent.setBackgroundResource(R.drawable.bg_image_right_s);
			rightContent
					.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		adapter.notifyDataSetChanged();

	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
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
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case REPLY_LIST:
			// The list layout is revealed and the spinner hidden only after a reply request ends,
			// because that request comes last in the load chain.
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

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GOODS_LIST: {
			// The callback reads back the page it asked for, so a late response is handled by the
			// page it belongs to and not by the current counter.
			String page = netTask.getParams().get("page");
			HemaPageArrayResult<GoodsListInfor> result = (HemaPageArrayResult<GoodsListInfor>) baseResult;
			ArrayList<GoodsListInfor> pays = result.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				goods.clear();
				goods.addAll(pays);
				hm_HxlApplication application = hm_HxlApplication
						.getInstance();
				int sysPagesize = application.getSysInitInfo()
						.getSys_pagesize();
				// A first page shorter than the system page size means there is nothing more, e.g.
				// with a size of 10 a page of 7 goods turns load-more off.
				if (pays.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				// On a load-more an empty page ends paging and shows a toast, while a non-empty
				// page is appended.
				layout.loadmoreSuccess();
				if (pays.size() > 0) {
					goods.addAll(pays);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			// A refreshed goods page also re-requests replies at the current page1, so the list is
			// rebuilt only after both have arrived.
			if ("0".equals(page)) {
				getReplyList();
			} else {
				freshData();
			}
			break;
		}
		case SHOP_GET:
			HemaArrayResult<ShopDetailInfor> sResult = (HemaArrayResult<ShopDetailInfor>) baseResult;
			// An empty shop result shows a message and closes the screen after 1000 ms; posting
			// through the title view only borrows its message queue for the delay.
			if (sResult.getObjects() == null
					|| sResult.getObjects().size() <= 0) {
				showTextDialog("抱歉，当前数据不存在");
				title.postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 1000);

				return;
			}
			infor = sResult.getObjects().get(0);
			// The shop is stored in the visit database before goods are asked for, so it is
			// recorded even if the later requests fail.
			helper.insert(infor);
			getGoodsList();
			break;
		case REPLY_LIST: {
			String page1 = netTask.getParams().get("page");
			HemaPageArrayResult<Reply> pResult = (HemaPageArrayResult<Reply>) baseResult;
			ArrayList<Reply> pays1 = pResult.getObjects();
			if ("0".equals(page1)) {
				layout.refreshSuccess();
				replys.clear();
				replys.addAll(pays1);
				hm_HxlApplication application = hm_HxlApplication
						.getInstance();
				int sysPagesize = application.getSysInitInfo()
						.getSys_pagesize();
				// After a refresh, load-more stays on when either list filled a whole page, e.g.
				// with a size of 10, 10 goods and 3 replies leave it on.
				if (pays1.size() < sysPagesize && goods.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				if (pays1.size() > 0) {
					replys.addAll(pays1);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			// Each reply response rebuilds the list, both after a refresh chain and after a reply
			// load-more.
			freshData();
			break;
		}
		case SHIP_ADD:
			// The shared infor object is changed in place and handed back to the adapter so the
			// favourite mark redraws.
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
		// The first call builds the adapter with the current shop, lists and coordinates; later
		// calls push the same objects back and notify, so tab switches and new pages reuse one
		// adapter.
		if (adapter == null) {
			adapter = new ShopDetailAdapter(mContext, infor, goods,
					replys, lng, lat, rootView, mListView);
			adapter.setEmptyString("抱歉，获取数据失败");
			mListView.setAdapter(adapter);
		} else {
			adapter.setEmptyString("抱歉，获取数据失败");
			adapter.setInfor(infor);
			adapter.setGoods(goods);
			adapter.setReplyes(replys);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		// A server error on goods still asks for replies so the chain can reach the reply
		// callbacks.
		case GOODS_LIST:
			showTextDialog(baseResult.getMsg());
			getReplyList();
			break;
		case SHOP_GET:
			showTextDialog(baseResult.getMsg());
			// Only error code 404 closes the screen after 1000 ms; other server errors leave it
			// open with the message.
			if (baseResult.getError_code() == 404) {
				title.postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 1000);
			}
			break;
		case REPLY_LIST:
			showTextDialog(baseResult.getMsg());
			break;
		case SHIP_ADD:
			showTextDialog(baseResult.getMsg());
			break;
		case SHIP_REMOVE:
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
		// When the shop request fails to arrive, the chain still goes on to goods, so infor may be
		// unset at that point.
		case SHOP_GET:
			getGoodsList();
			break;
		case GOODS_LIST:
			String page = netTask.getParams().get("page");
			// A failed first goods page still builds the list and asks for replies, while a failed
			// load-more rolls page back by one.
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
				getReplyList();
			} else {
				this.page--;
				layout.loadmoreFailed();
			}
			break;
		case REPLY_LIST:
			String page1 = netTask.getParams().get("page");
			// A failed first reply page still builds the list with what is already held, while a
			// failed load-more rolls page1 back by one.
			if ("0".equals(page1)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				this.page1--;
			}
			break;
		case SHIP_ADD:
			showTextDialog("获取数据失败");
			break;
		case SHIP_REMOVE:
			showTextDialog("获取数据失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		rootView = findViewById(R.id.father);
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (ImageButton) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_text);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
		layout_middle = (LinearLayout) findViewById(R.id.layout);
		leftContent = (TextView) findViewById(R.id.textview_0);
		rightContent = (TextView) findViewById(R.id.textview_1);
	}

	@Override
	protected void getExras() {
		id = mIntent.getStringExtra("id");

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
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				XtomToastUtil.showShortToast(mContext, "您点击了商家详情的分享按钮");

			}
		});

		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLayout) {
				// A refresh resets both counters and restarts the whole chain from the shop
				// request.
				page = 0;
				page1 = 0;
				getShopDetail();

			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLayout) {
				// Load-more pages only the list of the selected tab and leaves the other counter
				// alone.
				if (type == 0) {
					page++;
					getGoodsList();
				} else if (type == 1) {
					page1++;
					getReplyList();
				}

			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Once the first row has scrolled out of view, the floating tab bar is shown and
				// restyled for the current type, and it is hidden again when the top row comes
				// back.
				if (firstVisibleItem >= 1) {
					if (layout_middle.getVisibility() == View.GONE) {
						layout_middle.setVisibility(View.VISIBLE);
						setBackGround(type);
					}
				} else {
					if (layout_middle.getVisibility() == View.VISIBLE) {
						layout_middle.setVisibility(View.GONE);
					}
				}

			}
		});
		leftContent.setText("全部商品");
		leftContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching tabs only changes type and rebuilds the list from data already loaded,
				// without a new request.
				type = 0;
				freshData();
			}
		});
		rightContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reply tab uses the same adapter and lists, so the adapter reads the new type
				// from this activity to choose what to show.
				type = 1;
				freshData();
			}
		});

	}

}

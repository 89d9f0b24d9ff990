/*
 * Supplies the pages of a coupon-list ViewPager, one per Params entry, each an inflated
 * refreshable list with its own network worker, start listener and task listener. instantiateItem
 * wires a page. Refresh and load-more make OnStartListener request coupon pages for the entry's
 * type_id, and OnTaskExecuteListener takes the replies, fills that page's list and switches
 * load-more on or off. setPrimaryItem starts a page's first refresh when it becomes current, and
 * destroyItem re-arms that flag. COUPON_GAIN results reach the same listener, which marks the
 * coupon gained and offers to open its shop.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.BaseNetTaskExecuteListener;
import com.welvatro.hxl.BaseNetWorker;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.CouponListActivity;
import com.welvatro.hxl.activity.FoodShopDetailInforActivity;
import com.welvatro.hxl.activity.ShopDetailInforActivity;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.CouponInfor;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class CouponViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	private CouponListActivity activity;

	public CouponViewPagerAdapter(Context mContext, ArrayList<Params> paramsList) {
		this.paramsList = paramsList;
		this.mContext = mContext;
		// The cast requires the context to be a CouponListActivity, otherwise construction throws
		// ClassCastException; the task listeners use it for progress and text dialogs.
		this.activity = (CouponListActivity) mContext;
	}

	private ArrayList<Params> paramsList;
	private Params currParams;

	@Override
	public int getCount() {
		// A null list yields zero pages rather than an exception.
		return paramsList == null ? 0 : paramsList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key object, so identity comparison
		// is enough.
		return arg0 == arg1;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// currParams tracks the entry of the page most recently made primary; paramsList must
		// still hold this position.
		this.currParams = paramsList.get(position);
		View view = (View) object;
		// A page loads its data the first time it becomes primary after it is built. Swiping back
		// to a page that was kept does not refresh it again.
		if (currParams.isFirstSetPrimary) {
			RefreshLoadmoreLayout rllayout = (RefreshLoadmoreLayout) view
					.findViewById(R.id.refreshLoadmoreLayout);
			// Calling the listener directly issues the page-0 request without a user pull.
			rllayout.getOnStartListener().onStartRefresh(rllayout);
			this.currParams.isFirstSetPrimary = false;
		}
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup viewGroup, int position) {
		// Each call inflates the page, wires it to its own worker and listeners, and adds it.
		LayoutInflater inflater = LayoutInflater.from(mContext);
		Params params = paramsList.get(position);

		View v = inflater.inflate(R.layout.pageritem_rllistview_progress, null);
		RefreshLoadmoreLayout rllayout = (RefreshLoadmoreLayout) v
				.findViewById(R.id.refreshLoadmoreLayout);

		// A worker per page keeps each page's replies going to its own listener, so results for
		// one coupon type never land in another page's list.
		HemaNetWorker netWorker = new BaseNetWorker(mContext);
		netWorker
				.setOnTaskExecuteListener(new OnTaskExecuteListener(
						mContext, v, params));
		// The tag carries this page's worker so the page's listener can find it from the page view
		// alone.
		v.setTag(netWorker);

		rllayout.setOnStartListener(new OnStartListener(params, netWorker,
				v));
		viewGroup.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Re-arming the flag makes a page that is destroyed and later rebuilt load again when it
		// next becomes primary, since its new view starts with an empty list.
		paramsList.get(position).isFirstSetPrimary = true;
	}

	public static class Params extends XtomObject {
		String type_id;
		/** 是否第一次加载该页面 */
		boolean isFirstSetPrimary = true;

		public Params(String type_id) {
			this.type_id = type_id;
		}
	}

	/**
	 * 页面刷新加载更多监听器
	 */
	private class OnStartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
		private Params params;
		private BaseNetWorker netWorker;
		/**
		 * Zero-based index of the last page requested; load-more advances it before requesting,
		 * and rollbackPage undoes that advance if the request fails.
		 */
		private Integer current_page = 0;
		/**
		 * Stays "0" when getUser_2 returns null; otherwise it is the user's token as read once,
		 * when the page is built.
		 */
		private String token = "0";
		private OnStartListener(Params params, HemaNetWorker netWorker, View v) {
			super();
			this.params = params;
			this.netWorker = (BaseNetWorker) netWorker;
			User user = ((hm_HxlApplication) hm_HxlApplication.getInstance())
					.getUser_2();
			if (user != null) {
				token = user.getToken();
			}
		}

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			// Refresh always restarts at page 0, which the task listener recognises by the "page"
			// parameter to replace rather than append.
			current_page = 0;
			netWorker.couponList(token, "1", params.type_id, current_page);
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			current_page = current_page + 1;
			netWorker.couponList(token, "1", params.type_id, current_page);
		}
	}

	/**
	 * 网络请求监听器
	 */
	private class OnTaskExecuteListener extends BaseNetTaskExecuteListener {
		private XtomRefreshLoadmoreLayout layout;
		/**
		 * Backing list shared with CouponListAdapter; it is changed in place so the adapter sees
		 * updates after notifyDataSetChanged.
		 */
		private ArrayList<CouponInfor> goodsList = new ArrayList<CouponInfor>();
		private CouponListAdapter adapter;
		private ProgressBar progressBar;
		private XtomListView listView;
		private  HemaButtonDialog exitDialog;
		private View pageView;
		private OnTaskExecuteListener(Context mContext, View v, Params params) {
			super(mContext);
			pageView = v;
			layout = (XtomRefreshLoadmoreLayout) v
					.findViewById(R.id.refreshLoadmoreLayout);
			progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
			listView = (XtomListView) layout.findViewById(R.id.listview);
		}

		@Override
		public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			BaseHttpInformation information = (BaseHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case COUPON_GAIN:
				activity.showProgressDialog("正在领取...");
				break;
			
			default:
				break;
			}
		}

		@Override
		public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			BaseHttpInformation information = (BaseHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case COUPON_LIST:
				// Runs after every coupon-list reply, success or failure, so the spinner gives way
				// to the list after the first response.
				progressBar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
			case COUPON_GAIN:
				activity.cancelProgressDialog();
				break;
				
			default:
				break;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onServerSuccess(HemaNetWorker netWorker,
				HemaNetTask netTask, HemaBaseResult baseResult) {
			BaseHttpInformation information = (BaseHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case COUPON_LIST:
				// The page number is read back from the request's own parameters, so the reply is
				// classified by what was asked, not by the current value of current_page.
				String page = netTask.getParams().get("page");
				HemaPageArrayResult<CouponInfor> gResult = (HemaPageArrayResult<CouponInfor>) baseResult;
				ArrayList<CouponInfor> notices = gResult.getObjects();
				if ("0".equals(page)) {
					layout.refreshSuccess();
					goodsList.clear();
					goodsList.addAll(notices);
					hm_HxlApplication application = (hm_HxlApplication) hm_HxlApplication
							.getInstance();
					int sysPagesize = application.getSysInitInfo()
							.getSys_pagesize();
					// Example: with a system page size of 20, a first page of 15 coupons turns
					// load-more off, while exactly 20 leaves it on even if no more exist; the next
					// load-more then returns empty and turns it off there.
					if (notices.size() < sysPagesize) {
						layout.setLoadmoreable(false);
					} else {
						layout.setLoadmoreable(true);
					}
				} else {
					layout.loadmoreSuccess();
					// An empty later page ends paging and shows a toast instead of appending
					// nothing.
					if (notices.size() > 0) {
						goodsList.addAll(notices);
					} else {
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(mContext, "已经到最后啦");
					}
				}
				freshData();
				break;
			case COUPON_GAIN:
				// Marks the adapter's current coupon as gained and rebinds the list, then offers
				// the shop dialog.
				adapter.couponInfor.setGainflag("1");
				adapter.notifyDataSetChanged();
				showGotoShopDialog();
				break;
			
			default:
				break;
			}
		}
		
		public void showGotoShopDialog() {
			// The dialog is built once per page listener and reused for later successful gains.
			if (exitDialog == null) {
				exitDialog = new HemaButtonDialog(mContext);
				exitDialog.setText("恭喜您领取成功!\n马上去购物？");
				exitDialog.setLeftButtonText("取消");
				exitDialog.setRightButtonText("确定");
				exitDialog.setRightButtonTextColor(mContext.getResources()
						.getColor(R.color.title));
				exitDialog.setButtonListener(new ButtonListener());
			}
			exitDialog.show();
		}
		
		private class ButtonListener implements HemaButtonDialog.OnButtonListener {
			
			@Override
			public void onLeftButtonClick(HemaButtonDialog dialog) {
				dialog.cancel();
			}

			@Override
			public void onRightButtonClick(HemaButtonDialog dialog) {
				dialog.cancel();
				//9: 餐饮类店铺，其余为其他类型的店铺
				 if(adapter.couponInfor.getShop_tpltype().equals("9")){
					Intent it = new Intent(mContext,
							FoodShopDetailInforActivity.class);
					it.putExtra("id", adapter.couponInfor.getShop_id());
					mContext.startActivity(it);
				 }else{
						Intent it = new Intent(mContext, ShopDetailInforActivity.class);
						it.putExtra("id", adapter.couponInfor.getShop_id());
						mContext.startActivity(it);	 
				 }
				
			}
		}
		private void freshData() {
			// The adapter is created lazily on the first reply and handed this page's worker from
			// the view tag, so requests made through it report back to this listener.
			if (adapter == null) {
				adapter = new CouponListAdapter(mContext, goodsList, (BaseNetWorker) pageView.getTag());
				adapter.setEmptyString("抱歉，目前没有数据");
				listView.setAdapter(adapter);
			} else {
				adapter.setEmptyString("抱歉，目前没有数据");
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onServerFailed(HemaNetWorker netWorker,
				HemaNetTask netTask, HemaBaseResult baseResult) {
			BaseHttpInformation information = (BaseHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case COUPON_LIST:
				String page = netTask.getParams().get("page");
				if ("0".equals(page)) {
					layout.refreshFailed();
					// A failed refresh still calls freshData so the list gets its adapter and
					// empty text even when no data ever arrived.
					freshData();
				} else {
					layout.loadmoreFailed();
					rollbackPage(page);
				}
				break;
			case COUPON_GAIN:
				activity.showTextDialog(baseResult.getMsg());
				break;
			
			default:
				break;
			}
		}

		@Override
		public void onExecuteFailed(HemaNetWorker netWorker,
				HemaNetTask netTask, int failedType) {
			BaseHttpInformation information = (BaseHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case COUPON_LIST:
				String page = netTask.getParams().get("page");
				if ("0".equals(page)) {
					layout.refreshFailed();
					freshData();
				} else {
					layout.loadmoreFailed();
					rollbackPage(page);
				}
				break;
			case COUPON_GAIN:
				// Network-level failures have no server message, so a fixed text is shown instead
				// of baseResult's message.
				activity.showTextDialog("领取失败");
				break;
			
			default:
				break;
			}
		}

		private void rollbackPage(String page) {
			OnStartListener l = (OnStartListener) ((RefreshLoadmoreLayout) layout).getOnStartListener();
			// Example: load-more raised current_page from 2 to 3 and page "3" failed, so it drops
			// back to 2 and the next load-more asks for 3 again. If a refresh has already reset
			// the counter, the strings no longer match and nothing is changed.
			if (String.valueOf(l.current_page).equals(page)) {
				l.current_page = l.current_page - 1;
			}
		}
	}

}

/*
 * Pages through the signed-in user's returned goods with orderMapList: page 0 replaces the goods
 * list and later pages append to it. Every callback here filters on ORDER_MAP_LIST, so other
 * request kinds are ignored. The inner ReturnAdapter renders goods and opens
 * ReturnGoodsDetailActivity with the tapped record's id. A failed load-more steps the page back,
 * and a failed refresh still builds the adapter so that its empty text can show.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.OrderGoodListInfor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 退货管理：申请过退货的商品（ORDER_MAP_LIST），点行打开退货详情。
 */
public class ReturnGoodsManageActivity extends BaseActivity {
	private TextView title, left;
	private Button right;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView mListView;
	private ReturnAdapter adapter;
	/**
	 * The list read directly by ReturnAdapter. Replies replace or extend it, and then freshData
	 * refreshes the adapter.
	 */
	private ArrayList<OrderGoodListInfor> goods = new ArrayList<OrderGoodListInfor>();
	/**
	 * Zero-based page index, raised before a load-more request and lowered again if that request
	 * fails.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_listview);
		super.onCreate(savedInstanceState);
		getList();
	}

	private void getList() {
		// The cached user's token is read again for every page.
		getNetWorker().orderMapList(hm_HxlApplication.getInstance().getUser_2().getToken(), page);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		// Only the list request swaps the progress bar for the list. Other request kinds leave the
		// views as they are.
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ORDER_MAP_LIST:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ORDER_MAP_LIST:
			ArrayList<OrderGoodListInfor> items = ((HemaPageArrayResult<OrderGoodListInfor>) baseResult).getObjects();
			// The page that was sent decides the branch, so the branch always matches the request
			// that produced the reply.
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshSuccess();
				goods.clear();
				goods.addAll(items);
				int sys_pagesize = hm_HxlApplication.getInstance().getSysInitInfo().getSys_pagesize();
				// A full first page keeps load-more on. For example, with sys_pagesize 10, 10
				// items enable it and 3 disable it.
				layout.setLoadmoreable(items.size() >= sys_pagesize);
			} else {
				layout.loadmoreSuccess();
				// An empty later page ends paging and shows a toast. A non-empty one is appended.
				if (items.size() > 0) {
					goods.addAll(items);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		default:
			break;
		}
	}

	private void freshData() {
		if (adapter == null) {
			adapter = new ReturnAdapter();
			adapter.setEmptyString("抱歉，您还没有退货记录");
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		failed(netTask);
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		failed(netTask);
	}

	private void failed(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ORDER_MAP_LIST:
			// A failed refresh still builds the adapter so that its empty text shows. A failed
			// load-more is undone on page.
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				page--;
			}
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
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("退货管理");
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
				getList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// page is raised before getList. failed() lowers it again if the request fails.
				page++;
				getList();
			}
		});
	}

	private class ReturnAdapter extends HemaAdapter {

		public ReturnAdapter() {
			super(ReturnGoodsManageActivity.this);
		}

		@Override
		public boolean isEmpty() {
			return goods.size() == 0;
		}

		@Override
		public int getCount() {
			// One placeholder row is reported when the list is empty. getView returns the empty
			// view for it.
			return isEmpty() ? 1 : goods.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (isEmpty())
				return getEmptyView(parent);
			// A row is inflated only when there is no recycled view or the recycled view lacks the
			// cached ImageView under R.id.TAG. The tag saves looking the image view up on each
			// bind.
			if (convertView == null || convertView.getTag(R.id.TAG) == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_cang, null);
				convertView.setTag(R.id.TAG, convertView.findViewById(R.id.imageview));
			}
			OrderGoodListInfor infor = goods.get(position);
			ImageView imageView = (ImageView) convertView.getTag(R.id.TAG);
			try {
				// A null or malformed image URL makes new URL throw, and the catch shows the
				// default image instead.
				imageWorker.loadImage(new XtomImageTask(imageView, new URL(infor.getImgurl()), mContext));
			} catch (MalformedURLException e) {
				imageView.setImageResource(R.drawable.default_image);
			}
			((TextView) convertView.findViewById(R.id.textview_0)).setText(infor.getName());
			// 1 审核中，2 退货失败，3 退货成功（同退货详情）
			String status = "1".equals(infor.getReturntype()) ? "审核中" : "2".equals(infor.getReturntype()) ? "退货失败" : "退货成功";
			((TextView) convertView.findViewById(R.id.textview_1)).setText(status);
			// The record is stored on the row at every bind, because recycled rows change which
			// record they show.
			convertView.setTag(R.id.button, infor);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The record is read from the clicked view's tag, not from the outer variable,
					// so a recycled row opens the record it currently shows.
					OrderGoodListInfor infor = (OrderGoodListInfor) v.getTag(R.id.button);
					Intent it = new Intent(mContext, ReturnGoodsDetailActivity.class);
					// The detail screen receives the record's id as the "id" extra.
					it.putExtra("id", infor.getId());
					startActivity(it);
				}
			});
			return convertView;
		}
	}
}

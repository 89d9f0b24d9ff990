/*
 * Runs a paged search and shows it in a pull-to-refresh list, while subclasses only say how to
 * request a page and how to show the rows. onCreate asks for page 0. Pulling down resets page to 0
 * and pulling up increments it. Each reply is merged into list according to its own "page"
 * parameter. The adapter is made on the first successful reply and is only notified after that. A
 * failed load-more steps page back, so the same page is asked for again.
 */
package com.welvatro.hxl.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 搜索的结果：模块 tpltype/tplid（"0" 为全部）下名称含关键字的条目，分页加载到 list。
 */
public abstract class SearchResultActivity<T> extends BaseActivity {
	private TextView title, left;
	private RefreshLoadmoreLayout layout;
	private XtomListView mListView;
	private ProgressBar progressBar;

	protected String keyword, tpltype, tplid;
	/**
	 * Stays "0" when no user is signed in, so the search also runs without a login.
	 */
	protected String token = "0";
	/**
	 * Zero-based index of the last page requested; getList implementations send it as it is.
	 */
	protected int page = 0;
	protected ArrayList<T> list = new ArrayList<T>();
	private HemaAdapter adapter;

	/** 请求第 page 页 */
	protected abstract void getList();

	/** 显示 list 的适配器 */
	protected abstract HemaAdapter newAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_searchresult);
		super.onCreate(savedInstanceState);
		User user = hm_HxlApplication.getInstance().getUser_2();
		if (user != null)
			token = user.getToken();
		getList();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		layout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		ArrayList<T> items = ((HemaPageArrayResult<T>) baseResult).getObjects();
		// The reply's own "page" parameter decides between refresh and append. Page 0 replaces
		// list in place and keeps load-more on only for a full page: with a page size of 10, 10
		// rows allow another pull and 7 do not.
		if ("0".equals(netTask.getParams().get("page"))) {
			layout.refreshSuccess();
			list.clear();
			list.addAll(items);
			layout.setLoadmoreable(items.size() >= hm_HxlApplication.getInstance().getSysInitInfo().getSys_pagesize());
		} else {
			layout.loadmoreSuccess();
			// An empty later page ends paging and tells the user the end was reached.
			if (items.size() > 0) {
				list.addAll(items);
			} else {
				layout.setLoadmoreable(false);
				XtomToastUtil.showShortToast(mContext, "已经到最后啦");
			}
		}
		// newAdapter is called only here, once, so it sees list already filled.
		if (adapter == null) {
			adapter = newAdapter();
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
		failed(netTask);
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		showTextDialog("获取数据失败啦");
		failed(netTask);
	}

	private void failed(HemaNetTask netTask) {
		if ("0".equals(netTask.getParams().get("page")))
			layout.refreshFailed();
		else {
			// Undoes the increment from onStartLoadmore: after page 2 fails, page returns to 1 and
			// the next pull asks for 2 again.
			page--;
			layout.loadmoreFailed();
		}
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.title_text);
		left = (TextView) findViewById(R.id.title_btn_left);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		mListView = (XtomListView) findViewById(R.id.listview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
		keyword = mIntent.getStringExtra("keyword");
		tpltype = mIntent.getStringExtra("tpltype");
		tplid = mIntent.getStringExtra("tplid");
	}

	@Override
	protected void setListener() {
		title.setText(keyword);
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
				page++;
				getList();
			}
		});
	}
}

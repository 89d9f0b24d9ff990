package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.ShopListAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.ShopListInfor;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 搜索商家的结果：模块 tpltype/tplid（"0" 为全部）下名称含关键字的商家，分页加载，点击打开商家详情（餐饮商家为美食店铺详情）。
 */
public class SearchShopResultActivity extends BaseActivity {
	private TextView title, left;
	private RefreshLoadmoreLayout layout;
	private XtomListView mListView;
	private ProgressBar progressBar;

	private String keyword, tpltype, tplid;
	private String token = "0";
	private int page = 0;
	private ArrayList<ShopListInfor> shops = new ArrayList<ShopListInfor>();
	private ShopListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_searchresult);
		super.onCreate(savedInstanceState);
		User user = hm_HxlApplication.getInstance_2().getUser_2();
		if (user != null)
			token = user.getToken();
		getList();
	}

	private void getList() {
		getNetWorker().shopList(token, "1", "0", keyword, tpltype, tplid, "1", "0", getCityName(), "不限",
				XtomSharedPreferencesUtil.get(mContext, "lng"), XtomSharedPreferencesUtil.get(mContext, "lat"), page);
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
		ArrayList<ShopListInfor> items = ((HemaPageArrayResult<ShopListInfor>) baseResult).getObjects();
		if ("0".equals(netTask.getParams().get("page"))) {
			layout.refreshSuccess();
			shops.clear();
			shops.addAll(items);
			layout.setLoadmoreable(items.size() >= hm_HxlApplication.getInstance_2().getSysInitInfo().getSys_pagesize());
		} else {
			layout.loadmoreSuccess();
			if (items.size() > 0) {
				shops.addAll(items);
			} else {
				layout.setLoadmoreable(false);
				XtomToastUtil.showShortToast(mContext, "已经到最后啦");
			}
		}
		if (adapter == null) {
			adapter = new ShopListAdapter(mContext, shops, XtomSharedPreferencesUtil.get(mContext, "lat"),
					XtomSharedPreferencesUtil.get(mContext, "lng")) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					if (!isEmpty() && !"9".equals(shops.get(position).getTpltype()))
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent it = new Intent(mContext, ShopDetailInforActivity.class);
								it.putExtra("id", ((ShopListInfor) v.getTag(R.id.button)).getId());
								startActivity(it);
							}
						});
					return view;
				}
			};
			adapter.setEmptyString("抱歉，没有找到相关商家");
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
		else
			layout.loadmoreFailed();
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

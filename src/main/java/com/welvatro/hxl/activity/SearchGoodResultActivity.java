/*
 * Fills the shared search-result screen with goods: each page request goes to the goods list
 * service with the keyword, the module and the stored location, and a GoodsAdapter that also
 * receives the module shows the rows.
 */
package com.welvatro.hxl.activity;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hxl.adapter.GoodsAdapter;
import com.welvatro.hxl.module.GoodsListInfor;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 搜索商品的结果：模块 tpltype/tplid（"0" 为全部）下名称含关键字的商品，分页加载，点击打开商品详情。
 */
public class SearchGoodResultActivity extends SearchResultActivity<GoodsListInfor> {

	@Override
	protected void getList() {
		getNetWorker().goodsList(token, "1", "0", keyword, tpltype, tplid, "1", "0", getCityName(), "不限",
				XtomSharedPreferencesUtil.get(mContext, "lng"), XtomSharedPreferencesUtil.get(mContext, "lat"), page);
	}

	@Override
	protected HemaAdapter newAdapter() {
		GoodsAdapter adapter = new GoodsAdapter(mContext, list, tpltype, tplid);
		adapter.setEmptyString("抱歉，没有找到相关商品");
		return adapter;
	}
}

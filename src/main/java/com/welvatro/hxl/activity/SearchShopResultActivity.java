/*
 * Fills the shared search-result screen with shops, requested with the keyword, the module and the
 * stored location. A ShopListAdapter that is given the stored latitude and longitude shows them.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.ShopListAdapter;
import com.welvatro.hxl.module.ShopListInfor;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 搜索商家的结果：模块 tpltype/tplid（"0" 为全部）下名称含关键字的商家，分页加载，点击打开商家详情（餐饮商家为美食店铺详情）。
 */
public class SearchShopResultActivity extends SearchResultActivity<ShopListInfor> {

	@Override
	protected void getList() {
		getNetWorker().shopList(token, "1", "0", keyword, tpltype, tplid, "1", "0", getCityName(), "不限",
				XtomSharedPreferencesUtil.get(mContext, "lng"), XtomSharedPreferencesUtil.get(mContext, "lat"), page);
	}

	@Override
	protected HemaAdapter newAdapter() {
		ShopListAdapter adapter = new ShopListAdapter(mContext, list, XtomSharedPreferencesUtil.get(mContext, "lat"),
				XtomSharedPreferencesUtil.get(mContext, "lng")) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Rows whose tpltype is not "9" get a click that opens ShopDetailInforActivity
				// with the id of the ShopListInfor read from the row's tag under R.id.button. "9"
				// rows and the empty placeholder get no listener from this override.
				if (!isEmpty() && !"9".equals(list.get(position).getTpltype()))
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
		return adapter;
	}
}

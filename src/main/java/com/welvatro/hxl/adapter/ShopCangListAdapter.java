/*
 * Binds favourite shops into CangListAdapter's shared row. It supplies the image URL and the name
 * for textview_0. A tap opens either the food-shop or the general shop detail with the shop id and
 * flag "2".
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.FoodShopDetailInforActivity;
import com.welvatro.hxl.activity.ShopDetailInforActivity;
import com.welvatro.hxl.module.ShopListInfor;

import java.util.ArrayList;

/**
 * 我的收藏：商家。
 */
public class ShopCangListAdapter extends CangListAdapter<ShopListInfor> {

	public ShopCangListAdapter(Context mContext, ArrayList<ShopListInfor> shops) {
		super(mContext, shops);
	}

	@Override
	protected String getImgurl(ShopListInfor infor) {
		return infor.getImgurl();
	}

	@Override
	protected void setText(View convertView, ShopListInfor infor) {
		((TextView) convertView.findViewById(R.id.textview_0)).setText(infor.getName());
	}

	@Override
	protected Intent getDetailIntent(ShopListInfor infor) {
		// 9 为餐饮商家
		Intent it = new Intent(mContext, "9".equals(infor.getTpltype()) ? FoodShopDetailInforActivity.class
				: ShopDetailInforActivity.class);
		// Flag "2" is sent for both targets. Only the activity class depends on tpltype.
		it.putExtra("id", infor.getId());
		it.putExtra("flag", "2");
		return it;
	}
}

/*
 * Fills the goods rows of the favorites list for the shared CangListAdapter base. It supplies each
 * item's image URL, writes the name and a yuan-prefixed price into two text views, and builds the
 * intent that opens the goods detail screen for a row.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.GoodsDetailInforActivity;
import com.welvatro.hxl.module.GoodsListInfor;

import java.util.ArrayList;

/**
 * 我的收藏：商品。
 */
public class GoodsCangListAdapter extends CangListAdapter<GoodsListInfor> {

	public GoodsCangListAdapter(Context mContext, ArrayList<GoodsListInfor> goods) {
		super(mContext, goods);
	}

	@Override
	protected String getImgurl(GoodsListInfor infor) {
		return infor.getImgurl();
	}

	@Override
	protected void setText(View convertView, GoodsListInfor infor) {
		((TextView) convertView.findViewById(R.id.textview_0)).setText(infor.getName());
		((TextView) convertView.findViewById(R.id.textview_1)).setText("￥" + infor.getPrice());
	}

	@Override
	protected Intent getDetailIntent(GoodsListInfor infor) {
		// Passes id, tpltype and tplid, the same three extras the goods rows in the detail and
		// service lists send to this screen.
		Intent it = new Intent(mContext, GoodsDetailInforActivity.class);
		it.putExtra("id", infor.getId());
		it.putExtra("tpltype", infor.getTpltype());
		it.putExtra("tplid", infor.getTplid());
		return it;
	}
}

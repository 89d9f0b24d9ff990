/*
 * Binds favourite services into CangListAdapter's shared row. It supplies the image URL and the
 * name for textview_0. A tap opens GoodsPersonDetailInforActivity with the service id.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.GoodsPersonDetailInforActivity;
import com.welvatro.hxl.module.GoodsPersonListInfor;

import java.util.ArrayList;

/**
 * 我的收藏：服务。
 */
public class ServiceCangListAdapter extends CangListAdapter<GoodsPersonListInfor> {

	public ServiceCangListAdapter(Context mContext, ArrayList<GoodsPersonListInfor> services) {
		super(mContext, services);
	}

	@Override
	protected String getImgurl(GoodsPersonListInfor infor) {
		return infor.getImgurl();
	}

	@Override
	protected void setText(View convertView, GoodsPersonListInfor infor) {
		((TextView) convertView.findViewById(R.id.textview_0)).setText(infor.getName());
	}

	@Override
	protected Intent getDetailIntent(GoodsPersonListInfor infor) {
		Intent it = new Intent(mContext, GoodsPersonDetailInforActivity.class);
		it.putExtra("id", infor.getId());
		return it;
	}
}

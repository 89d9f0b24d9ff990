/*
 * Lists visited shops (ShopDetailInfor) in the listitem_cang layout with picture, name and
 * address. Tapping a row starts a detail screen with the shop id and a flag extra of "2". The
 * row's ImageView is cached as the view's R.id.TAG tag and the row's shop as its R.id.button tag,
 * and the click handler reads the shop back from that tag. A null or empty list shows one empty
 * row.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.FoodShopDetailInforActivity;
import com.welvatro.hxl.activity.ShopDetailInforActivity;
import com.welvatro.hxl.module.ShopDetailInfor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 浏览记录：商家，点行打开商家详情（9 为餐饮商家）。
 */
public class ShopVisitListAdapter extends HemaAdapter {
	private ArrayList<ShopDetailInfor> shops;

	public ShopVisitListAdapter(Context mContext, ArrayList<ShopDetailInfor> shops) {
		super(mContext);
		this.shops = shops;
	}

	@Override
	public boolean isEmpty() {
		return shops == null || shops.size() == 0;
	}

	@Override
	public int getCount() {
		return isEmpty() ? 1 : shops.size();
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
		// Inflates a new view when there is none to reuse, or when the offered view lacks the
		// R.id.TAG tag and so was not built here.
		if (convertView == null || convertView.getTag(R.id.TAG) == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_cang, null);
			convertView.setTag(R.id.TAG, convertView.findViewById(R.id.imageview));
		}
		ShopDetailInfor infor = shops.get(position);
		// Only the ImageView is cached; the two TextViews below are looked up on every call.
		ImageView imageView = (ImageView) convertView.getTag(R.id.TAG);
		try {
			URL url = new URL(infor.getImgurl());
			((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(imageView, url, mContext));
		} catch (MalformedURLException e) {
			imageView.setImageResource(R.drawable.default_image);
		}
		((TextView) convertView.findViewById(R.id.textview_0)).setText(infor.getName());
		((TextView) convertView.findViewById(R.id.textview_1)).setText(infor.getAddress());
		// Reading the shop from the tag at click time stops a recycled view from opening the shop
		// it showed before.
		convertView.setTag(R.id.button, infor);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShopDetailInfor infor = (ShopDetailInfor) v.getTag(R.id.button);
				// tpltype decides which detail activity opens, and any other value, null included,
				// goes to ShopDetailInforActivity.
				Intent it = new Intent(mContext, "9".equals(infor.getTpltype()) ? FoodShopDetailInforActivity.class
						: ShopDetailInforActivity.class);
				it.putExtra("id", infor.getId());
				it.putExtra("flag", "2");
				mContext.startActivity(it);
			}
		});
		return convertView;
	}
}

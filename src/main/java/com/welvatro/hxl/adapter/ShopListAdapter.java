/*
 * Binds a list of ShopListInfor rows into the listitem_shop layout, showing each shop's picture,
 * its name and its distance from the lat and lng given at construction. getView fills each row
 * through a ViewHolder cached on the view. It also stores the row's shop as a tag, so the click
 * handler opens FoodShopDetailInforActivity for the shop the row shows at that moment. When the
 * list is null or empty, a single empty row is shown instead.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseUtil;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.FoodShopDetailInforActivity;
import com.welvatro.hxl.module.ShopListInfor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 美食店铺列表：每行一个店铺及其与我的距离，点击打开店铺详情。
 */
public class ShopListAdapter extends HemaAdapter {
	/**
	 * This is the same list the caller passed, not a copy, and row positions index straight into
	 * it.
	 */
	private ArrayList<ShopListInfor> shops;
	/**
	 * The reference point for the distance, kept as strings and parsed again on every getView.
	 */
	private String lat, lng;

	public ShopListAdapter(Context mContext, ArrayList<ShopListInfor> shops, String lat, String lng) {
		super(mContext);
		this.shops = shops;
		this.lat = lat;
		this.lng = lng;
	}

	@Override
	public boolean isEmpty() {
		return shops == null || shops.size() == 0;
	}

	@Override
	public int getCount() {
		// Reports one row when the list is empty so that getView can return the view from
		// getEmptyView.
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_shop, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			holder.name = (TextView) convertView.findViewById(R.id.textview_0);
			holder.distance = (TextView) convertView.findViewById(R.id.textview_1);
			// The holder is tagged under R.id.TAG so that a recycled row skips the findViewById
			// lookups.
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		ShopListInfor infor = shops.get(position);
		// mContext must be a BaseActivity for the imageWorker cast to work, and an imgurl that
		// fails to parse as a URL shows default_image instead.
		try {
			URL url = new URL(infor.getImgurl());
			((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(holder.imageView, url, mContext));
		} catch (MalformedURLException e) {
			holder.imageView.setImageResource(R.drawable.default_image);
		}
		holder.name.setText(infor.getName());
		holder.distance.setText(distance(lat, lng, infor.getLat(), infor.getLng()));
		// The shop is stored on the view under R.id.button, so a click on a recycled view always
		// opens the shop last bound to it.
		convertView.setTag(R.id.button, infor);
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShopListInfor infor = (ShopListInfor) v.getTag(R.id.button);
				Intent it = new Intent(mContext, FoodShopDetailInforActivity.class);
				it.putExtra("id", infor.getId());
				mContext.startActivity(it);
			}
		});
		return convertView;
	}

	/** 两点间距离如"850m"，坐标缺失时为空 */
	static String distance(String lat1, String lng1, String lat2, String lng2) {
		try {
			// Any failure, such as a null or non-numeric coordinate making parseDouble throw,
			// returns an empty string instead of crashing the row.
			return BaseUtil.transDistance(BaseUtil.GetDistance(Double.parseDouble(lat1),
					Double.parseDouble(lng1), Double.parseDouble(lat2), Double.parseDouble(lng2)).floatValue());
		} catch (Exception e) {
			return "";
		}
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView name;
		TextView distance;
	}
}

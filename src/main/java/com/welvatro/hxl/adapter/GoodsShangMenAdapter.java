/*
 * Lists on-site service items with image, name, price, sold count and distance, and opens the
 * goods detail screen for the tapped item. Null or empty data yields a single empty row. The
 * distance text comes from ShopListAdapter.distance, using string coordinates given at
 * construction. The image worker is taken from BaseFragmentActivity, so the context must be one.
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
import com.welvatro.hxl.BaseFragmentActivity;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.GoodsDetailInforActivity;
import com.welvatro.hxl.module.GoodsListInfor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 上门服务列表：每行一项服务、价格、已售与距离，点击打开服务详情。
 */
public class GoodsShangMenAdapter extends HemaAdapter {
	private ArrayList<GoodsListInfor> goods;
	/**
	 * Kept as strings and passed unchanged to ShopListAdapter.distance.
	 */
	private String lng, lat;

	public GoodsShangMenAdapter(Context mContext, ArrayList<GoodsListInfor> goods, String lng, String lat) {
		super(mContext);
		this.goods = goods;
		this.lng = lng;
		this.lat = lat;
	}

	@Override
	public boolean isEmpty() {
		return goods == null || goods.size() == 0;
	}

	@Override
	public int getCount() {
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
		ViewHolder holder;
		// Only a null convertView triggers inflation; otherwise the holder is read back from
		// R.id.TAG.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_shangmen, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			holder.name = (TextView) convertView.findViewById(R.id.textview_0);
			holder.price = (TextView) convertView.findViewById(R.id.textview_1);
			holder.count = (TextView) convertView.findViewById(R.id.textview_2);
			holder.distance = (TextView) convertView.findViewById(R.id.textview_3);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		GoodsListInfor infor = goods.get(position);
		try {
			URL url = new URL(infor.getImgurl());
			((BaseFragmentActivity) mContext).imageWorker.loadImage(new XtomImageTask(holder.imageView, url, mContext));
		} catch (MalformedURLException e) {
			holder.imageView.setImageResource(R.drawable.default_image);
		}
		holder.name.setText(infor.getName());
		holder.price.setText("￥" + infor.getPrice());
		// A null or empty sold count shows as "已售0".
		holder.count.setText("已售" + (isNull(infor.getPaycount()) ? "0" : infor.getPaycount()));
		// Arguments are this list's lat and lng, followed by the item's lat and lng.
		holder.distance.setText(ShopListAdapter.distance(lat, lng, infor.getLat(), infor.getLng()));
		// The item is stored on the row, so the listener opens whichever item the row shows now.
		convertView.setTag(R.id.button, infor);
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GoodsListInfor infor = (GoodsListInfor) v.getTag(R.id.button);
				Intent it = new Intent(mContext, GoodsDetailInforActivity.class);
				// Sends the same three extras as the other goods rows: id, tpltype and tplid.
				it.putExtra("id", infor.getId());
				it.putExtra("tpltype", infor.getTpltype());
				it.putExtra("tplid", infor.getTplid());
				mContext.startActivity(it);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView name;
		TextView price;
		TextView count;
		TextView distance;
	}
}

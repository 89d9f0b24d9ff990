/*
 * Shows second-hand items as a list, or a single placeholder row when there are none. Each row
 * shows image, name, content and price, and taps open PickUpDetailInforActivity with the item id.
 * Views are reused through a ViewHolder stored under R.id.TAG. The image loads through the hosting
 * BaseActivity's imageWorker.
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
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.PickUpDetailInforActivity;
import com.welvatro.hxl.module.GoodsListInfor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 二手物品列表：每行一件物品，点击打开其详情。价格为 0 或空时显示面议。
 */
public class PickUpSelectedAdapter extends HemaAdapter {
	private ArrayList<GoodsListInfor> goods;

	public PickUpSelectedAdapter(Context mContext, ArrayList<GoodsListInfor> goods) {
		super(mContext);
		this.goods = goods;
	}

	@Override
	public boolean isEmpty() {
		return goods == null || goods.size() == 0;
	}

	@Override
	public int getCount() {
		// One row is reported for the empty case so getView can return the placeholder.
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
		// The two extra text fields of listitem_good are hidden once when the row is inflated.
		// Recycled rows keep them hidden.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_good, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			holder.name = (TextView) convertView.findViewById(R.id.textview_0);
			holder.description = (TextView) convertView.findViewById(R.id.linearlayout);
			holder.price = (TextView) convertView.findViewById(R.id.textview_1);
			convertView.findViewById(R.id.textview_3).setVisibility(View.GONE);
			convertView.findViewById(R.id.textview_4).setVisibility(View.GONE);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		GoodsListInfor infor = goods.get(position);
		// A malformed image URL shows default_image, so a recycled row does not keep another
		// item's picture.
		try {
			URL url = new URL(infor.getImgurl());
			((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(holder.imageView, url, mContext));
		} catch (MalformedURLException e) {
			holder.imageView.setImageResource(R.drawable.default_image);
		}
		holder.name.setText(infor.getName());
		holder.description.setText(infor.getContent());
		// The price is shown as given, without a currency sign. For example, "0" or a value isNull
		// accepts becomes "价格面议", and "35" stays "35".
		holder.price.setText("0".equals(infor.getPrice()) || isNull(infor.getPrice()) ? "价格面议" : infor.getPrice());
		// The listener reads the item from the view tag at click time, so a recycled row opens the
		// item it currently shows.
		convertView.setTag(R.id.button, infor);
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GoodsListInfor infor = (GoodsListInfor) v.getTag(R.id.button);
				Intent it = new Intent(mContext, PickUpDetailInforActivity.class);
				it.putExtra("id", infor.getId());
				mContext.startActivity(it);
			}
		});
		return convertView;
	}

	/**
	 * Caches the four bound views of one row so that rebinding a recycled row needs no lookups.
	 */
	private static class ViewHolder {
		ImageView imageView;
		TextView name;
		TextView description;
		TextView price;
	}
}

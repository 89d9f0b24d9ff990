/*
 * Lists nearby goods with an image, name, description, price, struck-through old price and
 * distance, or one placeholder row when the list is empty. The viewer's coordinates come in
 * through the constructor. Each row's distance is computed against them with BaseUtil.GetDistance
 * and formatted with transDistance. A tap opens GoodsDetailInforActivity with the item's id,
 * tpltype and tplid.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseUtil;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.GoodsDetailInforActivity;
import com.welvatro.hxl.module.GoodsListInfor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

public class NearGoodsAdapter extends HemaAdapter {
	private ArrayList<GoodsListInfor> goods;
	/**
	 * The viewer's position; the constructor takes it in (lng, lat) order and overwrites these
	 * defaults.
	 */
	private double lng = 0;
	private double lat = 0;

	public NearGoodsAdapter(Context mContext, ArrayList<GoodsListInfor> goods,
			double lng, double lat) {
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
		// Returns 1 when empty so the placeholder from getEmptyView shows.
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
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_good, null);
			holder = new ViewHolder();
			findview(convertView, holder);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		GoodsListInfor infor = goods.get(position);
		// All field binding happens in setdata, after the holder is obtained.
		setdata(infor, holder, convertView);
		return convertView;
	}

	private void setdata(GoodsListInfor infor, ViewHolder holder,
			View convertView) {
		try {
			// A malformed image URL makes the row show default_image; otherwise the image is
			// loaded through the hosting BaseActivity's imageWorker.
			URL url = new URL(infor.getImgurl());
			((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(
					holder.imageView, url, mContext));
		} catch (MalformedURLException e) {
			holder.imageView.setImageResource(R.drawable.default_image);
		}
		holder.name.setText(infor.getName());
		holder.description.setText(infor.getContent());
		holder.price.setText(infor.getPrice());
		// The old price gets a "元" suffix, so "30" is shown as "30元".
		holder.oldprice.setText(infor.getOldprice() + "元");
		// 划线
		holder.oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// GetDistance takes latitude before longitude for both points. When the item's lat or lng
		// is null or not numeric, the distance is left blank.
		try {
			double dis = BaseUtil.GetDistance(lat, lng, Double.parseDouble(infor.getLat()), Double.parseDouble(infor.getLng()));
			// The double goes through its string form into a float for transDistance; for example
			// 1234.5 becomes 1234.5f.
			holder.count.setText(BaseUtil.transDistance(Float.parseFloat(String.valueOf(dis))));
		} catch (RuntimeException e) {
			holder.count.setText("");
		}
		// The click handler reads the item back from this tag instead of from the captured
		// variable.
		convertView.setTag(R.id.button, infor);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoodsListInfor infor = (GoodsListInfor) v
						.getTag(R.id.button);
				Intent it = new Intent(mContext,
						GoodsDetailInforActivity.class);
				it.putExtra("id", infor.getId());
				it.putExtra("tpltype", infor.getTpltype());
				it.putExtra("tplid", infor.getTplid());
				mContext.startActivity(it);
			}
		});
	}

	private void findview(View convertView, ViewHolder holder) {
		holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
		holder.name = (TextView) convertView.findViewById(R.id.textview_0);
		// The description view is looked up by R.id.linearlayout and cast to TextView, so in
		// listitem_good that id must belong to a TextView.
		holder.description = (TextView) convertView
				.findViewById(R.id.linearlayout);
		holder.price = (TextView) convertView.findViewById(R.id.textview_1);
		holder.oldprice = (TextView) convertView.findViewById(R.id.textview_3);
		holder.count = (TextView) convertView.findViewById(R.id.textview_4);
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView name;
		TextView description;
		TextView price;
		TextView oldprice;
		private TextView count;
	}
}

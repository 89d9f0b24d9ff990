/*
 * Lists private-custom items with image, name, price and distance from a point fixed at
 * construction, and opens the detail screen for the tapped item. A null or empty list shows a
 * single empty row from HemaAdapter. Row views cache their children in a ViewHolder under R.id.TAG
 * and keep the bound item under R.id.kind_10 for the click handler.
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
import com.welvatro.hxl.BaseUtil;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.GoodsPersonDetailInforActivity;
import com.welvatro.hxl.module.GoodsPersonListInfor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 私人定制列表：名称、价格、与当前位置的距离，点击打开详情
 */
public class GoodsPersonListAdapter extends HemaAdapter {
	private ArrayList<GoodsPersonListInfor> infors;
	/**
	 * The reference point, compared against each item's lat and lng strings.
	 */
	private double lng, lat;

	public GoodsPersonListAdapter(Context mContext,
			ArrayList<GoodsPersonListInfor> infors, double lng, double lat) {
		super(mContext);
		this.infors = infors;
		this.lng = lng;
		this.lat = lat;
	}

	@Override
	public boolean isEmpty() {
		return infors == null || infors.size() == 0;
	}

	@Override
	public int getCount() {
		// An empty list still reports one row, so getView can return the empty view.
		return isEmpty() ? 1 : infors.size();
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
		ViewHolder holder;
		// A recycled view without the holder tag, such as the empty view, is inflated fresh.
		if (convertView == null || convertView.getTag(R.id.TAG) == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_typeperson1, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			holder.text_name = (TextView) convertView.findViewById(R.id.textview_0);
			holder.text_price = (TextView) convertView.findViewById(R.id.textview_1);
			holder.text_distance = (TextView) convertView.findViewById(R.id.textview_3);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		GoodsPersonListInfor infor = infors.get(position);
		try {
			URL url = new URL(infor.getImgurl());
			((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(
					holder.imageView, url, mContext));
		} catch (MalformedURLException e) {
			holder.imageView.setImageResource(R.drawable.default_image);
		}
		holder.text_name.setText(infor.getName());
		// A missing price shows "0", and no currency sign is added here.
		holder.text_price.setText(isNull(infor.getPrice()) ? "0" : infor.getPrice());
		// The distance shows only when both coordinates are present. Because views are reused, the
		// text is set visible again on every bind that has them.
		if (isNull(infor.getLat()) || isNull(infor.getLng())) {
			holder.text_distance.setVisibility(View.GONE);
		} else {
			holder.text_distance.setVisibility(View.VISIBLE);
			// Arguments are the reference lat and lng, then the item's lat and lng parsed from
			// strings; the result is narrowed to float for transDistance.
			double distance = BaseUtil.GetDistance(lat, lng,
					Double.parseDouble(infor.getLat()), Double.parseDouble(infor.getLng()));
			holder.text_distance.setText(BaseUtil.transDistance((float) distance));
		}
		// The item travels with the view, so the listener reads whichever item is currently bound
		// rather than a captured position.
		convertView.setTag(R.id.kind_10, infor);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoodsPersonListInfor infor = (GoodsPersonListInfor) v.getTag(R.id.kind_10);
				Intent it = new Intent(mContext, GoodsPersonDetailInforActivity.class);
				// Only the item's id is passed to the detail screen.
				it.putExtra("id", infor.getId());
				mContext.startActivity(it);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView text_name, text_price, text_distance;
	}
}

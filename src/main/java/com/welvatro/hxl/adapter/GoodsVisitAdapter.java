/*
 * Shows the user's browsed goods as a list, or a single placeholder row when the list is null or
 * empty. Each row holds an image, a name and a price. Tapping a row opens GoodsDetailInforActivity
 * for that item, passing its id, tpltype and tplid. The image loads through the hosting
 * BaseActivity's imageWorker, so mContext must be a BaseActivity.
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
import com.welvatro.hxl.activity.GoodsDetailInforActivity;
import com.welvatro.hxl.module.GoodsInfor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 浏览记录：商品，点行打开商品详情。
 */
public class GoodsVisitAdapter extends HemaAdapter {
	private ArrayList<GoodsInfor> goods;

	public GoodsVisitAdapter(Context mContext, ArrayList<GoodsInfor> goods) {
		super(mContext);
		this.goods = goods;
	}

	@Override
	public boolean isEmpty() {
		return goods == null || goods.size() == 0;
	}

	@Override
	public int getCount() {
		// Returns one row for the empty case so the list can still show the placeholder from
		// getEmptyView.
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
		// A recycled view without the R.id.TAG tag, such as the placeholder row, is inflated
		// afresh rather than reused.
		if (convertView == null || convertView.getTag(R.id.TAG) == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_cang, null);
			// The ImageView is cached under R.id.TAG, so later binds skip one findViewById.
			convertView.setTag(R.id.TAG, convertView.findViewById(R.id.imageview));
		}
		GoodsInfor infor = goods.get(position);
		ImageView imageView = (ImageView) convertView.getTag(R.id.TAG);
		// A malformed image URL falls back to default_image instead of leaving the recycled row's
		// old picture.
		try {
			URL url = new URL(infor.getImgurl());
			((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(imageView, url, mContext));
		} catch (MalformedURLException e) {
			imageView.setImageResource(R.drawable.default_image);
		}
		((TextView) convertView.findViewById(R.id.textview_0)).setText(infor.getName());
		((TextView) convertView.findViewById(R.id.textview_1)).setText("￥" + infor.getPrice());
		// The row's current item is stored on the view, and the listener reads it at click time. A
		// recycled row therefore opens the goods it now shows.
		convertView.setTag(R.id.button, infor);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoodsInfor infor = (GoodsInfor) v.getTag(R.id.button);
				Intent it = new Intent(mContext, GoodsDetailInforActivity.class);
				it.putExtra("id", infor.getId());
				it.putExtra("tpltype", infor.getTpltype());
				it.putExtra("tplid", infor.getTplid());
				mContext.startActivity(it);
			}
		});
		return convertView;
	}
}

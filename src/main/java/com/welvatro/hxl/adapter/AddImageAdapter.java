/*
 * Shows a grid of selected image paths followed by one extra add cell, so the count is always one
 * more than the list size. With two images there are three cells, and position 2 is the add cell.
 * Clicking the add cell calls showImageWay on the hosting activity, which must be a
 * PingJiaAddActivity.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.PingJiaAddActivity;

import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 评价的图片：已选图片（本地压缩后的路径）之后是一个添加格，点添加格让评价页选择拍照或相册。
 * rootView 与 type 为调用方的页面根视图与类型，这里不用。
 */
public class AddImageAdapter extends HemaAdapter {
	private ArrayList<String> images;

	public AddImageAdapter(Context mContext, View rootView, ArrayList<String> images, String type) {
		super(mContext);
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size() + 1;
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
		ImageView imageView = (ImageView) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.listitem_addimage, null));
		if (position == images.size()) {
			imageView.setImageResource(R.drawable.l2_plus);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((PingJiaAddActivity) mContext).showImageWay();
				}
			});
		} else {
			imageView.setImageResource(R.drawable.default_image);
			// Cells are recycled, so an image cell that was once the add cell must lose its click
			// listener.
			imageView.setOnClickListener(null);
			// This is 72 dp in pixels, used as the decode size; at a density of 2.0 it is 144 by
			// 144.
			int size = (int) (72 * mContext.getResources().getDisplayMetrics().density);
			((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(imageView, images.get(position),
					mContext, new XtomImageTask.Size(size, size)));
		}
		return imageView;
	}
}

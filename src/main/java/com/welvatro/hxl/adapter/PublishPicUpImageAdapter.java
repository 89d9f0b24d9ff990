/*
 * Extends AddImageAdapter for the publish page. It keeps the parent's cells and adds a click to
 * the last position, which is the add cell. That click calls showImageWay on the hosting
 * PublishPicUpActivity, so mContext must be that activity.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welvatro.hxl.activity.PublishPicUpActivity;

import java.util.ArrayList;

/**
 * 发布二手物品的图片：与评价的图片相同，已选图片之后是一个添加格，点添加格让发布页选择拍照或相册。
 */
public class PublishPicUpImageAdapter extends AddImageAdapter {

	public PublishPicUpImageAdapter(Context mContext, View rootView, ArrayList<String> images, String type) {
		super(mContext, rootView, images, type);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Only the last position gets the listener. Every other cell is returned exactly as the
		// parent built it.
		if (position == getCount() - 1) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((PublishPicUpActivity) mContext).showImageWay();
				}
			});
		}
		return view;
	}
}

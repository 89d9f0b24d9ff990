/*
 * Reuses the image grid for shipping photos and replaces only the add cell's click, so that it
 * opens the picker on FahuoActivity.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welvatro.hxl.activity.FahuoActivity;

import java.util.ArrayList;

/**
 * 发货的物品图片：与评价的图片格相同，点添加格让发货页选择拍照或相册。
 */
public class FahuoImageAdapter extends AddImageAdapter {

	public FahuoImageAdapter(Context mContext, View rootView, ArrayList<String> images, String type) {
		super(mContext, rootView, images, type);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The last position is the add cell because getCount is the image count plus one; the
		// parent's listener is replaced here.
		if (position == getCount() - 1)
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((FahuoActivity) mContext).showImageWay();
				}
			});
		return view;
	}
}

/*
 * Reuses FoodViewPagerAdapter unchanged for second-hand item images. It only passes the images and
 * indicator layout through.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.widget.RelativeLayout;

import com.welvatro.hxl.module.ImageContentInfor;

import java.util.ArrayList;

/**
 * 二手物品详情的图片轮播：与菜品详情的轮播相同，每页一张图，底部一排单选点。
 */
public class ImageViewPagerAdapter extends FoodViewPagerAdapter {

	public ImageViewPagerAdapter(Context mContext, ArrayList<ImageContentInfor> images, RelativeLayout layout) {
		super(mContext, images, layout);
	}
}

/*
 * Builds the image pager for a dish popup. The constructor creates one non-clickable radio button
 * per image and adds that row, centered at the bottom, to the given layout. The pager then creates
 * an ImageView for each page on demand and removes it when the pager drops it. The image count is
 * fixed by the list passed to the constructor. Nothing in this class moves the checked button
 * after the first one; getIndicator exposes the group to callers.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.R;
import com.welvatro.hxl.module.ImageContentInfor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 菜品详情弹窗中的图片轮播，每页一个单选点，放在图片所在layout的底部。
 */
public class FoodViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	/**
	 * Page data. It may be null, which getCount treats as zero pages.
	 */
	private ArrayList<ImageContentInfor> images;
	private RadioGroup indicator;

	public FoodViewPagerAdapter(Context mContext,
			ArrayList<ImageContentInfor> images, RelativeLayout layout) {
		this.mContext = mContext;
		this.images = images;
		indicator = new RadioGroup(mContext);
		indicator.setOrientation(RadioGroup.HORIZONTAL);
		// getCount reads images here, so the fields must be assigned before this loop; with 3
		// images this adds 3 buttons.
		for (int i = 0; i < getCount(); i++) {
			RadioButton button = new RadioButton(mContext);
			button.setClickable(false);
			indicator.addView(button);
		}
		// Guards the empty list, where getChildAt(0) would return null.
		if (getCount() > 0)
			((RadioButton) indicator.getChildAt(0)).setChecked(true);
		// A single image gets no indicator: 1 image hides the row, while 2 images show two dots.
		indicator.setVisibility(getCount() > 1 ? View.VISIBLE : View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(indicator, params);
	}

	public ViewGroup getIndicator() {
		return indicator;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Each page is keyed by its ImageView, which instantiateItem returns as the key object.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// A URL string that fails to parse falls back to the default drawable instead of loading.
		// mContext must be a BaseActivity for the imageWorker cast.
		try {
			URL url = new URL(images.get(position).getImgurl());
			((BaseActivity) mContext).imageWorker
					.loadImage(new XtomImageTask(imageView, url, mContext));
		} catch (MalformedURLException e) {
			imageView.setImageResource(R.drawable.default_image);
		}
		// The view must be added to the container here, because destroyItem removes exactly this
		// object.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

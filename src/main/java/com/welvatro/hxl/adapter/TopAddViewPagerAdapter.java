/*
 * Pages through AddListInfor banners, one CENTER_CROP ImageView per entry, loaded from its imgurl.
 * Each setInfors call rebuilds the row of indicator dots inside layout through
 * TypeViewPagerAdapter.makeIndicator. getIndicator hands that RadioGroup to the caller, since this
 * adapter never changes which dot is checked.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.welvatro.hxl.BaseFragmentActivity;
import com.welvatro.hxl.R;
import com.welvatro.hxl.module.AddListInfor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 首页顶部广告轮播，页下的指示器放在layout中。
 */
public class TopAddViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<AddListInfor> infors;
	private RelativeLayout layout;
	private RadioGroup indicator;

	public TopAddViewPagerAdapter(Context mContext,
			ArrayList<AddListInfor> infors, RelativeLayout layout) {
		this.mContext = mContext;
		this.layout = layout;
		// Builds the dots right away, so layout must already exist when the adapter is created.
		setInfors(infors);
	}

	/**
	 * Swaps the list and rebuilds the dots, but the pages themselves refresh only after
	 * notifyDataSetChanged is called.
	 */
	public void setInfors(ArrayList<AddListInfor> infors) {
		this.infors = infors;
		indicator = TypeViewPagerAdapter.makeIndicator(mContext, layout,
				getCount());
	}

	public ViewGroup getIndicator() {
		return indicator;
	}

	@Override
	public int getCount() {
		return infors == null ? 0 : infors.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// mContext must be a BaseFragmentActivity for the imageWorker cast, and an imgurl that
		// fails to parse as a URL shows default_image.
		try {
			URL url = new URL(infors.get(position).getImgurl());
			((BaseFragmentActivity) mContext).imageWorker
					.loadImage(new XtomImageTask(imageView, url, mContext));
		} catch (MalformedURLException e) {
			imageView.setImageResource(R.drawable.default_image);
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so a
		// new list never shows old images.
		return POSITION_NONE;
	}
}

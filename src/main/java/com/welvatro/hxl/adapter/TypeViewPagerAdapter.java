/*
 * Splits ModuleInfor entries into pages of PAGE_SIZE. Each page is a GridView backed by a
 * TypeGridViewAdapter built from that page's slice and mFragmentActivity. setInfors recomputes the
 * page count and rebuilds the dot indicator in layout. makeIndicator is also used by
 * TopAddViewPagerAdapter.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.welvatro.hxl.BaseFragmentActivity;
import com.welvatro.hxl.module.ModuleInfor;

import java.util.ArrayList;

/**
 * 首页模块分页：每页一个四列的网格，放8个模块，由TypeGridViewAdapter打开各模块；页下的指示器放在layout中。
 */
public class TypeViewPagerAdapter extends PagerAdapter {
	private static final int PAGE_SIZE = 8;
	private Context mContext;
	private ArrayList<ModuleInfor> infors;
	private RelativeLayout layout;
	private RadioGroup indicator;
	private BaseFragmentActivity mFragmentActivity;

	public TypeViewPagerAdapter(Context mContext,
			ArrayList<ModuleInfor> infors, RelativeLayout layout,
			BaseFragmentActivity mFragmentActivity) {
		this.mContext = mContext;
		this.layout = layout;
		this.mFragmentActivity = mFragmentActivity;
		setInfors(infors);
	}

	public void setInfors(ArrayList<ModuleInfor> infors) {
		this.infors = infors;
		// getCount already reflects the new list at this point, so the number of dots matches the
		// page count.
		indicator = makeIndicator(mContext, layout, getCount());
	}

	public ViewGroup getIndicator() {
		return indicator;
	}

	/** 在layout中放一组单选点，每页一个，第一个选中；只有一页时不显示 */
	static RadioGroup makeIndicator(Context context, RelativeLayout layout,
			int count) {
		// Clears layout entirely, so layout must hold nothing but the indicator.
		layout.removeAllViews();
		RadioGroup group = new RadioGroup(context);
		group.setOrientation(RadioGroup.HORIZONTAL);
		for (int i = 0; i < count; i++) {
			RadioButton button = new RadioButton(context);
			// The dots cannot be tapped, and checking them is left to whoever holds the group.
			button.setClickable(false);
			group.addView(button);
		}
		if (count > 0)
			((RadioButton) group.getChildAt(0)).setChecked(true);
		// The group is hidden for zero or one page, and with a count of 0 no dot is checked
		// either.
		group.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
		layout.addView(group);
		return group;
	}

	@Override
	public int getCount() {
		// Rounds up: 17 modules give (17+7)/8 = 3 pages, 16 give 2, and 0 give 0.
		return infors == null ? 0 : (infors.size() + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int from = position * PAGE_SIZE;
		// Copies the slice because subList is only a view of infors; for page 2 of 17 modules it
		// takes index 16 up to min(17, 24), which is one module.
		ArrayList<ModuleInfor> types = new ArrayList<ModuleInfor>(
				infors.subList(from, Math.min(infors.size(), from + PAGE_SIZE)));
		GridView gridView = new GridView(mContext);
		gridView.setNumColumns(4);
		gridView.setAdapter(new TypeGridViewAdapter(mContext, types,
				mFragmentActivity));
		container.addView(gridView);
		return gridView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}

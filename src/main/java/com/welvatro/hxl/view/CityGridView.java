/*
 * Measures its height with an AT_MOST bound of Integer.MAX_VALUE >> 2, so the grid grows to fit
 * every item. The shift keeps the size within MeasureSpec's 30-bit size field.
 */
package com.welvatro.hxl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView中的GridView：高度展开到全部条目，不再自己滚动。
 */
public class CityGridView extends GridView {

	public CityGridView(Context context) {
		super(context);
	}

	public CityGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

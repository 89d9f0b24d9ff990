/*
 * Advances one page every DELAY milliseconds through a Runnable that re-posts itself. setAdapter
 * and startNext restart the chain, and stopNext ends it. The Runnable also stops re-posting when
 * there are fewer than two pages, and only startNext revives it.
 */
package com.welvatro.hxl.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的ViewPager：有两页以上时每隔几秒翻到下一页（末页后回到首页），stopNext停止轮播。
 */
public class AutoChangeViewPager extends ViewPager {
	private static final long DELAY = 4000;
	private boolean stopped = false;

	private Runnable next = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (stopped || adapter == null || adapter.getCount() < 2)
				return;
			// Wraps with modulo: with three pages, page 2 goes to (2 + 1) % 3 = 0.
			setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
			postDelayed(this, DELAY);
		}
	};

	public AutoChangeViewPager(Context context) {
		super(context);
	}

	public AutoChangeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		startNext();
	}

	/** 开始轮播 */
	public void startNext() {
		stopped = false;
		// Removing first keeps at most one pending Runnable, so repeated calls do not speed up
		// paging.
		removeCallbacks(next);
		postDelayed(next, DELAY);
	}

	/** 停止轮播 */
	public void stopNext() {
		stopped = true;
		removeCallbacks(next);
	}
}

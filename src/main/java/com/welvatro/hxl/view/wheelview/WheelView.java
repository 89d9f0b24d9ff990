/*
 * Vertical picker built as a LinearLayout of equal-weight rows. fill rebuilds every child from the
 * adapter whenever the adapter, the row count or the current index changes, keeping the current
 * row in the middle. Touches are taken from the children and turned into index changes, either by
 * the drag distance in whole rows or by the tapped row's tag.
 */
package com.welvatro.hxl.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A picker wheel: shows the visible rows of its adapter around the current one, which stands in the
 * middle, highlighted. Dragging up or down turns the wheel a row per row height; tapping a row makes
 * it the current one.
 */
public class WheelView extends LinearLayout {
	private WheelViewAdapter adapter;
	private int visibleItems = 5;
	private int currentItem;
	private float lastY;
	private boolean dragged;

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		// A new adapter always starts at its first row.
		currentItem = 0;
		fill();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		fill();
	}

	/** An index outside the adapter's rows is ignored. */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount())
			return;
		currentItem = index;
		fill();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Lays out the rows from visibleItems / 2 above the current one; rows outside the adapter stay blank. */
	private void fill() {
		removeAllViews();
		if (adapter == null)
			return;
		// With 5 visible rows and current 0, first is -2, so two blank rows sit above the current
		// one and keep it in the middle.
		int first = currentItem - visibleItems / 2;
		for (int i = first; i < first + visibleItems; i++) {
			View row;
			if (i < 0 || i >= adapter.getItemsCount()) {
				// Blank filler rows have no tag, so tapping them changes nothing.
				row = new View(getContext());
			} else {
				row = adapter.getItem(i, null, this);
				row.setTag(i);
				row.setSelected(i == currentItem);
				row.setBackgroundColor(i == currentItem ? 0xFFFFF3E0 : 0x00000000);
			}
			// Zero height with weight 1 gives every row an equal share of the wheel's height.
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch goes to onTouchEvent, so the row views never get clicks of their own.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || getChildCount() == 0)
			return false;
		// At least 1, so the divisions below never divide by zero before layout has given the
		// wheel a height.
		int rowHeight = Math.max(1, getHeight() / getChildCount());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Whole rows dragged since lastY, truncated toward zero: with 40 px rows, a 90 px
			// upward drag gives 2 and moves two rows further down the list.
			int rows = (int) ((lastY - event.getY()) / rowHeight);
			if (rows != 0) {
				dragged = true;
				// Only the whole rows used are taken off lastY, so the 10 px remainder carries
				// over to the next move.
				lastY -= rows * rowHeight;
				int index = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + rows));
				setCurrentItem(index);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				// Clamped to the last child, so a touch at the bottom edge does not index past the
				// rows.
				View row = getChildAt(Math.min(getChildCount() - 1, (int) event.getY() / rowHeight));
				if (row.getTag() != null)
					setCurrentItem((Integer) row.getTag());
			}
			break;
		default:
			break;
		}
		return true;
	}
}

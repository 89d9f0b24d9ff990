/*
 * Supplies the row count and the row views a WheelView asks for each time it rebuilds its rows.
 */
package com.welvatro.hxl.view.wheelview;

import android.view.View;
import android.view.ViewGroup;

/**
 * The rows of a {@link WheelView}.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	/** The view of row index; convertView is an earlier row view that may be reused, or null. */
	View getItem(int index, View convertView, ViewGroup parent);
}

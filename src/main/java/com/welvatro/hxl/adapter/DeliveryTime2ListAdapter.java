/*
 * Feeds a list of time strings to a wheel view, one centered 16sp text row per entry; a null list
 * yields no rows.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hxl.R;
import com.welvatro.hxl.view.wheelview.WheelViewAdapter;

import java.util.ArrayList;

/**
 * 快递员工作时段的滚轮列表：每行一个钟点
 */
public class DeliveryTime2ListAdapter implements WheelViewAdapter {
	private Context mContext;
	private ArrayList<String> times;

	public DeliveryTime2ListAdapter(Context mContext, ArrayList<String> times) {
		this.mContext = mContext;
		this.times = times;
	}

	@Override
	public int getItemsCount() {
		return times == null ? 0 : times.size();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// A recycled TextView is reused, but its style is set again every time since any TextView
		// may be passed in.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(16);
		view.setTextColor(mContext.getResources().getColor(R.color.word_black));
		view.setText(times.get(index));
		return view;
	}
}

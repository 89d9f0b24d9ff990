/*
 * Feeds a wheel view one centred TextView per VillageTypeInfor, showing its name.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hxl.R;
import com.welvatro.hxl.module.VillageTypeInfor;
import com.welvatro.hxl.view.wheelview.WheelViewAdapter;

import java.util.ArrayList;

/**
 * 楼栋、单元、房号的滚轮列表：每行一个名称
 */
public class Time2ListAdapter implements WheelViewAdapter {
	private Context mContext;
	private ArrayList<VillageTypeInfor> infors;

	public Time2ListAdapter(Context mContext, ArrayList<VillageTypeInfor> infors) {
		this.mContext = mContext;
		this.infors = infors;
	}

	@Override
	public int getItemsCount() {
		// A null list counts as zero items, so the wheel shows nothing.
		return infors == null ? 0 : infors.size();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a TextView, and its gravity, size and colour are
		// set again each time so reused and new views look alike.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(16);
		view.setTextColor(mContext.getResources().getColor(R.color.word_black));
		// index must be below getItemsCount, because infors.get throws otherwise.
		view.setText(infors.get(index).getName());
		return view;
	}
}

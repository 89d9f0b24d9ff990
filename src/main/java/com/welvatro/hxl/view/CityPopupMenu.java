/*
 * Wraps a focusable, full-width PopupWindow holding the current-city label, a change-city text and
 * a grid of district names. Callers install click listeners with setgridviewclick and
 * setnowlisner, fill the grid with setdistricts, open it with showAsDropDown and close it with
 * dimiss. Grid position i matches index i of the last list passed to setdistricts, so click
 * handlers must keep that list.
 */
package com.welvatro.hxl.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvatro.hxl.R;
import com.welvatro.hxl.module.DistrictInfor;

import java.util.ArrayList;

/**
 * 首页城市弹框：当前城市、切换城市，以及城市下各区的网格（第i格即districts的第i个）。
 */
public class CityPopupMenu {
	private PopupWindow popupWindow;
	private TextView text_city;
	private TextView text_change;
	private GridView gridView;
	private ArrayAdapter<String> adapter;

	public CityPopupMenu(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.pop_city,
				null);
		text_city = (TextView) view.findViewById(R.id.textview);
		text_change = (TextView) view.findViewById(R.id.textview_0);
		gridView = (GridView) view.findViewById(R.id.gridview);
		adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1);
		gridView.setAdapter(adapter);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// A zero color is fully transparent, so only the inflated layout is visible.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
	}

	public void setgridviewclick(OnItemClickListener listener) {
		gridView.setOnItemClickListener(listener);
	}

	public void setnowlisner(View.OnClickListener listener) {
		text_change.setOnClickListener(listener);
	}

	public void setdistricts(ArrayList<DistrictInfor> districts) {
		// Clearing first means each call replaces the names instead of appending to them; a null
		// list leaves the grid empty.
		adapter.clear();
		if (districts != null)
			for (DistrictInfor district : districts)
				adapter.add(district.getName());
	}

	public void showAsDropDown(View anchor, String city_name) {
		text_city.setText("当前城市：" + city_name);
		popupWindow.showAsDropDown(anchor);
	}

	public void dimiss() {
		popupWindow.dismiss();
	}
}

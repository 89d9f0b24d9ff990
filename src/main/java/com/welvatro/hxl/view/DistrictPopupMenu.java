/*
 * Popup list of districts: it inflates the shared popup_list layout and shows the given districts
 * with no row marked by index.
 */
package com.welvatro.hxl.view;

import java.util.ArrayList;

import android.content.Context;

import com.welvatro.hxl.R;
import com.welvatro.hxl.module.DistrictInfor;

/** 区县下拉菜单 */
public class DistrictPopupMenu extends PopupListMenu {

	public DistrictPopupMenu(Context context) {
		super(context, R.layout.popup_list);
	}

	public void setitems(ArrayList<DistrictInfor> items) {
		show(items, -1);
	}
}

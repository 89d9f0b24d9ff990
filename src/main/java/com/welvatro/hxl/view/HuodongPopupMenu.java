/*
 * Popup list of TypeInfor categories: it uses the shared popup_list layout and shows the given
 * items with no row marked by index.
 */
package com.welvatro.hxl.view;

import java.util.ArrayList;

import android.content.Context;

import com.welvatro.hxl.R;
import com.welvatro.hxl.module.TypeInfor;

/** 分类下拉菜单 */
public class HuodongPopupMenu extends PopupListMenu {

	public HuodongPopupMenu(Context context) {
		super(context, R.layout.popup_list);
	}

	public void setitems(ArrayList<TypeInfor> items) {
		show(items, -1);
	}
}

/*
 * Popup list of PopItem sort or price choices. Rows are marked by each item's own checked flag,
 * since no index is passed.
 */
package com.welvatro.hxl.view;

import java.util.ArrayList;

import android.content.Context;

import com.welvatro.hxl.R;
import com.welvatro.hxl.module.PopItem;

/** 排序（推荐）与价位下拉菜单：选中的项（PopItem.checked）标红 */
public class TuiJianPopupMenu extends PopupListMenu {

	public TuiJianPopupMenu(Context context) {
		super(context, R.layout.popup_list);
	}

	public void setitems(ArrayList<PopItem> items) {
		show(items, -1);
	}
}

/*
 * Two-column category popup for the map. The left list is the base class's list, filled through
 * show. The right list has its own Rows adapter and progress bar from the popup_maptype layout,
 * and is driven separately by setitems2, setProgressBar2vis and setlistviewclick2.
 */
package com.welvatro.hxl.view;

import java.util.ArrayList;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welvatro.hxl.R;
import com.welvatro.hxl.module.ModuleInfor;
import com.welvatro.hxl.module.TypeInfor;

/**
 * 地图的分类下拉菜单：左列为模块（第0项"全部"），右列为所选模块的小类，
 * 右列第0行"全部"代表整个模块（行的 R.id.TAG 为 null）。
 */
public class MapTypePopupMenu extends PopupListMenu {
	private ListView listView2;
	private ProgressBar progressBar2;
	private Rows rows2;

	public MapTypePopupMenu(Context context, ArrayList<ModuleInfor> items, int sel) {
		super(context, R.layout.popup_maptype);
		// Looked up in the content view that the base constructor inflated from popup_maptype,
		// which must hold both the listview2 and progressbar2 ids.
		listView2 = (ListView) getContentView().findViewById(R.id.listview2);
		progressBar2 = (ProgressBar) getContentView().findViewById(R.id.progressbar2);
		rows2 = new Rows(context);
		listView2.setAdapter(rows2);
		setitems(items, sel);
	}

	public void setitems(ArrayList<ModuleInfor> items, int sel) {
		show(items, sel);
	}

	public void setitems_sel(int sel) {
		// Moves the marked left row without replacing the items, and leaves the progress bar as it
		// is, unlike show.
		rows.checked = sel;
		rows.notifyDataSetChanged();
	}

	/** 右列：all 为选了"全部"模块，没有小类 */
	public void setitems2(ArrayList<TypeInfor> circles, boolean all) {
		ArrayList<Object> items = new ArrayList<Object>();
		// When all is true or circles is null, the list is emptied and the right column shows
		// nothing. Otherwise a "全部" string leads the list; its row gets a null tag because it is
		// not a TypeInfor.
		if (!all && circles != null) {
			items.add("全部");
			items.addAll(circles);
		}
		rows2.items = items;
		rows2.notifyDataSetChanged();
	}

	public void setProgressBar2vis(boolean visible) {
		progressBar2.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setlistviewclick2(AdapterView.OnItemClickListener listener) {
		listView2.setOnItemClickListener(listener);
	}
}

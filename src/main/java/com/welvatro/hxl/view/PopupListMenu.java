/*
 * Base of the filter popups: a full-width, wrap-height, focusable PopupWindow whose layout holds a
 * ListView and a ProgressBar. Subclasses pass their layout and feed item lists to show, which
 * swaps them into the shared Rows adapter; a null list means the data is still loading. Rows draws
 * each item's text through name and marks a row either by its index or by a PopItem's own checked
 * flag.
 */
package com.welvatro.hxl.view;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hxl.R;
import com.welvatro.hxl.module.DistrictInfor;
import com.welvatro.hxl.module.ModuleInfor;
import com.welvatro.hxl.module.PopItem;
import com.welvatro.hxl.module.TypeInfor;

/**
 * 下拉菜单：在筛选栏下弹出一个列表，点击的项交给调用者的监听，关闭时通知调用者。
 * 列表项到来之前显示进度条。
 */
public class PopupListMenu extends PopupWindow {
	protected Context mContext;
	protected ListView listView;
	protected ProgressBar progressBar;
	protected Rows rows;

	public PopupListMenu(Context context, int layout) {
		// The last argument makes the window focusable, so it takes key and touch events while it
		// is open.
		super(LayoutInflater.from(context).inflate(layout, null),
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mContext = context;
		// A background drawable is set together with setOutsideTouchable below, so that a touch
		// outside the popup can dismiss it.
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		setOutsideTouchable(true);
		setAnimationStyle(R.style.PopupAnimation);
		listView = (ListView) getContentView().findViewById(R.id.listview);
		progressBar = (ProgressBar) getContentView().findViewById(R.id.progressbar);
		rows = new Rows(context);
		listView.setAdapter(rows);
	}

	/** 显示列表项，checked 为标红的行（-1 为无） */
	protected void show(ArrayList<?> items, int checked) {
		// A layout without the progressbar id leaves this null, and the check then skips the
		// loading indicator.
		if (progressBar != null)
			progressBar.setVisibility(items == null ? View.VISIBLE : View.GONE);
		rows.items = items;
		rows.checked = checked;
		rows.notifyDataSetChanged();
	}

	public void setlistviewclick(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setondismisslisener(PopupWindow.OnDismissListener listener) {
		setOnDismissListener(listener);
	}

	public void dimiss() {
		dismiss();
	}

	/** 每行一个名字，选中的行标红；行的 R.id.TAG 是它的分类（"全部"行为 null） */
	static class Rows extends BaseAdapter {
		private Context mContext;
		ArrayList<?> items;
		/**
		 * Index of the row drawn as selected; -1 marks no row by index, though PopItem rows may
		 * still be marked through their own flag.
		 */
		int checked = -1;

		Rows(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so while data is loading the list shows no rows instead
			// of failing.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled. Every property set below is set again on each call, so a
			// reused view keeps nothing from its previous item.
			if (convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_popup, null);
			Object item = items.get(position);
			TextView text = (TextView) convertView.findViewById(R.id.textview);
			boolean on = position == checked || (item instanceof PopItem && ((PopItem) item).checked);
			text.setText(name(item));
			text.setTextColor(on ? 0xffdc0139 : 0xff333333);
			text.setCompoundDrawablesWithIntrinsicBounds(0, 0, on ? R.drawable.hd_sel_yes : 0, 0);
			// Only TypeInfor rows carry their item as the tag. Other rows, such as the leading
			// "全部" string, get null, which a click listener can use to tell the whole-module row
			// apart.
			convertView.setTag(R.id.TAG, item instanceof TypeInfor ? item : null);
			return convertView;
		}
	}

	static String name(Object item) {
		if (item instanceof PopItem)
			return ((PopItem) item).getName();
		if (item instanceof DistrictInfor)
			return ((DistrictInfor) item).getName();
		if (item instanceof TypeInfor)
			return ((TypeInfor) item).getName();
		if (item instanceof ModuleInfor)
			return ((ModuleInfor) item).getName();
		// Any other item, such as a plain string, shows its toString; a null item shows the text
		// "null".
		return String.valueOf(item);
	}
}

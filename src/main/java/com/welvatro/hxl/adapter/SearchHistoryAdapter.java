/*
 * Lists search keywords with one extra final row that clears the history, and shows nothing when
 * there are no keywords. Keyword taps call select_search_str on the owning SearchActivity with the
 * tapped string. The clear row calls its Clear_HistoryList.
 */
package com.welvatro.hxl.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.SearchActivity;

import java.util.ArrayList;

/**
 * 搜索历史：每行一个关键字，点击再次搜索它；最后一行清除全部历史。没有历史时不显示任何行。
 */
public class SearchHistoryAdapter extends HemaAdapter {
	private SearchActivity activity;
	private ArrayList<String> search_strs;

	public SearchHistoryAdapter(SearchActivity activity, ArrayList<String> search_strs) {
		super(activity);
		this.activity = activity;
		this.search_strs = search_strs;
	}

	@Override
	public int getCount() {
		// For example, three keywords give four rows, and position 3 is the clear row. An empty
		// list gives zero rows, so the clear row disappears too.
		return search_strs.size() == 0 ? 0 : search_strs.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row is a bare TextView. A recycled view can move between a keyword row and the
		// clear row, so both branches reset text and listener.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.listitem_popup, null));
		if (position == search_strs.size()) {
			view.setText("清除搜索历史");
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.Clear_HistoryList();
				}
			});
		} else {
			view.setText(search_strs.get(position));
			// The keyword is tagged on the view, and the listener reads it back at click time for
			// the row's current text.
			view.setTag(R.id.button, search_strs.get(position));
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.select_search_str((String) v.getTag(R.id.button), false);
				}
			});
		}
		return view;
	}
}

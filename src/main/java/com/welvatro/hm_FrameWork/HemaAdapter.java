/*
 * Turns an empty list into a single placeholder row and gives subclasses shared helpers. While
 * isEmpty() holds, getItemViewType takes every position out of view recycling, so the TextView a
 * subclass builds with getEmptyView is never reused for data. setEmptyString only changes the text
 * used by later getEmptyView calls, and isNull and log_i are small helpers for subclasses.
 */
package com.welvatro.hm_FrameWork;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import xtom.frame.XtomFragment;

/**
 * Base of the app's list adapters. An adapter whose list is empty reports one row and returns
 * getEmptyView for it, a row showing the empty string. That row has a view type the list does not
 * recycle, so it is never handed back as a data row's convertView.
 */
public abstract class HemaAdapter extends BaseAdapter {
	protected Context mContext;
	/** The fragment the adapter was made for, or null when made for an activity. */
	protected XtomFragment mFragment;
	private String emptyString = "暂无数据";

	public HemaAdapter(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * mFragment must not be null; its getActivity() becomes mContext, and a detached fragment
	 * gives null there, which getEmptyView and setEmptyString(int) would dereference.
	 */
	public HemaAdapter(XtomFragment mFragment) {
		this(mFragment.getActivity());
		this.mFragment = mFragment;
	}

	@Override
	public int getItemViewType(int position) {
		// IGNORE_ITEM_VIEW_TYPE keeps ListView from putting the placeholder in its recycler; with
		// data, BaseAdapter's single type 0 applies.
		return isEmpty() ? IGNORE_ITEM_VIEW_TYPE : super.getItemViewType(position);
	}

	/** A row as tall as the list, showing the empty string in its middle. */
	public View getEmptyView(ViewGroup parent) {
		TextView view = new TextView(mContext);
		view.setText(emptyString);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(16);
		view.setTextColor(0xff888888);
		// 20 dp turned into pixels, e.g. 40 px at density 2.0 and 30 px at 1.5.
		int padding = (int) (20 * mContext.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		// A parent already laid out makes the row at least as tall as the list; one not yet
		// measured reports 0, leaving the row as tall as its text and padding.
		if (parent != null)
			view.setMinHeight(parent.getHeight());
		return view;
	}

	public void setEmptyString(String emptyString) {
		this.emptyString = emptyString;
	}

	public void setEmptyString(int resId) {
		// The resource is read once, here, through mContext.
		this.emptyString = mContext.getString(resId);
	}

	protected void log_i(String msg) {
		Log.i(getClass().getSimpleName(), msg);
	}

	/** True for null, "" and the text "null". */
	public boolean isNull(String str) {
		// The null check comes first, so trim() is never called on null; "  null " trims to "null"
		// and counts as null too.
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}
}

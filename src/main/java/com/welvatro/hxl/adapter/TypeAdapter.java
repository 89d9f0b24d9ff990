/*
 * Shows TypeInfor names one per row in the listitem_popup layout, or a single empty row when the
 * list is null or empty. getItem and getItemId return null and 0, so a click listener must map the
 * position back into the types list itself.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hxl.R;
import com.welvatro.hxl.module.TypeInfor;

import java.util.ArrayList;

/**
 * 类型选择列表：每行一个类型名，点击由列表的监听处理。
 */
public class TypeAdapter extends HemaAdapter {
	private ArrayList<TypeInfor> types;

	public TypeAdapter(Context mContext, ArrayList<TypeInfor> types) {
		super(mContext);
		this.types = types;
	}

	@Override
	public boolean isEmpty() {
		return types == null || types.size() == 0;
	}

	@Override
	public int getCount() {
		return isEmpty() ? 1 : types.size();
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
		if (isEmpty())
			return getEmptyView(parent);
		// Any non-null convertView is reused as it is, and only its text is replaced.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_popup, null);
		((TextView) convertView.findViewById(R.id.textview)).setText(types.get(position).getName());
		return convertView;
	}
}

/*
 * Lists system notices for a NoticeFragment. Each row shows a fixed title, the notice content and
 * its converted time. A long press stores the row's notice in the public field notice and asks the
 * fragment to show dialog 3. Rows have no tap handler. A null or empty list yields a single
 * placeholder row, and setReplys only replaces the list reference.
 */
package com.welvatro.hxl.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hxl.BaseFragment;
import com.welvatro.hxl.R;
import com.welvatro.hxl.fragment.NoticeFragment;
import com.welvatro.hxl.module.Notice;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;

/**
 * 系统通知列表的适配器
 * 
 *
 */
public class NoticeSysAdapter extends HemaAdapter implements View.OnLongClickListener {
	private NoticeFragment mFragment;
	private ArrayList<Notice> replys;
	public Notice notice;

	public NoticeSysAdapter(BaseFragment mFragment, ArrayList<Notice> replys, XtomListView mListView) {
		super(mFragment);
		// The cast means only a NoticeFragment can host this adapter.
		this.mFragment = (NoticeFragment) mFragment;
		this.replys = replys;

	}

	@Override
	public boolean isEmpty() {
		return replys == null || replys.size() == 0;
	}

	private static class ViewHolder {
		TextView nickname;
		TextView content;
		TextView regdate;
		View view;
	}

	public void setReplys(ArrayList<Notice> replys) {
		this.replys = replys;
	}

	@Override
	public int getCount() {
		// Example: with 0 notices the count is 1, the placeholder row; with 4 it is 4.
		return (replys == null || replys.size() == 0) ? 1 : replys.size();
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
		// This must return before replys.get, which would fail on a null or empty list.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_noticelist, null);
			holder = new ViewHolder();
			findView(convertView, holder);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		Notice infor = replys.get(position);

		setData(infor, holder);
		return convertView;
	}

	private void setData(Notice infor, ViewHolder holder) {
		// Every row gets the same fixed title instead of a sender name.
		holder.nickname.setText("系统通知");
		holder.content.setText(infor.getContent());
		holder.regdate.setText(HemaUtil.transTime(infor.getRegdate()));
		// The notice goes in the unkeyed tag, separate from the holder's keyed slot on the row
		// root, so onLongClick can read it back.
		holder.view.setTag(infor);
		holder.view.setOnLongClickListener(this);

	}

	private void findView(View view, ViewHolder holder) {
		holder.nickname = (TextView) view.findViewById(R.id.textview_0);
		holder.content = (TextView) view.findViewById(R.id.textview_1);
		holder.regdate = (TextView) view.findViewById(R.id.textview_2);
		holder.view = view.findViewById(R.id.allitem);
	}

	@Override
	public boolean onLongClick(View v) {
		notice = (Notice) v.getTag();
		mFragment.showDialog(3);
		// Returning true consumes the long press.
		return true;
	}

}

/*
 * Shows chat message rows (avatar, nickname, unread marker, content, time) for a NoticeFragment
 * and handles taps and long presses on each row. A tap stores the row in the public field count,
 * asks the fragment's network worker to mark it read when its looktype is "0", and opens a chat
 * screen. A long press stores the row in the public field deleteNotice and asks the fragment to
 * show dialog 2. A null or empty list yields a single placeholder row. setReplys only replaces the
 * list reference.
 */
package com.welvatro.hxl.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hxl.BaseFragment;
import com.welvatro.hxl.BaseFragmentActivity;
import com.welvatro.hxl.BaseImageTask;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.ChatJiaActivity;
import com.welvatro.hxl.fragment.NoticeFragment;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.MsgListInfor;
import com.welvatro.hxl.module.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

/**
 * 聊天信息二级列表的适配器
 * 
 *
 */
public class NoticeReplyAdapter extends HemaAdapter implements View.OnClickListener, View.OnLongClickListener {
	public MsgListInfor count;
	public MsgListInfor deleteNotice;
	private NoticeFragment mFragment;
	private ArrayList<MsgListInfor> replys;
	private XtomImageTask.Size size;
	private XtomListView mListView;

	public NoticeReplyAdapter(BaseFragment mFragment, ArrayList<MsgListInfor> replys, XtomListView mListView) {
		super(mFragment);
		// The cast means only a NoticeFragment can host this adapter; any other BaseFragment fails
		// here.
		this.mFragment = (NoticeFragment) mFragment;
		this.replys = replys;
		this.mListView = mListView;

		// Avatar loads are given the dimensions of the default avatar drawable. For example, a 120
		// by 120 drawable gives Size(120, 120), which is passed with every avatar task.
		Bitmap mBitmap = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.default_avatar)).getBitmap();
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		size = new XtomImageTask.Size(width, height);
	}

	@Override
	public boolean isEmpty() {
		return replys == null || replys.size() == 0;
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView count;
		TextView content;
		TextView regdate;
		View view;
	}

	@Override
	public int getCount() {
		// Example: with 0 messages the count is 1, the placeholder row; with 5 it is 5.
		return (replys == null || replys.size() == 0) ? 1 : replys.size();
	}

	public void setReplys(ArrayList<MsgListInfor> replys) {
		this.replys = replys;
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
		// The placeholder position must return before replys.get, which would fail on a null or
		// empty list.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_replylist, null);
			holder = new ViewHolder();
			findView(convertView, holder);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		MsgListInfor infor = replys.get(position);
		setData(infor, holder);
		return convertView;
	}

	private void setData(MsgListInfor infor, ViewHolder holder) {
		// 加载头像
		URL url;
		// Loading goes through the hosting activity's image worker, so mContext must be a
		// BaseFragmentActivity. A malformed URL shows the default avatar instead.
		try {
			String path = infor.getImage_url();
			url = new URL(path);
			((BaseFragmentActivity) mContext).imageWorker.loadImage(new BaseImageTask(holder.avatar, url, mContext, mListView, size, "2"));
		} catch (MalformedURLException e) {
			holder.avatar.setImageResource(R.drawable.default_avatar);
		}
		// The unread marker shows when looktype is "0" or empty. Any other value makes it
		// INVISIBLE, which keeps its layout space. Both branches set it because rows are recycled.
		if ("0".equals(infor.getLooktype()) || isNull(infor.getLooktype())) {
			holder.count.setVisibility(View.VISIBLE);
		} else {
			holder.count.setVisibility(View.INVISIBLE);
		}


		holder.nickname.setText(infor.getNickname());
		holder.content.setText(infor.getContent());
		holder.regdate.setText(HemaUtil.transTime(infor.getRegdate()));
		// The message goes in the unkeyed tag, while the holder uses the keyed TAG_VIEWHOLDER slot
		// on the row root, so the handlers read the message without touching the holder.
		holder.view.setTag(infor);
		holder.view.setOnClickListener(this);
		holder.view.setOnLongClickListener(this);

	}

	private void findView(View view, ViewHolder holder) {
		holder.avatar = (ImageView) view.findViewById(R.id.imageview);
		holder.nickname = (TextView) view.findViewById(R.id.textview_0);
		holder.count = (TextView) view.findViewById(R.id.textview);
		holder.content = (TextView) view.findViewById(R.id.textview_1);
		holder.regdate = (TextView) view.findViewById(R.id.textview_2);
		holder.view = view.findViewById(R.id.allitem);
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long press, so the click handler does not also run for it.
		deleteNotice = (MsgListInfor) v.getTag();
		mFragment.showDialog(2);
		return true;
	}

	@Override
	public void onClick(View v) {
		count = (MsgListInfor) v.getTag();
		// Only a looktype of "0" sends the read request; an empty looktype shows the marker but is
		// never reported as read.
		if ("0".equals(count.getLooktype())) {
			saveRead(count);
		}
		Intent it = new Intent(mContext, ChatJiaActivity.class);
		it.putExtra("to_id", count.getTo_id());
		it.putExtra("to_nickname", count.getNickname());
		// The chat screen receives the peer id, the peer nickname and the fixed keytype "2".
		it.putExtra("keytype", "2");
		mContext.startActivity(it);
	}

	private void saveRead(MsgListInfor count) {
		// The token comes from the application's getUser_2 user; a null user would fail here.
		User user = hm_HxlApplication.getInstance().getUser_2();
		mFragment.getNetWorker().msgRead(user.getToken(), count.getTo_id());
	}
}

/*
 * Renders ChatInfor messages with the chat_listitem_private layout. For each row it decides
 * whether the message is the logged-in user's by comparing the user from
 * hm_HxlApplication.getUser_2 with the message's client_id. That choice sets the row gravity,
 * whether the avatar is shown and loaded, and the bubble colour. Only text is shown here, so the
 * layout's image and send-state views are always hidden.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseUtil;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.ChatInfor;
import com.welvatro.hxl.module.User;

import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

/**
 * 私信列表：对方的消息带头像靠左，自己的靠右。
 */
public class SixinAdapter extends HemaAdapter {
	private ArrayList<ChatInfor> chatMsgs;

	public SixinAdapter(Context mContext, ArrayList<ChatInfor> chatMsgs, XtomListView mListView) {
		super(mContext);
		this.chatMsgs = chatMsgs;
	}

	@Override
	public boolean isEmpty() {
		return chatMsgs == null || chatMsgs.size() == 0;
	}

	@Override
	public int getCount() {
		return isEmpty() ? 1 : chatMsgs.size();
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
		View view = convertView;
		// A reused view is kept only if it has chat_row, so an empty-row view handed back by the
		// list is replaced.
		if (view == null || view.findViewById(R.id.chat_row) == null)
			view = LayoutInflater.from(mContext).inflate(R.layout.chat_listitem_private, null);
		ChatInfor infor = chatMsgs.get(position);
		User user = hm_HxlApplication.getInstance().getUser_2();
		// When there is no user, every message counts as the other party's and sits on the left.
		boolean mine = user != null && user.getId().equals(infor.getClient_id());
		((TextView) view.findViewById(R.id.chat_time)).setText(BaseUtil.transTimeChat(infor.getRegdate()));
		((LinearLayout) view.findViewById(R.id.chat_row)).setGravity(
				(mine ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
		ImageView avatar = (ImageView) view.findViewById(R.id.chat_avatar);
		avatar.setVisibility(mine ? View.GONE : View.VISIBLE);
		// The placeholder is set first, so a recycled row never keeps the previous sender's avatar
		// while the new one loads or when its URL fails.
		avatar.setImageResource(R.drawable.default_avatar);
		if (!mine) {
			try {
				((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(avatar, new URL(infor.getAvatar()), mContext));
			} catch (Exception e) {
				// no avatar: the placeholder stays
			}
		}
		view.findViewById(R.id.chat_bubble).setBackgroundColor(mine ? Color.rgb(0xc8, 0xe6, 0xc9) : Color.WHITE);
		BaseUtil.SetMessageTextView(mContext, (TextView) view.findViewById(R.id.chat_content), infor.getContent());
		// The layout is shared with the private chat list, so the image and state views are hidden
		// again for each row.
		view.findViewById(R.id.chat_image).setVisibility(View.GONE);
		view.findViewById(R.id.chat_state).setVisibility(View.GONE);
		return view;
	}
}

package com.welvatro.hxl.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.chat.FirPagCount;
import com.welvatro.hm_FrameWork.chat.FirPagDBClient;
import com.welvatro.hxl.BaseFragmentActivity;
import com.welvatro.hxl.BaseImageTask;
import com.welvatro.hxl.BaseUtil;
import com.welvatro.hxl.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

/**聊天首页信息列表适配器*/
public class ChatListAdapter extends HemaAdapter implements View.OnClickListener,View.OnLongClickListener{
	/**
	 * Holds the caller's list itself, so deleting a conversation here also removes it from that
	 * list.
	 */
	private ArrayList<FirPagCount> counts;
	private XtomListView listView;
	private FirPagCount deleteCount;
	private XtomImageTask.Size size ;
	/**长按排行时弹出的对话框*/
	private AlertDialog.Builder builder;
	
	public ChatListAdapter(Context mContext,ArrayList<FirPagCount> counts,XtomListView listView) {
		super(mContext);
		this.counts = counts;
		this.listView = listView;
		
		// The default avatar's pixel size becomes the load size for every avatar, so loaded images
		// match the placeholder. The drawable must be a BitmapDrawable or the cast fails.
		Bitmap mBitmap = ((BitmapDrawable)mContext.getResources().
				getDrawable(R.drawable.default_avatar)).getBitmap();
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		size  = new XtomImageTask.Size(width, height);
	}

	@Override
	public boolean isEmpty() {
		return counts == null || counts.size() == 0;
	}

	@Override
	public int getCount() {
		// An empty list still reports one row, so getView can return the empty view instead of an
		// empty list.
		int i = counts == null ? 0 : counts.size();
		if(i == 0){
			return 1;
		}
		return i;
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
		View view;
		// Checked first so the single placeholder row never reaches counts.get.
		if (isEmpty()) {
			return getEmptyView(parent);
		} else {
			ViewHolder holder;
			if (convertView == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_chatlist, null);
				holder = new ViewHolder();
				findView(view, holder);
				// Stored under a keyed tag because the plain tag of the allitem view carries the
				// row's FirPagCount.
				view.setTag(R.id.TAG_VIEWHOLDER, holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view
						.getTag(R.id.TAG_VIEWHOLDER);
			}
			setData(position, holder);
			return view;
		}
	}
	
	private void setData(int position, ViewHolder holder){
		FirPagCount count = counts.get(position);
		String dxgroupid = count.getdxgroupid();//可能为空
		String dxpacktype = count.getdxpacktype();//2图片，3语音，4视频
		String content = count.getcontent();
		// Packet types 2, 3 and 4 show a label instead of the text; any other type shows content
		// as it is.
		if("4".equals(dxpacktype)){
			content = "[视频]";
		}else if("3".equals(dxpacktype)){
			content = "[语音]";
		}else if("2".equals(dxpacktype)){
			content = "[图片]";
		}
		// Avatar, name and message text are filled only when the group id passes isNull or is "0".
		if(isNull(dxgroupid) || "0".equals(dxgroupid)){
			URL avatarURL;//用户头像
			try {
				String path = count.getdxclientavatar();
				// A path that is not a valid URL falls back to the bundled default avatar.
				avatarURL = new URL(path);
				// Loading goes through the host's imageWorker, so mContext must be a
				// BaseFragmentActivity.
				BaseImageTask task = new BaseImageTask(holder.avatar,
						avatarURL, mContext, listView, size, "2");
				((BaseFragmentActivity)mContext).imageWorker.loadImage(task);
			} catch (MalformedURLException e) {
				holder.avatar.setImageResource(R.drawable.default_avatar);
			}
			String friendnickname = count.getdxextend();//备注名称
			// A remark name wins over the client's own name.
			if(isNull(friendnickname)){
				holder.nickname.setText(count.getdxclientname());
			}else{
				holder.nickname.setText(friendnickname);
			}
			BaseUtil.SetMessageTextView(mContext, holder.content, content);
		}
		String time = count.gettime();//聊天时间
		String regdate = BaseUtil.transTimeChat(time);
		holder.regdate.setText(regdate);
		
		String c = count.getcount();//通知数量
		// Only exactly "0" hides the badge; any other value, empty included, is shown as text.
		if("0".equals(c)){
			holder.count.setVisibility(View.GONE);
		}else{
			holder.count.setVisibility(View.VISIBLE);
			holder.count.setText(c);
		}
		// The row object rides on the view so the click handlers can recover it.
		holder.view.setTag(count);
		holder.view.setOnClickListener(this);
		holder.view.setOnLongClickListener(this);
	}
	

	private void findView(View view,ViewHolder holder){
		holder.avatar = (ImageView) view.findViewById(R.id.imageview);
		holder.nickname = (TextView) view.findViewById(R.id.textview_0);
		holder.count = (TextView) view.findViewById(R.id.textview);
		holder.content = (TextView) view.findViewById(R.id.textview_1);
		holder.regdate = (TextView) view.findViewById(R.id.textview_2);
		holder.view = view.findViewById(R.id.allitem);
	}
	
	private static class ViewHolder {
		TextView nickname, content,count,regdate;
		ImageView avatar;
		View view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.allitem://点击条目进入聊天页
			FirPagCount count = (FirPagCount) v.getTag();
			String dxgroupid = count.getdxgroupid();
			// Rows with a real group id do nothing on click.
			if(isNull(dxgroupid) || "0".equals(dxgroupid)){
				Intent it = new Intent(mContext,ChatPrivateActivity.class);
				it.putExtra("to_client_id", count.getdxclientid());
				it.putExtra("to_nickname", count.getdxclientname());
				it.putExtra("to_avatar", count.getdxclientavatar());
				mContext.startActivity(it);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Kept in a field because the dialog listener reads it when an item is chosen, not when
		// the dialog is built.
		deleteCount = (FirPagCount) v.getTag();
		showLongDialog();
		return true;
	}
	public void showLongDialog() {
		String dxgroupid = deleteCount.getdxgroupid();
		String name = null;
		if(isNull(dxgroupid) || "0".equals(dxgroupid)){
			name = deleteCount.getdxclientname();
		}
		// The builder and its listener are made once and reused, so the listener always acts on
		// the latest long-pressed row.
		if (builder == null) {
			builder = new AlertDialog.Builder(mContext);
			builder.setTitle(name);
			builder.setItems(R.array.delete,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:// 删除该会话
								// Removed from the local store first, then from the shared list,
								// then the list is redrawn.
								FirPagDBClient client = FirPagDBClient.get(mContext);
								client.delete(deleteCount);
								counts.remove(deleteCount);
								notifyDataSetChanged();
								break;
							default:
								break;
							}
						}
					});
		}
		builder.setTitle(name);
		builder.show();
	}
}

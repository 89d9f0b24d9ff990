/*
 * Drives the private-custom detail list for GoodsPersonDetailInforActivity, whose public type
 * field chooses between description and reply rows. Row 0 is the header with images, publisher,
 * phone, favorite toggle and call button, and row 1 holds the two tabs. Later rows are either one
 * description row or one row per reply. Every row view stores its Integer view type under R.id.TAG
 * and looks up its children on each bind. Tapping the call button asks for confirmation in a
 * dialog, created on first use, before dialing.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseUtil;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.GoodsPersonDetailInforActivity;
import com.welvatro.hxl.module.GoodsPersonDetailInfor;
import com.welvatro.hxl.module.Reply;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

/**
 * 私人定制详情：头部（图片、名称、价格、发布人、电话、收藏），标签，详细描述或评论
 */
public class GoodsPersonDetailAdapter extends HemaAdapter {
	/**
	 * Cast from the constructor's context. getCount and getItemViewType read the activity's type
	 * field, and the tabs write it.
	 */
	private GoodsPersonDetailInforActivity activity;
	private GoodsPersonDetailInfor infor;
	private ArrayList<Reply> replys;
	private XtomListView mListView;
	/**
	 * Created on the first call tap and reused afterwards, with its text refreshed each time.
	 */
	private HemaButtonDialog buttonDialog;

	public GoodsPersonDetailAdapter(Context mContext, GoodsPersonDetailInfor infor,
			ArrayList<Reply> replys, XtomListView mListView, View rootView) {
		super(mContext);
		activity = (GoodsPersonDetailInforActivity) mContext;
		this.infor = infor;
		this.replys = replys;
		this.mListView = mListView;
	}

	public void setInfor(GoodsPersonDetailInfor infor) {
		this.infor = infor;
	}

	public void setReplys(ArrayList<Reply> replys) {
		this.replys = replys;
	}

	@Override
	public boolean isEmpty() {
		return infor == null;
	}

	@Override
	public int getCount() {
		// header, tabs, then the description or one row per reply
		if (isEmpty()) {
			return 1;
		}
		// Description mode, or reply mode with no replies, both give three rows; 4 replies in
		// reply mode give 6.
		if (activity.type == 0 || replys == null || replys.size() == 0) {
			return 3;
		}
		return 2 + replys.size();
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
	public int getItemViewType(int position) {
		if (position < 2) {
			return position;
		}
		// Rows after the tabs are type 2 for the description and type 3 for replies, matching the
		// 4 types declared by getViewTypeCount.
		return activity.type == 0 ? 2 : 3;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		int type = getItemViewType(position);
		if (convertView == null || convertView.getTag(R.id.TAG) == null) {
			// The layout index equals the view type, so this array must keep the order header,
			// tabs, description, reply.
			int[] layouts = { R.layout.listitem_goodsperson0, R.layout.listitem_house1,
					R.layout.listitem_house2, R.layout.listitem_pingjia };
			convertView = LayoutInflater.from(mContext).inflate(layouts[type], null);
			// The type tag marks the view as built here. The list hands back views of the same
			// type, so the tag is not compared again.
			convertView.setTag(R.id.TAG, type);
		}
		switch (type) {
		case 0:
			setHeader(convertView);
			break;
		case 1:
			setTabs(convertView);
			break;
		case 2:
			((TextView) convertView.findViewById(R.id.textview)).setText(infor.getContent());
			// The shared description layout also has an image strip, which is hidden because this
			// row shows text only.
			convertView.findViewById(R.id.linearlayout).setVisibility(View.GONE);
			break;
		default:
			setReply(convertView, position);
			break;
		}
		return convertView;
	}

	/**
	 * Each image falls back to its own default drawable when its URL doesn't parse, and a missing
	 * price shows as "￥0".
	 */
	private void setHeader(View view) {
		loadImage((ImageView) view.findViewById(R.id.imageview), infor.getImgurl(), R.drawable.default_image_big);
		RoundedImageView avatar = (RoundedImageView) view.findViewById(R.id.imageview_0);
		avatar.setCornerRadius(90);
		loadImage(avatar, infor.getAvatar(), R.drawable.default_avatar);
		((TextView) view.findViewById(R.id.textview_0)).setText(infor.getName());
		((TextView) view.findViewById(R.id.textview_1)).setText("￥" + (isNull(infor.getPrice()) ? "0" : infor.getPrice()));
		((TextView) view.findViewById(R.id.textview_2)).setText(infor.getNickname());
		((TextView) view.findViewById(R.id.textview_3)).setText(infor.getRegdate());
		((TextView) view.findViewById(R.id.textview_4)).setText(infor.getTelphone());
		// The favorite state is captured at bind time: "1" means already favored, so the click
		// sends "1" to cancel or "0" to add.
		final boolean loved = "1".equals(infor.getLoveflag());
		ImageView love = (ImageView) view.findViewById(R.id.imageview_1);
		love.setImageResource(loved ? R.drawable.title_cang_s : R.drawable.title_cang_n);
		love.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.operate(loved ? "1" : "0");
			}
		});
		view.findViewById(R.id.imageview_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a phone number the tap only shows a toast and no dialog.
				if (isNull(infor.getTelphone())) {
					XtomToastUtil.showShortToast(mContext, "抱歉，目前没有联系电话");
					return;
				}
				if (buttonDialog == null) {
					buttonDialog = new HemaButtonDialog(mContext);
					buttonDialog.setLeftButtonText("取消");
					buttonDialog.setRightButtonText("呼叫");
					buttonDialog.setRightButtonTextColor(mContext.getResources().getColor(R.color.title));
					buttonDialog.setButtonListener(new ButtonListener());
				}
				// The text is refreshed on every tap, so the dialog shows the current number even
				// though it is created only once.
				buttonDialog.setText("确认呼叫电话\n" + infor.getTelphone() + "?");
				buttonDialog.show();
			}
		});
	}

	/**
	 * Type 0 highlights the left details tab and type 1 the right comments tab. Each tap sets the
	 * type and then calls setBackGround with the same value.
	 */
	private void setTabs(View view) {
		TextView left = (TextView) view.findViewById(R.id.textview_0);
		TextView right = (TextView) view.findViewById(R.id.textview_1);
		left.setText("详细描述");
		right.setText("评论");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.type = 0;
				activity.setBackGround(0);
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.type = 1;
				activity.setBackGround(1);
			}
		});
		boolean first = activity.type == 0;
		left.setBackgroundResource(first ? R.drawable.bg_image_left_s : R.drawable.bg_image_left_n);
		left.setTextColor(mContext.getResources().getColor(first ? R.color.white : R.color.title));
		right.setBackgroundResource(first ? R.drawable.bg_image_right_n : R.drawable.bg_image_right_s);
		right.setTextColor(mContext.getResources().getColor(first ? R.color.title : R.color.white));
	}

	/**
	 * The summary header inside the reply layout is always hidden here. With no replies the reply
	 * body is hidden too, which leaves the third row empty.
	 */
	private void setReply(View view, int position) {
		((RelativeLayout) view.findViewById(R.id.layout)).setVisibility(View.GONE);
		View layout = view.findViewById(R.id.layout_0);
		if (replys == null || replys.size() == 0) {
			layout.setVisibility(View.GONE);
			return;
		}
		layout.setVisibility(View.VISIBLE);
		// Row 2 shows reply 0.
		Reply reply = replys.get(position - 2);
		RoundedImageView avatar = (RoundedImageView) view.findViewById(R.id.imageview);
		avatar.setCornerRadius(90);
		loadImage(avatar, reply.getAvatar(), R.drawable.default_avatar);
		((TextView) view.findViewById(R.id.textview_0)).setText(reply.getNickname());
		((TextView) view.findViewById(R.id.textview_1)).setText(reply.getRegdate());
		((TextView) view.findViewById(R.id.textview_2)).setText(reply.getContent());
		BaseUtil.transScore_1((ImageView) view.findViewById(R.id.imageview_0),
				(ImageView) view.findViewById(R.id.imageview_1), (ImageView) view.findViewById(R.id.imageview_2),
				(ImageView) view.findViewById(R.id.imageview_3), (ImageView) view.findViewById(R.id.imageview_4),
				reply.getScore());
		String[] urls = { reply.getImgurl0(), reply.getImgurl1(), reply.getImgurl2(), reply.getImgurl3() };
		int[] ids = { R.id.img0, R.id.img1, R.id.img2, R.id.img3 };
		for (int i = 0; i < 4; i++) {
			ImageView image = (ImageView) view.findViewById(ids[i]);
			// Slots with null or empty URLs are hidden; the rest are queued on the list view under
			// this position with slot number i + 1.
			image.setVisibility(isNull(urls[i]) ? View.GONE : View.VISIBLE);
			if (!isNull(urls[i])) {
				try {
					mListView.addTask(position, i + 1, new XtomImageTask(image, new URL(urls[i]), mContext));
				} catch (MalformedURLException e) {
					// A URL that fails to parse keeps its slot visible, with the bitmap cleared.
					image.setImageBitmap(null);
				}
			}
		}
	}

	/**
	 * Starts an async load through the BaseActivity's imageWorker, so the context must be a
	 * BaseActivity. An unparseable URL shows defaultImage instead.
	 */
	private void loadImage(ImageView imageView, String url, int defaultImage) {
		try {
			((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(imageView, new URL(url), mContext));
		} catch (MalformedURLException e) {
			imageView.setImageResource(defaultImage);
		}
	}

	private class ButtonListener implements HemaButtonDialog.OnButtonListener {
		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
			// ACTION_CALL places the call directly, so this dialog is the only confirmation step.
			mContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + infor.getTelphone())));
		}
	}
}

/*
 * Drives the goods detail list as a multi-type adapter whose shape depends on activity.type, a
 * field on the owning activity that the tab row writes. Row 0 is the goods header with the
 * favorite toggle and row 1 holds the three tabs. Rows from 2 on show either one detail row (type
 * 0), reply rows (type 1) or related goods rows (type 2), using view type 2 + activity.type. New
 * data comes in through the setters, and tapping a tab sets activity.type and then calls
 * setBackGround on the activity. setDetail, setGood and ReplyHolder are static and take their
 * context as an argument, so they read no adapter fields.
 */
package com.welvatro.hxl.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.hm_FrameWork.view.ShowLargeImageView;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseImageTask;
import com.welvatro.hxl.BaseUtil;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.GoodsDetailInforActivity;
import com.welvatro.hxl.module.GoodsInfor;
import com.welvatro.hxl.module.GoodsListInfor;
import com.welvatro.hxl.module.ImageContentInfor;
import com.welvatro.hxl.module.Reply;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

/**
 * 商品详情列表：第0行商品信息（含收藏），第1行标签（详情、评价、相关商品），其后按activity.type显示详情、评价或相关商品。
 */
public class GoodsDetailAdapter extends HemaAdapter {
	/**
	 * Cast from the constructor's context, so this adapter only works inside
	 * GoodsDetailInforActivity. Its public type field selects which rows follow the tabs.
	 */
	private GoodsDetailInforActivity activity;
	private GoodsInfor infor;
	private ArrayList<Reply> replys;
	private ArrayList<GoodsListInfor> goods;
	/**
	 * Reply rows queue their photo loads on this list, keyed by list position.
	 */
	private XtomListView mListView;
	/**
	 * Handed to ShowLargeImageView when an image is tapped.
	 */
	private View rootView;
	/**
	 * Display width in pixels, passed to BaseImageTask for the detail images.
	 */
	private int screenWidth;

	public GoodsDetailAdapter(Context mContext, GoodsInfor infor,
			ArrayList<Reply> replys, XtomListView mListView, View rootView,
			ArrayList<GoodsListInfor> goods, String tpltype, String tplid) {
		super(mContext);
		activity = (GoodsDetailInforActivity) mContext;
		this.infor = infor;
		this.replys = replys;
		this.mListView = mListView;
		this.rootView = rootView;
		this.goods = goods;
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
	}

	public void setInfor(GoodsInfor infor) {
		this.infor = infor;
	}

	public void setReplys(ArrayList<Reply> replys) {
		this.replys = replys;
	}

	public void setGoods(ArrayList<GoodsListInfor> goods) {
		this.goods = goods;
	}

	@Override
	public boolean isEmpty() {
		// No goods loaded yet counts as empty, whatever the reply and goods lists hold.
		return infor == null;
	}

	@Override
	public int getCount() {
		// With no goods the list has one row, for the empty view.
		if (isEmpty())
			return 1;
		if (activity.type == 0)
			return 3;
		// Reply mode keeps at least one reply row so the summary still shows: 0 replies give 3
		// rows, 4 replies give 6.
		if (activity.type == 1)
			return 2 + Math.max(1, replys == null ? 0 : replys.size());
		// Related goods mode gives one row per good: 5 goods give 7 rows, and none gives only the
		// header and tabs.
		return 2 + (goods == null ? 0 : goods.size());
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
		// Rows 0 and 1 keep types 0 and 1; later rows map activity.type 0, 1 and 2 to 2, 3 and 4.
		// This stays inside the 5 types declared by getViewTypeCount only while activity.type is 0
		// to 2.
		return position < 2 ? position : 2 + activity.type;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isEmpty())
			return getEmptyView(parent);
		int type = getItemViewType(position);
		// A recycled view without a tag is rebuilt. The list hands back views of the same view
		// type, so a tagged view already has the shape this type expects.
		if (convertView == null || convertView.getTag(R.id.TAG) == null)
			convertView = getview(type);
		switch (type) {
		case 0:
			// Each case reads the tag shape that getview stored for its type: a View array, a
			// TextView array, or a ReplyHolder.
			setHead((View[]) convertView.getTag(R.id.TAG));
			break;
		case 1:
			setTabs((TextView[]) convertView.getTag(R.id.TAG));
			break;
		case 2:
			setDetail(mContext, rootView, screenWidth, convertView,
					infor.getContent(), infor.getImgItems());
			break;
		case 3:
			ReplyHolder holder = (ReplyHolder) convertView.getTag(R.id.TAG);
			// Only the first reply row (position 2) shows the count and rating header. The index
			// is position - 2, so row 2 shows reply 0.
			holder.setSummary(infor.getReplycount(), infor.getGoodcount(),
					position == 2);
			holder.setReply(mContext, mListView, rootView, replys, position - 2,
					position);
			break;
		default:
			// Row 2 maps to goods index 0.
			setGood(mContext, convertView, goods.get(position - 2));
			break;
		}
		return convertView;
	}

	/**
	 * Inflates the layout for a view type and stores under R.id.TAG what getView reads back. Types
	 * 2 and above store just the Integer type, because their binders look their views up directly.
	 */
	private View getview(int type) {
		View view;
		switch (type) {
		case 0:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_gooddetail0, null);
			// The order matters: setHead reads these by index as image, name, price, old price,
			// stock and favorite icon.
			view.setTag(R.id.TAG, new View[] { view.findViewById(R.id.imageview),
					view.findViewById(R.id.textview_0),
					view.findViewById(R.id.textview_1),
					view.findViewById(R.id.textview_2),
					view.findViewById(R.id.textview_3),
					view.findViewById(R.id.imageview_0) });
			break;
		case 1:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_gooddetail1, null);
			view.setTag(R.id.TAG, new TextView[] {
					(TextView) view.findViewById(R.id.textview_0),
					(TextView) view.findViewById(R.id.textview_1),
					(TextView) view.findViewById(R.id.textview_2) });
			break;
		case 2:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_house2, null);
			view.setTag(R.id.TAG, type);
			break;
		case 3:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_pingjia, null);
			view.setTag(R.id.TAG, new ReplyHolder(view));
			break;
		default:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_good, null);
			view.setTag(R.id.TAG, type);
			break;
		}
		return view;
	}

	private void setHead(View[] views) {
		ImageView imageView = (ImageView) views[0];
		try {
			URL url = new URL(infor.getImgurl());
			((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(
					imageView, url, mContext));
		} catch (MalformedURLException e) {
			imageView.setImageResource(R.drawable.default_image_big);
		}
		((TextView) views[1]).setText(infor.getName());
		((TextView) views[2]).setText("￥" + infor.getPrice());
		TextView oldprice = (TextView) views[3];
		// The old price shows blank when missing and gets a yuan suffix otherwise; it is drawn
		// struck through.
		oldprice.setText(isNull(infor.getOldprice()) ? "" : infor.getOldprice() + "元");
		oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		((TextView) views[4]).setText("库存"
				+ (isNull(infor.getRemaincount()) ? "0" : infor.getRemaincount()));
		ImageView love = (ImageView) views[5];
		// The state is captured at bind time. The click sends "1" to cancel a favorite or "0" to
		// add one, and the icon only changes when the row is bound again with new data.
		final boolean loved = "1".equals(infor.getLoveflag());
		love.setImageResource(loved ? R.drawable.title_cang_s : R.drawable.title_cang_n);
		love.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// "0"收藏，"1"取消收藏
				activity.operate(loved ? "1" : "0");
			}
		});
	}

	private void setTabs(TextView[] tabs) {
		for (int i = 0; i < tabs.length; i++) {
			// The tab index equals the type value, so tabs 0, 1 and 2 select types 0, 1 and 2. The
			// first and last tabs use the left and right end backgrounds and the middle tab uses
			// the middle one.
			boolean selected = i == activity.type;
			tabs[i].setBackgroundResource(i == 0 ? (selected ? R.drawable.bg_image_left_s
					: R.drawable.bg_image_left_n) : i == 1 ? (selected ? R.drawable.bg_image_middle_s
					: R.drawable.bg_image_middle_n) : (selected ? R.drawable.bg_image_right_s
					: R.drawable.bg_image_right_n));
			tabs[i].setTextColor(mContext.getResources().getColor(
					selected ? R.color.white : R.color.title));
			// The index is stored on the view so the listener knows which tab was tapped.
			tabs[i].setTag(R.id.kind_0, i);
			tabs[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A new type changes getCount and the view types; setBackGround on the
					// activity is called right after with the new type.
					activity.type = (Integer) v.getTag(R.id.kind_0);
					activity.setBackGround(activity.type);
				}
			});
		}
	}

	/** 详情行（listitem_house2）：文字介绍和一列大图，点图看原图 */
	static void setDetail(final Context mContext, final View rootView,
			int screenWidth, View view, String content,
			ArrayList<ImageContentInfor> images) {
		TextView text = (TextView) view.findViewById(R.id.textview);
		text.setText(content);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.linearlayout);
		// The row view is recycled, so images from the previous binding are cleared first.
		layout.removeAllViews();
		// With no image list only the text is shown.
		if (images == null)
			return;
		for (ImageContentInfor image : images) {
			View item = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_imageview, null);
			ImageView imageView = (ImageView) item.findViewById(R.id.imageview);
			try {
				URL url = new URL(image.getImgurl());
				((BaseActivity) mContext).imageWorker.loadImage(new BaseImageTask(
						imageView, url, mContext, screenWidth));
			} catch (MalformedURLException e) {
				imageView.setImageResource(R.drawable.default_image_big);
			}
			// The large image URL is stored for the tap handler, while the list image is loaded
			// from getImgurl scaled to screenWidth.
			imageView.setTag(R.id.button, image.getImgurlbig());
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A new viewer is built on each tap and shown before its URL is set.
					ShowLargeImageView mView = new ShowLargeImageView(
							(Activity) mContext, rootView);
					mView.show();
					mView.setImageURL((String) v.getTag(R.id.button));
				}
			});
			layout.addView(item);
		}
	}

	/** 商品行（listitem_good），点击打开该商品的详情 */
	static void setGood(final Context mContext, View view, GoodsListInfor good) {
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		try {
			URL url = new URL(good.getImgurl());
			((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(
					imageView, url, mContext));
		} catch (MalformedURLException e) {
			imageView.setImageResource(R.drawable.default_image);
		}
		((TextView) view.findViewById(R.id.textview_0)).setText(good.getName());
		((TextView) view.findViewById(R.id.linearlayout)).setText(good.getContent());
		((TextView) view.findViewById(R.id.textview_1)).setText(good.getPrice());
		TextView oldprice = (TextView) view.findViewById(R.id.textview_3);
		oldprice.setText(good.getOldprice() + "元");
		oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// A null or empty sold count falls back to "0".
		String paycount = good.getPaycount();
		((TextView) view.findViewById(R.id.textview_4)).setText("已售"
				+ (paycount == null || paycount.length() == 0 ? "0" : paycount));
		// The good is stored on the view, so the listener opens the good the row currently shows
		// even after it is rebound to another position.
		view.setTag(R.id.button, good);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GoodsListInfor good = (GoodsListInfor) v.getTag(R.id.button);
				// Opens another detail screen for the tapped good, passing its id, tpltype and
				// tplid.
				Intent it = new Intent(mContext, GoodsDetailInforActivity.class);
				it.putExtra("id", good.getId());
				it.putExtra("tpltype", good.getTpltype());
				it.putExtra("tplid", good.getTplid());
				mContext.startActivity(it);
			}
		});
	}

	/** 评价行（listitem_pingjia）：首行带评价数和好评率，其后一条评价；商家详情同用 */
	static class ReplyHolder {
		RelativeLayout layout;
		TextView text_totalcount;
		TextView text_goodrate;
		RelativeLayout layout_pingjia;
		RoundedImageView avatar;
		TextView nickname;
		TextView regdate;
		TextView content;
		ImageView[] stars = new ImageView[5];
		ImageView[] images = new ImageView[4];

		ReplyHolder(View view) {
			layout = (RelativeLayout) view.findViewById(R.id.layout);
			text_totalcount = (TextView) view.findViewById(R.id.textview_3);
			text_goodrate = (TextView) view.findViewById(R.id.textview_4);
			// 在评价订单时评价，这里不加评价
			view.findViewById(R.id.imageview_5).setVisibility(View.GONE);
			layout_pingjia = (RelativeLayout) view.findViewById(R.id.layout_0);
			avatar = (RoundedImageView) view.findViewById(R.id.imageview);
			nickname = (TextView) view.findViewById(R.id.textview_0);
			regdate = (TextView) view.findViewById(R.id.textview_1);
			content = (TextView) view.findViewById(R.id.textview_2);
			int[] starIds = { R.id.imageview_0, R.id.imageview_1,
					R.id.imageview_2, R.id.imageview_3, R.id.imageview_4 };
			// The five star views, in order, are later passed to BaseUtil.transScore_1 together
			// with the reply's score.
			for (int i = 0; i < 5; i++)
				stars[i] = (ImageView) view.findViewById(starIds[i]);
			int[] imageIds = { R.id.img0, R.id.img1, R.id.img2, R.id.img3 };
			for (int i = 0; i < 4; i++)
				images[i] = (ImageView) view.findViewById(imageIds[i]);
		}

		/** 评价数和好评率，好评率保留一位小数，如8条中7条好评为"87.5%" */
		void setSummary(String replycount, String goodcount, boolean first) {
			// The count and rate header shows only on the first reply row.
			layout.setVisibility(first ? View.VISIBLE : View.GONE);
			int total = count(replycount);
			int good = count(goodcount);
			text_totalcount.setText("评价:" + total);
			// A zero total or zero good count prints "0%", which also avoids dividing by zero;
			// otherwise the rate is good * 100 / total formatted as "###.0", so 1 of 3 gives
			// "33.3%".
			text_goodrate.setText("好评率 "
					+ (total == 0 || good == 0 ? "0" : new DecimalFormat("###.0")
							.format(good * 100.0 / total)) + "%");
		}

		/**
		 * Missing or non-numeric counts become 0, since Integer.parseInt also throws
		 * NumberFormatException for null.
		 */
		private static int count(String value) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/** 第index条评价（列表第position行），没有评价时只留首行 */
		void setReply(final Context mContext, XtomListView mListView,
				final View rootView, ArrayList<Reply> replys, int index, int position) {
			// With no reply at this index only the summary stays visible. This happens when the
			// reply list is empty but getCount still keeps one reply row.
			if (replys == null || replys.size() <= index) {
				layout_pingjia.setVisibility(View.GONE);
				return;
			}
			layout_pingjia.setVisibility(View.VISIBLE);
			Reply reply = replys.get(index);
			// Resets to the default avatar first, so a recycled row doesn't show the previous
			// reply's avatar while the new one loads.
			avatar.setImageResource(R.drawable.default_avatar);
			try {
				avatar.setCornerRadius(90);
				URL url = new URL(reply.getAvatar());
				((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(
						avatar, url, mContext));
			} catch (MalformedURLException e) {
				avatar.setImageResource(R.drawable.default_avatar);
			}
			nickname.setText(reply.getNickname());
			regdate.setText(reply.getRegdate());
			BaseUtil.transScore_1(stars[0], stars[1], stars[2], stars[3],
					stars[4], reply.getScore());
			content.setText(reply.getContent());
			String[] urls = { reply.getImgurl0(), reply.getImgurl1(),
					reply.getImgurl2(), reply.getImgurl3() };
			String[] bigs = { reply.getImgurl0big(), reply.getImgurl1big(),
					reply.getImgurl2big(), reply.getImgurl3big() };
			// Each of the four photo slots is queued on the list view under this position with
			// slot number i + 1. A URL that doesn't parse hides its slot and skips its click
			// handler.
			for (int i = 0; i < 4; i++) {
				try {
					mListView.addTask(position, i + 1, new XtomImageTask(images[i],
							new URL(urls[i]), mContext));
					images[i].setVisibility(View.VISIBLE);
				} catch (MalformedURLException e) {
					images[i].setVisibility(View.GONE);
					continue;
				}
				// The large URL is stored for the click handler.
				images[i].setTag(R.id.TAG, bigs[i]);
				images[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShowLargeImageView mView = new ShowLargeImageView(
								(Activity) mContext, rootView);
						mView.show();
						mView.setImageURL((String) v.getTag(R.id.TAG));
					}
				});
			}
		}
	}
}

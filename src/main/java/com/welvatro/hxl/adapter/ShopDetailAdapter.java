/*
 * Builds a shop detail page as one list. Row 0 is the shop header with a favourite toggle, and row
 * 1 holds the two tabs. The rest are goods when activity.type is 0, or reply rows otherwise. The
 * tabs and the favourite icon write back into the owning ShopDetailInforActivity through its type
 * field, setBackGround and operate, so mContext must be that activity. Data is swapped through the
 * setters. The list shows one placeholder row until the shop infor is present.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseUtil;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.ShopDetailInforActivity;
import com.welvatro.hxl.module.GoodsListInfor;
import com.welvatro.hxl.module.Reply;
import com.welvatro.hxl.module.ShopDetailInfor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

/**
 * 商家详情列表：第0行商家信息（含收藏），第1行标签（全部商品、商家评价），其后按activity.type显示商品或评价。
 */
public class ShopDetailAdapter extends HemaAdapter {
	private ShopDetailInforActivity activity;
	private ShopDetailInfor infor;
	private ArrayList<GoodsListInfor> goods;
	private ArrayList<Reply> replys;
	private String lng, lat;
	private View rootView;
	private XtomListView mListView;

	public ShopDetailAdapter(Context mContext, ShopDetailInfor infor,
			ArrayList<GoodsListInfor> goods, ArrayList<Reply> replys,
			String lng, String lat, View rootView, XtomListView mListView) {
		super(mContext);
		activity = (ShopDetailInforActivity) mContext;
		this.infor = infor;
		this.goods = goods;
		this.replys = replys;
		this.lng = lng;
		this.lat = lat;
		this.rootView = rootView;
		this.mListView = mListView;
	}

	public void setInfor(ShopDetailInfor infor) {
		this.infor = infor;
	}

	public void setGoods(ArrayList<GoodsListInfor> goods) {
		this.goods = goods;
	}

	public void setReplyes(ArrayList<Reply> replys) {
		this.replys = replys;
	}

	@Override
	public boolean isEmpty() {
		return infor == null;
	}

	@Override
	public int getCount() {
		// Without shop infor, only the placeholder row is shown.
		if (isEmpty())
			return 1;
		// In goods mode, for example, 5 goods give 7 rows, and a null list gives just the header
		// and tabs.
		if (activity.type == 0)
			return 2 + (goods == null ? 0 : goods.size());
		// In reply mode at least one reply row exists even with no replies. For example, 0 replies
		// give 3 rows and 4 replies give 6.
		return 2 + Math.max(1, replys == null ? 0 : replys.size());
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
		// Rows 0 and 1 use types 0 and 1, and every later row uses 2 for goods or 3 for replies.
		// For example, position 4 in reply mode is type 3. getViewTypeCount must stay at 4 to
		// cover these values.
		return position < 2 ? position : 2 + activity.type;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isEmpty())
			return getEmptyView(parent);
		int type = getItemViewType(position);
		// A view without the R.id.TAG tag, such as the placeholder row, is replaced. The layouts
		// array is indexed by view type.
		if (convertView == null || convertView.getTag(R.id.TAG) == null) {
			int[] layouts = { R.layout.listitem_shopdetail0, R.layout.listitem_house1,
					R.layout.listitem_good, R.layout.listitem_pingjia };
			convertView = LayoutInflater.from(mContext).inflate(layouts[type], null);
			// Reply rows keep a ReplyHolder under the tag, and other rows keep their type as a
			// marker. The list recycles views only within a type, so the reply case finds its own
			// holder.
			convertView.setTag(R.id.TAG, type == 3 ? new GoodsDetailAdapter.ReplyHolder(
					convertView) : type);
		}
		switch (type) {
		case 0:
			setShop(mContext, convertView, infor, lng, lat);
			convertView.findViewById(R.id.textview_3).setVisibility(View.GONE);
			convertView.findViewById(R.id.imageview_5).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// "0"收藏，"1"取消收藏
							activity.operate("1".equals(infor.getLoveflag()) ? "1" : "0");
						}
					});
			break;
		case 1:
			setTabs(convertView);
			break;
		case 2:
			// Goods start after the two header rows, so the goods index is position - 2.
			GoodsDetailAdapter.setGood(mContext, convertView, goods.get(position - 2));
			break;
		default:
			GoodsDetailAdapter.ReplyHolder holder = (GoodsDetailAdapter.ReplyHolder) convertView
					.getTag(R.id.TAG);
			// Passing position == 2 marks the first reply row. Replies are indexed from position -
			// 2, as goods are.
			holder.setSummary(infor.getReplycount(), infor.getGoodcount(),
					position == 2);
			holder.setReply(mContext, mListView, rootView, replys, position - 2,
					position);
			break;
		}
		return convertView;
	}

	private void setTabs(View view) {
		TextView left = (TextView) view.findViewById(R.id.textview_0);
		TextView right = (TextView) view.findViewById(R.id.textview_1);
		left.setText("全部商品");
		right.setText("商家评价");
		// The active tab uses the _s background with white text, and the other uses the _n
		// background with the title colour. Each tap only sets activity.type and calls
		// setBackGround on the activity.
		boolean goodsTab = activity.type == 0;
		left.setBackgroundResource(goodsTab ? R.drawable.bg_image_left_s
				: R.drawable.bg_image_left_n);
		left.setTextColor(mContext.getResources().getColor(
				goodsTab ? R.color.white : R.color.title));
		right.setBackgroundResource(goodsTab ? R.drawable.bg_image_right_n
				: R.drawable.bg_image_right_s);
		right.setTextColor(mContext.getResources().getColor(
				goodsTab ? R.color.title : R.color.white));
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.type = 0;
				activity.setBackGround(0);
			}
		});
		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.type = 1;
				activity.setBackGround(1);
			}
		});
	}

	/** 商家信息行（listitem_shopdetail0）：图片、名称、评分、地址和距离、电话、配送费、收藏状态；美食商家详情同用 */
	static void setShop(Context mContext, View view, ShopDetailInfor infor,
			String lng, String lat) {
		// Fills the header by fixed ids of listitem_shopdetail0. For example, transmoney 5 and
		// mintransmoney 20 give "配送费5元,满20元免运费". The favourite icon shows title_cang_s only when
		// loveflag is "1".
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		try {
			URL url = new URL(infor.getImgurl());
			((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(
					imageView, url, mContext));
		} catch (MalformedURLException e) {
			imageView.setImageResource(R.drawable.default_image);
		}
		((TextView) view.findViewById(R.id.textview_0)).setText(infor.getName());
		// Hands the five star views, the reply count and the score to BaseUtil.transScore, which
		// draws the rating.
		BaseUtil.transScore((ImageView) view.findViewById(R.id.imageview_0),
				(ImageView) view.findViewById(R.id.imageview_1),
				(ImageView) view.findViewById(R.id.imageview_2),
				(ImageView) view.findViewById(R.id.imageview_3),
				(ImageView) view.findViewById(R.id.imageview_4),
				infor.getReplycount(), infor.getScore());
		// The distance is appended to the address after two spaces. It measures from the passed
		// lat and lng to the shop's coordinates, and latitude comes before longitude in each pair.
		String distance = "";
		try {
			distance = "  " + BaseUtil.transDistance(BaseUtil.GetDistance(
					Double.parseDouble(lat), Double.parseDouble(lng),
					Double.parseDouble(infor.getLat()),
					Double.parseDouble(infor.getLng())).floatValue());
		} catch (RuntimeException e) {
			// 没有定位或商家坐标时不显示距离
		}
		((TextView) view.findViewById(R.id.textview_1)).setText(infor.getAddress()
				+ distance);
		((TextView) view.findViewById(R.id.textview_2)).setText(infor.getTelphone());
		((TextView) view.findViewById(R.id.textview_4)).setText("配送费"
				+ infor.getTransmoney() + "元,满" + infor.getMintransmoney() + "元免运费");
		((ImageView) view.findViewById(R.id.imageview_5)).setImageResource("1"
				.equals(infor.getLoveflag()) ? R.drawable.title_cang_s
				: R.drawable.title_cang_n);
	}
}

/*
 * Builds a shop detail list with two view types. Row 0 shows the shop through
 * ShopDetailAdapter.setShop and wires the favourite and order buttons. Every later row is a reply
 * row filled by GoodsDetailAdapter.ReplyHolder. Favourite clicks go back to the hosting activity's
 * operate method, so the context must be a FoodShopDetailInforActivity. The shop and the replies
 * can be swapped with the setters, which do not notify the list themselves.
 */
package com.welvatro.hxl.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.FoodGoodsDetailInforActivity;
import com.welvatro.hxl.activity.FoodShopDetailInforActivity;
import com.welvatro.hxl.module.Reply;
import com.welvatro.hxl.module.ShopDetailInfor;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;

/**
 * 美食商家详情列表：第0行商家信息（含收藏和点菜按钮），其后是商家评价。
 * 点菜打开该商家的菜单；flag为"1"时本页是从菜单打开的，点菜即回到菜单。
 */
public class FoodShopDetailAdapter extends HemaAdapter {
	private FoodShopDetailInforActivity activity;
	private ShopDetailInfor infor;
	private ArrayList<Reply> replys;
	private String lng, lat, flag;
	private View rootView;
	private XtomListView mListView;

	public FoodShopDetailAdapter(Context mContext, ShopDetailInfor infor,
			ArrayList<Reply> replys, String lng, String lat, View rootView,
			XtomListView mListView, String flag) {
		super(mContext);
		activity = (FoodShopDetailInforActivity) mContext;
		this.infor = infor;
		this.replys = replys;
		this.lng = lng;
		this.lat = lat;
		this.rootView = rootView;
		this.mListView = mListView;
		this.flag = flag;
	}

	public void setInfor(ShopDetailInfor infor) {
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
		// With a shop there is always at least one reply row: no replies give 2 rows, and 3
		// replies give 4. Without a shop, the single row is the empty view.
		return isEmpty() ? 1 : 1 + Math.max(1, replys == null ? 0 : replys.size());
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
		// Separate view types keep the header layout from being recycled into a reply row, and the
		// reverse.
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isEmpty())
			return getEmptyView(parent);
		if (convertView == null || convertView.getTag(R.id.TAG) == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					position == 0 ? R.layout.listitem_shopdetail0
							: R.layout.listitem_pingjia, null);
			// The header only needs a marker in R.id.TAG to count as already inflated; reply rows
			// keep their holder there.
			convertView.setTag(R.id.TAG, position == 0 ? Boolean.TRUE
					: new GoodsDetailAdapter.ReplyHolder(convertView));
		}
		if (position == 0) {
			ShopDetailAdapter.setShop(mContext, convertView, infor, lng, lat);
			convertView.findViewById(R.id.imageview_5).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// "0"收藏，"1"取消收藏
							activity.operate("1".equals(infor.getLoveflag()) ? "1" : "0");
						}
					});
			convertView.findViewById(R.id.textview_3).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							if ("1".equals(flag)) {
								((Activity) mContext).finish();
							} else {
								Intent it = new Intent(mContext,
										FoodGoodsDetailInforActivity.class);
								it.putExtra("id", infor.getId());
								it.putExtra("tpltype", infor.getTpltype());
								it.putExtra("tplid", infor.getTplid());
								it.putExtra("flag", "1");
								mContext.startActivity(it);
							}
						}
					});
		} else {
			GoodsDetailAdapter.ReplyHolder holder = (GoodsDetailAdapter.ReplyHolder) convertView
					.getTag(R.id.TAG);
			// Only the first reply row gets true, passed along with the shop's replycount and
			// goodcount.
			holder.setSummary(infor.getReplycount(), infor.getGoodcount(),
					position == 1);
			// The reply index is the row position minus the header, so row 1 shows reply 0.
			holder.setReply(mContext, mListView, rootView, replys, position - 1,
					position);
		}
		return convertView;
	}
}

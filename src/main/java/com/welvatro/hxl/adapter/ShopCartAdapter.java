/*
 * Shows the shopping cart as an expandable list with one group per shop and that shop's goods as
 * children. cms and goods are parallel lists: goods.get(i) holds the goods of shop cms.get(i), and
 * removals must keep both aligned. Check taps update the model flags, recompute the shop and
 * select-all state, redraw, and write the total into the activity's total view. Quantity and
 * delete taps change the local model and report the change through the activity's cartSaveOperate.
 */
package com.welvatro.hxl.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.MyShopCartActivity;
import com.welvatro.hxl.module.CartGoodInfor;
import com.welvatro.hxl.module.CartListInfor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 购物车：每个店铺一组，组下是其商品。可勾选店铺或商品、改数量、删除商品；改动后合计写到页面的total。
 */
public class ShopCartAdapter extends BaseExpandableListAdapter {
	private MyShopCartActivity activity;
	private List<CartListInfor> cms;
	private List<List<CartGoodInfor>> goods;

	public ShopCartAdapter(MyShopCartActivity activity, List<CartListInfor> cms,
			List<List<CartGoodInfor>> goods) {
		this.activity = activity;
		this.cms = cms;
		this.goods = goods;
	}

	public List<List<CartGoodInfor>> getGoods() {
		return goods;
	}

	/** 店铺的商品全部选中时店铺才选中 */
	public void check(int groupPosition) {
		// A shop with no goods is never checked. For example, goods checked true, true, false
		// leave the shop unchecked.
		boolean checked = goods.get(groupPosition).size() > 0;
		for (CartGoodInfor good : goods.get(groupPosition))
			checked = checked && good.isChecked();
		cms.get(groupPosition).setChecked(checked);
	}

	/** 店铺全部选中时全选才选中 */
	public void checkAll() {
		// An empty cart leaves select-all unchecked. The result is written both to the activity's
		// isChecked field and to its allchoose icon.
		boolean checked = cms.size() > 0;
		for (CartListInfor cm : cms)
			checked = checked && cm.isChecked();
		activity.isChecked = checked;
		activity.allchoose.setBackgroundResource(checked ? R.drawable.bt_select_s
				: R.drawable.bt_select_n);
	}

	/** 选中商品的合计 */
	private void total() {
		// Sums price times buycount over checked goods only. For example, "12.50" × 3 plus "5" × 1
		// shows "￥42.50". A price that Double.valueOf cannot parse throws.
		double fee = 0;
		for (List<CartGoodInfor> bs : goods)
			for (CartGoodInfor b : bs)
				if (b.isChecked())
					fee += Double.valueOf(b.getPrice()) * b.getBuycount();
		activity.total.setText("￥" + String.format("%.2f", fee));
	}

	private void changed() {
		// Select-all is recomputed first, so the redraw and total that follow see the current
		// flags.
		checkAll();
		notifyDataSetChanged();
		total();
	}

	@Override
	public int getGroupCount() {
		return cms.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return goods.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return cms.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return goods.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so they change after a removal. hasStableIds therefore reports
		// false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.listitem_cartgroup, null);
		ImageView check = (ImageView) convertView.findViewById(R.id.imageview_0);
		TextView name = (TextView) convertView.findViewById(R.id.textview_0);
		final CartListInfor cm = cms.get(groupPosition);
		name.setText(cm.getMerchant_name());
		check.setBackgroundResource(cm.isChecked() ? R.drawable.bt_select_s
				: R.drawable.bt_select_n);
		// Toggling a shop forces all of its goods to the same state. This keeps the rule in check
		// that a shop is checked exactly when all its goods are.
		check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cm.setChecked(!cm.isChecked());
				for (CartGoodInfor good : goods.get(groupPosition))
					good.setChecked(cm.isChecked());
				changed();
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.listitem_cartchild, null);
		ImageView check = (ImageView) convertView.findViewById(R.id.imageview_0);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview);
		TextView name = (TextView) convertView.findViewById(R.id.textview_0);
		TextView price = (TextView) convertView.findViewById(R.id.textview_1);
		TextView count = (TextView) convertView.findViewById(R.id.textview_2);
		final CartGoodInfor good = goods.get(groupPosition).get(childPosition);
		// A malformed image URL shows default_image, so a recycled child does not keep another
		// good's picture.
		try {
			URL url = new URL(good.getImgurl());
			activity.imageWorker.loadImage(new XtomImageTask(imageView, url, activity));
		} catch (MalformedURLException e) {
			imageView.setImageResource(R.drawable.default_image);
		}
		name.setText(good.getName());
		price.setText("￥" + good.getPrice());
		count.setText(String.valueOf(good.getBuycount()));
		check.setBackgroundResource(good.isChecked() ? R.drawable.bt_select_s
				: R.drawable.bt_select_n);
		check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				good.setChecked(!good.isChecked());
				// The shop flag is recomputed from its goods before changed() recomputes
				// select-all from the shops.
				check(groupPosition);
				changed();
			}
		});
		convertView.findViewById(R.id.imageview_1).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Decreasing stops at 1. Otherwise the count is lowered locally and the
						// new value is sent to cartSaveOperate with code "3". The adapter itself
						// calls no redraw or total here.
						if (good.getBuycount() <= 1) {
							XtomToastUtil.showShortToast(activity, "抱歉，商品的数量至少为1");
						} else {
							good.setBuycount(good.getBuycount() - 1);
							activity.cartSaveOperate(good.getId(), "3",
									String.valueOf(good.getBuycount()));
						}
					}
				});
		convertView.findViewById(R.id.imageview_2).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						String remain = good.getRemaincount();
						// A null or empty remaincount counts as 0, so it blocks every increase.
						// For example, remain "5" with count 5 shows the toast, and count 4
						// becomes 5.
						if (good.getBuycount() >= Integer.parseInt(remain == null
								|| remain.length() == 0 ? "0" : remain)) {
							XtomToastUtil.showShortToast(activity, "抱歉，商品的数量不能超过库存量");
						} else {
							good.setBuycount(good.getBuycount() + 1);
							activity.cartSaveOperate(good.getId(), "3",
									String.valueOf(good.getBuycount()));
						}
					}
				});
		convertView.findViewById(R.id.textview_3).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 先从列表中去掉，店铺没有商品了就去掉店铺；页面在删除成功后重算选中状态和合计
						goods.get(groupPosition).remove(good);
						if (goods.get(groupPosition).size() == 0) {
							// Removing the group from both lists at the same index keeps cms and
							// goods aligned for getGroupView and check.
							goods.remove(groupPosition);
							cms.remove(groupPosition);
						}
						notifyDataSetChanged();
						activity.cartSaveOperate(good.getId(), "1", "0");
					}
				});
		return convertView;
	}
}

/*
 * Lists the chosen dishes with name, count and price, and lets each one be removed. The order
 * totals live in shared preferences under "food_num" and "money". Removing a dish adjusts both
 * stored values, zeroes the dish's count and then notifies the hosting
 * FoodGoodsDetailInforActivity through setGoodCount. An empty list shows one empty-view row.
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
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.FoodGoodsDetailInforActivity;
import com.welvatro.hxl.module.GoodsListInfor;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 已选菜品列表：每行名称、份数、单价和删除按钮；删除时从"food_num"和"money"中减去该菜品，再通知页面。
 */
public class FoodAdapter extends HemaAdapter {
	private ArrayList<GoodsListInfor> fenleis;
	/** 最近一次删除的菜品 */
	public GoodsListInfor operateInfor;

	public FoodAdapter(Context mContext, ArrayList<GoodsListInfor> fenleis) {
		super(mContext);
		this.fenleis = fenleis;
	}

	public void setfenleis(ArrayList<GoodsListInfor> fenleis) {
		// The list is swapped without notifyDataSetChanged, so the caller must notify.
		this.fenleis = fenleis;
	}

	@Override
	public boolean isEmpty() {
		return fenleis == null || fenleis.size() == 0;
	}

	@Override
	public int getCount() {
		return isEmpty() ? 1 : fenleis.size();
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
		ViewHolder holder;
		if (convertView == null || convertView.getTag(R.id.TAG) == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_selectfood, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.textview_0);
			holder.count = (TextView) convertView.findViewById(R.id.textview_1);
			holder.price = (TextView) convertView.findViewById(R.id.textview_2);
			holder.delete = (ImageView) convertView.findViewById(R.id.imageview);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		GoodsListInfor good = fenleis.get(position);
		holder.name.setText(good.getName());
		holder.count.setText("x" + good.getCount());
		holder.price.setText(good.getPrice() + "元");
		// The dish is stored on the delete button, so a recycled row deletes the dish it currently
		// shows.
		holder.delete.setTag(R.id.button, good);
		holder.delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				operateInfor = (GoodsListInfor) v.getTag(R.id.button);
				String count = XtomSharedPreferencesUtil.get(mContext, "food_num");
				String money = XtomSharedPreferencesUtil.get(mContext, "money");
				// A missing stored value counts as 0, but a non-numeric one throws
				// NumberFormatException.
				int c = Integer.parseInt(isNull(count) ? "0" : count)
						- operateInfor.getCount();
				// Example: money "30.0", price "6.5" and count 2 leave 30.0 - 13.0 = 17.0, and
				// food_num "5" becomes 3.
				double m = Double.parseDouble(isNull(money) ? "0" : money)
						- Double.parseDouble(operateInfor.getPrice())
						* operateInfor.getCount();
				XtomSharedPreferencesUtil.save(mContext, "food_num", String.valueOf(c));
				XtomSharedPreferencesUtil.save(mContext, "money", String.valueOf(m));
				// The count is zeroed only after both totals are computed, because both subtract
				// the old count.
				operateInfor.setCount(0);
				((FoodGoodsDetailInforActivity) mContext).setGoodCount(4);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		TextView count;
		TextView price;
		ImageView delete;
	}
}

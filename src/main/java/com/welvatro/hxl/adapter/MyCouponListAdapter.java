/*
 * Binds a list of coupons into rows of listitem_coupon. When the list is null or empty it instead
 * shows one placeholder row from the inherited getEmptyView. Each row shows the name, the amount,
 * a minimum-order condition, a validity range and a status button whose look depends on validflag
 * and useflag. Tapping the button opens a shop detail screen chosen by the coupon's shop template
 * type. Rows are recycled through a ViewHolder stored under the R.id.TAG key, so every bind has to
 * set every field again.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hxl.BaseUtil;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.FoodShopDetailInforActivity;
import com.welvatro.hxl.activity.ShopDetailInforActivity;
import com.welvatro.hxl.module.CouponInfor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MyCouponListAdapter extends HemaAdapter {
	private ArrayList<CouponInfor> infors;

	public MyCouponListAdapter(Context mContext, ArrayList<CouponInfor> infors) {
		super(mContext);
		this.infors = infors;
	}

	@Override
	public boolean isEmpty() {
		// A null list and a zero-size list both count as empty; getCount and getView use this to
		// switch to the single placeholder row.
		return infors == null || infors.size() == 0;
	}

	@Override
	public int getCount() {
		// Returns 1 rather than 0 when empty, so the list still draws the placeholder row.
		return isEmpty() ? 1 : infors.size();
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
		// This check has to come first: with an empty list, position 0 has no coupon to fetch.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder = null;
		// A new row is inflated and its holder stored under R.id.TAG, while a recycled row reuses
		// that holder, so the findViewById lookups run once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_coupon, null);
			holder = new ViewHolder();
			findview(holder, convertView);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}

		final CouponInfor infor = infors.get(position);

		holder.text_name.setText(infor.getName());
		holder.text_money.setText(infor.getMoney());
		String minMoney = infor.getMinmoney();
		// A missing minimum amount is shown as 0, giving "订单满0使用".
		holder.text_condition.setText("订单满" + (isNull(minMoney) ? "0" : minMoney) + "使用");
		String startdate = infor.getStartdate();
		String enddate = infor.getEnddate();
		// If either date is missing, the error text replaces the whole range.
		if (isNull(startdate) || isNull(enddate)) {
			holder.text_date.setText("数据错误");
		} else {
			// Both dates must match the "yyyy-MM-dd HH:mm:ss" pattern before BaseUtil.transString
			// reformats them for display.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			try {
				String s_value = BaseUtil.transString(sdf.parse(startdate));
				String e_value = BaseUtil.transString(sdf.parse(enddate));
				holder.text_date.setText("使用时间" + s_value + "-" + e_value);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// There are three outcomes: validflag "0" with useflag "0" gives the "立即使用" button in
		// white; validflag "0" with any other useflag gives "已使用"; any other validflag gives
		// "已失效". Each branch sets the background, text and color together because a recycled row
		// still carries the previous state.
		if ("0".equals(infor.getValidflag())) {
			//没过期的情况下判断是否已经使用
			if ("0".equals(infor.getUseflag())) {
				holder.text_get.setBackgroundResource(R.drawable.img_coupon_no);
				holder.text_get.setText("立即使用");
				holder.text_get.setTextColor(mContext.getResources().getColor(R.color.white));
			} else {
				holder.text_get.setBackgroundResource(R.drawable.img_coupon_yes);
				holder.text_get.setText("已使用");
				holder.text_get.setTextColor(mContext.getResources().getColor(R.color.hui));
			}
		} else {
			holder.text_get.setBackgroundResource(R.drawable.img_coupon_yes);
			holder.text_get.setText("已失效");
			holder.text_get.setTextColor(mContext.getResources().getColor(R.color.hui));
		}
		// The click handler reads the coupon back from this tag, so the tag is set on every bind;
		// the button opens the shop whatever the coupon's status.
		holder.text_get.setTag(R.id.button, infor);

		holder.text_get.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CouponInfor couponInfor = (CouponInfor) v.getTag(R.id.button);
				// Template type "9" opens FoodShopDetailInforActivity; any other value, including
				// null, opens ShopDetailInforActivity; both receive the shop id as "id".
				if ("9".equals(couponInfor.getShop_tpltype())) {
					Intent it = new Intent(mContext, FoodShopDetailInforActivity.class);
					it.putExtra("id", couponInfor.getShop_id());
					mContext.startActivity(it);
				} else {
					Intent it = new Intent(mContext, ShopDetailInforActivity.class);
					it.putExtra("id", couponInfor.getShop_id());
					mContext.startActivity(it);
				}
			}
		});

		return convertView;
	}

	private void findview(ViewHolder holder, View convertView) {
		holder.text_name = (TextView) convertView.findViewById(R.id.textview);
		holder.text_money = (TextView) convertView.findViewById(R.id.textview_2);
		holder.text_condition = (TextView) convertView.findViewById(R.id.textview_3);
		holder.text_date = (TextView) convertView.findViewById(R.id.textview_4);
		holder.text_get = (TextView) convertView.findViewById(R.id.textview_5);
	}

	private static class ViewHolder {
		TextView text_name;
		TextView text_money;
		TextView text_condition;
		TextView text_date;
		TextView text_get;
	}
}

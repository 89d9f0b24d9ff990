/*
 * Lists claimable coupons and lets the user claim one. Each row shows the name, amount, minimum
 * order, validity dates and a claim button. A gainflag of "1" marks the coupon as already claimed
 * and leaves the button inert. Clicking an unclaimed button first records the coupon in
 * couponInfor, so whoever handles the response knows which one was claimed. It then sends
 * couponGain through the network worker passed in by the host. A user who is not logged in is sent
 * to login instead.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hxl.BaseNetWorker;
import com.welvatro.hxl.R;
import com.welvatro.hxl.ToLogin;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.CouponInfor;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

/**
 * 可领取的优惠券；领取（COUPON_GAIN）由 netWorker 发出，couponInfor 为正在领取的那张。
 */
public class CouponListAdapter extends HemaAdapter {
	private ArrayList<CouponInfor> infors;
	private BaseNetWorker netWorker;
	/**
	 * Set on each claim click before the request is sent, and overwritten by the next click.
	 */
	public CouponInfor couponInfor;

	public CouponListAdapter(Context mContext, ArrayList<CouponInfor> infors, BaseNetWorker netWorker) {
		super(mContext);
		this.infors = infors;
		this.netWorker = netWorker;
	}

	@Override
	public boolean isEmpty() {
		return infors == null || infors.size() == 0;
	}

	@Override
	public int getCount() {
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
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder;
		// A convertView without a holder under R.id.TAG is not one of this adapter's rows, so a
		// fresh row is inflated.
		if (convertView == null || convertView.getTag(R.id.TAG) == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_coupon, null);
			holder = new ViewHolder();
			holder.text_name = (TextView) convertView.findViewById(R.id.textview);
			holder.text_money = (TextView) convertView.findViewById(R.id.textview_2);
			holder.text_condition = (TextView) convertView.findViewById(R.id.textview_3);
			holder.text_date = (TextView) convertView.findViewById(R.id.textview_4);
			holder.text_get = (TextView) convertView.findViewById(R.id.textview_5);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		CouponInfor infor = infors.get(position);
		holder.text_name.setText(infor.getName());
		holder.text_money.setText(infor.getMoney());
		// A blank minimum amount is shown as 0.
		holder.text_condition.setText("订单满" + (isNull(infor.getMinmoney()) ? "0" : infor.getMinmoney()) + "使用");
		holder.text_date.setText(infor.getStartdate() + "-" + infor.getEnddate());
		if ("1".equals(infor.getGainflag())) {
			holder.text_get.setBackgroundResource(R.drawable.img_coupon_yes);
			holder.text_get.setText("已领取");
			holder.text_get.setTextColor(mContext.getResources().getColor(R.color.hui));
			// Clearing the listener matters because rows are recycled, and this view may have come
			// from an unclaimed row.
			holder.text_get.setOnClickListener(null);
		} else {
			holder.text_get.setBackgroundResource(R.drawable.img_coupon_no);
			holder.text_get.setText("立即领取");
			holder.text_get.setTextColor(mContext.getResources().getColor(R.color.white));
			// The coupon is stored on the button, so the click uses this row's coupon even after
			// the view is recycled for another position.
			holder.text_get.setTag(R.id.button, infor);
			holder.text_get.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					User user = hm_HxlApplication.getInstance().getUser_2();
					if (user == null) {
						ToLogin.showLogin(mContext);
						return;
					}
					couponInfor = (CouponInfor) v.getTag(R.id.button);
					netWorker.couponGain(user.getToken(), couponInfor.getId());
				}
			});
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView text_name;
		TextView text_money;
		TextView text_condition;
		TextView text_date;
		TextView text_get;
	}
}

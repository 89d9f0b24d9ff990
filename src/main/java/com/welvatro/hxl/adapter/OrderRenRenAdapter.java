/*
 * Specialises RenrenOrderAdapter for the user's own courier orders. keytype "1" lists orders the
 * user sent, and keytype "2" lists orders the user took. Row layout and login handling come from
 * the base class. This class only replaces the status button and the detail intent. The "开始配送"
 * action calls distribute on the supplied netWorker with the application user's token.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.welvatro.hxl.BaseNetWorker;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.RenrenOrderDetailFa1Activity;
import com.welvatro.hxl.activity.RenrenOrderDetailKuai0Activity;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.Delivery;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;

/**
 * 我的快递订单：keytype "1" 为我发的单，打开发货详情；"2" 为我抢的单，打开快递员详情，
 * 已抢单的可直接开始配送（netWorker 的页面在成功后刷新）。按钮显示订单状态。
 */
public class OrderRenRenAdapter extends RenrenOrderAdapter {
	/**
	 * Indexed by the numeric order status. For example, status "2" gives "配送中"; a status that is
	 * not an integer 0 to 4 throws when parsed or indexed.
	 */
	private static final String[] STATUS = { "待抢单", "已抢单", "配送中", "已完成", "已取消" };
	private BaseNetWorker netWorker;
	private String keytype;

	public OrderRenRenAdapter(Context mContext, ArrayList<Delivery> deliveries, XtomListView mListView,
			BaseNetWorker netWorker, String keytype) {
		super(mContext, deliveries);
		this.netWorker = netWorker;
		this.keytype = keytype;
	}

	@Override
	protected void setButton(TextView button, Delivery infor) {
		// Only a taken order ("2") whose status is "1" gets an action. Every other case just shows
		// the status text.
		final boolean start = "2".equals(keytype) && "1".equals(infor.getStatus());
		button.setText(start ? "开始配送" : STATUS[Integer.parseInt(infor.getStatus())]);
		// The listener is cleared when there is no action, so a recycled button does not keep a
		// previous row's start-delivery click.
		button.setOnClickListener(!start ? null : new OnClickListener() {

			@Override
			public void onClick(View v) {
				netWorker.distribute(user().getToken(), ((Delivery) v.getTag(R.id.button)).getId());
			}
		});
	}

	@Override
	protected Intent detail(Delivery infor, User user) {
		// The user argument is not used. The target activity depends only on keytype, and status
		// is passed as an int parsed from the string.
		Intent it = new Intent(mContext, "1".equals(keytype) ? RenrenOrderDetailFa1Activity.class
				: RenrenOrderDetailKuai0Activity.class);
		it.putExtra("id", infor.getId());
		it.putExtra("status", Integer.parseInt(infor.getStatus()));
		return it;
	}

	private User user() {
		return hm_HxlApplication.getInstance().getUser_2();
	}
}

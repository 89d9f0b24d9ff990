/*
 * Lists courier orders open for taking, or a single placeholder row when the list is null or
 * empty. Each row shows image, name and type, route, fee and delivery time, plus a button. The
 * button's behaviour and the detail intent come from the overridable setButton and detail, which
 * OrderRenRenAdapter replaces. Both the row click and the default button look up the logged-in
 * user at click time and send a missing login to ToLogin.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.R;
import com.welvatro.hxl.ToLogin;
import com.welvatro.hxl.activity.RenrenOrderDetailActivity;
import com.welvatro.hxl.activity.RenrenOrderDetailFa1Activity;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.Delivery;
import com.welvatro.hxl.module.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 人人快递的待抢订单：每行一单，按钮抢单（快递员才可抢），点击打开详情，自己发的单打开发货详情。
 */
public class RenrenOrderAdapter extends HemaAdapter {
	protected ArrayList<Delivery> deliveries;

	public RenrenOrderAdapter(Context mContext, ArrayList<Delivery> deliveries) {
		super(mContext);
		this.deliveries = deliveries;
	}

	@Override
	public boolean isEmpty() {
		return deliveries == null || deliveries.size() == 0;
	}

	@Override
	public int getCount() {
		// One row is reported for the empty case so that getView can return the placeholder.
		return isEmpty() ? 1 : deliveries.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_renrenorder, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			holder.name = (TextView) convertView.findViewById(R.id.textview_0);
			holder.address = (TextView) convertView.findViewById(R.id.textview_1);
			holder.pay = (TextView) convertView.findViewById(R.id.textview_2);
			holder.time = (TextView) convertView.findViewById(R.id.textview_3);
			holder.button = (TextView) convertView.findViewById(R.id.textview_4);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		Delivery infor = deliveries.get(position);
		// A malformed image URL shows default_image, so a recycled row does not keep another
		// order's picture.
		try {
			URL url = new URL(infor.getImgurl());
			((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(holder.imageView, url, mContext));
		} catch (MalformedURLException e) {
			holder.imageView.setImageResource(R.drawable.default_image);
		}
		// Formats the row text. For example, name "文件" and type "小件" give "文件（小件）", the route
		// reads "A → B", and pay 8 gives "运费8元".
		holder.name.setText(infor.getName() + "（" + infor.getTypename() + "）");
		holder.address.setText(infor.getStart_address() + " → " + infor.getEnd_address());
		holder.pay.setText("运费" + infor.getPay() + "元");
		holder.time.setText("送达时间 " + infor.getDelivery_time());
		// The order is tagged on the button before setButton runs, so listeners installed there,
		// including subclass ones, can read it from the clicked view.
		holder.button.setTag(R.id.button, infor);
		setButton(holder.button, infor);
		convertView.setTag(R.id.button, infor);
		// The row keeps its own tag copy of the order, which is read when the row is tapped.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The user is read at click time, not bind time, so a login made after the list
				// was drawn is honoured.
				User user = hm_HxlApplication.getInstance().getUser_2();
				if (user == null)
					ToLogin.showLogin(mContext);
				else
					mContext.startActivity(detail((Delivery) v.getTag(R.id.button), user));
			}
		});
		return convertView;
	}

	/** 抢单：登录的快递员用页面的网络请求抢，页面在成功后刷新列表 */
	protected void setButton(TextView button, Delivery infor) {
		// Only a logged-in user whose p2p_checkflag is "2" sends rush. It uses the hosting
		// BaseActivity's netWorker, so mContext must be a BaseActivity. Other logged-in users get
		// a toast instead.
		button.setText("抢单");
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = hm_HxlApplication.getInstance().getUser_2();
				if (user == null)
					ToLogin.showLogin(mContext);
				else if ("2".equals(user.getP2p_checkflag()))
					((BaseActivity) mContext).getNetWorker().rush(user.getToken(),
							((Delivery) v.getTag(R.id.button)).getId());
				else
					XtomToastUtil.showShortToast(mContext, "您还不是快递员，请先申请");
			}
		});
	}

	/** 别人的单打开可抢单的详情，自己发的单打开发货详情 */
	protected Intent detail(Delivery infor, User user) {
		// The order is the user's own when client_id matches the user id. A null client_id always
		// counts as someone else's order. Only the own-order screen receives status, parsed to an
		// int.
		Intent it;
		if (infor.getClient_id() != null && infor.getClient_id().equals(user.getId())) {
			it = new Intent(mContext, RenrenOrderDetailFa1Activity.class);
			it.putExtra("status", Integer.parseInt(infor.getStatus()));
		} else {
			it = new Intent(mContext, RenrenOrderDetailActivity.class);
		}
		it.putExtra("id", infor.getId());
		return it;
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView name;
		TextView address;
		TextView pay;
		TextView time;
		TextView button;
	}
}

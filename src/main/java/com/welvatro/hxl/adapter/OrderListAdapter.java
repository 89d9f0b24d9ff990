/*
 * Binds a list of orders to list rows, one row per order. Each row shows the shop name, the total,
 * a status label, and up to two action buttons chosen from the order's tpltype, tradetype and
 * servicetype codes, plus one nested row for each goods item. Every clickable view carries its
 * order as a view tag, so a listener acts on the order its row shows now, even after the row is
 * recycled. Action clicks store the chosen order in the shared order field. They then either open
 * another screen or show one reused confirmation dialog, whose right button calls orderSaveoperate
 * on the network worker with the token of the user read at construction. A null or empty list
 * renders a single empty-state row.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseNetWorker;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.FoodShopDetailInforActivity;
import com.welvatro.hxl.activity.OrderDetailInforActivity;
import com.welvatro.hxl.activity.PayOrderActivity;
import com.welvatro.hxl.activity.ShopDetailInforActivity;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.OrderGoodListInfor;
import com.welvatro.hxl.module.OrderListInfor;
import com.welvatro.hxl.module.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class OrderListAdapter extends HemaAdapter {

	private User user;
	private ArrayList<OrderListInfor> infors;
	private BaseNetWorker netWorker;
	private HemaButtonDialog dialog;
	/**
	 * Set by the delete and action button clicks just before a dialog or screen opens;
	 * ButtonListener reads this field, not the row, when the dialog is confirmed.
	 */
	public OrderListInfor order;
	/**
	 * Leaves the list, network worker and user unset, so isEmpty is true and getView returns only
	 * the empty view; flag ends as 1 because the field initializer runs before this body.
	 */
	public OrderListAdapter(Context context) {
		super(context);
		flag = 1;
	}

	/**
	 * Stays 0 with the four-argument constructor and becomes 1 with the one-argument constructor.
	 */
	private int flag = 0;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public OrderListAdapter(Context context, ArrayList<OrderListInfor> infors,
			XtomListView mListView, BaseNetWorker netWorker) {
		super(context);
		this.infors = infors;
		this.netWorker = netWorker;
		// The user is read once here, so later pay and dialog actions use this token and fee
		// account.
		user = hm_HxlApplication.getInstance().getUser_2();

	}

	@Override
	public boolean isEmpty() {
		return infors == null || infors.size() == 0;
	}

	@Override
	public int getCount() {
		// Reports one row for a null or empty list, so the list still asks getView for a row and
		// can draw the empty view; otherwise one row per order.
		return (infors == null || infors.size() == 0) ? 1 : infors.size();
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
		// Must come before the list lookup, because the single placeholder row at position 0 has
		// no order behind it.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_orderlist, null);
			holder = new ViewHolder();
			findview(holder, convertView);
			// Keeps the holder under R.id.TAG so recycled rows skip the findViewById lookups.
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		OrderListInfor infor = infors.get(position);
		setShopData(holder, infor,convertView);
		return convertView;
	}

	/**
	 * 设置单元格其他数据
	 * 
	 * @param holder
	 * @param infor
	 * @param view
	 */
	private void setShopData(ViewHolder holder, OrderListInfor infor,
			View view) {
		holder.shop_name.setText(infor.getShop_name());
		// Each clickable view gets the order under its own tag key, and its listener reads the tag
		// back instead of a captured variable.
		holder.shop_name.setTag(R.id.button_0, infor);
		holder.shop_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				OrderListInfor infor = (OrderListInfor) arg0.getTag(R.id.button_0);
				// Orders with tpltype "9" open the food shop screen and all others open the
				// general shop screen; both pass the shop id and flag "2".
				if("9".equals(infor.getTpltype())){
					Intent it = new Intent(
							mContext, FoodShopDetailInforActivity.class);
					it.putExtra("id", infor.getShop_id());
					it.putExtra("flag", "2");
					mContext.startActivity(it);
				}else{
					Intent it = new Intent(
							mContext, ShopDetailInforActivity.class);
					it.putExtra("id", infor.getShop_id());
					it.putExtra("flag", "2");
					mContext.startActivity(it);
				}
			 
			}
		});
		holder.totalfee.setText("￥" + infor.getTotalmoney());
		String tpltype = infor.getTpltype();
		// 9、11 类型的订单按发货、收货流程显示状态
		if("9".equals(tpltype)||"11".equals(tpltype)){
			// Every branch sets the visibility of both buttons, because a recycled row would
			// otherwise keep the previous order's buttons.
			if ("0".equals(infor.getTradetype())) {
				holder.order_status.setText("待付款");
				holder.text_delete.setVisibility(View.VISIBLE);
				holder.text_delete.setText("取消订单");
				holder.text_ok.setVisibility(View.VISIBLE);
				holder.text_ok.setText("去付款");
			} else if ("1".equals(infor.getTradetype())) {
				// Example: tpltype "11", tradetype "1", servicetype "2" shows the
				// pending-consumption label with both cancel and confirm-receipt buttons; any
				// other servicetype shows awaiting shipment with cancel only.
				if("2".equals(infor.getServicetype())){
					holder.order_status.setText("待消费");
					holder.text_delete.setVisibility(View.VISIBLE);
					holder.text_delete.setText("取消订单");
					holder.text_ok.setVisibility(View.VISIBLE);
					holder.text_ok.setText("确认收货");
				}else{
					holder.order_status.setText("待发货");
					holder.text_delete.setVisibility(View.VISIBLE);
					holder.text_delete.setText("取消订单");
					holder.text_ok.setVisibility(View.GONE);
				}
				
			} else if ("2".equals(infor.getTradetype())) {
				holder.order_status.setText("待收货");
				// The delete text is still set while the button is hidden, so if it were shown,
				// the click handler would treat it as a cancel.
				holder.text_delete.setVisibility(View.GONE);
				holder.text_delete.setText("取消订单");
				holder.text_ok.setVisibility(View.VISIBLE);
				holder.text_ok.setText("确认收货");
			} else if ("3".equals(infor.getTradetype())) {
				holder.order_status.setText("交易完成");
				holder.text_delete.setVisibility(View.VISIBLE);
				holder.text_delete.setText("删除订单");
				holder.text_ok.setVisibility(View.VISIBLE);
				holder.text_ok.setText("去评价");
			} else {
				holder.order_status.setText("交易完成");
				holder.text_delete.setVisibility(View.VISIBLE);
				holder.text_delete.setText("删除订单");
				holder.text_ok.setVisibility(View.GONE);
			}
		}else{
			// This branch has no case for tradetype "2", so such an order falls to the last else
			// and shows as completed with only the delete button.
			if ("0".equals(infor.getTradetype())) {
				holder.order_status.setText("待付款");
				holder.text_delete.setVisibility(View.VISIBLE);
				holder.text_delete.setText("取消订单");
				holder.text_ok.setVisibility(View.VISIBLE);
				holder.text_ok.setText("去付款");
			} else if ("1".equals(infor.getTradetype())) {
				// Both cases show the booked label; servicetype "4" just hides the confirm-receipt
				// button.
				if("4".equals(infor.getServicetype())){
					holder.order_status.setText("已预约");
					holder.text_delete.setVisibility(View.VISIBLE);
					holder.text_delete.setText("取消订单");
					holder.text_ok.setVisibility(View.GONE);
				}else{
					holder.order_status.setText("已预约");
					holder.text_delete.setVisibility(View.VISIBLE);
					holder.text_delete.setText("取消订单");
					holder.text_ok.setVisibility(View.VISIBLE);
					holder.text_ok.setText("确认收货");
				}
				
			} else if ("3".equals(infor.getTradetype())) {
				holder.order_status.setText("交易完成");
				holder.text_delete.setVisibility(View.VISIBLE);
				holder.text_delete.setText("删除订单");
				holder.text_ok.setVisibility(View.VISIBLE);
				holder.text_ok.setText("去评价");
			} else {
				holder.order_status.setText("交易完成");
				holder.text_delete.setVisibility(View.VISIBLE);
				holder.text_delete.setText("删除订单");
				holder.text_ok.setVisibility(View.GONE);
			}
		}
		
		
		holder.text_delete.setTag(R.id.button_1, infor);
		holder.text_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The order is recorded before the dialog opens, because the confirm callback runs
				// later and reads only this field.
				order = (OrderListInfor) arg0.getTag(R.id.button_1);
				// The action is chosen from the button's current text, so these strings must match
				// the labels set in the status branches exactly.
				String string = ((TextView) arg0).getText().toString();
				if ("取消订单".equals(string)) {
					showdialog(0);//取消订单弹窗
				} else if ("删除订单".equals(string)) {
					showdialog(1);//删除订单弹窗
				}

			}
		});
		
		holder.text_ok.setTag(R.id.button_2, infor);
		holder.text_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				order = (OrderListInfor) arg0.getTag(R.id.button_2);
				String string = ((TextView) arg0).getText().toString();
				if ("确认收货".equals(string)) {
					showdialog(2);
				} else if("去支付".equals(string)||"去付款".equals(string)){
					// Payment opens with the order id, total and tpltype, and with the fee account
					// of the user captured at construction.
					Intent it = new Intent(
							mContext, PayOrderActivity.class);
					it.putExtra("id", order.getId());
					it.putExtra("totalmoney", order.getTotalmoney());
					it.putExtra("feeaccount", user.getFeeaccount());
					it.putExtra("tpltype", order.getTpltype());
					mContext.startActivity(it);
				}else if ("去评价".equals(string)) {
					Intent it = new Intent(
							mContext, OrderDetailInforActivity.class);
					it.putExtra("id", order.getId());
					it.putExtra("tpltype", order.getTpltype());
					mContext.startActivity(it);
				}

			}
		});
		// Goods rows are rebuilt on every bind, after the buttons are set.
		setGoodData(holder, infor);
		view.setTag(R.id.district, infor);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A click on the whole row opens order details with the same extras as the review
				// button.
				OrderListInfor order = (OrderListInfor) arg0.getTag(R.id.district);
				Intent it = new Intent(mContext,
						OrderDetailInforActivity.class);
				it.putExtra("id", order.getId());
				it.putExtra("tpltype", order.getTpltype());
				mContext.startActivity(it);
			}
		});

	}

	private void showdialog(int type) {
		// The dialog is built once, lazily, and reused; only its text and listener change between
		// calls.
		if (dialog == null) {
			dialog = new HemaButtonDialog(mContext);
			dialog.setLeftButtonText("取消");
			dialog.setRightButtonText("确定");
			dialog.setRightButtonTextColor(mContext.getResources().getColor(
					R.color.title));
		}
		if (type == 0) {
			dialog.setText("确定要取消当前订单？");
		} else if(type == 1) {
			dialog.setText("确定要删除当前订单？");
		}else if(type == 2) {
			dialog.setText("确定要确认当前订单？");
		}
		// A new listener on each call replaces the old one, so the right button acts on the latest
		// type.
		dialog.setButtonListener(new ButtonListener(type));
		dialog.show();
	}

	/**
	 * Holds the dialog type from when the dialog was shown; the order itself comes from the outer
	 * order field when confirmed.
	 */
	private class ButtonListener implements HemaButtonDialog.OnButtonListener {
		int type;
		public ButtonListener(int type) {
			super();
			this.type = type;
		}
		@Override
		public void onLeftButtonClick(HemaButtonDialog hemaButtonDialog) {
			hemaButtonDialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog hemaButtonDialog) {
			hemaButtonDialog.cancel();
			// Confirm receipt (type 2) sends operation "2"; cancel (type 0) and delete (type 1)
			// both send "1".
			if(type == 2){
				netWorker.orderSaveoperate(user.getToken(),"2",order.getId());
			}else {
				netWorker.orderSaveoperate(user.getToken(),"1",order.getId());
			}
		}

	}

	/**
	 * 设置商品数据
	 * 
	 * @param holder
	 * @param infor
	 */
	private void setGoodData(ViewHolder holder, OrderListInfor infor) {
		// A null or empty goods list leaves size at 0, so the container ends up empty.
		ArrayList<OrderGoodListInfor> goods = infor.getMapItems();
		int size = 0;
		if (goods != null && goods.size() != 0) {
			size = goods.size();
		}
		// Clearing first is needed because a recycled row still holds the previous order's goods
		// views.
		holder.layout_goods.removeAllViews();
		for (int i = 0; i < size; i++) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_ordergood, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.imageview);
			TextView title = (TextView) view
					.findViewById(R.id.textview_0);
			TextView desc = (TextView) view.findViewById(R.id.textview);
			TextView price = (TextView) view
					.findViewById(R.id.textview_1);
			TextView count = (TextView) view
					.findViewById(R.id.textview_2);
			TextView tuihuo = (TextView) view.findViewById(R.id.textview_3);
			TextView pingjia = (TextView) view.findViewById(R.id.textview_4);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.linearlayout);
			// The per-item layout and the return and review labels are hidden in this list.
			layout.setVisibility(View.GONE);
			try {
				// The image loads through the hosting BaseActivity's imageWorker, so mContext must
				// be a BaseActivity; a URL that fails to parse falls back to the default image.
				URL url = new URL(goods.get(i).getImgurl());
				((BaseActivity) mContext).imageWorker
						.loadImage(new XtomImageTask(imageView, url, mContext));
			} catch (MalformedURLException e) {
				imageView.setImageResource(R.drawable.default_image);
			}
			title.setText(goods.get(i).getName());
			desc.setText(goods.get(i).getMarque());
			price.setText(goods.get(i).getPrice());
			// For example, a buycount of 2 shows as X2.
			count.setText("X" + goods.get(i).getBuycount());
			tuihuo.setVisibility(View.GONE);
			pingjia.setVisibility(View.GONE);
			holder.layout_goods.addView(view);
		}
	}

	/**
	 * 初始化控件
	 * 
	 * @param holder
	 * @param view
	 */
	private void findview(ViewHolder holder, View view) {
		// The row layout uses generic IDs: text_ok is textview_4 and text_delete is textview_5,
		// the opposite of their numeric order.
		holder.shop_name = (TextView) view.findViewById(R.id.textview_0);
		holder.order_status = (TextView) view.findViewById(R.id.textview_1);
		holder.layout_goods = (LinearLayout) view
				.findViewById(R.id.linearlayout);
		holder.totalfee = (TextView) view.findViewById(R.id.textview_3);
		holder.text_delete = (TextView) view.findViewById(R.id.textview_5);
		holder.text_ok = (TextView) view.findViewById(R.id.textview_4);
	}

	/**
	 * Created once per inflated row and stored on it, so rebinding only updates text, tags and
	 * listeners.
	 */
	private static class ViewHolder {
		TextView shop_name;
		TextView order_status;
		LinearLayout layout_goods;
		TextView totalfee;
		TextView text_delete;
		TextView text_ok;
	}

}

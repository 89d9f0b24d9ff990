/*
 * Shows one delivery order's details and lets the user act on it. onCreate requests the order by
 * the intent's id, and the DELIVERY_GET success callback passes the first result to setData.
 * setData fills the views, reads the server status into init to pick which buttons show, and
 * attaches the cancel, confirm and call handlers. The cancel, confirm, call and complaint actions
 * each go through a confirm dialog or popup before a network request or call intent. Every request
 * shares the same four callbacks: show progress, hide progress, then a success or failure message
 * keyed by request type.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog.OnButtonListener;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.chat.ChatPrivateActivity;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.Delivery;
import com.welvatro.hxl.module.User;

import java.net.MalformedURLException;
import java.net.URL;

import xtom.frame.image.load.XtomImageTask;

public class RenrenOrderDetailFa1Activity extends BaseActivity {
	private TextView left, title;
	private Button right;
	private TextView quhuo;// 起货
	private TextView fawang;// 发往
	private TextView yunfei;//运费
	private ImageView imageview;//物品图片
	private TextView text_paytype;//支付方式
	private TextView name;//物品名称
	private TextView type;//物品类型
	private TextView statu;//订单状态
	private TextView value;
	private TextView count;//数量
	private TextView time1;//发货时间
	private TextView time2;//送达时间
	private TextView kg;//重量
	private TextView name1;//名字
	private TextView name2;
	private TextView name3;
	private TextView tel1;//电话
	private TextView tel2;
	private TextView tel3;
	private TextView content;//内容
	private TextView cancel;
	private TextView shouhuo;
	private LinearLayout latoutbut;
	private ViewGroup mViewGroup_exit;
	private PopupWindow mWindow_exit;
	private TextView bt_cancel;
	private TextView reason1;
	private TextView reason2;
	private TextView reason3;
	
	//状态：1已抢单，2配送中 3已完成
		private int status;
	/**
	 * Null until the DELIVERY_GET response arrives; the chat click handler checks this before
	 * reading it.
	 */
	private Delivery infor;
	/**
	 * Order id taken from the intent extras; the load, cancel, confirm and complaint requests all
	 * send it.
	 */
	private String id;
	private User user;
	private ImageView image_chat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that any view lookups made during the base
		// class setup can find their views.
		setContentView(R.layout.activity_renrenorderdetail_fa1);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
		// Sends the logged-in user's token with the order id; the result comes back through
		// callBackForServerSuccess under DELIVERY_GET.
		getNetWorker().deliveryGet(user.getToken(), id);
		
	}

	/**
	 * Updates the title button, status label and action row from status; a value other than 1, 2
	 * or 3 changes nothing. Example: status 2 shows the complaint button, "配送中" in red, and the
	 * action row.
	 */
	private void init() {
		if (status == 1) {
			latoutbut.setVisibility(View.VISIBLE);
			right.setVisibility(View.GONE);
			statu.setText("已抢单");
			latoutbut.setVisibility(View.VISIBLE);
		}
		if (status == 2 || status==3) {
			latoutbut.setVisibility(View.GONE);
			right.setVisibility(View.VISIBLE);
			right.setText("投诉");
			if (2 == status) {
				statu.setText("配送中");
				statu.setTextColor(mContext.getResources().getColor(R.color.hong));
				latoutbut.setVisibility(View.VISIBLE);
			}
			else{
				statu.setText("已完成");
				statu.setTextColor(mContext.getResources().getColor(R.color.hong));
				latoutbut.setVisibility(View.GONE);
			}
		}
	}

	
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DELIVERY_CANCEL:
			showProgressDialog("正在取消订单...");
			break;

		case DELIVERY_GET:
			showProgressDialog("正在获取订单详情...");
			break;
		case DELIVERY_CONFIRM:
			showProgressDialog("正在确认收货...");
			break;
		case COMPLAINTS:
			showProgressDialog("正在投诉...");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DELIVERY_CANCEL:
			cancelProgressDialog();
			break;

		case DELIVERY_GET:
			cancelProgressDialog();
			break;
		case DELIVERY_CONFIRM:
			cancelProgressDialog();
			break;
		case COMPLAINTS:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DELIVERY_CANCEL:
			showTextDialog(baseResult.getMsg());
			// The title view is used only to post onto the UI thread; the one-second delay keeps
			// the result message visible before the screen closes.
			title.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 1000);

			break;
			
		case DELIVERY_GET:
			HemaArrayResult<Delivery> sResult = (HemaArrayResult<Delivery>) baseResult;
			// Uses only the first returned object, so the response must hold at least one.
			infor = sResult.getObjects().get(0);
			setData(infor);
			break;
		case DELIVERY_CONFIRM:
			showTextDialog(baseResult.getMsg());
			title.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
					
				}
			}, 1000);
			break;
		case COMPLAINTS:
			showTextDialog("投诉成功");
			break;
		default:
			break;
		}

	}

	// 设置内容
	private void setData(Delivery infor) {
		quhuo.setText(infor.getStart_address());
		fawang.setText(infor.getEnd_address());
		// Adds the currency suffix, so a pay of "15" shows as "15元".
		yunfei.setText(infor.getPay()+"元");
		name.setText(infor.getName());
		type.setText(infor.getTypename());
		value.setText(infor.getPrice());
		// Prefixes the count with a plus sign, so a num of "2" shows as "+2".
		count.setText("+" + infor.getNum());
		time1.setText(infor.getDelivery_time());
		time2.setText(infor.getDeadline());
		kg.setText(infor.getWeight());
		name1.setText(infor.getSendname());
		name2.setText(infor.getConsignee());
		name3.setText(infor.getDelivery_name());
		tel1.setText(infor.getSendphone());
		tel2.setText(infor.getConsignee_phone());
		tel3.setText(infor.getDelivery_phone());
		// setPaintFlags replaces the view's paint flags with underline alone, marking the courier
		// phone as tappable.
		tel3.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG); 
		content.setText(infor.getContent());
		
		
			// A URL that cannot be parsed skips the network load and shows the default image.
			try {
				URL url = new URL(infor.getImgurl());
				imageWorker.loadImage(new XtomImageTask(imageview, url,mContext));
			} catch (MalformedURLException e) {
				imageview.setImageResource(R.drawable.default_image);
			}
		// The server status overrides the intent's status before init runs; it must be a decimal
		// integer string, or parseInt throws.
		status=Integer.parseInt(infor.getStatus());
		init();
		// Only "1" means online payment; any other value, including null, shows offline, because
		// equals is called on the literal.
		if("1".equals(infor.getDelivery_paytype())){
			text_paytype.setText("在线支付");
		}else{
			text_paytype.setText("线下支付");
		}
		// Listeners are attached again each time setData runs; this listener keeps its own dialog,
		// builds it once, and afterwards only updates its text.
		tel3.setOnClickListener(new OnClickListener() {
			private HemaButtonDialog buttonDialog;

			@Override
			public void onClick(View v) {
				String phone =tel3.getText().toString();
				showButtonDialog("确认呼叫电话\n"+phone+"?");
			}
			// ButtonListener type 3 makes the right button place the call instead of sending a
			// request.
			private void showButtonDialog(String msg) {
				if (buttonDialog == null) {
					buttonDialog = new HemaButtonDialog(mContext);
					buttonDialog.setText(msg);
					buttonDialog.setLeftButtonText("取消");
					buttonDialog.setRightButtonText("呼叫");
					buttonDialog.setRightButtonTextColor(mContext.getResources().getColor(R.color.title));
					buttonDialog.setButtonListener(new ButtonListener(3));
				} else {
					buttonDialog.setText(msg);
				}
				buttonDialog.show();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog1(1);
			}
		});
		shouhuo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog1(2);

			}
		});
	}

	/**
	 * One dialog is shared by cancel and confirm, so its text and listener are replaced on every
	 * call.
	 */
	private HemaButtonDialog dialog;

	/**
	 * Type 1 asks to cancel the order and any other type asks to confirm receipt; the type goes
	 * into ButtonListener to pick the request.
	 */
	private void showDialog1(int type) {
		if (dialog == null) {
			dialog = new HemaButtonDialog(mContext);
			if (1 == type) {
				dialog.setText("确定取消当前订单？");
			} else {
				dialog.setText("确定要收货吗？");
			}
			dialog.setLeftButtonText("取消");
			dialog.setRightButtonText("确定");
			dialog.setRightButtonTextColor(mContext.getResources().getColor(
					R.color.title));
			// The listener is set in both branches so that a reused dialog runs the action for the
			// latest type, not the one it was built with.
			dialog.setButtonListener(new ButtonListener(type));
		} else {
			if (1 == type) {
				dialog.setText("确定取消当前订单？");
			} else {
				dialog.setText("确定要收货吗？");
			}
			dialog.setButtonListener(new ButtonListener(type));
		}
		dialog.show();

	}

	/**
	 * 添加点击事件,事物处理
	 */
	private class ButtonListener implements OnButtonListener {
		/**
		 * The left button only closes the dialog; the right button runs the action for this type.
		 */
		int type;//1.取消订单  2.收货  3.电话呼叫
		public ButtonListener(int type) {
			this.type = type;
		}
		
		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
			if (type == 1) {
				// Success of this request shows the server message and closes the screen after one
				// second.
				getNetWorker().deliveryCancel(user.getToken(), id);
			} else if(type==2){
				getNetWorker().deliveryConfirm(user.getToken(), id);
			}else{
				String phone =tel3.getText().toString();
				 // ACTION_CALL dials the number directly instead of opening the dialer, which
				 // needs the CALL_PHONE permission.
				 Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+phone));  
                 mContext.startActivity(intent);
				
			}
		}
	}

	// 投诉ALERTDIALLOG
	private void alertDialog(int i) {
		// Any popup already showing is dismissed first, since a new window and view tree are built
		// on each call.
		if (mWindow_exit != null) {
			mWindow_exit.dismiss();
		}
		mWindow_exit = new PopupWindow(mContext);
		mWindow_exit.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		mWindow_exit.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		// A background drawable is set because PopupWindow needs one to close on an outside touch
		// or the back key.
		mWindow_exit.setBackgroundDrawable(new BitmapDrawable());
		mWindow_exit.setFocusable(true);
		mWindow_exit.setAnimationStyle(R.style.PopupAnimation);
		mViewGroup_exit = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.pop_tousu, null);

		reason1 = (TextView) mViewGroup_exit.findViewById(R.id.t1);
		reason2 = (TextView) mViewGroup_exit.findViewById(R.id.t2);
		reason3 = (TextView) mViewGroup_exit.findViewById(R.id.t3);
		bt_cancel = (TextView) mViewGroup_exit.findViewById(R.id.t4);
		mWindow_exit.setContentView(mViewGroup_exit);
		mWindow_exit.showAtLocation(title, Gravity.CENTER, 0, 0);
		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mWindow_exit.dismiss();
			}
		});
		// Each reason view sends its own label text as the complaint reason, then closes the popup
		// before the request.
		reason1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String reason = reason1.getText().toString();
				mWindow_exit.dismiss();
				getNetWorker().conplaints(user.getToken(), id, reason);
			}
		});
		reason2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String reason = reason2.getText().toString();
				mWindow_exit.dismiss();
				getNetWorker().conplaints(user.getToken(), id, reason);
			}
		});
		reason3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String reason = reason3.getText().toString();
				mWindow_exit.dismiss();
				getNetWorker().conplaints(user.getToken(), id, reason);
			}
		});
	}

	/**
	 * Used when the server answers but reports failure; its own message is shown for every request
	 * type.
	 */
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DELIVERY_CANCEL:
			showTextDialog(baseResult.getMsg());
			break;

		case DELIVERY_GET:
			showTextDialog(baseResult.getMsg());
			break;
		case DELIVERY_CONFIRM:
			showTextDialog(baseResult.getMsg());
			break;
		case COMPLAINTS:
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}

	}

	/**
	 * Used when no usable server result arrives, so a fixed message per request type is shown
	 * instead.
	 */
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DELIVERY_CANCEL:
			showTextDialog("取消订单失败");
			break;

		case DELIVERY_GET:
			showTextDialog("获取详情失败");
			break;
		case DELIVERY_CONFIRM:
			showTextDialog("确认收货失败");
			break;
		case COMPLAINTS:
			showTextDialog("投诉失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_text);
		quhuo = (TextView) findViewById(R.id.quhuo);
		fawang = (TextView) findViewById(R.id.fawang);
		yunfei = (TextView) findViewById(R.id.feiyong);
		
		imageview=(ImageView) findViewById(R.id.imageview);
		text_paytype=(TextView) findViewById(R.id.paytype);
		name = (TextView) findViewById(R.id.textview_0);
		type = (TextView) findViewById(R.id.type);
		statu = (TextView) findViewById(R.id.status);
		value = (TextView) findViewById(R.id.textview_1);
		count = (TextView) findViewById(R.id.count);
		time1 = (TextView) findViewById(R.id.time1);
		time2 = (TextView) findViewById(R.id.time2);
		kg = (TextView) findViewById(R.id.kg);
		name1 = (TextView) findViewById(R.id.name1);
		name2 = (TextView) findViewById(R.id.name2);
		name3 = (TextView) findViewById(R.id.name3);
		tel1 = (TextView) findViewById(R.id.tel1);
		tel2 = (TextView) findViewById(R.id.tel2);
		tel3 = (TextView) findViewById(R.id.tel3);

		content = (TextView) findViewById(R.id.content);
		cancel = (TextView) findViewById(R.id.cancel);
		shouhuo = (TextView) findViewById(R.id.shouhuo);
		latoutbut = (LinearLayout) findViewById(R.id.layoutbut);
		image_chat = (ImageView) findViewById(R.id.image);
	}

	@Override
	protected void getExras() {
		id = mIntent.getStringExtra("id");
		// Defaults to 1 when the extra is missing; setData later replaces it with the server's
		// status.
		status = mIntent.getIntExtra("status", 1);
	}

	@Override
	protected void setListener() {
		title.setText("订单详情");
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The complaint popup opens from this button, which init shows only for status 2 or 3.
		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog(2);
			}
		});
		image_chat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 详情未加载时无法聊天
				if (infor == null) {
					return;
				}
				// Delivery type "1" opens private chat with the courier's client id, nickname and
				// avatar; any other value opens ChatJiaActivity with keytype "1" and no avatar.
				String type=infor.getDelivery_type();
				if("1".equals(type)){
					Intent it = new Intent(mContext,ChatPrivateActivity.class);
					it.putExtra("to_client_id", infor.getDelivery_id());
					it.putExtra("to_nickname", infor.getDelivery_name());
					it.putExtra("to_avatar", infor.getDelivery_avatar());
					startActivity(it);
				}else{
					Intent it = new Intent(mContext, ChatJiaActivity.class);
					it.putExtra("keytype", "1");
					it.putExtra("to_id", infor.getDelivery_id());
					it.putExtra("to_nickname", infor.getDelivery_name());
					startActivity(it);
				}
				
			}
		});
	}

}

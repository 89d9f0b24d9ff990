/*
 * Shows one delivery order's details, fetched by the "id" intent extra, and lets the user confirm
 * the start of delivery. onCreate sends a DELIVERY_GET request. On success, setData fills the
 * views from the first returned Delivery, stores its status as an int and calls init to show or
 * hide the button bar. The ok button opens a confirmation dialog whose right button sends a
 * DISTRIBUTE request for the same id; success of that request closes the screen. The chat icon
 * opens one of two chat screens, depending on the order's delivery type.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 *         快递订单详情页面
 */
public class RenrenOrderDetailKuai0Activity extends BaseActivity {
	private TextView left, content, time1, quhuo, fawang, name,
			tel1, yunfei, name1, name2, tel2, value, type,
			kg, count;
	private TextView text_paytype;
	private Button right, ok;
	private TextView title;
	private ImageView imageview, image_code, image_chat;
	private User user;
	private String id;
	private LinearLayout latoutbut;
	/**
	 * Integer form of the server status string, set in setData; init reads it to decide whether
	 * the action bar is visible.
	 */
	private int status;
	private Delivery infor;
	private HemaButtonDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// findView looks its views up in this layout, so it must be in place before they are read.
		setContentView(R.layout.activity_renrenorderdetail_kuai0);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
		// Relies on id already holding the intent's "id" extra from getExras; the same token and
		// id are sent again by DISTRIBUTE.
		getNetWorker().deliveryGet(user.getToken(), id);
	}

	private void init() {
		// 逻辑的处理
		if (status == 1) {
			latoutbut.setVisibility(View.VISIBLE);
		} else {
			latoutbut.setVisibility(View.GONE);
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		// Only the two requests this screen sends get a progress message; any other request type
		// passes through untouched.
		switch (information) {
		case DELIVERY_GET:
			showProgressDialog("正在获取订单详情...");
			break;
		case DISTRIBUTE:
			showProgressDialog("开始配送...");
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
		case DELIVERY_GET:
			cancelProgressDialog();
			break;
		case DISTRIBUTE:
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
		case DISTRIBUTE:
			// A successful DISTRIBUTE closes the screen instead of reloading the details.
			finish();
			break;
		case DELIVERY_GET:
			HemaArrayResult<Delivery> sResult = (HemaArrayResult<Delivery>) baseResult;
			// Only the first object is used, so the result must hold at least one Delivery.
			infor = sResult.getObjects().get(0);
			setData(infor);
			break;
		default:
			break;
		}
	}
	//设置信息
	private void setData(Delivery infor) {
		URL code;
		/** 二维码 */
		String codeurl = infor.getCodeurl();
		// A null or malformed code address makes the URL constructor throw MalformedURLException,
		// which falls back to the default image.
		try {
			code = new URL(codeurl);
			imageWorker.loadImage(new XtomImageTask(image_code, code, mContext));
		} catch (MalformedURLException e) {
			image_code.setImageResource(R.drawable.default_image);
		}
		/** 取货地址 */
		quhuo.setText(infor.getStart_address());
		/** 发往地址 */
		fawang.setText(infor.getEnd_address());
		/** 预计运费 */
		value.setText(infor.getPrice());
		/** 物品名称 */
		name.setText(infor.getName());
		/** 物品分类 */
		type.setText(infor.getTypename());
		/** 1已抢单；2配送中；3已完成；4已取消 */
		String status = infor.getStatus();
		// Maps status codes to label and colour; 3 and 4 share the same colour, and any other
		// value leaves the label's text and colour as they were.
		if ("1".equals(status)) {
			yunfei.setText("已抢单");
			yunfei.setTextColor(mContext.getResources().getColor(R.color.qianhui));
		} else if ("2".equals(status)) {
			yunfei.setText("配送中");
			yunfei.setTextColor(mContext.getResources().getColor(R.color.lan));
		} else if ("4".equals(status)) {
			yunfei.setText("已取消");
			yunfei.setTextColor(mContext.getResources().getColor(R.color.hong));
		} else if ("3".equals(status)) {
			yunfei.setText("已完成");
			yunfei.setTextColor(mContext.getResources().getColor(R.color.hong));
		}
		/** 数量 */
		count.setText("+" + infor.getNum());
		/** 取货时间 */
		time1.setText(infor.getDelivery_time());
		/** 重量 */
		kg.setText(infor.getWeight());
		/** 发件人 */
		name1.setText(infor.getSendname());
		/** 收件人姓名 */
		name2.setText(infor.getConsignee());
		/** 发件人电话 */
		tel1.setText(infor.getSendphone());
		/** 收件人电话 */
		tel2.setText(infor.getConsignee_phone());
		/** 内容 */
		content.setText(infor.getContent());
		URL url;
		/** 图片 */
		try {
			// The same fallback as the code image applies: a bad or null image address shows the
			// default image.
			url = new URL(infor.getImgurl());
			imageWorker
					.loadImage(new XtomImageTask(imageview, url, mContext));
		} catch (MalformedURLException e) {
			imageview.setImageResource(R.drawable.default_image);
		}
		// The local string status shadows the field, so this. is needed; "2" becomes 2 and init
		// then hides the bar. A null or non-numeric status throws NumberFormatException here, and
		// the pay type below is then never set.
		this.status = Integer.parseInt(status);
		init();
		/** 物品支付方式 */
		if ("1".equals(infor.getDelivery_paytype())) {
			text_paytype.setText("在线支付");
		} else {
			text_paytype.setText("线下支付");
		}
	}
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DELIVERY_GET:
			// The server answered with an error, so its own message is shown.
			showTextDialog(baseResult.getMsg());
			break;
		case DISTRIBUTE:
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DELIVERY_GET:
			// The request itself failed, for example at the network, so fixed text is shown
			// because there is no server message.
			showTextDialog("获取详情失败");
			break;
		case DISTRIBUTE:
			showTextDialog("开始配送失败");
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
		yunfei = (TextView) findViewById(R.id.yunfei);
		imageview = (ImageView) findViewById(R.id.imageview);
		image_code = (ImageView) findViewById(R.id.image_code);
		text_paytype = (TextView) findViewById(R.id.paytype);
		name = (TextView) findViewById(R.id.textview_0);
		type = (TextView) findViewById(R.id.type);
		value = (TextView) findViewById(R.id.textview_1);
		count = (TextView) findViewById(R.id.count);
		time1 = (TextView) findViewById(R.id.time1);
		kg = (TextView) findViewById(R.id.kg);
		name1 = (TextView) findViewById(R.id.name1);
		name2 = (TextView) findViewById(R.id.name2);
		tel1 = (TextView) findViewById(R.id.tel1);
		tel2 = (TextView) findViewById(R.id.tel2);
		content = (TextView) findViewById(R.id.content);
		ok = (Button) findViewById(R.id.ok);
		latoutbut = (LinearLayout) findViewById(R.id.layoutbut);
		image_chat = (ImageView) findViewById(R.id.image);
	}
	@Override
	protected void getExras() {
		// This id is used for both the detail request and the DISTRIBUTE request.
		id = mIntent.getStringExtra("id");
	}

	@Override
	protected void setListener() {
		title.setText("订单详情");
		right.setVisibility(View.GONE);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog();
			}
		});
		// 打开聊天框
		image_chat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// infor stays null until DELIVERY_GET succeeds, so taps before then do nothing.
				if (infor == null) {
					return;
				}
				String type = infor.getDelivery_type();
				Intent it;
				// Type "1" opens the private chat, which also gets the avatar; any other type
				// opens ChatJiaActivity with keytype "1" and the client id passed as to_id.
				if ("1".equals(type)) {
					it = new Intent(mContext, ChatPrivateActivity.class);
					it.putExtra("to_client_id", infor.getClient_id());
					it.putExtra("to_nickname", infor.getNickname());
					it.putExtra("to_avatar", infor.getAvatar());
					startActivity(it);
				} else {
					it = new Intent(mContext, ChatJiaActivity.class);
					it.putExtra("keytype", "1");
					it.putExtra("to_id", infor.getClient_id());
					it.putExtra("to_nickname", infor.getNickname());
					startActivity(it);
				}
			}
		});
	}

	private void alertDialog() {
		// The dialog is built once, on first use, and the same instance is shown on later taps.
		if (null == dialog) {
			dialog = new HemaButtonDialog(mContext);
			dialog.setText("确定要开始配送？");
			dialog.setLeftButtonText("取消");
			dialog.setRightButtonText("确定");
			dialog.setRightButtonTextColor(mContext.getResources()
					.getColor(R.color.title));
			dialog.setButtonListener(new ButtonListener());
		}
		dialog.show();
	}
	private class ButtonListener implements OnButtonListener {
		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
			// Closes the dialog, then requests the start of delivery; the result arrives in the
			// callbacks above, where success calls finish.
			getNetWorker().distribute(user.getToken(), id);
		}
	}

}

/*
 * Shows the details of one delivery order, named by the "id" intent extra, and lets a logged-in
 * courier grab it. On create, the cached user is read and, if present, a DELIVERY_GET request is
 * sent. On success, the views are filled from the first returned Delivery, which is kept for the
 * later grab. Tapping the grab image sends a RUSH request only when the user's check flag is "2";
 * otherwise it asks for login, offers a dialog leading to the courier application screen, or shows
 * an under-review toast. Results of both requests arrive through the base activity's callbacks,
 * switched on the request type.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.ToLogin;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.Delivery;
import com.welvatro.hxl.module.User;

import java.net.MalformedURLException;
import java.net.URL;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomToastUtil;

public class RenrenOrderDetailActivity extends BaseActivity {

	/**
	 * Order id read from the intent in getExras; it is sent with the user's token in the detail
	 * request.
	 */
	private String id;

	private TextView left;
	private Button right;
	private TextView title;

	private TextView quhuo;
	private TextView fawang;
	private TextView yunfei;
	private TextView text_paytype;

	private TextView name;
	private TextView type;
	private TextView value;
	private TextView count;

	private TextView time;
	private TextView kg;
	private TextView content;
	private ImageView imageview;

	private ImageView qiangdan;

	private HemaButtonDialog dialog;

	/**
	 * Order loaded by the detail request; the grab handler reads its id, so it is only set once
	 * the detail call has succeeded.
	 */
	private Delivery infor;

	/**
	 * User cached at init time; the grab click handler checks this same field.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_renrenorderdetail);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		user = hm_HxlApplication.getInstance().getUser_2();
		// With no logged-in user, the login prompt is shown and no detail request is made, so the
		// fields stay empty.
		if (user == null) {
			ToLogin.showLogin(mContext);
			return;
		}
		getNetWorker().deliveryGet(user.getToken(), id);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		// Only the detail request shows a progress dialog; a grab request runs without one.
		switch (information) {
		case DELIVERY_GET:
			showProgressDialog("正在获取订单详情...");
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

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DELIVERY_GET:
			@SuppressWarnings("unchecked")
			HemaArrayResult<Delivery> sResult = (HemaArrayResult<Delivery>) baseResult;
			// Only the first element of the returned array is used.
			infor = sResult.getObjects().get(0);
			setData(infor);
			break;
		case RUSH:
			showTextDialog("抢单成功！");
			break;
		default:
			break;
		}
	}

	private void setData(Delivery infor) {
		quhuo.setText(infor.getStart_address());
		fawang.setText(infor.getEnd_address());
		// The fee gets the yuan unit appended, and the count gets a leading "+", e.g. pay "12"
		// shows as "12元".
		yunfei.setText(infor.getPay() + "元");
		name.setText(infor.getName());
		type.setText(infor.getTypename());
		value.setText(infor.getPrice());
		count.setText("+" + infor.getNum());
		time.setText(infor.getDelivery_time());
		kg.setText(infor.getWeight());
		content.setText(infor.getContent());

		try {
			URL url = new URL(infor.getImgurl());
			imageWorker.loadImage(new XtomImageTask(imageview, url, mContext));
		} catch (MalformedURLException e) {
			imageview.setImageResource(R.drawable.default_image);
		}

		// Only "1" counts as online payment; any other value, including null, shows offline
		// payment, and the literal-first equals keeps null from throwing.
		if(!"1".equals(infor.getDelivery_paytype())){
			text_paytype.setText("线下支付");
		}else{
			text_paytype.setText("在线支付");
		}

	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DELIVERY_GET:
			// Server-side failures show the server's own message, while transport failures below
			// show fixed texts.
			showTextDialog(baseResult.getMsg());
			break;
		case RUSH:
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
			showTextDialog("获取详情失败");
			break;
		case RUSH:
			showTextDialog("抢单失败！");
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
		text_paytype=(TextView)findViewById(R.id.paytype1);
		
		name = (TextView) findViewById(R.id.textview_0);
		type = (TextView) findViewById(R.id.type);
		value = (TextView) findViewById(R.id.textview_1);
		count = (TextView) findViewById(R.id.count);

		qiangdan = (ImageView) findViewById(R.id.imageview_0);

		time = (TextView) findViewById(R.id.time);
		kg = (TextView) findViewById(R.id.kg);
		content = (TextView) findViewById(R.id.content);

	}

	@Override
	protected void getExras() {
		id = mIntent.getStringExtra("id");

	}

	@Override
	protected void setListener() {
		title.setText("订单详情");

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The right title button is hidden because this screen has no action for it.
		right.setVisibility(View.GONE);

		qiangdan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user == null) {
					ToLogin.showLogin(mContext);
				} else {
					// courier check flag: "2" approved, "0" not applied, "1" under review
					if (user.getP2p_checkflag().equals("2")) {
						getNetWorker().rush(user.getToken(), infor.getId());

					} else {
						// Flags other than "0", "1" and "2" lead to no action on the tap.
						if ("0".equals(user.getP2p_checkflag())) {
							showVerify();
						} else if ("1".equals(user.getP2p_checkflag())) {
							XtomToastUtil.showShortToast(mContext, "您的快递员身份正在审核中...");
						}
					}
				}
			}
		});
	}

	private void showVerify() {
		// The dialog is built once and reused on later taps, so its text and listener are set only
		// the first time.
		if (dialog == null) {
			dialog = new HemaButtonDialog(mContext);
			dialog.setText("您还不是快递员，\n想要成为快递员需要去申请");
			dialog.setLeftButtonText("取消");
			dialog.setRightButtonText("去申请");
			dialog.setRightButtonTextColor(mContext.getResources().getColor(
					R.color.title));
			dialog.setButtonListener(new ButtonListener());
		}
		dialog.show();
	}

	private class ButtonListener implements
			HemaButtonDialog.OnButtonListener {
		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			// The dialog is closed before the courier application screen is opened, so it is not
			// showing when the user comes back.
			dialog.cancel();
			Intent it = new Intent(mContext,
					ApplyKuaiDiActivity.class);
			mContext.startActivity(it);
		}
	}

}

/*
 * Collects sender and receiver names and phone numbers, a note, a payment method and agreement to
 * the delivery terms, then creates a delivery order in two server steps. Submitting validates the
 * form and sends the delivery details. Only when that request succeeds does addOrder build a JSON
 * payload from the values captured at submit time and request the order. The order result then
 * opens either the order detail screen (offline payment) or the payment screen (online payment).
 * The paytype field is set by the payment popup and read at both steps. The user field is
 * refreshed by the client request started in onCreate.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.OrderAddInfor;
import com.welvatro.hxl.module.User;

import xtom.frame.XtomActivityManager;
import xtom.frame.util.XtomToastUtil;

/**
 * 填写收发货信息
 */
public class Fahuo2Activity extends BaseActivity {
	/**
	 * One popup is kept at a time; showPop dismisses the previous window before creating a new
	 * one.
	 */
	private PopupWindow mWindow;
	private ViewGroup mViewGroup;
	private TextView left,agree;
	private Button right,button;
	private TextView title,text_paymethod;
	private LinearLayout layout_paymethod;
	private TextView moneyTextView;
	private EditText name1EditText,name2EditText,tel1EditText,tel2EditText,contentEditText;
	private CheckBox checkBox;
	private TextView pay_online,pay_offline,pay_cancel;
	
	private String content,money;
	private String name1,name2,tel1,tel2;
	private String tpltype;

	private OrderAddInfor order_id; //订单信息
	private User user;
	/**
	 * The popup only ever sets "0" or "4". Submitting maps these to the delivery request's own
	 * codes, "1" and "2".
	 */
	private String paytype = "0";// 支付方式---0在线支付，4线下支付
	private String delivery_account_id;

	/**
	 * Starts true to match the checkbox being checked in onCreate. The submit button reads this
	 * flag rather than the checkbox.
	 */
	private boolean isChecked = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// checkBox is only assigned in findView but is dereferenced right after super.onCreate, so
		// the layout must be set before the base class builds the views.
		setContentView(R.layout.activity_fahuo2);
		super.onCreate(savedInstanceState);
		// The cached user supplies the token for the first request. It is replaced when the
		// CLIENT_GET response arrives.
		user = hm_HxlApplication.getInstance().getUser_2();
		checkBox.setChecked(true);
		// The refreshed user's fee account is later passed to the payment screen.
		getNetWorker().clientGet(user.getToken(), user.getId());
	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_text);
		moneyTextView = (TextView) findViewById(R.id.total_fee); // 订单金额
		name1EditText = (EditText) findViewById(R.id.name1); // 发货人姓名
		name2EditText = (EditText) findViewById(R.id.name2); // 收货人姓名
		tel1EditText = (EditText) findViewById(R.id.tel1);
		tel2EditText = (EditText) findViewById(R.id.tel2);
		contentEditText = (EditText) findViewById(R.id.content);
		layout_paymethod = (LinearLayout) findViewById(R.id.layout);
		text_paymethod = (TextView) findViewById(R.id.textview_6);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		agree = (TextView) findViewById(R.id.areement);
		button = (Button) findViewById(R.id.button);

	}

	@Override
	protected boolean onKeyBack() {
		// Back returns RESULT_OK with the unchanged starting intent, the same as the title's left
		// button.
		setResult(RESULT_OK, mIntent);
		finish();
		return true;
	}

	@Override
	protected void getExras() {
		delivery_account_id = mIntent.getStringExtra("delivery_account_id");
		// The amount is shown in moneyTextView and re-read from it on submit.
		money = mIntent.getStringExtra("money"); // 订单金额
		tpltype = mIntent.getStringExtra("tpltype");
	}

	@Override
	protected void setListener() {
		title.setText("确认信息");
		left.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});
		right.setVisibility(View.GONE);
		moneyTextView.setText(money);
		// Caps the note at 120 characters.
		contentEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(120) });//限制输入字数
		
		//同意人人快递协议
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				isChecked = checked;
				if (checkBox.isChecked()) {
				}
			}
		});
			
		//选择支付方式
		layout_paymethod.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPop();
			}
		});
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every value is captured here, not later. addOrder reuses these fields after the
				// delivery request returns, so edits made while it is pending are not sent.
				money = moneyTextView.getText().toString(); // 订单金额
				name1 = name1EditText.getText().toString(); // 发货人姓名
				tel1 = tel1EditText.getText().toString(); 
				name2 = name2EditText.getText().toString(); // 收货人姓名
				tel2 = tel2EditText.getText().toString();
				content = contentEditText.getText().toString();
				// Checks run in field order, so only the first missing field is reported.
				if (isNull(name1)) {
					XtomToastUtil.showShortToast(mContext, "请填写发货人姓名");
					return;
				}
				if (isNull(tel1)) {
					XtomToastUtil.showShortToast(mContext, "请填写发货人手机号码");
					return;
				}
				if (isNull(name2)) {
					XtomToastUtil.showShortToast(mContext, "请填写收货人姓名");
					return;
				}
				if (isNull(tel2)) {
					XtomToastUtil.showShortToast(mContext, "请填写收货人手机号码");
					return;
				}
				if (isNull(content)) {
					XtomToastUtil.showShortToast(mContext, "请填写重要说明");
					return;
				}
				//检查手机号码
				if (!tel1.matches("^[1][3-8]\\d{9}$") || !tel2.matches("^[1][3-8]\\d{9}$")) {
					XtomToastUtil.showShortToast(mContext, "请填写正确的手机号码");
					return;
				}

				if (!isChecked) {
					XtomToastUtil.showShortToast(mContext, "请先同意人人快递协议");
				} else {
					// Online payment ("0") maps to "1". Any other value, which here can only be
					// "4", maps to "2".
					String delivery_paytype = "2";
					if("0".equals(paytype)) {//在线支付
						delivery_paytype = "1";
					}
					// This only sends the delivery details. The order itself is created in
					// addOrder once this request succeeds.
					getNetWorker().deliveryInfor(user.getToken(), delivery_account_id, name1, tel1, name2, tel2, content,delivery_paytype);
				}
			}
		});
		
		//人人快递协议
		agree.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		agree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The terms page URL is the system web service base with a fixed path appended.
				String pathStr = getApplicationContext().getSysInitInfo().getSys_web_service()+ "webview/parm/p2p";
				Intent it = new Intent(mContext,ShowInternetPageActivity.class);
				it.putExtra("name", "人人快递协议");
				it.putExtra("path", pathStr);
				startActivity(it);
			}
		});

	}

	// 生成订单
	private void addOrder() {
		// Builds a one-element JSON array by string concatenation, so every value goes through
		// jsonEscape. For example, a name of Li "A" becomes Li \"A\" inside its quotes.
		String keyid = "[{\"delivery_account_id\":\""+jsonEscape(delivery_account_id)+"\"," +
				"\"feeaccount_pay\":\""+jsonEscape(money)+"\"" +
				",\"sendname\":\""+jsonEscape(name1)+"\"," +
				"\"sendphone\":\""+jsonEscape(tel1)+"\"," +
				"\"consignee\":\""+jsonEscape(name2)+"\"," +
				"\"consignee_phone\":\""+jsonEscape(tel2)+"\"," +
				"\"content\":\""+jsonEscape(content)+"\"}]";
		getNetWorker().orderAdd(user.getToken(), "7", keyid, "0", "0", paytype);
	}

	// 转义JSON字符串中的特殊字符
	private static String jsonEscape(String value) {
		// A null value yields the text null, which then sits inside the surrounding quotes and
		// reaches the server as the string "null".
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// 选择支付方式弹窗
	private void showPop() {
		if (mWindow != null) {
			mWindow.dismiss();
		}
		mWindow = new PopupWindow(mContext);
		mWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT); // 宽
		mWindow.setHeight(WindowManager.LayoutParams.FILL_PARENT);// 高度
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setFocusable(true);
		mWindow.setAnimationStyle(R.style.PopupAnimation); // 动画

		mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.pop_paymethod, null);
		pay_online = (TextView) mViewGroup.findViewById(R.id.textview);
		pay_offline = (TextView) mViewGroup.findViewById(R.id.textview_0);
		pay_cancel = (TextView) mViewGroup.findViewById(R.id.textview_1);

		mWindow.setContentView(mViewGroup);
		// The popup fills the screen and is centered; its three options get listeners after it is
		// shown.
		mWindow.showAtLocation(mViewGroup, Gravity.CENTER, 0, 0);

		setPopListener(pay_online);
		setPopListener(pay_offline);
		setPopListener(pay_cancel);
	}

	/**
	 * One listener serves all three options. It always dismisses the popup first. Cancel falls to
	 * default and leaves paytype and the label unchanged.
	 */
	private void setPopListener(View view) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mWindow.dismiss();
				switch (view.getId()) {
				case R.id.textview:// 在线支付
					paytype = "0";
					text_paymethod.setText("在线支付");
					break;
				case R.id.textview_0:// 线下支付
					paytype = "4";
					text_paymethod.setText("线下支付");
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// Shows a progress dialog only for the two order steps; CLIENT_GET runs without one.
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case DELIVERY_INFO:
			showProgressDialog("正在确认...");
			break;

		case ORDER_ADD:
			showProgressDialog("正在生成订单...");
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		// Closes the dialog opened in callBeforeDataBack for the same request.
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case DELIVERY_INFO:
			cancelProgressDialog();
			break;

		case ORDER_ADD:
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
		case CLIENT_GET:
			@SuppressWarnings("unchecked")
			HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
			// Takes the first returned user, replacing the cached one.
			user = uResult.getObjects().get(0);
			break;
			
		case DELIVERY_INFO:// 确认成功
			// The message dialog and the order request start together, using the fields captured
			// on submit.
			showTextDialog(baseResult.getMsg());
			addOrder();
			break;

		case ORDER_ADD: // 生成订单
			@SuppressWarnings("unchecked")
			HemaArrayResult<OrderAddInfor> sResult = (HemaArrayResult<OrderAddInfor>) baseResult;
			// The first returned order supplies the pubid passed to the next screen.
			order_id = sResult.getObjects().get(0);
			
			// Offline payment waits 1000 ms, then opens the order detail screen. It also finishes
			// the FahuoActivity instance found through XtomActivityManager and this screen.
			if ("4".equals(paytype)) {// 线下支付
				title.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent it = new Intent(mContext,RenrenOrderDetailActivity.class);
						it.putExtra("id", order_id.getPubid());
						startActivity(it);
						XtomActivityManager.getActivityByClass(FahuoActivity.class).finish();
						finish();
					}
				}, 1000);
			} else {//在线支付
				// Online payment passes the order's total, the refreshed user's fee account and
				// the tpltype extra received at start.
				Intent it = new Intent(mContext, PayOrderActivity.class);
				it.putExtra("id", order_id.getPubid());
				it.putExtra("totalmoney", order_id.getTotalmoney());
				it.putExtra("feeaccount", user.getFeeaccount());
				it.putExtra("tpltype",tpltype);
				startActivity(it);
				finish();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		// Both order steps show the server's message on failure. CLIENT_GET failures are not
		// shown.
		case DELIVERY_INFO:
		case ORDER_ADD:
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
		// Only the delivery step reports a request failure; a failed ORDER_ADD request shows
		// nothing here.
		case DELIVERY_INFO:
			showTextDialog("确认失败");
			break;

		default:
			break;
		}
	}

}

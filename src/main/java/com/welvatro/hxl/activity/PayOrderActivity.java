/*
 * Lets the user pay one order by Alipay, UnionPay or account balance. The order id, amount,
 * balance and a template type arrive as intent extras. The three checkboxes act as a single
 * choice, and the pay button sends the matching request through the network worker. Alipay's
 * signed order string is paid on a background thread and reported back through AlipayHandler,
 * UnionPay's result comes back in onActivityResult, and balance payment first asks for a password
 * in a popup. Every successful path opens an order detail screen chosen by tpltype and finishes
 * this screen.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.alipay.Result;
import com.welvatro.hxl.module.AlipayTrade;
import com.welvatro.hxl.module.UnionTrade;
import com.welvatro.hxl.module.User;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import xtom.frame.XtomActivityManager;
import xtom.frame.util.XtomToastUtil;

/**
 * 在线支付订单
 *
 */
public class PayOrderActivity extends BaseActivity{
	private TextView left,title,edit_score,text_yue,btn_cancel,btn_ok;
	private Button right;
	private RelativeLayout layout_pay_0,layout_pay_1,layout_pay_2;
	/**
	 * checkBox_pay_0 stands for Alipay, checkBox_pay_1 for UnionPay and checkBox_pay_2 for
	 * balance; the listeners keep at most one of them checked.
	 */
	private CheckBox checkBox_pay_0,checkBox_pay_1,checkBox_pay_2;
	private TextView button;
	/**
	 * token comes from the stored user; the other four are the intent extras, kept as raw strings
	 * and sent back unchanged with each request.
	 */
	private String token,order_id,totalmoney,feeaccount,tpltype;
	private EditText editText_pwd;
	private PopupWindow mWindow;
	private ViewGroup mViewGroup;
	private HemaButtonDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_payorder);
		super.onCreate(savedInstanceState);
		// The total and balance shown below need both the views from findView and the strings from
		// getExras to be assigned by the time these lines run.
		User user=getApplicationContext().getUser_2();
		token=user.getToken();
		edit_score.setText(totalmoney);
		text_yue.setText(feeaccount);
	}
	@Override
	protected void findView() {
		left=(TextView)findViewById(R.id.title_btn_left);
		right=(Button)findViewById(R.id.title_btn_right);
		title=(TextView)findViewById(R.id.title_text);
		edit_score=(TextView)findViewById(R.id.total_fee);
		
		// The balance row uses the ids layout_0 and checkbox_3, so the field numbers here do not
		// follow the resource numbers.
		layout_pay_2=(RelativeLayout)findViewById(R.id.layout_0);
		checkBox_pay_2=(CheckBox)findViewById(R.id.checkbox_3);
		text_yue=(TextView)findViewById(R.id.textview_1);
		
		layout_pay_0=(RelativeLayout)findViewById(R.id.layout_1);
		checkBox_pay_0=(CheckBox)findViewById(R.id.checkbox_1);
		
		
		layout_pay_1=(RelativeLayout)findViewById(R.id.layout_2);
		checkBox_pay_1=(CheckBox)findViewById(R.id.checkbox_2);


		button=(TextView)findViewById(R.id.button);
	}
	@Override
	protected void getExras() {
		order_id=mIntent.getStringExtra("id");
		totalmoney=mIntent.getStringExtra("totalmoney");
		feeaccount=mIntent.getStringExtra("feeaccount");
		tpltype=mIntent.getStringExtra("tpltype");
	}
	@Override
	protected void setListener() {
		title.setText("在线支付");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Tapping a row toggles its own box and clears the other two, so tapping an already chosen
		// row leaves nothing selected.
		layout_pay_0.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkBox_pay_0.isChecked()){
					checkBox_pay_0.setChecked(false);
					checkBox_pay_1.setChecked(false);
					checkBox_pay_2.setChecked(false);
				}else{
					checkBox_pay_0.setChecked(true);
					checkBox_pay_1.setChecked(false);
					checkBox_pay_2.setChecked(false);					
				}
			}
		});
		// The checkbox has already toggled itself when this runs, so it only needs to clear the
		// other two.
		checkBox_pay_0.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkBox_pay_1.setChecked(false);
				checkBox_pay_2.setChecked(false);				
			}
		});
		layout_pay_1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkBox_pay_1.isChecked()){
					checkBox_pay_0.setChecked(false);
					checkBox_pay_1.setChecked(false);
					checkBox_pay_2.setChecked(false);					
				}else{
					checkBox_pay_0.setChecked(false);
					checkBox_pay_1.setChecked(true);
					checkBox_pay_2.setChecked(false);					
				}
			}
		});
		checkBox_pay_1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkBox_pay_0.setChecked(false);
				checkBox_pay_2.setChecked(false);				
			}
		});
		layout_pay_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(checkBox_pay_2.isChecked()){
					checkBox_pay_0.setChecked(false);
					checkBox_pay_1.setChecked(false);
					checkBox_pay_2.setChecked(false);					
				}else{
					checkBox_pay_0.setChecked(false);
					checkBox_pay_1.setChecked(false);
					checkBox_pay_2.setChecked(true);					
				}
			}
		});
		checkBox_pay_2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkBox_pay_0.setChecked(false);
				checkBox_pay_1.setChecked(false);				
			}
		});
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With nothing ticked, only a toast is shown and no request is sent.
				if(checkBox_pay_0.isChecked()||checkBox_pay_1.isChecked()||checkBox_pay_2.isChecked()){
					if (checkBox_pay_0.isChecked()) {
						alipayTrade();
					}else if(checkBox_pay_1.isChecked()){
						uppayTrade();
					}else if (checkBox_pay_2.isChecked()) {
						// totalmoney must be a parseable number. A missing balance counts as zero:
						// a total of 50 against a balance of "30" opens the recharge dialog, while
						// a balance of "80", or exactly "50", goes on to the password popup.
						double total=Double.parseDouble(totalmoney);
						double balance=Double.parseDouble(isNull(feeaccount)?"0.0":feeaccount);
						if (total>balance) {
							showButton();
						}else{
							toInputPaypwd();
						}
					}
				}else{
					XtomToastUtil.showShortToast(mContext, "请选择支付方式");
				}	
			}
		});		
	}
	/**
	 * 余额不足点击充值
	 */
	private void showButton() {
		// The dialog is built once and reused, so its text and listener are set only on the first
		// call.
		if (dialog==null) {
			dialog=new HemaButtonDialog(mContext);
			dialog.setText("您的账户余额不足，是否去充值?");		
			dialog.setLeftButtonText("取消");
			dialog.setRightButtonText("去充值");
			dialog.setRightButtonTextColor(mContext.getResources().getColor(R.color.hong));
			dialog.setButtonListener(new ButtonListener());			
		}
		dialog.show();
	}
	
	/**
	 *输入支付密码 
	 */
	private void toInputPaypwd(){
		// Any earlier popup is dismissed before a new one is built, so repeated taps never stack
		// two password windows.
		if (mWindow!=null) {
			mWindow.dismiss();
		}
		
		mWindow=new PopupWindow(mContext);
		mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);					
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		// The popup must be focusable so that its EditText can receive keyboard input.
		mWindow.setFocusable(true);
		mWindow.setAnimationStyle(R.style.PopupAnimation);
		mViewGroup=(ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.pop_inputpwd, null);
		editText_pwd=(EditText)mViewGroup.findViewById(R.id.textview);
		btn_cancel=(TextView)mViewGroup.findViewById(R.id.textview_0);
		btn_ok=(TextView)mViewGroup.findViewById(R.id.textview_1);
		mWindow.setContentView(mViewGroup);
		mWindow.showAtLocation(mViewGroup, Gravity.CENTER, 0, 0);		
		btn_cancel.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				mWindow.dismiss();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd=editText_pwd.getText().toString();
				// An empty password keeps the popup open and only shows a toast. Otherwise the
				// balance payment request is sent and the popup is closed at once, without waiting
				// for the reply.
				if (isNull(pwd)) {
					XtomToastUtil.showShortToast(mContext, "请输入支付密码");
				}else{
					getNetWorker().feeaccountRemove(token, order_id, pwd);
					mWindow.dismiss();
				}				
			}
		});		
	}
		
	private void uppayTrade(){
		getNetWorker().unionpay(token, order_id);
	}
	private void alipayTrade(){
		getNetWorker().alipay(token, order_id);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}
		String msg = "";
		String payResult = data.getExtras().getString("pay_result");
		if (payResult.equalsIgnoreCase("success")) {
			 msg = "支付成功！";
			 // tpltype "5" goes to RenrenOrderDetailActivity with only the id, while any other
			 // value goes to OrderDetailInforActivity and also passes tpltype. Both branches close
			 // the two Fahuo screens and this one.
			 if ("5".equals(tpltype)) {
					Intent it = new Intent(mContext,RenrenOrderDetailActivity.class);
					it.putExtra("id", order_id);
					startActivity(it);
					XtomActivityManager.getActivityByClass(Fahuo2Activity.class).finish();
					XtomActivityManager.getActivityByClass(FahuoActivity.class).finish();
					finish();
				}else{
				Intent it = new Intent(mContext,OrderDetailInforActivity.class);
				it.putExtra("id", order_id);
				it.putExtra("tpltype", tpltype);
				startActivity(it);
				XtomActivityManager.getActivityByClass(Fahuo2Activity.class).finish();
				XtomActivityManager.getActivityByClass(FahuoActivity.class).finish();
				finish();
			}
		} else if (payResult.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (payResult.equalsIgnoreCase("cancel")) {
			msg="您取消了支付";
		}
		showTextDialog(msg);
	}
	
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FEEACCOUNT_REMOVE:
			showProgressDialog("正在支付....");
			break;
		case ALIPAY:
			showProgressDialog("请稍后");
			break;
		case UNIONPAY:
			showProgressDialog("请稍后");
			break;
		}		
	}
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FEEACCOUNT_REMOVE:
			cancelProgressDialog();
			break;
		case ALIPAY:
			cancelProgressDialog();
			break;
		case UNIONPAY:
			cancelProgressDialog();
			break;		
		}
	}
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FEEACCOUNT_REMOVE:
			showTextDialog(baseResult.getMsg());
			// The reply message stays visible for 1000 ms before the detail screen opens. Posting
			// through the title view runs the navigation on the UI thread. Here only the tpltype
			// "5" branch also finishes the Fahuo screens.
			title.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if ("5".equals(tpltype)) {
						Intent it = new Intent(mContext,RenrenOrderDetailActivity.class);
						it.putExtra("id", order_id);
						startActivity(it);
						XtomActivityManager.getActivityByClass(Fahuo2Activity.class).finish();
						XtomActivityManager.getActivityByClass(FahuoActivity.class).finish();
						finish();
					}else{
					Intent it = new Intent(mContext,OrderDetailInforActivity.class);
					it.putExtra("id", order_id);
					it.putExtra("tpltype", tpltype);
					startActivity(it);
					finish();
				   }
				}
			}, 1000);
			break;
		case ALIPAY:
			@SuppressWarnings("unchecked")
			HemaArrayResult<AlipayTrade> aResult = (HemaArrayResult<AlipayTrade>) baseResult;
			// Only the first returned trade is used; its alipaysign string is the order info
			// handed to the Alipay SDK.
			AlipayTrade trade=aResult.getObjects().get(0);
			String orderInfo=trade.getAlipaysign();
			// The pay call runs on its own thread, and its result returns through AlipayHandler.
			new AlipayThread(orderInfo).start();			
			break;
		case UNIONPAY:
			@SuppressWarnings("unchecked")
			HemaArrayResult<UnionTrade> uResult = (HemaArrayResult<UnionTrade>) baseResult;
			UnionTrade uTrade=uResult.getObjects().get(0);
			String uInfo=uTrade.getTn();			
			// Starts the UnionPay activity with the trade number tn; its outcome arrives later in
			// onActivityResult.
			UPPayAssistEx.startPayByJAR(mContext, PayActivity.class, null, null,uInfo, "00");
			break;
		}
	}
	
	
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,HemaBaseResult baseResult) {
		// A server-side rejection shows the server's own message for each of the three requests.
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FEEACCOUNT_REMOVE:
			showTextDialog(baseResult.getMsg());
			break;
		case ALIPAY:
			showTextDialog(baseResult.getMsg());
			break;
		case UNIONPAY:
			showTextDialog(baseResult.getMsg());
			break;	
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FEEACCOUNT_REMOVE:
			showTextDialog("余额支付失败");
			break;
		case ALIPAY:
			showTextDialog("操作失败");
			break;
		case UNIONPAY:
			showTextDialog("操作失败");
			break;
		}
	}
	/**
	 * Being static, the handler holds the activity, tpltype and order_id through explicit fields
	 * rather than through an implicit outer reference.
	 */
	private static class AlipayHandler extends Handler {
		public AlipayHandler(PayOrderActivity activity,String tpltype,String order_id) {
			this.activity = activity;
			this.tpltype=tpltype;
			this.order_id=order_id;
		}
		PayOrderActivity activity;
		String tpltype,order_id;

		@Override
		public void handleMessage(Message msg) {
			// Parses the raw string returned by AliPay.pay, shows its result text, and only moves
			// on to the order detail when the status is 9000.
			Result result = new Result((String) msg.obj);
			activity.showTextDialog(result.getResult());		
			if (result.getResultStatus() == 9000) {	
				if ("5".equals(tpltype)) {
					Intent it = new Intent(activity,RenrenOrderDetailActivity.class);
					it.putExtra("id", order_id);
					activity.startActivity(it);
					XtomActivityManager.getActivityByClass(Fahuo2Activity.class).finish();
					XtomActivityManager.getActivityByClass(FahuoActivity.class).finish();
					activity.finish();
				}else{
				Intent it = new Intent(activity,OrderDetailInforActivity.class);
				it.putExtra("id", order_id);
				it.putExtra("tpltype", tpltype);
				activity.startActivity(it);
				XtomActivityManager.getActivityByClass(Fahuo2Activity.class).finish();
				XtomActivityManager.getActivityByClass(FahuoActivity.class).finish();
				activity.finish();
			}
		}
		}
	}	
	private class AlipayThread extends Thread {
		String orderInfo;
		AlipayHandler alipayHandler;
		public AlipayThread(String orderInfo) {
			this.orderInfo = orderInfo;
			// The no-argument Handler constructor binds to the Looper of the thread that builds
			// this object, so handleMessage runs there rather than on the worker thread.
			alipayHandler = new AlipayHandler(PayOrderActivity.this, tpltype, order_id);
		}

		@Override
		public void run() {
			AliPay alipay = new AliPay(PayOrderActivity.this, alipayHandler);
			// AliPay.pay blocks until the user finishes in the SDK, which is why it runs inside
			// this thread.
			String result = alipay.pay(orderInfo);
			log_i("result = " + result);
			Message msg = new Message();
			msg.obj = result;
			// A plain Message whose obj carries the result string, the form that AlipayHandler
			// expects.
			alipayHandler.sendMessage(msg);
		}
	}
	private class ButtonListener implements
			HemaButtonDialog.OnButtonListener {
		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}
		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			// Opens the recharge screen on top of this one; the payment screen stays in place
			// underneath.
			dialog.cancel();
			Intent it=new Intent(mContext, ChargeMoneyActivity.class);
			startActivity(it);
		}
	}
}

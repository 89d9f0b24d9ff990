/*
 * Runs an order-confirmation screen. It first fetches the user record, then the address list, and
 * only when the address list succeeds does initdata fill in the default address, a row for each
 * selected good, the delivery fee, the cash value of points and the default service time. Goods
 * come from the application's selected list and shop details from the "shop_infor" extra. Coupon,
 * service-type and address pickers report back through onActivityResult, keyed by the id of the
 * view that opened them. Submitting builds a JSON order and posts it, and the reply leads to an
 * order-detail screen or a payment screen depending on paytype.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.CouponInfor;
import com.welvatro.hxl.module.GoodsListInfor;
import com.welvatro.hxl.module.OrderAddInfor;
import com.welvatro.hxl.module.ShopDetailInfor;
import com.welvatro.hxl.module.User;
import com.welvatro.hxl.module.UserAddress;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

/**
 * 确认订单
 */
public class FoodOrderActivity extends BaseActivity{

	private TextView left,title;
	private Button right;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;

	private LinearLayout layout_addresscontent, layout_good, layout_coupon,
			layout_paymethod, layout_bottom;
	private RelativeLayout layout_address, layout_service;
	private TextView text_receviename, text_recevietelphone,
			text_recevieaddress, text_coupon, text_score, text_paymethod,
			text_servicekind, text_servicecontent, text_totalmoney, text_ok;
	private ToggleButton toggleButton;

	private EditText editText;
	
	/**
	 * Replaced by the server list in the ADDRESS_LIST success branch, and the first entry becomes
	 * the default address in initdata.
	 */
	private ArrayList<UserAddress> addresses = new ArrayList<UserAddress>();
	private ArrayList<GoodsListInfor> goods = new ArrayList<GoodsListInfor>();

	/**
	 * Shop details from the launching intent; fee thresholds, the shop id and tpltype are all read
	 * from it, so the screen relies on that extra being present.
	 */
	private ShopDetailInfor infor;
	private User user;
	private CouponInfor couponInfor;

	private PopupWindow mWindow;
	private ViewGroup mViewGroup;

	/**
	 * score holds the cash value of the user's points as a two-decimal string, for example "2.50"
	 * for 250 points. coupon_id starts as "0" until a coupon is picked, and address stays empty
	 * until initdata or the address picker sets it.
	 */
	private String time, score, totalmoney, coupon_id = "0", address_id, address = "", linkman;
	private String type = "1";// 默认上门服务
	/**
	 * Mirrors the points toggle; when true, score is subtracted from the total and sent with the
	 * order.
	 */
	private boolean isPay = false;
	/**
	 * Sum of price times count over the goods only, before delivery fee, coupon or points;
	 * changeMoneyTotal starts from this value rather than from totalmoney.
	 */
	private double goodmoney;

	private String account_json;
	/**
	 * "4" means offline payment, which matches the "线下支付" label initdata shows; the popup can
	 * switch it to "0" for online payment.
	 */
	private String paytype = "4";

	private TextView pay_online, pay_offline, pay_cancel;
	private OrderAddInfor orderinfor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_foodorder);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
		goods = hm_HxlApplication.getInstance().getSelected_goods();
		// Starts the request chain: user info, then the address list, then initdata.
		getUserInfor();
	}

	private void getUserInfor() {
		getNetWorker().clientGet(user.getToken(), user.getId());
	}
	
	private void getAddress(){
		getNetWorker().addressList(user.getToken());
	}

	/**
	 * Each call rebuilds the goods rows and the total from scratch, so it can safely run again on
	 * pull-to-refresh. Example: goods priced "12.5"×2 and "3"×1 give d = 28. With mintransmoney
	 * "30" and transmoney "5", 30 >= 28 adds the fee, so d = 33.
	 */
	private void initdata() {
		layout_addresscontent.setVisibility(View.VISIBLE);
		if (addresses == null || addresses.size() == 0) {
			text_receviename.setText("尚未编辑收货人信息");
			text_recevietelphone.setVisibility(View.INVISIBLE);
			text_recevieaddress.setVisibility(View.GONE);
		} else {
			UserAddress address_g = addresses.get(0);
			address = address_g.getPosition() + address_g.getAddress();
			address_id = address_g.getId();
			linkman = address_g.getName();
			text_receviename.setText("收件人：" + linkman);
			text_recevietelphone.setText(address_g.getTel());
			text_recevieaddress.setText(address);
		}
		layout_address.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,AddressListActivity.class);
				it.putExtra("flag", "2");
				// The request code is the address row's own view id; onActivityResult matches it
				// in the layout_6 case.
				startActivityForResult(it,R.id.layout_6);
			}
		});
		
		if(goods == null || goods.size() == 0){
			layout_good.setVisibility(View.GONE);
		}else{
			layout_good.setVisibility(View.VISIBLE);
			// Cleared first so that a refresh does not add a second copy of each good row.
			layout_good.removeAllViews();
			double d=0;
			for(int i=0;i<goods.size();i++){
				View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_good_1,null);
				findview(view,i);
				String money = goods.get(i).getPrice();
				int count = goods.get(i).getCount();
				// A missing price counts as 0 so that parseDouble does not fail; a non-numeric
				// price would still throw.
				if(isNull(money)){
					money="0";
				}
				double dd = Double.parseDouble(money)*count;
				d+=dd;
				layout_good.addView(view);
			}
			goodmoney = d;
			String mintransmoney = infor.getMintransmoney();
			String value = infor.getTransmoney();
			if(isNull(mintransmoney)){
				mintransmoney = "0";
			}
			double min = Double.parseDouble(mintransmoney);
			if(min>=d){
				if(isNull(value)){
					value="0";
				}
				double v = Double.parseDouble(value);
				d +=v;
			}
			// Uses score as it stood before this call, because score is only recalculated further
			// down in this method.
			if(isPay){
				double s = Double.parseDouble(score);
				d-=s;
			}
			
			totalmoney = String.valueOf(d);
			text_totalmoney.setText(totalmoney);
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd hh:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		text_servicecontent.setText(str);
		text_servicekind.setText("上门服务");
		// Points convert to cash at 100 points per yuan, formatted with Locale.US so the decimal
		// separator is always a dot, which parseDouble can read back later.
		double d = Double.parseDouble(isNull(user.getScore())?"0":user.getScore());
		score = String.format(Locale.US, "%.2f", d/100);
		text_score.setText("可用积分"+user.getScore()+",可抵现金"+score+"元");
		text_paymethod.setText("线下支付");
	}

	/**
	 * Fills one inflated goods row from goods[position]. A null or malformed image URL makes new
	 * URL throw MalformedURLException, which falls back to the default image.
	 */
	private void findview(View v, int position) {
		GoodsListInfor info = goods.get(position);
		ImageView imageview = (ImageView) v.findViewById(R.id.imageview);
		try {
			URL url = new URL(info.getImgurl());
			imageWorker.loadImage(new XtomImageTask(imageview, url, mContext));
		} catch (MalformedURLException e) {
			imageview.setImageResource(R.drawable.default_image);
		}
		TextView text_name = (TextView) v.findViewById(R.id.textview_0);
		text_name.setText(info.getName());
		TextView text_remain = (TextView) v.findViewById(R.id.textview);
		text_remain.setText(info.getRemaincount() + "份");
		TextView text_price = (TextView) v.findViewById(R.id.textview_1);
		text_price.setText(isNull(info.getPrice()) ? "0" : info.getPrice());
		TextView text_count = (TextView) v.findViewById(R.id.textview_3);
		text_count.setText(""+info.getCount());
	}
	
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
			case ORDER_ADD:
				showProgressDialog("请稍后...");
				break;

			default:
				break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
			case ADDRESS_LIST:
				// The content and bottom bar stay hidden behind the spinner until the address
				// request has come back.
				layout.setVisibility(View.VISIBLE);
				layout_bottom.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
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
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
			case CLIENT_GET:
				@SuppressWarnings("unchecked")
				HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
				// Swaps the locally stored user for the fresh server copy before the address
				// request, so later token, score and feeaccount reads use current values.
				user = uResult.getObjects().get(0);
				getAddress();
				break;
			case ADDRESS_LIST:
				@SuppressWarnings("unchecked")
				HemaPageArrayResult<UserAddress> iResult = (HemaPageArrayResult<UserAddress>) baseResult;
				addresses = iResult.getObjects();
				layout.refreshSuccess();
				initdata();
				break;
			case ORDER_ADD:
				@SuppressWarnings("unchecked")
				HemaArrayResult<OrderAddInfor> oResult = (HemaArrayResult<OrderAddInfor>) baseResult;
				orderinfor = oResult.getObjects().get(0);
				// For offline payment ("4") the order is done: the message shows for one second,
				// then the detail screen opens. The title view's postDelayed is used only as a
				// timer.
				if("4".equals(paytype)){
					showTextDialog("订单生成成功");
					title.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Intent it = new Intent(mContext, OrderDetailInforActivity.class);
							it.putExtra("id", orderinfor.getPubid());
							it.putExtra("tpltype", infor.getTpltype());
							startActivity(it);
							finish();
						}
					}, 1000);
				}else{
					// Online payment goes on to the payment screen with the server's total rather
					// than the locally computed one.
					Intent it = new Intent(mContext, PayOrderActivity.class);
					it.putExtra("id", orderinfor.getPubid());
					it.putExtra("totalmoney", orderinfor.getTotalmoney());
					it.putExtra("feeaccount", user.getFeeaccount());
					it.putExtra("tpltype", infor.getTpltype());
					startActivity(it);
					finish();
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
			// If user info cannot be loaded, the screen still appears. initdata runs with the user
			// cached at startup, but addresses keep their previous value because the address
			// request is never sent on this path.
			case CLIENT_GET:
				showTextDialog("获取个人信息失败");
				layout.setVisibility(View.VISIBLE);
				layout_bottom.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				initdata();
				break;
			default:
				break;
		}
	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		title = (TextView) findViewById(R.id.title_text);
		right = (Button) findViewById(R.id.title_btn_right);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		layout_addresscontent = (LinearLayout) findViewById(R.id.layout_5);
		layout_address = (RelativeLayout) findViewById(R.id.layout_6);
		text_receviename = (TextView) findViewById(R.id.textview_15);
		text_recevietelphone = (TextView) findViewById(R.id.textview_16);
		text_recevieaddress = (TextView) findViewById(R.id.textview_17);
		layout_good = (LinearLayout) findViewById(R.id.linearlayout);
		layout_coupon = (LinearLayout) findViewById(R.id.layout_0);
		text_coupon = (TextView) findViewById(R.id.textview_0);
		text_score = (TextView) findViewById(R.id.textview_1);
		toggleButton = (ToggleButton) findViewById(R.id.togglebutton0);
		layout_paymethod = (LinearLayout) findViewById(R.id.layout_1);
		text_paymethod = (TextView) findViewById(R.id.textview_2);
		layout_service = (RelativeLayout) findViewById(R.id.layout_2);
		text_servicekind = (TextView) findViewById(R.id.textview_5);
		text_servicecontent = (TextView) findViewById(R.id.textview_4);
		text_totalmoney = (TextView) findViewById(R.id.textview_6);
		editText = (EditText) findViewById(R.id.edittext);
		layout_bottom = (LinearLayout) findViewById(R.id.button);
		text_ok = (TextView) findViewById(R.id.textview_8);
	}

	@Override
	protected void getExras() {
		infor = (ShopDetailInfor) mIntent.getSerializableExtra("shop_infor");
	}

	@Override
	protected void setListener() {
		title.setText("确认订单");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Pull-to-refresh reruns the whole user → address → initdata chain; load-more is turned
		// off.
		layout.setOnStartListener(new OnStartListener() {
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getUserInfor();
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {}
		});
		layout.setLoadmoreable(false);
		
		toggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					isPay = true;
				} else {
					isPay = false;
				}
				// Only the displayed total is redrawn; the points choice is read again from isPay
				// when the order is submitted.
				changeMoneyTotal();
			}
		});
		setListener(layout_coupon);
		setListener(layout_paymethod);
		setListener(layout_service);
		text_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = editText.getText().toString();
				// Blocks submission until an address exists, so address_id has a value when
				// orderAdd is called.
				if(isNull(address)){
					XtomToastUtil.showShortToast(mContext, "请填写收货地址");
					return;
				}
				toPay(content);
			}
		});
	}

	/**
	 * Joins ids and counts in matching order. Goods with ids 7 and 9 and counts 2 and 1 give
	 * keyids "7,9" and buycount "2,1". The service time is the picker's time once one has been
	 * chosen, and otherwise the current time shown in the text field. The order object is wrapped
	 * in a one-element JSON array.
	 */
	private void toPay(String content) {
		String ids="";
		String buycount="";
		for(int i=0;i<goods.size();i++){
			if(i==0){
				ids+=goods.get(i).getId();
				buycount+=goods.get(i).getCount();
			}else{
				ids=ids+","+goods.get(i).getId();
				buycount=buycount+","+goods.get(i).getCount();
			}
		}
		String str = "{\"shop_id\":\"" + infor.getId() + "\",\"keyids\":\""
				+ ids + "\",\"coupon_id\":\"" + coupon_id
				+ "\",\"service_type\":\"" + type + "\",\"servicecontent\":\""
				+ (time == null ? text_servicecontent.getText().toString() : time) + "\",\"content\":\"" + escapeJson(content)
				+ "\",\"linkman\":\"" + escapeJson(linkman)
				+ "\",\"telphone\":\"" + escapeJson(text_recevietelphone.getText().toString())
				+ "\",\"buycount\":\"" + buycount + "\"}";

		account_json = "[" + str + "]";
		String keytype = "1";
		// Points to redeem default to "0". When the toggle is on, the cash value in score is sent
		// instead.
		String s = "0";
		if (isPay) {
			s = score;
		}
		getNetWorker().orderAdd(user.getToken(), keytype, account_json,
				s, address_id, paytype);
	}

	// 转义用户输入，避免破坏JSON结构
	private String escapeJson(String value) {
		// Backslashes are doubled first; if quotes were escaped first, their new backslashes would
		// then be doubled too. A null value is returned as is, so concatenation writes the text
		// null inside the quotes.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Rebuilds the total from goodmoney, not from totalmoney. The delivery fee applies only when
	 * goods are below the minimum and the type is door service ("1") or courier ("3"). Then the
	 * coupon is subtracted, then points, with a floor of 0. Example: goodmoney 28, minimum 30, fee
	 * 5, type "2" gives 28; a 10-yuan coupon gives 18; points worth 2.50 give 15.5. Only the label
	 * changes, and totalmoney keeps initdata's value.
	 */
	private void changeMoneyTotal(){
		double oldmoney = Double.parseDouble(totalmoney);//原价
		double trans = Double.parseDouble(isNull(infor.getTransmoney())?"0":infor.getTransmoney());//运费
		double min = Double.parseDouble(isNull(infor.getMintransmoney())?"0":infor.getMintransmoney());//免运费最低金额
		double t;
		if(goodmoney<min){
			// 上门服务和人人快递需要运费
			if ("1".equals(type) || "3".equals(type)) {
				t = goodmoney + trans;
			} else {
				t = goodmoney;
			}
		}else{
			t = goodmoney;
		}
		//优惠券
		if(!isNull(coupon_id)&&couponInfor!=null){
			double fee = Double.parseDouble(couponInfor.getMoney());
			t -=fee;
		}
		
		double s = Double.parseDouble(score);
		if(isPay){
			if(t<s){
				t=0;
			}else{
				t-=s;
			}
			
		}
		text_totalmoney.setText(String.valueOf(t));
	}
	
	/**
	 * One shared listener dispatches on view id, and each view id is also the request code that
	 * onActivityResult switches on.
	 */
	private void setListener(View view) {
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.layout_0:// 选择优惠券
					Intent it = new Intent(mContext,CouponListByShopActivtiy.class);
					it.putExtra("shop_id", infor.getId());
					// The coupon picker receives totalmoney as initdata computed it, not the
					// figure changeMoneyTotal last displayed.
					it.putExtra("money", totalmoney);
					startActivityForResult(it, R.id.layout_0);
					break;
				case R.id.layout_1:
					showPayMethodPop();
					break;
				case R.id.layout_2:// 选择服务类型
					Intent it2 = new Intent(mContext,SelectServiceTypeActivity.class);
					startActivityForResult(it2, R.id.layout_2);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 如果返回值失败
		if (resultCode!= RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case R.id.layout_0:// 优惠券
			// Stores the chosen coupon; changeMoneyTotal subtracts its money only while
			// couponInfor is non-null.
			couponInfor = (CouponInfor) data.getSerializableExtra("infor");
			coupon_id = couponInfor.getId();
			text_coupon.setText("使用" + couponInfor.getMoney() + "元优惠券");
			break;
		case R.id.layout_2:// 服务方式
			type = data.getStringExtra("type");
			time = data.getStringExtra("time");
			// Any type other than "1" or "2" is labelled as courier ("人人快递"), and that type is
			// also charged the delivery fee in changeMoneyTotal.
			if ("1".equals(type)) {
				text_servicekind.setText("上门服务");
			} else if ("2".equals(type)) {
				text_servicekind.setText("到店消费");
			} else {
				text_servicekind.setText("人人快递");
			}
			text_servicecontent.setText(time);
			changeMoneyTotal();
			break;
		case R.id.layout_6:
			UserAddress address_g = (UserAddress) data.getSerializableExtra("address");
			address = address_g.getPosition() + address_g.getAddress();
			address_id = address_g.getId();
			linkman = address_g.getName();
			text_receviename.setText("收件人：" + linkman);
			text_recevietelphone.setText(address_g.getTel());
			text_recevieaddress.setText(address);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showPayMethodPop() {
		// Closes any earlier popup before a new one is built, so repeated taps do not stack
		// windows.
		if (mWindow != null) {
			mWindow.dismiss();
		}
		mWindow = new PopupWindow(mContext);
		mWindow.setWidth(LayoutParams.FILL_PARENT);
		mWindow.setHeight(LayoutParams.FILL_PARENT);
		// A focusable popup with a background drawable can be closed by touching outside it or
		// pressing back.
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setFocusable(true);
		mWindow.setAnimationStyle(R.style.PopupAnimation);
		mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.pop_paymethod, null);
		pay_online = (TextView) mViewGroup.findViewById(R.id.textview);
		pay_offline = (TextView) mViewGroup.findViewById(R.id.textview_0);
		pay_cancel = (TextView) mViewGroup.findViewById(R.id.textview_1);
		mWindow.setContentView(mViewGroup);
		mWindow.showAtLocation(layout_paymethod, Gravity.CENTER, 0, 0);
		setPopListener(pay_online);
		setPopListener(pay_offline);
		setPopListener(pay_cancel);
	}

	/**
	 * Each option closes the popup first. Online sets paytype "0" and offline sets "4"; cancel
	 * leaves the current choice unchanged.
	 */
	private void setPopListener(View view) {
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mWindow.dismiss();
				switch (v.getId()) {
				case R.id.textview:
					paytype = "0";
					text_paymethod.setText("在线支付");
					break;
				case R.id.textview_0:
					paytype = "4";
					text_paymethod.setText("线下支付");
					break;
				default:
					break;
				}
			}
		});
	}

}

/*
 * Runs the order confirmation screen for a single good passed in the launching intent, from
 * loading the buyer's data through to placing the order. onCreate requests the user record; its
 * success replaces the user and requests the address list, and that success (or a failed user
 * fetch) calls initdata to fill the form. The quantity shown in text_goodcount is read back as the
 * current count by the plus and minus handlers, changeMoneyTotal and toPay. Fields such as
 * address_id, coupon_id, score, servicecontent and paytype are filled by the form, the pickers and
 * the popup, then read by toPay to build the order request. A successful order opens the order
 * detail screen or the payment screen, depending on paytype, and closes this one.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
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
import com.welvatro.hxl.module.GoodsInfor;
import com.welvatro.hxl.module.OrderAddInfor;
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

public class SubmitOrderActivity extends BaseActivity {
	private GoodsInfor infor;
	private String name;
	private String telphone;
	private String desc;

	private ImageView image_driver;
	private RelativeLayout layout_address;
	private RelativeLayout layout_time;
	/**
	 * Stays "0" until an address is picked or loaded; it is sent as the address id in the order
	 * request.
	 */
	private String address_id = "0";
	private String address = "";
	private LinearLayout layout_youhui;
	private LinearLayout layout_paymethod;
	private TextView text_pay;
	private TextView text_totalmoney;
	private ToggleButton toggleButton;
	private TextView text_name;
	private TextView text_telphone;
	private TextView text_desc;
	private TextView text_starttime;
	private TextView text_endtime;
	private TextView text_total;
	private TextView text_youhui;
	private TextView text_paymethod;
	private TextView text_goodname;
	private TextView text_price;
	private TextView text_goodcount;
	private TextView text_receviename;
	private TextView text_recevietelphone;
	private TextView text_recevieaddress;
	private TextView text_feeaccount;
	private ImageView image_minus;
	private ImageView image_plus;
	private ImageView image_good;
	private RefreshLoadmoreLayout layout;
	private LinearLayout layout_bottom;
	private ProgressBar progressBar;
	private User user;
	private ArrayList<UserAddress> addresses = new ArrayList<UserAddress>();
	private CouponInfor couponInfor;
	/**
	 * Sent as "0" when no coupon has been chosen.
	 */
	private String coupon_id = "0";
	/**
	 * Points converted to money, as a two-decimal string; set in initdata and subtracted when
	 * isPay is on.
	 */
	private String score = "";
	private String account_json;
	private OrderAddInfor orderinfor;
	private String goodcount;
	private String start;
	private String end;
	private String servicecontent = "";
	/**
	 * Length of the picked date range, set from the picker result; it multiplies the total for
	 * tpltype 16 and must be above zero to submit that type.
	 */
	private int day = 0;
	private String totalmoney;
	/**
	 * Mirrors the toggle; when true the points value is taken off the total and sent with the
	 * order.
	 */
	private boolean isPay = false;
	/**
	 * "4" is offline payment and the default; the popup sets "0" for online.
	 */
	private String paytype = "4";
	private PopupWindow mWindow;
	private ViewGroup mViewGroup;
	private TextView pay_online;
	private TextView pay_offline;
	private TextView pay_cancel;
	private String tpltype;
	private TextView left;
	private TextView title;
	private Button right;
	private LinearLayout layout_addresscontent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_submitorder);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
		getUserInfor();
	}

	private void getUserInfor() {
		// Issues the CLIENT_GET request; its success and failure branches both lead on to the
		// address request.
		getNetWorker().clientGet(user.getToken(), user.getId());
	}

	private void getAddress() {
		getNetWorker().addressList(user.getToken());
	}

	private void initdata() {
		// Types 7, 8 and 16 hide the delivery address block; the submit check uses the same set to
		// skip the address requirement.
		if ("7".equals(tpltype) || "8".equals(tpltype) || "16".equals(tpltype)) {
			layout_addresscontent.setVisibility(View.GONE);
		} else {
			layout_addresscontent.setVisibility(View.VISIBLE);
			if (addresses == null || addresses.size() == 0) {
				text_receviename.setText("尚未编辑收货人信息");
				text_recevietelphone.setVisibility(View.INVISIBLE);
				text_recevieaddress.setVisibility(View.GONE);
			} else {
				// The first address in the list becomes the default delivery address.
				UserAddress userAddress = addresses.get(0);
				address = userAddress.getPosition() + userAddress.getAddress();
				address_id = userAddress.getId();
				text_receviename.setText("收件人：" + userAddress.getName());
				text_recevietelphone.setText(userAddress.getTel());
				text_recevieaddress.setText(address);
			}
			layout_address.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, AddressListActivity.class);
					it.putExtra("flag", "2");
					// The layout id doubles as the request code, matched again in
					// onActivityResult.
					startActivityForResult(it, R.id.layout_6);
				}
			});
		}
		try {
			// A malformed image URL falls back to the default picture instead of loading.
			URL url = new URL(infor.getImgurl());
			imageWorker.loadImage(new XtomImageTask(image_good, url, mContext));
		} catch (MalformedURLException e) {
			image_good.setImageResource(R.drawable.default_image);
		}
		text_goodname.setText(infor.getName());
		text_price.setText(isNull(infor.getPrice()) ? "0" : infor.getPrice());
		// The count resets to 1 each time initdata runs, including after a pull-to-refresh.
		text_goodcount.setText("1");
		text_name.setText(name);
		text_telphone.setText(telphone);
		text_desc.setText(desc);
		if ("16".equals(tpltype)) {
			image_driver.setVisibility(View.VISIBLE);
			layout_time.setVisibility(View.VISIBLE);
		} else {
			image_driver.setVisibility(View.GONE);
			layout_time.setVisibility(View.GONE);
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// 获取当前时间
		Date curDate = new Date(System.currentTimeMillis());
		// Start and end both show today; servicecontent stays empty until the date picker returns.
		String date = formatter.format(curDate);
		text_starttime.setText(date);
		text_endtime.setText(date);
		text_total.setText("共0晚");
		// An empty score counts as zero, and points are worth 1/100 of a unit, so 250 points give
		// score "2.50"; non-numeric text makes parseDouble throw NumberFormatException.
		double scoreValue = Double.parseDouble(isNull(user.getScore()) ? "0"
				: user.getScore());
		score = String.format(Locale.US, "%.2f", scoreValue / 100);
		text_feeaccount.setText("可用积分" + user.getScore() + ",可抵现金" + score
				+ "元");
		// The starting total is one unit's price, with no coupon or points applied.
		totalmoney = isNull(infor.getPrice()) ? "0" : infor.getPrice();
		text_totalmoney.setText(isNull(infor.getPrice()) ? "0" : infor
				.getPrice());
		text_paymethod.setText("线下支付");
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		// Only the order submission shows a blocking progress dialog.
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
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ADDRESS_LIST:
			// The content and bottom bar stay hidden behind the progress bar until the address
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
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_GET:
			@SuppressWarnings("unchecked")
			HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
			// The fresh record replaces the application's user, so token, score and fee account
			// come from the server copy.
			user = uResult.getObjects().get(0);
			// Chained here so initdata only runs once the refreshed score is available.
			getAddress();
			break;
		case ADDRESS_LIST:
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<UserAddress> iResult = (HemaPageArrayResult<UserAddress>) baseResult;
			// initdata runs on every refresh, resetting count, dates and total and re-registering
			// the address click listener.
			addresses = iResult.getObjects();
			layout.refreshSuccess();
			initdata();
			break;
		case ORDER_ADD:
			@SuppressWarnings("unchecked")
			HemaArrayResult<OrderAddInfor> oResult = (HemaArrayResult<OrderAddInfor>) baseResult;
			orderinfor = oResult.getObjects().get(0);
			// Offline orders show a message and open the order detail after 1000 ms; online orders
			// go straight to the payment screen with the server's total and the user's fee
			// account.
			if ("4".equals(paytype)) {
				showTextDialog("订单生成成功");
				// The title view is used only to post the delayed screen change.
				title.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent it = new Intent(mContext,
								OrderDetailInforActivity.class);
						it.putExtra("id", orderinfor.getPubid());
						it.putExtra("tpltype", tpltype);
						startActivity(it);
						finish();
					}
				}, 1000);
			} else {
				Intent it = new Intent(mContext, PayOrderActivity.class); // 线上支付
				it.putExtra("id", orderinfor.getPubid());
				it.putExtra("totalmoney", orderinfor.getTotalmoney());
				it.putExtra("feeaccount", user.getFeeaccount());
				it.putExtra("tpltype", tpltype);
				startActivity(it);
				finish();
			}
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
		case CLIENT_GET:
			// With the user fetch failed, the form is still built from the application's user and
			// addresses are still requested.
			showTextDialog("获取个人信息失败");
			initdata();
			getAddress();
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
		image_good = (ImageView) findViewById(R.id.imageview);
		text_goodname = (TextView) findViewById(R.id.textview);
		text_price = (TextView) findViewById(R.id.textview_0);
		text_goodcount = (TextView) findViewById(R.id.textview_2);
		image_minus = (ImageView) findViewById(R.id.imageview_0);
		image_plus = (ImageView) findViewById(R.id.imageview_1);
		text_name = (TextView) findViewById(R.id.textview_3);
		text_telphone = (TextView) findViewById(R.id.textview_4);
		text_desc = (TextView) findViewById(R.id.textview_5);
		image_driver = (ImageView) findViewById(R.id.imageview_3);
		layout_time = (RelativeLayout) findViewById(R.id.layout_2);
		text_starttime = (TextView) findViewById(R.id.textview_6);
		text_endtime = (TextView) findViewById(R.id.textview_7);
		text_total = (TextView) findViewById(R.id.textview_8);
		layout_youhui = (LinearLayout) findViewById(R.id.layout_3);
		text_youhui = (TextView) findViewById(R.id.textview_9);
		text_feeaccount = (TextView) findViewById(R.id.textview_10);
		toggleButton = (ToggleButton) findViewById(R.id.togglebutton0);
		text_totalmoney = (TextView) findViewById(R.id.textview_11);
		layout_paymethod = (LinearLayout) findViewById(R.id.layout_4);
		text_paymethod = (TextView) findViewById(R.id.textview_13);
		layout_bottom = (LinearLayout) findViewById(R.id.linearlayout);
		text_pay = (TextView) findViewById(R.id.textview_14);
	}

	@Override
	protected void getExras() {
		infor = (GoodsInfor) mIntent.getSerializableExtra("good");
		name = (String) mIntent.getStringExtra("name");
		telphone = (String) mIntent.getStringExtra("telephone");
		desc = (String) mIntent.getStringExtra("desc");
		tpltype = (String) mIntent.getStringExtra("tpltype");
	}

	@Override
	protected void setListener() {
		title.setText("确认订单");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Pull-to-refresh reruns the whole chain from the user request.
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout layout) {
				getUserInfor();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout layout) {

			}
		});
		layout.setLoadmoreable(false);
		// One shared click listener serves all these views and branches on the clicked view's id.
		setListener(image_minus);
		setListener(image_plus);
		setListener(layout_time);
		setListener(layout_youhui);
		setListener(layout_paymethod);
		setListener(text_pay);
		// Flipping the toggle recomputes the total with or without points.
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isPay = true;
				} else {
					isPay = false;
				}
				changeMoneyTotal();
			}
		});
	}

	private void setListener(View view) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String count = text_goodcount.getText().toString();
				// The count is parsed from the displayed text on every click.
				int c = Integer.parseInt(count);
				switch (v.getId()) {
				case R.id.imageview_0:
					// The count cannot drop below 1.
					if (c <= 1) {
						XtomToastUtil.showShortToast(mContext, "商品数量至少为1");
						return;
					}
					c = c - 1;
					text_goodcount.setText(String.valueOf(c));
					changeMoneyTotal();
					break;
				case R.id.imageview_1:
					// The upper limit is the remaining stock; an empty stock value counts as 0, so
					// with c = 1 the check 1 >= 0 blocks every increase.
					String value = infor.getRemaincount();
					if (isNull(value)) {
						value = "0";
					}
					if (c >= Integer.parseInt(value)) {
						XtomToastUtil.showShortToast(mContext, "商品数量不能超过库存量");
						return;
					}
					c = c + 1;
					text_goodcount.setText(String.valueOf(c));
					changeMoneyTotal();
					break;
				case R.id.layout_2:
					Intent it = new Intent(mContext, SelectTimeActivity.class);
					it.putExtra("type", "2");
					// The date picker result arrives under request code R.id.linearlayout.
					startActivityForResult(it, R.id.linearlayout);
					break;
				case R.id.layout_3:
					it = new Intent(mContext, CouponListByShopActivtiy.class);
					it.putExtra("shop_id", infor.getShop_id());
					// The current total goes to the coupon list, so it reflects the latest count,
					// dates and points.
					it.putExtra("money", totalmoney);
					startActivityForResult(it, R.id.layout_3);
					break;
				case R.id.layout_4:
					showPayMethodPop();
					break;
				case R.id.textview_14:
					// Type 16 needs at least one day picked; types other than 7, 8 and 16 need an
					// address; types 7 and 8 need neither.
					if (("7".equals(tpltype) || "8".equals(tpltype) || "16"
							.equals(tpltype))) {
						if ("16".equals(tpltype) && day == 0) {
							XtomToastUtil.showShortToast(mContext, "抱歉，您至少要选择一天");
							return;
						}
					} else {
						if (isNull(address)) {
							XtomToastUtil.showShortToast(mContext, "请填写收货地址");
							return;
						}
					}

					toPay();
					break;
				default:
					break;
				}
			}
		});
	}

	private void toPay() {
		goodcount = text_goodcount.getText().toString();
		// The order item is built by hand: user-entered text passes through escapeJson, while ids,
		// coupon id and count are inserted as they are.
		String goodsJson = "{\"shop_id\":\""
				+ infor.getShop_id()
				+ "\",\"keyids\":\""
				+ infor.getId()
				+ "\",\"coupon_id\":\""
				+ coupon_id
				+ "\",\"servicetype\":\"2\",\"servicecontent\":\""
				+ escapeJson(servicecontent)
				+ "\",\"content\":\""
				+ escapeJson(desc)
				+ "\",\"linkname\":\"" + escapeJson(name) + "\",\"telphone\":\"" + escapeJson(telphone)
				+ "\",\"buycount\":\"" + goodcount + "\"}";
		// The single item is wrapped in a one-element JSON array.
		account_json = "[" + goodsJson + "]";
		// The points money value is sent only when the toggle is on; otherwise "0" goes in its
		// place.
		if (isPay)
			getNetWorker().orderAdd(user.getToken(), "1", account_json, score,
					address_id, paytype);
		else
			getNetWorker().orderAdd(user.getToken(), "1", account_json, "0",
					address_id, paytype);
	}

	// Escapes user text so it cannot break out of a JSON string value
	private String escapeJson(String value) {
		if (value == null) {
			// A null value becomes the text null inside the surrounding quotes, so the field is
			// sent as a string rather than JSON null.
			return "null";
		}
		// Backslashes are doubled first so the ones added for quotes and line breaks are not
		// doubled again; a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	private void showPayMethodPop() {
		// Any earlier popup is closed so at most one is on screen.
		if (mWindow != null) {
			mWindow.dismiss();
		}
		mWindow = new PopupWindow(mContext);
		mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setFocusable(true);
		mWindow.setAnimationStyle(R.style.PopupAnimation);
		mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.pop_paymethod, null);
		pay_online = (TextView) mViewGroup.findViewById(R.id.textview);
		pay_offline = (TextView) mViewGroup.findViewById(R.id.textview_0);
		pay_cancel = (TextView) mViewGroup.findViewById(R.id.textview_1);
		mWindow.setContentView(mViewGroup);
		// The popup fills the screen and is centred over its own content view.
		mWindow.showAtLocation(mViewGroup, Gravity.CENTER, 0, 0);
		setPopListener(pay_online);
		setPopListener(pay_offline);
		setPopListener(pay_cancel);
	}

	private void setPopListener(View view) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every choice closes the popup; cancel leaves paytype and the label unchanged.
				mWindow.dismiss();
				switch (v.getId()) {
				case R.id.textview:
					// Online payment sets paytype to "0", which sends a successful order to the
					// payment screen.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; a cancelled picker leaves all state as it was.
		if (resultCode == -1) {
			switch (requestCode) {
			case R.id.linearlayout:
				start = data.getStringExtra("startdate");
				end = data.getStringExtra("enddate");
				// Stored as "start,end" and sent as servicecontent in the order item.
				servicecontent = start + "," + end;
				text_starttime.setText(start);
				text_endtime.setText(end);
				// The day count is one less than the returned days, so days 3 gives 2; a missing
				// extra defaults to 1, giving 0, which blocks submission for type 16.
				day = data.getIntExtra("days", 1) - 1;
				text_total.setText("共" + day + "天");
				changeMoneyTotal();
				break;
			case R.id.layout_3:
				couponInfor = (CouponInfor) data
						.getSerializableExtra("infor");
				// The coupon id goes into the order item; the label shows the coupon's amount.
				coupon_id = couponInfor.getId();
				text_youhui.setText("使用" + couponInfor.getMoney() + "元优惠券");
				break;
			case R.id.layout_6:
				UserAddress userAddress = (UserAddress) data
						.getSerializableExtra("address");
				address = userAddress.getPosition() + userAddress.getAddress();
				address_id = userAddress.getId();
				text_receviename.setText("收件人：" + userAddress.getName());
				text_recevietelphone.setText(userAddress.getTel());
				text_recevieaddress.setText(address);
				// Makes phone and address visible again in case initdata hid them for an empty
				// address list.
				text_recevietelphone.setVisibility(View.VISIBLE);
				text_recevieaddress.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Recomputes the payable amount as count × price, times day for tpltype 16, then applies the
	 * coupon and points. With count 2, price "30.5" and day 3, money starts at 183.0 for tpltype
	 * 16. When day is 0 the tpltype 16 total is 0 whatever the count.
	 */
	private void changeMoneyTotal() {
		goodcount = text_goodcount.getText().toString();
		// parseInt throws NumberFormatException if the displayed count is not a whole number.
		int count = Integer.parseInt(goodcount);
		double price = Double.parseDouble(isNull(infor.getPrice()) ? "0.0"
				: infor.getPrice());
		double money = count * price * ("16".equals(tpltype) ? day : 1);
		if (couponInfor != null) {
			String minmoney = couponInfor.getMinmoney();
			double minMoney = Double.parseDouble(isNull(minmoney) ? "0.0"
					: minmoney);
			// With a minimum of 100 and money 80 the toast is shown and no coupon amount is
			// subtracted.
			if (minMoney > money) {
				XtomToastUtil.showShortToast(mContext, "抱歉，订单金额不满足优惠券使用条件");
			} else {
				String couponMoney = couponInfor.getMoney();
				money = money - Double.parseDouble(isNull(couponMoney) ? "0.0"
						: couponMoney);
			}
		}
		if (isPay) {
			// Points are capped at the order amount: money 2 with score 5.00 gives 0, never a
			// negative total.
			double scoreMoney = Double.parseDouble(score);
			if (money >= scoreMoney)
				money = money - scoreMoney;
			else
				money = 0;
		}
		// The total is shown unformatted, so 183 appears as "183.0" and fractions may show many
		// digits.
		totalmoney = String.valueOf(money);
		text_totalmoney.setText(totalmoney);
	}

}

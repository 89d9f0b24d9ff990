/*
 * Order confirmation screen that turns the cart groups passed in by the caller into one order
 * request. On start it fetches the user profile, then the address list, and only then builds the
 * page: the first address is filled in, and one block per shop is inflated with its goods, coupon
 * picker, service picker and subtotal. Index i in ids, counts, coupons, types, times, moneys,
 * goodmoneys and the per-shop TextView lists always refers to infors.get(i). Picker screens return
 * through onActivityResult and update the slot for the saved shop index. Submitting sends all
 * shops as one JSON array, then opens either the order detail or the payment screen, depending on
 * the pay type.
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
import com.welvatro.hxl.module.CartGoodInfor;
import com.welvatro.hxl.module.CartListInfor;
import com.welvatro.hxl.module.CouponInfor;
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

/**
 * 确认订单界面
 */
public class SubmitOtherOrderActivity extends BaseActivity {
	private TextView left;
	private Button right;
	private TextView title;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private LinearLayout layout_addresscontent;
	private RelativeLayout layout_address;
	private TextView text_receviename;// 收件人
	private TextView text_recevietelphone;// 收件人电话
	private TextView text_recevieaddress;// 收件地址

	private LinearLayout layout_goods;
	private TextView text_feeaccount;// 可用积分
	private ToggleButton toggleButton;// 是否使用积分
	private TextView text_totalmoney;// 总价
	private LinearLayout layout_paymethod;// 支付方式
	private TextView text_paymethod;
	private LinearLayout layout_bottom;
	private TextView text_pay;// 提交订单

	private ArrayList<CartListInfor> infors;
	private String flag;// 传入的flag
	/**
	 * Index of the shop whose coupon row was tapped last; onActivityResult uses it to decide which
	 * coupon slot to overwrite.
	 */
	private int position_counpon;// 优惠券列表的位置
	/**
	 * Index of the shop whose service row was tapped last; onActivityResult and setTotalMoney use
	 * it to decide which shop to update and re-price.
	 */
	private int position_service;// 配送方式列表的位置
	private ArrayList<String> ids = new ArrayList<String>();// 商品ID
	private ArrayList<String> counts = new ArrayList<String>();// 购买数量

	private ArrayList<TextView> text_coupons = new ArrayList<TextView>();// 优惠劵
	/**
	 * Coupon id per shop, where "0" means no coupon; setTotalMoney relies on this sentinel.
	 */
	private ArrayList<String> coupons = new ArrayList<String>();// 优惠卷列表
	private ArrayList<TextView> text_servicetype = new ArrayList<TextView>();// 服务类型
	/**
	 * Service type per shop as returned by the service picker, starting at "1"; setTotalMoney adds
	 * the delivery fee only for "1" and "3".
	 */
	private ArrayList<String> types = new ArrayList<String>();// 类型表

	private ArrayList<TextView> text_servicecontent = new ArrayList<TextView>();// 服务内容
	private ArrayList<String> times = new ArrayList<String>();// 时间列表

	private ArrayList<EditText> editTexts = new ArrayList<EditText>();// 留言板
	private ArrayList<TextView> text_shopmoney = new ArrayList<TextView>();// 单个商家总计
	/**
	 * Per-shop payable amount as a decimal string, including any delivery fee and minus any
	 * coupon; the page total is the sum of these.
	 */
	private ArrayList<String> moneys = new ArrayList<String>();// 每个店铺的总价表
	/**
	 * Per-shop goods total with no fee or coupon; setTotalMoney starts from this value, so
	 * repeated recalculation never adds the fee twice.
	 */
	private ArrayList<Double> goodmoneys = new ArrayList<Double>();// 单个店铺的商品总价
	private ArrayList<UserAddress> addresses = new ArrayList<UserAddress>();// 获取收货地址列表

	private User user;
	private PopupWindow mWindow;
	private ViewGroup mViewGroup;
	private TextView pay_online;
	private TextView pay_offline;
	private TextView pay_cancel;

	private boolean isPay = false;// 是否使用积分抵现
	/**
	 * Starts as "4", which matches the "线下支付" label that initdata shows.
	 */
	private String paytype = "4";// 0：在线支付；4：线下支付
	private String totalmoney = "0";
	private String account_json;// 提交订单数据的json串
	private String address_id;
	private String address = "";
	private String linkman;// 收件人
	private OrderAddInfor infor;// 支付信息
	private String tpltype;//模板类型
	private String score;//积分

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so the layout is already in place for
		// whatever the superclass does during creation.
		setContentView(R.layout.activity_submitother);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
		// Starts the load chain: profile, then addresses (from the CLIENT_GET success callback),
		// then initdata.
		getUserInfor();
	}

	private void getUserInfor() {
		getNetWorker().clientGet(user.getToken(), user.getId());
	}
	private void getAddress() {
		getNetWorker().addressList(user.getToken());
	}

	/**
	 * 初始化数据
	 */
	private void initdata() {
		layout_addresscontent.setVisibility(View.VISIBLE);
		// When the address request failed or returned nothing, the list is empty, so the
		// placeholder text is shown and address stays "", which blocks submission.
		if (addresses != null && addresses.size() != 0) {
			UserAddress userAddress = addresses.get(0);
			address = userAddress.getPosition() + userAddress.getAddress();
			address_id = userAddress.getId();
			linkman = userAddress.getName();
			text_receviename.setText("收件人：" + linkman);
			text_recevietelphone.setText(userAddress.getTel());
			text_recevieaddress.setText(address);
		} else {
			text_receviename.setText("尚未编辑收货人信息");
			text_recevietelphone.setVisibility(View.INVISIBLE);
			text_recevieaddress.setVisibility(View.GONE);
		}
		layout_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, AddressListActivity.class);
				it.putExtra("flag", "2");
				// layout_6 is the request code that onActivityResult matches to read the chosen
				// address.
				startActivityForResult(it, R.id.layout_6);
			}
		});
		
		// Score is points, where 100 points equal one yuan. For example, "1250" becomes 12.50, and
		// score holds "12.50" for later subtraction. A missing score counts as 0.
		double d = Double.parseDouble(isNull(user.getScore())?"0":user.getScore());
		score = String.format(Locale.US, "%.2f", d/100);
		text_feeaccount.setText("可用积分"+user.getScore()+",可抵现金"+score+"元");
		text_paymethod.setText("线下支付");

		// Per-shop lists are filled in shop order here, so totals can be summed only after this
		// returns.
		initGoodsInfor();
		// 计算初始总价
		double f = Double.parseDouble(totalmoney);
		double t;
		for (int i = 0; i < moneys.size(); i++) {
			t = Double.parseDouble(isNull(moneys.get(i))?"0":moneys.get(i));
			f +=t ;
		}
		text_totalmoney.setText(String.valueOf(f));
	}

	/**
	 * 初始化商品信息
	 */
	private void initGoodsInfor() {
		for (int i = 0; i < infors.size(); i++) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_orderother, null);
			findview_shop(view, infors.get(i), i);

			layout_goods.addView(view);
			// Uses add(i, ...) while walking i upward from 0, so each value lands at the end in
			// shop order.
			coupons.add(i, "0");// 表示没有使用优惠券
			types.add(i, "1");// 默认的配送方式为上门服务
		}

	}

	/**
	 * 创建单个商铺视图并填充数据
	 * 
	 * @param view
	 * @param infor
	 */
	private void findview_shop(View view, CartListInfor infor,
			final int position) {
		// Fills one shop block and adds this shop's entry to each per-shop list. Both parts depend
		// on position equalling the current size of those lists.
		TextView text_shopname = (TextView) view.findViewById(R.id.textview);// 店铺名
		LinearLayout layout_good = (LinearLayout) view
				.findViewById(R.id.layout);// 商品列表
		LinearLayout layout_coupon = (LinearLayout) view
				.findViewById(R.id.layout_0);// 优惠券列表
		TextView text_coupon = (TextView) view.findViewById(R.id.textview_0);
		text_coupons.add(text_coupon);
		TextView text_feefree = (TextView) view.findViewById(R.id.textview_2);// 免运费标记
		TextView text_fee = (TextView) view.findViewById(R.id.textview_3);// 运费
		RelativeLayout layout_service = (RelativeLayout) view
				.findViewById(R.id.layout_1);// 配送服务
		TextView text_service = (TextView) view.findViewById(R.id.textview_6);// 服务类型
		TextView text_servicecon = (TextView) view
				.findViewById(R.id.textview_5);// 服务时间
		text_servicetype.add(text_service);
		text_servicecontent.add(text_servicecon);

		EditText edit = (EditText) view.findViewById(R.id.edittext);
		editTexts.add(edit);
		TextView text_goodcount = (TextView) view
				.findViewById(R.id.textview_9);// 商品数量
		TextView text_money = (TextView) view.findViewById(R.id.textview_7);
		text_shopmoney.add(text_money);

		text_shopname.setText(infor.getMerchant_name());
		text_shopname.setTag(infor);
		text_shopname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CartListInfor cartListInfor = (CartListInfor) v.getTag();
				Intent it = new Intent(mContext, ShopDetailInforActivity.class);
				it.putExtra("id", cartListInfor.getMerchant_id());
				startActivity(it);
			}
		});

		text_fee.setText((isNull(infor.getSendfee())?"0":infor.getSendfee())+ "元");
		text_feefree
				.setText("[满" + (isNull(infor.getSendfee_free())?"0":infor.getSendfee_free()) + "元免运费]");
		text_service.setText("上门服务");
		// The default service time is now, formatted with "hh", which is a 12-hour clock with no
		// AM/PM marker.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy.MM.dd hh:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		text_servicecon.setText(str);
		times.add(position, str);

		// The shop index is stored on the view so the listener knows which shop was tapped when
		// the service picker returns.
		layout_service.setTag(R.id.kind_2, position);
		layout_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				position_service = (Integer) v.getTag(R.id.kind_2);
				Intent it = new Intent(mContext,
						SelectServiceTypeActivity.class);
				startActivityForResult(it, R.id.layout_1);
			}
		});

		double money = 0.0;
		int totalcount = 0;
		String id = "";
		String count = "";
		int c;
		for (int j = 0; j < infor.getCartItems().size(); j++) {
			View view_good = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_good_0, null);
			CartGoodInfor good = (CartGoodInfor) infor.getCartItems().get(j);
			
			// flag "1" joins the goods ids and any other flag joins the cart keyids. toPay sends
			// keytype "2" or "1" to match. Both become comma-separated strings in cart order, for
			// example "a,b,c".
			if ("1".equals(flag)) {
				if (j == 0) {
					id = good.getId();
				} else {
					id = id + "," + good.getId();
				}
			} else {
				if(j==0){
					id = good.getKeyid();
				}else {
					id = id + ","+ good.getKeyid();
				}
			}
			if (j == 0) {
				count = good.getBuycount() + "";
			} else {
				count = count + "," + good.getBuycount();
			}

			String price = good.getPrice();
			// A missing price counts as 0.0 so that parseDouble does not throw.
			if (isNull(price)) {
				price = "0.0";
			}
			c = good.getBuycount();
			totalcount = totalcount + c;
			// Example: 2 items at 10.5 and 1 item at 3 give money 24.0 and totalcount 3.
			money = money + Double.parseDouble(price) * c;
			findview_good(view_good, good, position, infor);
			layout_good.addView(view_good);
		}

		ids.add(position, id);
		counts.add(position, count);

		layout_coupon.setTag(R.id.bus_btn, position);
		layout_coupon.setTag(R.id.kind_0, infor);
		layout_coupon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				position_counpon = (Integer) v.getTag(R.id.bus_btn);
				CartListInfor cartListInfor = (CartListInfor) v.getTag(R.id.kind_0);
				Intent it = new Intent(mContext,
						CouponListByShopActivtiy.class);
				it.putExtra("shop_id", cartListInfor.getMerchant_id());
				// The coupon screen receives this shop's current payable amount, which may already
				// include a fee or a coupon deduction.
				it.putExtra("money", moneys.get(position_counpon));
				startActivityForResult(it, R.id.layout_0);
			}
		});

		text_goodcount.setText("共" + totalcount + "件");
		// The goods total is recorded before the fee is added. Later recalculation builds on this
		// value.
		goodmoneys.add(position, money);
		String fee = infor.getSendfee_free();
		if (isNull(fee)) {
			fee = "0";
		}
		double f = Double.parseDouble(fee);
		String sendfee = infor.getSendfee();
		if (isNull(sendfee)) {
			sendfee = "0";
		}
		// The fee is added only when the goods total is strictly below the free-delivery
		// threshold. For example, 24.0 with threshold 30 and fee 5 gives 29.0, while a threshold
		// of 0 never adds the fee.
		if (f > money) {
			money = money + Double.parseDouble(sendfee);// 未满免运费额度时加运费
		}

		// Appends rather than inserts at position. This still lines up because shops are processed
		// in index order.
		moneys.add(String.valueOf(money));
		text_money.setText("共计" + String.valueOf(money) + "元");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and only then is the superclass called.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case R.id.layout_0:// 选择优惠券
				CouponInfor couponInfor = (CouponInfor) data
						.getSerializableExtra("infor");
				// Only the coupon id and label change here, and the totals are not recalculated.
				// The label format "N元优惠券" is what setTotalMoney later parses.
				coupons.set(position_counpon, couponInfor.getId());
				text_coupons.get(position_counpon).setText(couponInfor.getMoney()+"元优惠券");
				break;
			case R.id.layout_1:// 选择配送方式
				String type = data.getStringExtra("type");
				types.set(position_service, type);
				String time = data.getStringExtra("time");
				times.set(position_service, time);
				// Type "1" is shown as 上门服务, "2" as 到店消费, and any other value as 人人快递.
				if ("1".equals(type)) {
					text_servicetype.get(position_service).setText("上门服务");
				} else if ("2".equals(type)) {
					text_servicetype.get(position_service).setText("到店消费");
				} else {
					text_servicetype.get(position_service).setText("人人快递");
				}

				text_servicecontent.get(position_service).setText(time);
				// Re-prices only the shop at position_service, then recomputes the page total.
				setTotalMoney();
				break;
			case R.id.layout_6:// 选择地址
				UserAddress userAddress = (UserAddress) data
						.getSerializableExtra("address");
				address = userAddress.getPosition() + userAddress.getAddress();
				address_id = userAddress.getId();
				linkman = userAddress.getName();
				text_receviename.setText("收件人：" + linkman);
				text_recevietelphone.setText(userAddress.getTel());
				text_recevieaddress.setText(address);
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void findview_good(View view, CartGoodInfor good, int position,
			CartListInfor infor) {
		ImageView image_good = (ImageView) view.findViewById(R.id.imageview);
		try {
			// A missing or malformed URL shows the default image instead.
			URL url = new URL(good.getImgurl());
			imageWorker.loadImage(new XtomImageTask(image_good, url, mContext));
		} catch (MalformedURLException e) {
			image_good.setImageResource(R.drawable.default_image);
		}
		TextView text_goodname = (TextView) view.findViewById(R.id.textview_0);
		text_goodname.setText(good.getName());
		TextView text_price = (TextView) view.findViewById(R.id.textview_1);
		text_price.setText(isNull(good.getPrice())?"0":good.getPrice());
		TextView text_count = (TextView) view.findViewById(R.id.textview_3);
		text_count.setText(String.valueOf(good.getBuycount()));
		
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ORDER_ADD:
			// The progress dialog is shown only for order submission and is closed in
			// callAfterDataBack.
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
		case CLIENT_GET:
			break;
		case ADDRESS_LIST:
			// The main content and the bottom bar are revealed after the address request ends,
			// whether it succeeded or failed.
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
		HemaArrayResult<User> uResult;
		HemaPageArrayResult<UserAddress> iResult;
		HemaArrayResult<OrderAddInfor> oResult;
		switch (information) {
		case CLIENT_GET:
			uResult = (HemaArrayResult<User>) baseResult;
			// The freshly fetched user replaces the cached one, so the score and feeaccount used
			// later come from the server.
			user = uResult.getObjects().get(0);
			getAddress();
			break;
		case ADDRESS_LIST:
			iResult = (HemaPageArrayResult<UserAddress>) baseResult;
			addresses = iResult.getObjects();
			layout.refreshSuccess();
			initdata();
			break;
		case ORDER_ADD:
			oResult = (HemaArrayResult<OrderAddInfor>) baseResult;
			infor = oResult.getObjects().get(0);
			// Offline payment ("4") shows a success message and then opens the order detail after
			// 1000 ms. Any other pay type goes straight to the payment screen with the server's
			// order total.
			if ("4".equals(paytype)) {
				showTextDialog("订单生成成功");
				title.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent it = new Intent(mContext,
								OrderDetailInforActivity.class);
						it.putExtra("id", infor.getPubid());
						it.putExtra("tpltype", tpltype);
						startActivity(it);
						finish();
					}
				}, 1000);

			} else {
				Intent it = new Intent(mContext, PayOrderActivity.class);
				it.putExtra("id", infor.getPubid());
				it.putExtra("totalmoney", infor.getTotalmoney());// 订单总金额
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
			showTextDialog("获取个人信息失败");
			// The page is still built using the cached user and the empty address list, so the
			// user can enter an address manually. If the address request fails, the page is not
			// built.
			initdata();
			break;
		case ADDRESS_LIST:
			showTextDialog("获取收货地址失败");
			break;
		case ORDER_ADD:
			showTextDialog("提交订单失败");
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
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		layout_addresscontent = (LinearLayout) findViewById(R.id.layout_5);
		layout_address = (RelativeLayout) findViewById(R.id.layout_6);
		text_receviename = (TextView) findViewById(R.id.textview_15);
		text_recevietelphone = (TextView) findViewById(R.id.textview_16);
		text_recevieaddress = (TextView) findViewById(R.id.textview_17);
		layout_goods = (LinearLayout) findViewById(R.id.linearlayout);
		text_feeaccount = (TextView) findViewById(R.id.textview_10);
		toggleButton = (ToggleButton) findViewById(R.id.togglebutton0);
		text_totalmoney = (TextView) findViewById(R.id.textview_11);
		layout_paymethod = (LinearLayout) findViewById(R.id.layout_4);
		text_paymethod = (TextView) findViewById(R.id.textview_13);

		layout_bottom = (LinearLayout) findViewById(R.id.linearlayout2);
		text_pay = (TextView) findViewById(R.id.textview_14);

	}

	@Override
	protected void getExras() {
		infors = (ArrayList<CartListInfor>) mIntent
				.getSerializableExtra("infors");
		flag = mIntent.getStringExtra("flag");
		tpltype =  mIntent.getStringExtra("tpltype");
	}

	@Override
	protected void setListener() {
		title.setText("提交订单");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		toggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							isPay = true;
						} else {
							isPay = false;
						}
						setTotalMoney();
					}
				});

		layout_paymethod.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPayMethodPop();
			}
		});

		text_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submitting is allowed only after an address has been set from the list or the
				// picker.
				if (isNull(address)) {
					showTextDialog("抱歉，请先选择收货地址");
				} else {
					toPay();
				}
			}
		});
	}

	/**
	 * 设置价格
	 */
	private void setTotalMoney() {
		
		// Recalculates one shop, the one at position_service, and then sums all shops. For
		// example, goods 24, threshold 30, fee 5 and type "1" give 29. Type "2" gives 24. A
		// "10元优惠券" coupon then gives 19 or 14.
		String shop_type = types.get(position_service);
		double goodm = goodmoneys.get(position_service);
		double min;
		String mintrans = infors.get(position_service).getSendfee_free();
		if (isNull(mintrans)) {
			mintrans = "0";
		}
		min = Double.parseDouble(mintrans);
		double t;
		String trans = infors.get(position_service).getSendfee();
		if (isNull(trans)) {
			trans = "0";
		}
		t = Double.parseDouble(trans);

		double tt;
		if (goodm < min) {
			// Below the threshold, the fee is charged only for service types "1" and "3".
			if (("1".equals(shop_type)) || ("3".equals(shop_type))) {
				tt = goodm + t;
			} else {
				tt = goodm;
			}
		} else {
			tt = goodm;
		}

		if (!("0".equals(coupons.get(position_service)))) {
			// 去掉“元优惠券”后缀得到优惠金额
			String coupon = text_coupons.get(position_service).getText().toString();
			// Removes the four-character "元优惠券" suffix from the label, so "10元优惠券" becomes "10".
			String couponmoney = coupon.substring(0, coupon.length()-4);
			double ttt;
			if (isNull(couponmoney)) {
				couponmoney = "0";
			}
			ttt = Double.parseDouble(couponmoney);
			tt = tt - ttt;
		}

		moneys.set(position_service, String.valueOf(tt));// 更新每个店铺的总价
		double m;
		double value = 0;
		// Empty entries are skipped. Every shop amount, including ones with coupon deductions, is
		// summed.
		for (int i = 0; i < moneys.size(); i++) {
			if (!isNull(moneys.get(i))) {
				m = Double.parseDouble(moneys.get(i));
				value += m;
			}
		}
		
		log_i("------------ value = "+value);
		double s = Double.parseDouble(score);
		if (isPay) {
			// When points are on, their cash value is subtracted and the result is floored at 0.
			// For example, 50 minus 12.50 gives 37.5, and a score worth 60 gives 0.
			if(s>=value){
				text_totalmoney.setText("0");
			}else {
				text_totalmoney.setText(String.valueOf(value - s));
			}
		} else {
			text_totalmoney.setText(String.valueOf(value));
		}
	}

	/**
	 * 提交订单
	 */
	private void toPay() {
		String str;
		String value = "";
		// Builds one JSON object per shop by joining strings, taking the per-shop values from
		// matching indices. content is always empty, and linkman and telephone repeat the chosen
		// address. The objects are joined with ", " and wrapped in [ ].
		for (int i = 0; i < infors.size(); i++) {
			CartListInfor cart = infors.get(i);
			str = "{\"shop_id\":\"" + cart.getMerchant_id() + "\","
					+ "\"keyids\":\"" + ids.get(i) + "\","
					+ "\"coupon_id\":\"" + coupons.get(i) + "\","
					+ "\"service_type\":\"" + types.get(i) + "\","
					+ "\"servicecontent\":\"" + times.get(i) + "\","
					+ "\"content\":\"" + "" + "\"," + "\"linkman\":\""
					+ linkman + "\","
					+ "\"telphone\":\"" + text_recevietelphone.getText().toString() + "\","
					+ "\"buycount\":\"" + counts.get(i) + "\"}";
			if (i == 0) {
				value = str;
			} else {
				value = value + ", " + str;
			}
		}
		account_json = "[" + value + "]";
		// keytype tells the server which id kind keyids holds: "2" for goods ids when flag is "1",
		// otherwise "1" for cart keyids.
		String keytype = "1";
		if ("1".equals(flag)) {
			keytype = "2";
		}
		String s = "0";
		// The points value is sent only when the toggle is on; otherwise "0" is sent.
		if(isPay){
			s = score;
		}

		getNetWorker().orderAdd(user.getToken(), keytype, account_json,s, address_id,
				paytype);
	}

	private void showPayMethodPop() {
		// Any earlier popup is dismissed before a new one is built, so only one exists at a time.
		if (mWindow != null) {
			mWindow.dismiss();
		}
		mWindow = new PopupWindow(mContext);
		mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A background drawable is set, as PopupWindow needs one on older Android versions to
		// close on outside touches and on back.
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setFocusable(true);
		mWindow.setAnimationStyle(R.style.PopupAnimation);
		mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.pop_paymethod, null);
		pay_online = (TextView) mViewGroup.findViewById(R.id.textview);
		pay_offline = (TextView) mViewGroup.findViewById(R.id.textview_0);
		pay_cancel = (TextView) mViewGroup.findViewById(R.id.textview_1);
		mWindow.setContentView(mViewGroup);
		mWindow.showAtLocation(mViewGroup, Gravity.CENTER, 0, 0);
		setPopListener(pay_online);
		setPopListener(pay_offline);
		setPopListener(pay_cancel);
	}

	/**
	 * Every option closes the popup. Only the online and offline options change paytype and the
	 * label; cancel falls through to default.
	 */
	private void setPopListener(View view) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWindow.dismiss();
				switch (v.getId()) {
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
}

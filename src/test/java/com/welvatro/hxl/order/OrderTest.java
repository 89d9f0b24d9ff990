/*
 * Runs the address, order and payment screens under Robolectric against TestBackend, checking both
 * what each screen shows and what the backend keeps afterwards. call() sends one request through a
 * fresh BaseNetWorker and waits for its result; balance, address, first and submit build on it to
 * read or prepare backend state. login, open, next, started and answer move between screens the
 * way the app does. setUp starts the backend and stores INIT's SysInitInfo before every test, and
 * notPaid resets the static AliPay switch after each one.
 */
package com.welvatro.hxl.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.unionpay.uppay.PayActivity;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseNetWorker;
import com.welvatro.hxl.R;
import com.welvatro.hxl.TestBackend;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.activity.AddressListActivity;
import com.welvatro.hxl.activity.ChargeMoneyActivity;
import com.welvatro.hxl.activity.ChatAccountActivity;
import com.welvatro.hxl.activity.CouponListByShopActivtiy;
import com.welvatro.hxl.activity.LoginActivity;
import com.welvatro.hxl.activity.SetAddressActivity;
import com.welvatro.hxl.module.SysInitInfo;
import com.welvatro.hxl.module.User;
import com.welvatro.hxl.module.UserAddress;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hxl.activity.FoodOrderActivity;
import com.welvatro.hxl.activity.OrderDetailInforActivity;
import com.welvatro.hxl.activity.PayOrderActivity;
import com.welvatro.hxl.activity.SelectServiceTypeActivity;
import com.welvatro.hxl.activity.SelectTimeActivity;
import com.welvatro.hxl.activity.SubmitOrderActivity;
import com.welvatro.hxl.activity.SubmitOtherOrderActivity;
import com.welvatro.hxl.module.CartListInfor;
import com.welvatro.hxl.module.GoodsInfor;
import com.welvatro.hxl.module.GoodsListInfor;
import com.welvatro.hxl.module.OrderAddInfor;
import com.welvatro.hxl.module.OrderGoodListInfor;
import com.welvatro.hxl.module.OrderListInfor;
import com.welvatro.hxl.module.ShopDetailInfor;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TimePicker;
import java.util.ArrayList;
import java.util.Arrays;

/** Addresses, coupons for an order, transfer and recharge, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	@Before
	public void setUp() {
		TestBackend.start();
		// Runs before every test so that the screens find SysInitInfo in the application.
		HemaArrayResult<SysInitInfo> init = call(w -> w.init("1.0.0"));
		hm_HxlApplication.getInstance().setSysInitInfo(init.getObjects().get(0));
	}

	@After
	public void notPaid() {
		// setPaid is static, so a test that turns payment on would otherwise leave it on for the
		// tests that follow.
		AliPay.setPaid(false);
	}

	/** One request straight to the backend, for what a screen leaves there. */
	@SuppressWarnings("unchecked")
	static <T extends HemaBaseResult> T call(Consumer<BaseNetWorker> request) {
		// The one-element array lets the anonymous listener write the result that the method
		// returns.
		final HemaBaseResult[] result = new HemaBaseResult[1];
		BaseNetWorker worker = new BaseNetWorker(RuntimeEnvironment.getApplication());
		worker.setOnTaskExecuteListener(new HemaNetWorker.OnTaskExecuteListener() {
			public void onPreExecute(HemaNetWorker w, HemaNetTask t) {
			}

			public void onPostExecute(HemaNetWorker w, HemaNetTask t) {
			}

			public void onServerSuccess(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
				result[0] = r;
			}

			public void onServerFailed(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
				result[0] = r;
			}

			public void onExecuteFailed(HemaNetWorker w, HemaNetTask t, int type) {
				// A transport failure throws at once instead of leaving the wait below to run on.
				throw new AssertionError("request failed " + type);
			}
		});
		request.accept(worker);
		// Both server success and server failure end the wait, so callers also receive error
		// results and must check them themselves.
		TestBackend.waitFor(() -> result[0] != null);
		// The cast is unchecked; a caller that names the wrong result type fails only at its first
		// use of the result.
		return (T) result[0];
	}

	/** Logs in through the login screen. */
	static User login(String username, String password) {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.edittext, username);
		type(login, R.id.edittext_0, password);
		login.findViewById(R.id.button).performClick();
		// The login screen finishes once the login answer has been handled, so this wait marks the
		// user as stored.
		TestBackend.waitFor(login::isFinishing);
		// Empties the started-intent queues that the login screen's shadow reads, both plain and
		// for result, so later waits see only what the next screens start.
		while (shadowOf(login).getNextStartedActivity() != null || shadowOf(login).getNextStartedActivityForResult() != null)
			;
		// getUser_2 returns the user that the login screen stored in the application.
		return hm_HxlApplication.getInstance().getUser_2();
	}

	static double balance(User user) {
		HemaArrayResult<User> r = call(w -> w.clientGet(user.getToken(), user.getId()));
		// Fetches the user fresh each time and parses feeaccount as the balance, so a stored
		// "20.5" gives 20.5.
		return Double.parseDouble(r.getObjects().get(0).getFeeaccount());
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen the activity started, opened with the intent it built. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		return open(screen, started(from, screen));
	}

	/** The intent of the next screen of that class the activity started, waiting for it. */
	static Intent started(Activity from, Class<?> screen) {
		Intent[] it = new Intent[1];
		// Each poll takes the next started intent and keeps waiting until one names the given
		// class. Intents for other screens that come first are dropped.
		TestBackend.waitFor(() -> (it[0] = shadowOf(from).getNextStartedActivity()) != null
				&& screen.getName().equals(it[0].getComponent().getClassName()));
		return it[0];
	}

	/** The user's first address, added when there is none. */
	static String address(User user) {
		HemaPageArrayResult<UserAddress> list = call(w -> w.addressList(user.getToken()));
		// When the list is empty, one address is saved with region ids 1, 2 and 21 and the list is
		// read again, so the returned id always exists.
		if (list.getObjects().isEmpty()) {
			call(w -> w.addressSave(user.getToken(), "", "收货人", user.getUsername(), "1", "2", "21", "泉城路2号", "250000"));
			list = call(w -> w.addressList(user.getToken()));
		}
		return list.getObjects().get(0).getId();
	}

	static <T> T first(Consumer<BaseNetWorker> request) {
		HemaArrayResult<T> r = call(request);
		// Throws if the result holds no objects.
		return r.getObjects().get(0);
	}

	/** The order screen as the goods detail opens it. */
	static SubmitOrderActivity submit(User user, String goodsId, String tpltype) {
		GoodsInfor good = first(w -> w.goodsGet(user.getToken(), goodsId));
		SubmitOrderActivity submit = open(SubmitOrderActivity.class, new Intent().putExtra("good", good).putExtra("name", "张三")
				.putExtra("telephone", "13800000001").putExtra("desc", "尽快").putExtra("tpltype", tpltype).putExtra("tplid", "0"));
		// The screen counts as ready once its title view shows the good's name, which arrives with
		// the screen's own request.
		TestBackend.waitFor(() -> text(submit.getWindow().getDecorView(), R.id.textview).equals(good.getName()));
		return submit;
	}

	/** Hands the picker's result back to the screen that started it for a result. */
	static void answer(Activity from, Activity picker) {
		// Peeking leaves the entry in the queue, and receiveResult matches the intent to the
		// request code the screen used.
		Intent started = shadowOf(from).peekNextStartedActivityForResult().intent;
		// The picker's result code and intent are passed on unchanged.
		shadowOf(from).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static void answer(Activity from, Intent data) {
		// Always answers RESULT_OK with the given data.
		Intent started = shadowOf(from).peekNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(started, Activity.RESULT_OK, data);
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits until the text dialog shows the message. */
	static void shows(String message) {
		TestBackend.waitFor(() -> {
			android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is an AlertDialog too, so it is skipped while a request is still
			// running.
			return d != null && !(d instanceof ProgressDialog) && message.equals(shadowOf(d).getMessage().toString());
		});
	}

	static void afterSecond() {
		// Runs the work that screens post with a delay after a success, such as finishing or
		// starting the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps the view showing the text in the tree. */
	static boolean tap(View view, String text) {
		// Depth-first search. A TextView whose whole text equals the string is clicked, and its
		// performClick result is returned. A false result there lets the parent's loop go on to
		// the next child.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view.performClick();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (tap(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	/** Enters the pay password in the popup and confirms. */
	static void payPassword(String pwd) {
		// The latest popup is taken to be the password popup; its field is textview and its
		// confirm button is textview_1.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.textview)).setText(pwd);
		pop.findViewById(R.id.textview_1).performClick();
	}

	/** Runs the UnionPay screen that the activity opened and returns its answer. */
	static void unionPay(Activity from) {
		// Fails unless the pending request is for PayActivity; that screen is then run and its
		// result answered back to the caller.
		Intent started = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
		answer(from, Robolectric.buildActivity(PayActivity.class, started).setup().get());
	}

	@Test
	public void addressAddedInTheEditorIsPickedFromTheList() {
		login("13800000003", "654321");
		AddressListActivity list = open(AddressListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class).putExtra("flag", "2"));
		// The progress bar hides once the address list has answered.
		TestBackend.waitFor(() -> list.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		list.findViewById(R.id.layout1).performClick();
		// Outside edit mode, with no address yet, tapping the row area only shows a toast.
		assertEquals("抱歉，您需要先编辑地址", ShadowToast.getTextOfLatestToast());

		// The right title button switches the list into edit mode, where the same tap opens the
		// editor for a new address.
		list.findViewById(R.id.title_btn_right).performClick();
		list.findViewById(R.id.layout1).performClick();
		Intent editor = shadowOf(list).peekNextStartedActivityForResult().intent;
		SetAddressActivity set = open(SetAddressActivity.class, editor);
		set.findViewById(R.id.title_btn_right).performClick();
		assertEquals("请填写收货人的姓名", ShadowToast.getTextOfLatestToast());
		int[] rows = { R.id.layout_0, R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_5 };
		// Rows with one value answer with a data extra; the three region rows answer with name and
		// id.
		String[][] picks = { { "王五" }, { "13800000003" }, { "山东省", "1" }, { "济南市", "2" }, { "历下区", "21" }, { "250000" } };
		for (int i = 0; i < rows.length; i++) {
			set.findViewById(rows[i]).performClick();
			Intent data = picks[i].length == 1 ? new Intent().putExtra("data", picks[i][0])
					: new Intent().putExtra("name", picks[i][0]).putExtra("id", picks[i][1]);
			// answer peeks at the request the row click just queued, so each row is answered in
			// the order it was clicked.
			answer(set, data);
		}
		type(set, R.id.edittext, "文化东路9号");
		set.findViewById(R.id.title_btn_right).performClick();
		shows("提交成功");
		afterSecond();
		assertTrue(set.isFinishing());
		// The editor's result goes back under the intent that opened it. The list then shows the
		// region names and the street joined together.
		shadowOf(list).receiveResult(editor, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		TestBackend.waitFor(() -> text(list.getWindow().getDecorView(), R.id.address1).equals("山东省济南市历下区文化东路9号"));

		// Back from the editor the list picks again; in edit mode the saved row opens the editor on
		// it, and its zip code row asks for 邮编.
		list.findViewById(R.id.title_btn_right).performClick();
		list.findViewById(R.id.layout1).performClick();
		Intent edit = shadowOf(list).peekNextStartedActivityForResult().intent;
		SetAddressActivity again = open(SetAddressActivity.class, edit);
		assertEquals("历下区", text(again.getWindow().getDecorView(), R.id.textview_4));
		again.findViewById(R.id.layout_5).performClick();
		assertEquals("邮编", shadowOf(again).peekNextStartedActivityForResult().intent.getStringExtra("name"));
		type(again, R.id.edittext, "文化东路10号");
		// Clears the earlier success dialog so that shows() can end only on the new one.
		ShadowAlertDialog.reset();
		again.findViewById(R.id.title_btn_right).performClick();
		shows("提交成功");
		afterSecond();
		shadowOf(list).receiveResult(edit, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		TestBackend.waitFor(() -> text(list.getWindow().getDecorView(), R.id.address1).equals("山东省济南市历下区文化东路10号"));

		// Back from the editor a tap on the row picks it.
		list.findViewById(R.id.layout1).performClick();
		// Outside edit mode a tap finishes the list and returns the address as its result.
		assertTrue(list.isFinishing());
		UserAddress picked = (UserAddress) shadowOf(list).getResultIntent().getSerializableExtra("address");
		assertEquals("王五", picked.getName());
		assertFalse(picked.getId().isEmpty());
	}

	@Test
	public void rechargeByAlipayCreditsTheBalanceOnlyOncePaid() {
		User user = login("13800000003", "654321");
		double before = balance(user);
		ChargeMoneyActivity charge = open(ChargeMoneyActivity.class, new Intent());
		type(charge, R.id.edittext, "20");
		charge.findViewById(R.id.button).performClick();
		// With an amount entered but no payment method chosen, the screen only shows a toast.
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

		// layout_1 selects Alipay. With paid still false the payment answers with a cancel, and
		// the balance stays the same.
		charge.findViewById(R.id.layout_1).performClick();
		charge.findViewById(R.id.button).performClick();
		shows("用户中途取消");
		assertEquals(before, balance(user), 0.001);

		// After setPaid(true), the same button pays and the balance grows by the 20 entered.
		AliPay.setPaid(true);
		charge.findViewById(R.id.button).performClick();
		shows("支付成功");
		assertEquals(before + 20, balance(user), 0.001);
		afterSecond();
		assertTrue(charge.isFinishing());
	}

	@Test
	public void rechargeByUnionPayAnswersCancelled() {
		User user = login("13800000003", "654321");
		double before = balance(user);
		ChargeMoneyActivity charge = open(ChargeMoneyActivity.class, new Intent());
		type(charge, R.id.edittext, "20");
		charge.findViewById(R.id.layout_2).performClick();
		charge.findViewById(R.id.button).performClick();
		// PayActivity is started only after the backend answers, so the wait comes before
		// unionPay.
		TestBackend.waitFor(() -> shadowOf(charge).peekNextStartedActivityForResult() != null);
		unionPay(charge);
		shows("您取消了充值");
		assertEquals(before, balance(user), 0.001);
	}

	@Test
	public void transferMovesTheMoneyAndOffersARechargeWhenShort() {
		User receiver = login("13800000003", "654321");
		// The sender logs in last, so the application holds the sender while the transfer screen
		// is open.
		User sender = login("13800000001", "123456");
		double from = balance(sender), to = balance(receiver);
		ChatAccountActivity transfer = open(ChatAccountActivity.class,
				new Intent().putExtra("to_client_id", receiver.getId()));
		type(transfer, R.id.edittext_0, "5");
		transfer.findViewById(R.id.button).performClick();
		// The password popup appears only after the amount has been accepted.
		TestBackend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		payPassword("123456");
		shows("支付成功");
		assertEquals(from - 5, balance(sender), 0.001);
		assertEquals(to + 5, balance(receiver), 0.001);

		// An amount far above the sender's balance is refused after the password, and a dialog
		// offers a recharge.
		type(transfer, R.id.edittext_0, "100000");
		transfer.findViewById(R.id.button).performClick();
		// The latest popup is already non-null from the first transfer, so the wait is on it
		// showing again.
		TestBackend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		payPassword("123456");
		// tap runs inside the wait, so polling continues until the dialog is showing and holds the
		// recharge button.
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去充值"));
		assertEquals(ChargeMoneyActivity.class.getName(),
				shadowOf(transfer).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void goodsOrderPaidByBalanceTakesTheTotalFromTheAccount() {
		User user = login("13800000001", "123456");
		address(user);
		double before = balance(user);
		SubmitOrderActivity submit = submit(user, "404", "12");
		submit.findViewById(R.id.layout_4).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.textview).performClick();
		submit.findViewById(R.id.textview_14).performClick();

		PayOrderActivity pay = next(submit, PayOrderActivity.class);
		// The pay screen shows the order total of 6.50, the same amount later taken from the
		// balance.
		assertEquals("6.50", text(pay.getWindow().getDecorView(), R.id.total_fee));
		// layout_0 selects payment from the balance, which asks for the password in a popup.
		pay.findViewById(R.id.layout_0).performClick();
		pay.findViewById(R.id.button).performClick();
		payPassword("123456");
		shows("操作成功");
		assertEquals(before - 6.5, balance(user), 0.001);
		afterSecond();
		String id = started(pay, OrderDetailInforActivity.class).getStringExtra("id");
		OrderListInfor order = first(w -> w.orderGet(user.getToken(), id));
		// The stored order's tradetype reads "1" after payment by balance, while the unpaid order
		// in the next test stays "0".
		assertEquals("1", order.getTradetype());
	}

	@Test
	public void onlinePaymentLeavesTheOrderUnpaidWhenAlipayAndUnionPayAnswerUnpaid() {
		User user = login("13800000003", "654321");
		String address = address(user);
		// The order is created by request rather than through the screen. The items JSON names
		// shop 303, goods keyids 415, no coupon and a count of 1.
		OrderAddInfor infor = first(w -> w.orderAdd(user.getToken(), "1",
				"[{\"shop_id\":\"303\",\"keyids\":\"415\",\"coupon_id\":\"0\",\"buycount\":\"1\"}]", "0", address, "0"));
		// The pay screen receives the order id, the total and the user's balance as extras.
		PayOrderActivity pay = open(PayOrderActivity.class, new Intent().putExtra("id", infor.getPubid())
				.putExtra("totalmoney", infor.getTotalmoney()).putExtra("feeaccount", user.getFeeaccount()).putExtra("tpltype", "13"));
		pay.findViewById(R.id.layout_1).performClick();
		pay.findViewById(R.id.button).performClick();
		shows("用户中途取消");
		pay.findViewById(R.id.layout_2).performClick();
		pay.findViewById(R.id.button).performClick();
		TestBackend.waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
		unionPay(pay);
		shows("您取消了支付");
		OrderListInfor order = first(w -> w.orderGet(user.getToken(), infor.getPubid()));
		// After both online answers, the stored order still has tradetype "0".
		assertEquals("0", order.getTradetype());

		// The balance is short of 88: the screen offers a recharge instead of the password.
		pay.findViewById(R.id.layout_0).performClick();
		pay.findViewById(R.id.button).performClick();
		// The short balance makes the screen show a dialog with the recharge button instead of the
		// password popup.
		assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去充值"));
		started(pay, ChargeMoneyActivity.class);
	}

	@Test
	public void shopCouponUsedOnAnOrderLowersItsTotal() {
		User user = login("13800000002", "123456");
		address(user);
		// Coupon 602 is gained first, so the shop's list has a coupon to offer once the money
		// reaches its minimum.
		call(w -> w.couponGain(user.getToken(), "602"));
		// A coupon whose minimum the order money does not reach is not offered.
		CouponListByShopActivtiy small = open(CouponListByShopActivtiy.class,
				new Intent().putExtra("shop_id", "303").putExtra("money", "20"));
		ListView none = small.findViewById(R.id.listview);
		TestBackend.waitFor(() -> none.getAdapter() != null);
		// With money 20 the list comes back empty.
		assertTrue(none.getAdapter().isEmpty());

		SubmitOrderActivity submit = submit(user, "416", "14");
		submit.findViewById(R.id.layout_3).performClick();
		Intent it = shadowOf(submit).peekNextStartedActivityForResult().intent;
		// The order screen passes its money, "198", to the coupon screen.
		assertEquals("198", it.getStringExtra("money"));
		CouponListByShopActivtiy coupons = open(CouponListByShopActivtiy.class, it);
		ListView list = coupons.findViewById(R.id.listview);
		TestBackend.waitFor(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("超市满30减5", text(row, R.id.textview));
		// textview_5 chooses the coupon, and the result is then handed back to the order screen.
		row.findViewById(R.id.textview_5).performClick();
		answer(submit, coupons);
		assertEquals("使用5元优惠券", text(submit.getWindow().getDecorView(), R.id.textview_9));
		// The shown total follows the count and takes the coupon's face value off.
		submit.findViewById(R.id.imageview_1).performClick();
		submit.findViewById(R.id.imageview_0).performClick();
		// One tap on each count button leaves the count where it was, so the total is 198 less the
		// coupon's 5, shown as 193.0.
		assertEquals("193.0", text(submit.getWindow().getDecorView(), R.id.textview_11));

		submit.findViewById(R.id.textview_14).performClick();
		shows("订单生成成功");
		afterSecond();
		String id = started(submit, OrderDetailInforActivity.class).getStringExtra("id");
		OrderListInfor order = first(w -> w.orderGet(user.getToken(), id));
		// The backend keeps the same total, written with two decimals.
		assertEquals("193.00", order.getTotalmoney());
	}

	@Test
	public void foodOrderTakesTheServiceTypeAndTimePicked() {
		User user = login("13800000002", "123456");
		address(user);
		ShopDetailInfor shop = first(w -> w.shopGet(user.getToken(), "302"));
		HemaPageArrayResult<GoodsListInfor> goods = call(w -> w.goodsList(user.getToken(), "5", "302", "", "", "", "", "", "",
				"", "", "", 0));
		GoodsListInfor rice = goods.getObjects().get(0);
		// The count of 2 is set on the first goods row, which is placed in the application's
		// selected goods before the screen opens.
		rice.setCount(2);
		hm_HxlApplication.getInstance().setSelected_goods(new ArrayList<GoodsListInfor>(Arrays.asList(rice)));
		FoodOrderActivity food = open(FoodOrderActivity.class, new Intent().putExtra("shop_infor", shop));
		TestBackend.waitFor(() -> text(food.getWindow().getDecorView(), R.id.textview_6).equals("30.0"));

		food.findViewById(R.id.layout_2).performClick();
		SelectServiceTypeActivity type = open(SelectServiceTypeActivity.class,
				shadowOf(food).peekNextStartedActivityForResult().intent);
		((RadioButton) type.findViewById(R.id.radiobutton_1)).setChecked(true);
		((DatePicker) type.findViewById(R.id.datepicker)).updateDate(2099, 0, 2);
		((TimePicker) type.findViewById(R.id.timepicker)).setCurrentHour(15);
		((TimePicker) type.findViewById(R.id.timepicker)).setCurrentMinute(30);
		// The button returns the picked service type, date and time. radiobutton_1 comes back as
		// servicetype "2", and the date and time come back joined in servicecontent.
		type.findViewById(R.id.button).performClick();
		answer(food, type);
		assertEquals("到店消费", text(food.getWindow().getDecorView(), R.id.textview_5));

		food.findViewById(R.id.textview_8).performClick();
		shows("订单生成成功");
		afterSecond();
		String id = started(food, OrderDetailInforActivity.class).getStringExtra("id");
		OrderListInfor order = first(w -> w.orderGet(user.getToken(), id));
		assertEquals("2", order.getServicetype());
		assertEquals("2099.01.02 15:30", order.getServicecontent());
		// The receiver row on the screen equals its prefix plus the consignee the backend stored.
		assertEquals(text(food.getWindow().getDecorView(), R.id.textview_15), "收件人：" + order.getConsignee());
		assertEquals("30.00", order.getTotalmoney());
	}

	@Test
	public void daysPickedForALeaseCountNightsAndAReversedRangeIsRefused() {
		User user = login("13800000001", "123456");
		SubmitOrderActivity submit = submit(user, "423", "16");
		submit.findViewById(R.id.textview_14).performClick();
		// Submitting before any days are picked is refused with a toast.
		assertEquals("抱歉，您至少要选择一天", ShadowToast.getTextOfLatestToast());

		submit.findViewById(R.id.layout_2).performClick();
		SelectTimeActivity time = open(SelectTimeActivity.class, shadowOf(submit).peekNextStartedActivityForResult().intent);
		((DatePicker) time.findViewById(R.id.datepicker_0)).updateDate(2099, 0, 5);
		((DatePicker) time.findViewById(R.id.datepicker_1)).updateDate(2099, 0, 3);
		time.findViewById(R.id.button).performClick();
		assertEquals("结束日期不能早于开始日期", ShadowToast.getTextOfLatestToast());
		// An end date earlier than the start date is refused, and the time screen stays open.
		assertFalse(time.isFinishing());
		((DatePicker) time.findViewById(R.id.datepicker_1)).updateDate(2099, 0, 8);
		time.findViewById(R.id.button).performClick();
		answer(submit, time);
		assertEquals("2099-01-05", text(submit.getWindow().getDecorView(), R.id.textview_6));
		// A start on day 5 and an end on day 8 give 3, so the count is end minus start: the nights
		// between them.
		assertEquals("共3天", text(submit.getWindow().getDecorView(), R.id.textview_8));
	}

	@Test
	public void cartCheckoutOrdersForTheReceiverShown() {
		User user = login("13800000002", "123456");
		address(user);
		// Two cart rows are added: goods 405 with count 2 and no spec, and goods 417 with count 1
		// and spec 453.
		call(w -> w.cartAdd(user.getToken(), "405", "2", ""));
		call(w -> w.cartAdd(user.getToken(), "417", "1", "453"));
		HemaPageArrayResult<CartListInfor> cart = call(w -> w.cartList(user.getToken()));
		SubmitOtherOrderActivity submit = open(SubmitOtherOrderActivity.class,
				new Intent().putExtra("infors", cart.getObjects()).putExtra("flag", "1").putExtra("tpltype", "12"));
		View root = submit.getWindow().getDecorView();
		TestBackend.waitFor(() -> text(root, R.id.textview_15).startsWith("收件人："));
		String receiver = text(root, R.id.textview_15);

		submit.findViewById(R.id.textview_14).performClick();
		shows("订单生成成功");
		afterSecond();
		String id = started(submit, OrderDetailInforActivity.class).getStringExtra("id");
		// The started intent's id can hold several ids separated by commas; only the first order
		// is read.
		OrderListInfor order = first(w -> w.orderGet(user.getToken(), id.split(",")[0]));
		assertEquals(receiver, "收件人：" + order.getConsignee());
		// the phone's row shows its spec and costs the spec's price, which the order charges
		OrderGoodListInfor phone = null;
		// The sum of price times count over all items must equal the stored total.
		double total = 0;
		for (OrderGoodListInfor item : order.getMapItems()) {
			phone = "智能手机".equals(item.getName()) ? item : phone;
			total += Double.parseDouble(item.getPrice()) * Integer.parseInt(item.getBuycount());
		}
		assertEquals("64G", phone.getMarque());
		assertEquals("1199", phone.getPrice());
		assertEquals(total, Double.parseDouble(order.getTotalmoney()), 0.001);
		HemaPageArrayResult<CartListInfor> left = call(w -> w.cartList(user.getToken()));
		// Ordering from the cart leaves it empty.
		assertTrue(left.getObjects().isEmpty());
	}
}

/*
 * Drives the express delivery screens under Robolectric against TestBackend, mixing direct backend
 * calls with taps on real activities. Helpers set up the data: call performs one BaseNetWorker
 * request and waits for its result, login stores the user in hm_HxlApplication as the screens
 * expect, and newParcel, paidParcel and rushedPaidParcel create parcels at successive stages. Each
 * test then opens the screens with open, follows the next started activity with next, types and
 * taps, and waits with waitFor or until. Results are checked both on screen and through the
 * backend. The parcel status read back through get is 1 after a rush, 2 while it is being
 * delivered, 3 once receipt is confirmed and 4 after a cancel.
 */
package com.welvatro.hxl.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseNetWorker;
import com.welvatro.hxl.R;
import com.welvatro.hxl.TestBackend;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.activity.ApplyKuaiDiActivity;
import com.welvatro.hxl.activity.Fahuo2Activity;
import com.welvatro.hxl.activity.FahuoActivity;
import com.welvatro.hxl.activity.OrderRenRenActivity;
import com.welvatro.hxl.activity.PayOrderActivity;
import com.welvatro.hxl.activity.RenrenOrderDetailActivity;
import com.welvatro.hxl.activity.RenrenOrderDetailFa1Activity;
import com.welvatro.hxl.activity.RenrenOrderDetailKuai0Activity;
import com.welvatro.hxl.activity.SelectDistrict2Activity;
import com.welvatro.hxl.activity.SelectDistrictActivity;
import com.welvatro.hxl.activity.SelectTypeActivity;
import com.welvatro.hxl.activity.ShowInternetPageActivity;
import com.welvatro.hxl.activity.TypeRenRenActivity;
import com.welvatro.hxl.module.Delivery;
import com.welvatro.hxl.module.OrderAddInfor;
import com.welvatro.hxl.module.SysInitInfo;
import com.welvatro.hxl.module.User;

/** Express delivery: send a parcel and pay, apply as courier, rush, distribute, confirm and cancel. */
@RunWith(RobolectricTestRunner.class)
public class ExpressTest {
	@Before
	public void setUp() {
		TestBackend.start();
		// Screens read the system init info from the application, so it is fetched and stored
		// before any test opens one.
		SysInitInfo info = ExpressTest.<SysInitInfo>array(w -> w.init("1.0.0")).getObjects().get(0);
		hm_HxlApplication.getInstance().setSysInitInfo(info);
	}

	static HemaBaseResult call(Consumer<BaseNetWorker> request) {
		BaseNetWorker worker = new BaseNetWorker(RuntimeEnvironment.getApplication());
		// A one-slot array lets the listener, which runs later, hand its result to this method.
		HemaBaseResult[] answer = new HemaBaseResult[1];
		worker.setOnTaskExecuteListener(new HemaNetWorker.OnTaskExecuteListener() {
			public void onPreExecute(HemaNetWorker w, HemaNetTask t) {
			}

			public void onPostExecute(HemaNetWorker w, HemaNetTask t) {
			}

			// Server success and server failure both count as an answer, so tests can assert on a
			// refusal as well. onExecuteFailed stores nothing.
			public void onServerSuccess(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
				answer[0] = r;
			}

			public void onServerFailed(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
				answer[0] = r;
			}

			public void onExecuteFailed(HemaNetWorker w, HemaNetTask t, int type) {
			}
		});
		request.accept(worker);
		// Blocks until the listener has stored a result.
		TestBackend.waitFor(() -> answer[0] != null);
		return answer[0];
	}

	@SuppressWarnings("unchecked")
	static <T> HemaArrayResult<T> array(Consumer<BaseNetWorker> request) {
		// Unchecked cast: the caller states the element type of the result list, and a wrong type
		// shows up only when an element is read.
		return (HemaArrayResult<T>) call(request);
	}

	/** Logs in through the login call and keeps the user as the login screen does. */
	static User login(String username, String password) {
		User user = ExpressTest.<User>array(w -> w.clientLogin(username, password)).getObjects().get(0);
		hm_HxlApplication.getInstance().setUser(user);
		return user;
	}

	static Delivery get(String id) {
		// Uses whichever user logged in last; login, newParcel, rushedPaidParcel and balance all
		// change it.
		User user = hm_HxlApplication.getInstance().getUser_2();
		return ExpressTest.<Delivery>array(w -> w.deliveryGet(user.getToken(), id)).getObjects().get(0);
	}

	/** A parcel that 张三 sends, waiting for a courier. */
	static String newParcel(String name) {
		// Logs in as the sender account first, so after this call the current user is the sender.
		User user = login("13800000001", "123456");
		return ExpressTest.<Delivery>array(w -> w.deliverySave(user.getToken(), "历下区", "市中区", "8", "2030-01-01 10:00",
				"2030-01-01 08:00", "文件", name, "100", "1", "1")).getObjects().get(0).getId();
	}

	static <T extends Activity> T open(Class<T> type, Intent it) {
		// setup() runs the create, start and resume steps, so the screen's views and first
		// requests are ready.
		return Robolectric.buildActivity(type, it).setup().get();
	}

	static Intent next(Activity from, Class<?> expected) {
		// Fails at once if the screen started some other activity; the returned Intent is used to
		// open the next screen.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), it.getComponent().getClassName());
		return it;
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits until the text dialog shows the message. */
	static void shows(String message) {
		TestBackend.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A ProgressDialog is also an AlertDialog, so it is excluded; otherwise the loading
			// dialog could be taken for the message dialog.
			return d != null && !(d instanceof ProgressDialog) && message.equals(shadowOf(d).getMessage().toString());
		});
	}

	/** Waits for the condition while the clock of the main looper runs, for the screens' delayed steps. */
	static void until(java.util.function.BooleanSupplier condition) {
		TestBackend.waitFor(() -> {
			// Each check moves the main looper's clock on by 100 ms, so tasks the screens post
			// with a delay get to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** Taps the view showing the text in the tree. */
	static boolean tap(View view, String text) {
		// A depth-first search clicks the first TextView whose text matches exactly and returns
		// that click's result.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view.performClick();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (tap(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	static void confirm(String button) {
		assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button));
	}

	/** The row of the list that shows the delivery's name. */
	static View row(AdapterView<?> list, String name) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		// An empty adapter can still report one placeholder row (CangListAdapter returns 1 for an
		// empty list), so isEmpty is checked before any row is built.
		for (int i = 0; adapter != null && !adapter.isEmpty() && i < adapter.getCount(); i++) {
			// Each row is built afresh with no view to reuse, so its text reflects the adapter's
			// current data.
			View row = adapter.getView(i, null, list);
			if (((TextView) row.findViewById(R.id.textview_0)).getText().toString().startsWith(name))
				return row;
		}
		return null;
	}

	static View waitForRow(View page, String name) {
		AdapterView<?> list = (AdapterView<?>) page.findViewById(R.id.listview);
		TestBackend.waitFor(() -> row(list, name) != null);
		return row(list, name);
	}

	/** Takes a picture with the camera stand-in of the test: the shot is written where the screen asked. */
	static void takePicture(Activity screen) throws Exception {
		// Item 0 of the picture dialog is the camera choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(screen).getNextStartedActivity();
		// The picture is written to the file the screen named in EXTRA_OUTPUT; a 40 by 30 PNG is
		// enough for it to load.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", shot);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		// The wait ends when the latest dialog, shown while the picture is handled, has closed.
		TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Takes the time the date-time picker shows. */
	static void pickTime() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main-thread work the picker's button queued, so the time shows on the screen
		// before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sendAParcelFromTheListAndPayByBalance() throws Exception {
		login("13800000002", "123456");
		TypeRenRenActivity list = open(TypeRenRenActivity.class, new Intent().putExtra("typeName", "人人快递")
				.putExtra("type", "5").putExtra("typeId", "105"));
		list.findViewById(R.id.button).performClick();
		FahuoActivity fahuo = open(FahuoActivity.class, next(list, FahuoActivity.class));

		fahuo.findViewById(R.id.laydistrict1).performClick();
		SelectDistrict2Activity district = open(SelectDistrict2Activity.class, next(fahuo, SelectDistrict2Activity.class));
		ListView districts = district.findViewById(R.id.listview);
		TestBackend.waitFor(() -> districts.getAdapter() != null);
		assertEquals("历下区", districts.getAdapter().getItem(0));
		districts.performItemClick(null, 0, 0);
		// The result is handed back by hand, from the result the district screen set after its row
		// click.
		shadowOf(fahuo).receiveResult(new Intent(fahuo, SelectDistrict2Activity.class), shadowOf(district).getResultCode(),
				shadowOf(district).getResultIntent());
		assertEquals("历下区", text(fahuo, R.id.district1));
		((TextView) fahuo.findViewById(R.id.district2)).setText("市中区");
		fahuo.findViewById(R.id.laytime1).performClick();
		pickTime();
		assertTrue(text(fahuo, R.id.time1), text(fahuo, R.id.time1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		fahuo.findViewById(R.id.laytime2).performClick();
		pickTime();
		fahuo.findViewById(R.id.laytype).performClick();
		Intent types = next(fahuo, SelectTypeActivity.class);
		assertEquals("5", types.getStringExtra("keytype"));
		shadowOf(fahuo).receiveResult(types, Activity.RESULT_OK, new Intent().putExtra("name", "包裹"));
		type(fahuo, R.id.money, "15");
		type(fahuo, R.id.name, "一箱书");
		type(fahuo, R.id.value, "200");
		type(fahuo, R.id.count, "1");
		type(fahuo, R.id.kg, "5");
		fahuo.findViewById(R.id.button).performClick();
		// A save with no picture is refused.
		assertEquals("请至少上传一张图片", ShadowToast.getTextOfLatestToast());
		AdapterView<?> grid = fahuo.findViewById(R.id.gridview);
		((ListAdapter) grid.getAdapter()).getView(0, null, grid).performClick();
		takePicture(fahuo);
		// After one picture the grid has two cells.
		assertEquals(2, grid.getAdapter().getCount());
		// An album pick that no provider can name adds no picture.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		((ListAdapter) grid.getAdapter()).getView(1, null, grid).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(fahuo).receiveResult(shadowOf(fahuo).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://nowhere/1")));
		// The album result is handled on the main thread, and AsyncTasks run inline until the
		// executor is reset.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowPausedAsyncTask.reset();
		assertEquals(2, grid.getAdapter().getCount());

		fahuo.findViewById(R.id.button).performClick();
		until(() -> shadowOf(fahuo).peekNextStartedActivity() != null);
		Intent step2 = next(fahuo, Fahuo2Activity.class);
		assertEquals("15", step2.getStringExtra("money"));
		Fahuo2Activity fahuo2 = open(Fahuo2Activity.class, step2);
		fahuo2.findViewById(R.id.areement).performClick();
		ShowInternetPageActivity page = open(ShowInternetPageActivity.class, next(fahuo2, ShowInternetPageActivity.class));
		assertEquals("人人快递协议", text(page, R.id.title_text));
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("webview/parm/p2p"));
		type(fahuo2, R.id.name1, "李四");
		type(fahuo2, R.id.tel1, "13800000002");
		type(fahuo2, R.id.name2, "赵六");
		// A ten-digit phone number is refused.
		type(fahuo2, R.id.tel2, "1380000000");
		type(fahuo2, R.id.content, "轻放");
		fahuo2.findViewById(R.id.button).performClick();
		assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(fahuo2, R.id.tel2, "13900000006");
		// Pressing the checkbox once unchecks the agreement, so the save below is refused;
		// pressing it again checks it.
		fahuo2.findViewById(R.id.checkbox).performClick();
		fahuo2.findViewById(R.id.button).performClick();
		assertEquals("请先同意人人快递协议", ShadowToast.getTextOfLatestToast());
		fahuo2.findViewById(R.id.checkbox).performClick();
		fahuo2.findViewById(R.id.button).performClick();
		until(() -> shadowOf(fahuo2).peekNextStartedActivity() != null);
		Intent pay = next(fahuo2, PayOrderActivity.class);
		assertEquals("15.00", pay.getStringExtra("totalmoney"));

		PayOrderActivity payOrder = open(PayOrderActivity.class, pay);
		// layout_0 picks balance payment; the password is then typed into the popup that the pay
		// button opens.
		payOrder.findViewById(R.id.layout_0).performClick();
		payOrder.findViewById(R.id.button).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.textview)).setText("123456");
		pop.findViewById(R.id.textview_1).performClick();
		until(payOrder::isFinishing);
		// Paying closes both send screens and the pay screen, and the detail screen opens next.
		assertTrue(fahuo.isFinishing() && fahuo2.isFinishing() && payOrder.isFinishing());
		RenrenOrderDetailActivity detail = open(RenrenOrderDetailActivity.class, next(payOrder, RenrenOrderDetailActivity.class));
		TestBackend.waitFor(() -> text(detail, R.id.textview_0).length() > 0);
		assertEquals("一箱书", text(detail, R.id.textview_0));
		assertEquals("历下区", text(detail, R.id.quhuo));
		assertEquals("15元", text(detail, R.id.yunfei));
		assertEquals("在线支付", text(detail, R.id.paytype1));
	}

	@Test
	public void applyAsCourierWhenARushIsRefused() throws Exception {
		// The parcel belongs to the sender; the user who logs in next is not yet a courier.
		String id = newParcel("申请快递员");
		User user = login("13800000002", "123456");
		RenrenOrderDetailActivity detail = open(RenrenOrderDetailActivity.class, new Intent().putExtra("id", id));
		TestBackend.waitFor(() -> text(detail, R.id.textview_0).length() > 0);
		detail.findViewById(R.id.imageview_0).performClick();
		// A rush by a non-courier asks whether to apply; confirming opens the application screen.
		confirm("去申请");
		ApplyKuaiDiActivity apply = open(ApplyKuaiDiActivity.class, next(detail, ApplyKuaiDiActivity.class));
		apply.findViewById(R.id.button).performClick();
		assertEquals("请上传3张图片", ShadowToast.getTextOfLatestToast());
		// Pictures taken again for one card replace its picture.
		for (int card : new int[] { R.id.idcard1, R.id.idcard1, R.id.idcard1 }) {
			apply.findViewById(card).performClick();
			takePicture(apply);
		}
		apply.findViewById(R.id.button).performClick();
		// Three pictures on one card still count as one, so the three-picture check still fails.
		assertEquals("请上传3张图片", ShadowToast.getTextOfLatestToast());
		for (int card : new int[] { R.id.idcard2, R.id.idcard3 }) {
			apply.findViewById(card).performClick();
			takePicture(apply);
		}
		apply.findViewById(R.id.layoutdiqu).performClick();
		Intent district = next(apply, SelectDistrictActivity.class);
		// The district picker is opened with parent id 2.
		assertEquals("2", district.getStringExtra("parentid"));
		shadowOf(apply).receiveResult(district, Activity.RESULT_OK, new Intent().putExtra("name", "历下区"));
		type(apply, R.id.my_name, "李四");
		type(apply, R.id.myid, "37010219900101123");
		type(apply, R.id.mytelphone, "13800000002");
		apply.findViewById(R.id.laytime).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.ok).performClick();
		// Confirming the time popup unchanged gives its initial range.
		assertEquals("01:00--01:00", text(apply, R.id.time));
		apply.findViewById(R.id.button).performClick();
		// A 17-character ID number is refused; the 18-character one below is accepted.
		assertEquals("请填写正确的身份证号", ShadowToast.getTextOfLatestToast());
		type(apply, R.id.myid, "370102199001011234");
		apply.findViewById(R.id.button).performClick();
		shows("提交成功");
		until(apply::isFinishing);
		// Under review: the server and the kept user say so, and a rush only tells it.
		assertEquals("1", ExpressTest.<User>array(w -> w.clientGet(user.getToken(), user.getId())).getObjects().get(0)
				.getP2p_checkflag());
		detail.findViewById(R.id.imageview_0).performClick();
		assertEquals("您的快递员身份正在审核中...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rushAnOrderFromTheListAndItsDetail() {
		String id = newParcel("抢单详情");
		String token = hm_HxlApplication.getInstance().getUser_2().getToken();
		// Only the first parcel gets its contact details through deliveryInfor before the list
		// opens.
		call(w -> w.deliveryInfor(token, id, "张三", "13800000001", "李四", "13800000002", "", "2"));
		String other = newParcel("抢单列表");
		login("13800000003", "654321");
		TypeRenRenActivity list = open(TypeRenRenActivity.class, new Intent().putExtra("typeName", "人人快递")
				.putExtra("type", "5").putExtra("typeId", "105"));
		View page = list.getWindow().getDecorView();
		waitForRow(page, "抢单详情").performClick();
		Intent it = next(list, RenrenOrderDetailActivity.class);
		assertEquals(id, it.getStringExtra("id"));
		RenrenOrderDetailActivity detail = open(RenrenOrderDetailActivity.class, it);
		TestBackend.waitFor(() -> text(detail, R.id.textview_0).length() > 0);
		assertEquals("线下支付", text(detail, R.id.paytype1));
		detail.findViewById(R.id.imageview_0).performClick();
		shows("抢单成功！");
		// After the rush the status is 1 and the delivery id is set to the rushing user's id as
		// the backend reports it.
		assertEquals("1", get(id).getStatus());
		assertEquals("3", get(id).getDelivery_id());
		detail.findViewById(R.id.imageview_0).performClick();
		// A second rush on a parcel already taken is refused.
		shows("该订单已被抢");

		// The list's own button rushes too, and the list then no longer offers the order.
		waitForRow(page, "抢单列表").findViewById(R.id.textview_4).performClick();
		AdapterView<?> rows = (AdapterView<?>) page.findViewById(R.id.listview);
		// The row disappears once the rush from the list succeeds.
		TestBackend.waitFor(() -> row(rows, "抢单列表") == null);
		assertEquals("1", get(other).getStatus());
	}

	/** 张三's parcel, its fee paid from his balance. */
	static String paidParcel(String name) {
		String id = newParcel(name);
		User sender = hm_HxlApplication.getInstance().getUser_2();
		// The parcel id and a fee of 8 go in as a JSON array; the order's pubid is then paid from
		// the sender's balance.
		String order = ExpressTest.<OrderAddInfor>array(w -> w.orderAdd(sender.getToken(), "7",
				"[{\"delivery_account_id\":\"" + id + "\",\"feeaccount_pay\":\"8\"}]", "0", "0", "0")).getObjects().get(0).getPubid();
		assertTrue(call(w -> w.feeaccountRemove(sender.getToken(), order, "123456")).isSuccess());
		return id;
	}

	/** The same, rushed by the courier 王五. */
	static String rushedPaidParcel(String name) {
		String id = paidParcel(name);
		User courier = login("13800000003", "654321");
		// The courier is the current user after this helper returns.
		assertTrue(call(w -> w.rush(courier.getToken(), id)).isSuccess());
		return id;
	}

	@Test
	public void courierStartsDistributingFromTheOrderList() {
		String id = rushedPaidParcel("开始配送");
		OrderRenRenActivity orders = open(OrderRenRenActivity.class, new Intent());
		waitForRow(orders.findViewById(R.id.viewpager), "开始配送").performClick();
		Intent it = next(orders, RenrenOrderDetailKuai0Activity.class);
		RenrenOrderDetailKuai0Activity detail = open(RenrenOrderDetailKuai0Activity.class, it);
		// The detail screen has loaded once the fee field shows the rushed state.
		TestBackend.waitFor(() -> text(detail, R.id.yunfei).equals("已抢单"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutbut).getVisibility());
		detail.findViewById(R.id.ok).performClick();
		confirm("确定");
		until(detail::isFinishing);
		assertEquals("2", get(id).getStatus());
	}

	static String balance(String username, String password) {
		// Logs in to read the balance, so the current user changes to this account.
		User user = login(username, password);
		return ExpressTest.<User>array(w -> w.clientGet(user.getToken(), user.getId())).getObjects().get(0).getFeeaccount();
	}

	/** The sender's detail, opened from the page of his parcels in that state. */
	static RenrenOrderDetailFa1Activity sent(String name, int tab, int page) {
		login("13800000001", "123456");
		OrderRenRenActivity orders = open(OrderRenRenActivity.class, new Intent());
		orders.findViewById(R.id.title_text_1).performClick();
		ViewGroup pager = orders.findViewById(R.id.viewpager1);
		// Waits until the sender tab has built its three pages; tab picks the state, and page is
		// the index of the matching page.
		TestBackend.waitFor(() -> pager.getChildCount() == 3);
		orders.findViewById(tab).performClick();
		waitForRow(pager.getChildAt(page), name).performClick();
		RenrenOrderDetailFa1Activity detail = open(RenrenOrderDetailFa1Activity.class,
				next(orders, RenrenOrderDetailFa1Activity.class));
		TestBackend.waitFor(() -> text(detail, R.id.textview_0).equals(name));
		return detail;
	}

	@Test
	public void senderConfirmsReceiptAndTheCourierGetsTheFee() {
		String id = rushedPaidParcel("确认收货");
		// the courier is on his way with it: the sender finds it under 配送中
		User courier = hm_HxlApplication.getInstance().getUser_2();
		// distribute needs the courier's token, so it runs before balance and sent switch to other
		// users.
		assertTrue(call(w -> w.distribute(courier.getToken(), id)).isSuccess());
		String before = balance("13800000003", "654321");
		RenrenOrderDetailFa1Activity detail = sent("确认收货", R.id.layout_4, 1);
		assertEquals("配送中", text(detail, R.id.status));
		// A taken parcel can no longer be cancelled.
		detail.findViewById(R.id.cancel).performClick();
		confirm("确定");
		shows("该订单当前状态不能进行该操作");
		detail.findViewById(R.id.shouhuo).performClick();
		confirm("确定");
		until(detail::isFinishing);
		assertEquals("3", get(id).getStatus());
		// The courier's balance rises by the fee of 8 set in paidParcel.
		assertEquals(Double.parseDouble(before) + 8, Double.parseDouble(balance("13800000003", "654321")), 0.001);
	}

	@Test
	public void senderCancelsAWaitingParcelAndGetsTheFeeBack() {
		String before = balance("13800000001", "123456");
		String id = paidParcel("待抢取消");
		RenrenOrderDetailFa1Activity detail = sent("待抢取消", R.id.layout_3, 0);
		detail.findViewById(R.id.cancel).performClick();
		confirm("确定");
		until(detail::isFinishing);
		// The cancel sets status 4 and returns the fee, so the sender's balance equals its value
		// from before the parcel was paid.
		assertEquals("4", get(id).getStatus());
		assertEquals(before, balance("13800000001", "123456"));
	}
}

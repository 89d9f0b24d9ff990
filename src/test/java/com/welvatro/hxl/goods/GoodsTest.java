/*
 * Drives the goods, shop, cart and food-menu screens under Robolectric against TestBackend. Each
 * screen is opened with an id extra, and its list rows are read once their adapters fill. start()
 * runs INIT and an optional login through one BaseNetWorker whose listener puts every server
 * answer, success or failure, into the shared static answer field. result() waits for that field,
 * takes it and clears it, so each worker call must be followed by exactly one result(), first() or
 * cart() before the next call. Activities a screen starts are read back with
 * getNextStartedActivity and opened in turn, so flows cross screens the way a user's taps would.
 */
package com.welvatro.hxl.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hxl.BaseNetWorker;
import com.welvatro.hxl.R;
import com.welvatro.hxl.TestBackend;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.activity.FoodGoodsDetailInforActivity;
import com.welvatro.hxl.activity.FoodOrderActivity;
import com.welvatro.hxl.activity.FoodShopDetailInforActivity;
import com.welvatro.hxl.activity.GoodsDetailInforActivity;
import com.welvatro.hxl.activity.LoginActivity;
import com.welvatro.hxl.activity.MyShopCartActivity;
import com.welvatro.hxl.activity.SelectGoodsInforActivity;
import com.welvatro.hxl.activity.ShopDetailInforActivity;
import com.welvatro.hxl.activity.SubmitOrderActivity;
import com.welvatro.hxl.activity.SubmitOtherOrderActivity;
import com.welvatro.hxl.db.VisitGoodDBHelper;
import com.welvatro.hxl.db.VisitShopDBHelper;
import com.welvatro.hxl.module.CartGoodInfor;
import com.welvatro.hxl.module.CartListInfor;
import com.welvatro.hxl.module.GoodsInfor;
import com.welvatro.hxl.module.SysInitInfo;
import com.welvatro.hxl.module.User;

/** Goods and shop details, the model pick, the cart and the food menu, driven from their screens. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
	/**
	 * Latest server answer, set by the worker's listener and taken by result(). It is static so
	 * the anonymous listener and the helpers share it, and it is null between calls so result()
	 * can tell a fresh answer from none.
	 */
	private static HemaBaseResult answer;
	/**
	 * Worker the tests use for their own requests, such as the love list, cart list and cart add.
	 * Each start() rebuilds it with a fresh listener.
	 */
	private static BaseNetWorker worker;

	/** INIT and, with a username, a login, kept in the application as the app keeps them. */
	private static User start(String username, String password) {
		// TestBackend is started first so that the init and login requests below have something to
		// answer them.
		TestBackend.start();
		worker = new BaseNetWorker(RuntimeEnvironment.getApplication());
		worker.setOnTaskExecuteListener(new HemaNetWorker.OnTaskExecuteListener() {
			public void onPreExecute(HemaNetWorker w, HemaNetTask t) {
			}

			public void onPostExecute(HemaNetWorker w, HemaNetTask t) {
			}

			// Both outcomes are stored. result() then asserts isSuccess, so a server failure fails
			// the test with the server's message.
			public void onServerSuccess(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
				answer = r;
			}

			public void onServerFailed(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
				answer = r;
			}

			// Execution failures set nothing, so result() keeps waiting after one.
			public void onExecuteFailed(HemaNetWorker w, HemaNetTask t, int type) {
			}
		});
		// The INIT answer carries the SysInitInfo that first() pulls out and the application
		// stores.
		worker.init("1.0.0");
		hm_HxlApplication.getInstance().setSysInitInfo(GoodsTest.<SysInitInfo>first());
		// For a visitor (username null), no login is sent and null is passed to setUser.
		User user = null;
		if (username != null) {
			worker.clientLogin(username, password);
			user = GoodsTest.<User>first();
		}
		hm_HxlApplication.getInstance().setUser(user);
		return user;
	}

	@SuppressWarnings("unchecked")
	private static <T> T first() {
		return ((HemaArrayResult<T>) result()).getObjects().get(0);
	}

	/**
	 * Blocks until the listener has stored an answer, then clears the field before asserting, so a
	 * failed assertion does not leave a stale answer for the next call.
	 */
	private static HemaBaseResult result() {
		TestBackend.waitFor(() -> answer != null);
		HemaBaseResult r = answer;
		answer = null;
		assertTrue(r.getMsg(), r.isSuccess());
		return r;
	}

	/** The user's cart as the backend holds it. */
	@SuppressWarnings("unchecked")
	private static ArrayList<CartListInfor> cart() {
		// Reads the token from getUser_2(), so start() must have logged a user in. The answer is a
		// paged array whose objects are the cart groups, each holding its cart items.
		worker.cartList(hm_HxlApplication.getInstance().getUser_2().getToken());
		return ((HemaPageArrayResult<CartListInfor>) result()).getObjects();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() runs the activity through create, start and resume, so its views exist and its
		// startup requests are under way when this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent detail(Class<?> type, String id) {
		// Every detail screen here is opened by the id extra, and some tests add tpltype and tplid
		// extras to the returned intent.
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", id);
	}

	/** Row position of the list with the given id, once its adapter is there. */
	private static View row(Activity a, int listId, int position) {
		ListView list = a.findViewById(listId);
		// Waits for both the adapter and enough rows, because the list fills only after the
		// screen's request answers. For example, position 2 needs a count of at least 3.
		TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		// A fresh row view is built with no convertView, so each call reflects the adapter's
		// current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String dialog() {
		// Returns empty text when no alert dialog has been shown yet, so callers can compare or
		// wait on the length without a null check.
		return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Clicks the dialog's button with the given text. */
	private static void press(Dialog dialog, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches by containment and ignores case, so the loop clicks only views
		// whose text equals the label exactly.
		dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found)
			if (label.equals(((TextView) view).getText().toString()))
				view.performClick();
	}

	@Test
	public void goodsDetailFavouriteRepliesRelatedAndVisit() {
		// The token is kept so the favourite count can be read back at the backend through
		// loveList.
		String token = start("13800000003", "654321").getToken();
		GoodsDetailInforActivity goods = open(GoodsDetailInforActivity.class, detail(GoodsDetailInforActivity.class, "401")
				.putExtra("tpltype", "9").putExtra("tplid", "109"));
		assertEquals("鸳鸯锅底", text(row(goods, R.id.listview, 0), R.id.textview_0));
		// Opening the detail records the visit, so the visit table's first entry is goods 401.
		assertEquals("401", VisitGoodDBHelper.get(goods).select().get(0).getId());

		// Favourite, then the same tap takes it back.
		for (int love : new int[] { R.drawable.title_cang_s, R.drawable.title_cang_n }) {
			// The heart image lives in the header row. Rows are rebuilt on each read, so the wait
			// compares the drawable resource of a fresh row.
			row(goods, R.id.listview, 0).findViewById(R.id.imageview_0).performClick();
			TestBackend.waitFor(() -> love == shadowOf(((ImageView) row(goods, R.id.listview, 0)
					.findViewById(R.id.imageview_0)).getDrawable()).getCreatedFromResId());
			// The favourite state is also checked at the backend. loveList(token, "2", 0) must
			// report a total of 1 after the first tap and 0 after the second.
			worker.loveList(token, "2", 0);
			assertEquals(love == R.drawable.title_cang_s ? 1 : 0, ((HemaPageArrayResult<?>) result()).getTotal());
		}

		// After the tap on textview_1 in row 1, row 2 holds the first reply, the reply count and
		// the good-rate text.
		row(goods, R.id.listview, 1).findViewById(R.id.textview_1).performClick();
		assertEquals("锅底很香", text(row(goods, R.id.listview, 2), R.id.textview_2));
		assertEquals("评价:1", text(row(goods, R.id.listview, 2), R.id.textview_3));
		assertEquals("好评率 100.0%", text(row(goods, R.id.listview, 2), R.id.textview_4));
		row(goods, R.id.listview, 1).findViewById(R.id.textview_2).performClick();
		// Related goods are those of the same type; each opens its own detail.
		View related = row(goods, R.id.listview, 2);
		assertEquals("肥牛卷", text(related, R.id.textview_0));
		related.performClick();
		// The related row's click starts a detail for goods 402. This is read from the started
		// intent, without opening that screen.
		assertEquals("402", shadowOf(goods).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void joiningTheCartAsksAVisitorToLogIn() {
		// With no login the application holds no user, so the join-cart button sends the visitor
		// to LoginActivity.
		start(null, null);
		GoodsDetailInforActivity goods = open(GoodsDetailInforActivity.class, detail(GoodsDetailInforActivity.class, "404"));
		// Waits for the header row so the detail has loaded before the button is tapped.
		row(goods, R.id.listview, 0);
		goods.findViewById(R.id.textview_0).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(goods).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pickAModelToTheCartThenEditAndCheckOut() {
		String token = start("13800000001", "123456").getToken();
		// The cartSaveoperate answer is taken with result() before any other request is made,
		// keeping the rule of one answer per call.
		worker.cartSaveoperate(token, "0", "2", "0");
		result();
		GoodsDetailInforActivity goods = open(GoodsDetailInforActivity.class, detail(GoodsDetailInforActivity.class, "404")
				.putExtra("tpltype", "12").putExtra("tplid", "112"));
		row(goods, R.id.listview, 0);
		// textview_0 joins the cart by starting SelectGoodsInforActivity, which is then opened
		// from that intent.
		goods.findViewById(R.id.textview_0).performClick();
		SelectGoodsInforActivity select = open(SelectGoodsInforActivity.class, shadowOf(goods).getNextStartedActivity());
		View page = select.getWindow().getDecorView();
		// Filled text in textview shows the model data has arrived, so the stock and the buttons
		// can be read.
		TestBackend.waitFor(() -> text(page, R.id.textview).length() > 0);
		assertEquals("库存300", text(page, R.id.textview_3));
		// imageview_0 lowers the count. At the starting count it only shows the toast saying the
		// count cannot drop below 1.
		select.findViewById(R.id.imageview_0).performClick();
		assertEquals("抱歉，商品的数量至少为1", ShadowToast.getTextOfLatestToast());
		GridView models = select.findViewById(R.id.gridview);
		// Picks the second model (index 1). imageview_1 then raises the count from 1 to 2, and
		// button adds that to the cart.
		models.getAdapter().getView(1, null, models).performClick();
		select.findViewById(R.id.imageview_1).performClick();
		select.findViewById(R.id.button).performClick();
		// the answer's text dialog, not the progress dialog shown while the request runs
		TestBackend.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && dialog().length() > 0);
		// The backend now holds one group with the added item. Its name joins the goods name and
		// the model name, and its buycount is the 2 chosen above.
		CartGoodInfor added = cart().get(0).getCartItems().get(0);
		assertEquals("薯片 番茄味", added.getName());
		assertEquals(2, added.getBuycount());
		// A second item, goods 405 with count 1, is added directly, so the cart has two children
		// to edit.
		worker.cartAdd(token, "405", "1", "");
		result();

		MyShopCartActivity cart = open(MyShopCartActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MyShopCartActivity.class));
		ExpandableListView list = cart.findViewById(R.id.f_cart_list);
		TestBackend.waitFor(() -> list.getExpandableListAdapter() != null);
		// Child 0 of group 0 is the chips item with buycount 2. imageview_2 raises it, and the
		// wait polls the backend until the count reads 3.
		View chips = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		assertEquals("2", text(chips, R.id.textview_2));
		chips.findViewById(R.id.imageview_2).performClick();
		// Each poll calls cart(), which sends a request and takes its answer, so polling still
		// keeps one answer per call.
		TestBackend.waitFor(() -> cart().get(0).getCartItems().get(0).getBuycount() == 3);
		// textview_3 on the second child deletes that item, leaving one item at the backend and
		// one child in the adapter.
		list.getExpandableListAdapter().getChildView(0, 1, true, null, list).findViewById(R.id.textview_3).performClick();
		TestBackend.waitFor(() -> cart().get(0).getCartItems().size() == 1);
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));

		// With nothing ticked, the checkout button only shows the alert.
		cart.findViewById(R.id.f_cart_add).performClick();
		assertEquals("您还没有选择商品", dialog());
		// Ticks every remaining item. With only the chips left at count 3, the total reads ￥19.50.
		cart.findViewById(R.id.f_cart_allchoose).performClick();
		assertEquals("￥19.50", text(cart.getWindow().getDecorView(), R.id.f_cart_total));
		cart.findViewById(R.id.f_cart_add).performClick();
		// Checkout passes the ticked groups to SubmitOtherOrderActivity as the serializable extra
		// "infors", carrying the edited count of 3.
		Intent order = shadowOf(cart).getNextStartedActivity();
		assertEquals(SubmitOtherOrderActivity.class.getName(), order.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayList<CartListInfor> infors = (ArrayList<CartListInfor>) order.getSerializableExtra("infors");
		assertEquals(3, infors.get(0).getCartItems().get(0).getBuycount());

		// The checkout closed the cart; opened again, it is cleared after confirming.
		MyShopCartActivity again = open(MyShopCartActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MyShopCartActivity.class));
		ExpandableListView shown = again.findViewById(R.id.f_cart_list);
		TestBackend.waitFor(() -> shown.getExpandableListAdapter() != null);
		// title_btn_right asks for confirmation before clearing the cart, and press clicks the
		// dialog's 确定 button by its text.
		again.findViewById(R.id.title_btn_right).performClick();
		press(ShadowDialog.getLatestDialog(), "确定");
		TestBackend.waitFor(() -> shown.getExpandableListAdapter().getGroupCount() == 0);
		// The backend agrees with the screen: cart() returns no groups.
		assertEquals(0, cart().size());
	}

	@Test
	public void buyNowOrdersTheChosenCountAtOnce() {
		start("13800000002", "123456");
		GoodsDetailInforActivity goods = open(GoodsDetailInforActivity.class, detail(GoodsDetailInforActivity.class, "405")
				.putExtra("tpltype", "12").putExtra("tplid", "112"));
		row(goods, R.id.listview, 0);
		// textview_1 is buy now, where textview_0 above was join cart. It opens the same model
		// picker.
		goods.findViewById(R.id.textview_1).performClick();
		SelectGoodsInforActivity select = open(SelectGoodsInforActivity.class, shadowOf(goods).getNextStartedActivity());
		TestBackend.waitFor(() -> text(select.getWindow().getDecorView(), R.id.textview).length() > 0);
		// Raising the count takes it from 1 to 2. button then starts the order with that count and
		// closes the picker, without adding anything to the cart.
		select.findViewById(R.id.imageview_1).performClick();
		select.findViewById(R.id.button).performClick();
		Intent order = shadowOf(select).getNextStartedActivity();
		assertEquals(SubmitOtherOrderActivity.class.getName(), order.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		CartGoodInfor good = ((ArrayList<CartListInfor>) order.getSerializableExtra("infors")).get(0).getCartItems().get(0);
		assertEquals("405", good.getKeyid());
		assertEquals(2, good.getBuycount());
		assertTrue(select.isFinishing());
	}

	@Test
	public void bookingChecksTheFormThenOrders() {
		start("13800000002", "123456");
		GoodsDetailInforActivity goods = open(GoodsDetailInforActivity.class, detail(GoodsDetailInforActivity.class, "418")
				.putExtra("tpltype", "10").putExtra("tplid", "110"));
		row(goods, R.id.listview, 0);
		// The three forms are tried in order: empty name, bad phone, then valid. Each of the first
		// two must give the toast at the same index in toasts.
		String[][] forms = { { "", "13800000002", "两张" }, { "李四", "12345", "两张" }, { "李四", "13800000002", "两张" } };
		String[] toasts = { "请填写姓名", "请填写正确的手机号码" };
		for (int i = 0; i < forms.length; i++) {
			goods.findViewById(R.id.textview).performClick();
			// The booking form is a popup. The latest popup window is read again each round, after
			// the tap on textview.
			View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			int[] edits = { R.id.edittext_0, R.id.edittext_1, R.id.edittext_2 };
			for (int j = 0; j < 3; j++)
				((TextView) pop.findViewById(edits[j])).setText(forms[i][j]);
			// textview_1 submits the form.
			pop.findViewById(R.id.textview_1).performClick();
			if (i < toasts.length)
				assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// The first activity started is the order screen. It carries the valid form's phone and
		// goods 418 as extras.
		Intent order = shadowOf(goods).getNextStartedActivity();
		assertEquals(SubmitOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("13800000002", order.getStringExtra("telephone"));
		assertEquals("418", ((GoodsInfor) order.getSerializableExtra("good")).getId());
	}

	@Test
	public void shopDetailGoodsRepliesAndVisit() {
		start(null, null);
		// A visitor can open the shop, and the visit is recorded in VisitShopDBHelper just as
		// goods visits are.
		ShopDetailInforActivity shop = open(ShopDetailInforActivity.class, detail(ShopDetailInforActivity.class, "301"));
		assertEquals("老济南火锅", text(row(shop, R.id.listview, 0), R.id.textview_0));
		assertEquals("301", VisitShopDBHelper.get(shop).select().get(0).getId());
		// Row 2 shows one of the shop's goods. Either name is accepted, because the test does not
		// fix their order.
		View good = row(shop, R.id.listview, 2);
		String name = text(good, R.id.textview_0);
		assertTrue(name, name.equals("鸳鸯锅底") || name.equals("肥牛卷"));
		good.performClick();
		assertEquals(GoodsDetailInforActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent()
				.getClassName());
		// textview_1 in row 1 switches row 2 to the shop's replies.
		row(shop, R.id.listview, 1).findViewById(R.id.textview_1).performClick();
		assertEquals("味道很好", text(row(shop, R.id.listview, 2), R.id.textview_2));
	}

	@Test
	public void foodShopToItsMenuPickAndOrder() {
		start("13800000002", "123456");
		FoodShopDetailInforActivity shop = open(FoodShopDetailInforActivity.class, detail(FoodShopDetailInforActivity.class,
				"301"));
		View head = row(shop, R.id.listview, 0);
		assertEquals("老济南火锅", text(head, R.id.textview_0));
		assertEquals("味道很好", text(row(shop, R.id.listview, 1), R.id.textview_2));
		// textview_3 in the head row opens the menu with flag "1". The menu screen is then built
		// from that same intent.
		head.findViewById(R.id.textview_3).performClick();
		Intent menuIntent = shadowOf(shop).getNextStartedActivity();
		assertEquals("1", menuIntent.getStringExtra("flag"));

		FoodGoodsDetailInforActivity menu = open(FoodGoodsDetailInforActivity.class, menuIntent);
		// Row 1 holds the dish that is used for the rest of the test.
		View food = row(menu, R.id.listview, 1);
		assertEquals("老济南火锅", text(menu.getWindow().getDecorView(), R.id.title_text));
		// The bar under the list: count, total and the order button (the rows reuse its ids).
		ViewGroup root = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
		View page = root.getChildAt(root.getChildCount() - 1);
		// imageview_0 on the dish adds one portion, and the bar then shows a count of 1 and 28.0元.
		food.findViewById(R.id.imageview_0).performClick();
		assertEquals("1", text(page, R.id.textview_0));
		assertEquals("28.0元", text(page, R.id.textview_2));

		// The picked dishes: removing one takes it off the count and the total.
		page.findViewById(R.id.imageview_1).performClick();
		ListView picked = menu.findViewById(R.id.listview1);
		picked.getAdapter().getView(0, null, picked).findViewById(R.id.imageview).performClick();
		assertEquals("0", text(page, R.id.textview_0));
		// Below the minimum order the delivery fee is added.
		assertEquals("5.0元", text(page, R.id.textview_2));

		// Clicking the dish itself opens a popup with its details, named 肥牛卷.
		food.performClick();
		TestBackend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("肥牛卷", text(popup, R.id.textview_0));

		// The dish is added again, and textview_3 on the bar starts FoodOrderActivity. The pick
		// stays in the application's selected goods.
		food.findViewById(R.id.imageview_0).performClick();
		page.findViewById(R.id.textview_3).performClick();
		assertEquals(FoodOrderActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent()
				.getClassName());
		assertEquals(1, hm_HxlApplication.getInstance().getSelected_goods().size());
	}
}

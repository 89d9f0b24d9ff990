/*
 * Drives the order, return, favourite, album and visit-history screens under Robolectric against
 * TestBackend, then checks both what the screens show and what the backend stores afterwards.
 * setUp starts the backend, calls init and then login, stores their results on the application,
 * and keeps the token for direct requests. call issues one BaseNetWorker request and waits for its
 * listener to record a result, while until also idles the main looper so the screens' own requests
 * and delayed posts can run. The remaining helpers open activities, follow the intent a screen
 * just started, read texts and find views. Each test first prepares orders or favourites through
 * call, then opens a screen.
 */
package com.welvatro.hxl.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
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
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hxl.BaseNetWorker;
import com.welvatro.hxl.R;
import com.welvatro.hxl.TestBackend;
import com.welvatro.hxl.activity.AlbumActivity;
import com.welvatro.hxl.activity.AllOrderActivity;
import com.welvatro.hxl.activity.CancelOrderActivity;
import com.welvatro.hxl.activity.FoodShopDetailInforActivity;
import com.welvatro.hxl.activity.MyCangActivity;
import com.welvatro.hxl.activity.MyEyeRecordActivity;
import com.welvatro.hxl.activity.OrderDetailInforActivity;
import com.welvatro.hxl.activity.OrderOtherListActivity;
import com.welvatro.hxl.activity.OrderRenRenActivity;
import com.welvatro.hxl.activity.PingJiaAddActivity;
import com.welvatro.hxl.activity.ReturnGoodsDetailActivity;
import com.welvatro.hxl.activity.ReturnGoodsManageActivity;
import com.welvatro.hxl.db.VisitGoodDBHelper;
import com.welvatro.hxl.db.VisitShopDBHelper;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.GoodsInfor;
import com.welvatro.hxl.module.GoodsListInfor;
import com.welvatro.hxl.module.OrderAddInfor;
import com.welvatro.hxl.module.OrderListInfor;
import com.welvatro.hxl.module.Reply;
import com.welvatro.hxl.module.ShopDetailInfor;
import com.welvatro.hxl.module.SysInitInfo;
import com.welvatro.hxl.module.User;

import org.json.JSONArray;
import org.json.JSONObject;

/** Orders, returns, favourites and visit history, driven from the screens that open them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	/**
	 * Token of the user logged in by setUp, passed to every direct request that acts for that
	 * user.
	 */
	private String token;

	@Before
	public void setUp() {
		// The backend must be running before the first request below; init and login then run in
		// that order.
		TestBackend.start();
		// Only the first object of each result is used; an empty list throws
		// IndexOutOfBoundsException and fails setup.
		HemaArrayResult<SysInitInfo> init = call(w -> w.init("1.0.0"));
		hm_HxlApplication.getInstance().setSysInitInfo(init.getObjects().get(0));
		HemaArrayResult<User> login = call(w -> w.clientLogin("13800000002", "123456"));
		hm_HxlApplication.getInstance().setUser(login.getObjects().get(0));
		// The same user is set on the application, so screens opened later act for the account
		// whose token the tests use directly.
		token = login.getObjects().get(0).getToken();
	}

	/**
	 * The caller picks T, so the cast is unchecked; a wrong T fails with ClassCastException where
	 * the caller assigns the result.
	 */
	@SuppressWarnings("unchecked")
	static <T extends HemaBaseResult> T call(Consumer<BaseNetWorker> request) {
		// A one-element array lets the anonymous listener hand the result out, since captured
		// locals must be effectively final.
		final HemaBaseResult[] result = new HemaBaseResult[1];
		BaseNetWorker worker = new BaseNetWorker(RuntimeEnvironment.getApplication());
		worker.setOnTaskExecuteListener(new HemaNetWorker.OnTaskExecuteListener() {
			public void onPreExecute(HemaNetWorker w, HemaNetTask t) {
			}

			public void onPostExecute(HemaNetWorker w, HemaNetTask t) {
			}

			// Server success and server failure both store the result, so call returns refused
			// requests too and callers check isSuccess or getMsg themselves.
			public void onServerSuccess(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
				result[0] = r;
			}

			public void onServerFailed(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
				result[0] = r;
			}

			// A request that fails before any server answer throws from the listener, reporting
			// the worker's failure type.
			public void onExecuteFailed(HemaNetWorker w, HemaNetTask t, int type) {
				throw new AssertionError("request failed " + type);
			}
		});
		// The request is issued only after the listener is set, so no callback is missed.
		request.accept(worker);
		// Waits until either server callback has filled the slot; unlike until, this wait does not
		// idle the main looper.
		TestBackend.waitFor(() -> result[0] != null);
		return (T) result[0];
	}

	/** A new order of one cola at the grocery: paytype 4 (offline) makes it paid (tradetype 1), 1 leaves it unpaid. */
	private String order(String paytype) {
		// One-element JSON array with a single item line: buycount 1, coupon_id 0. Shop 303 is the
		// one whose replies evaluateAFinishedOrderWithAnImage reads back.
		String json = "[{\"shop_id\":\"303\",\"keyids\":\"405\",\"buycount\":\"1\",\"coupon_id\":\"0\",\"service_type\":\"1\"}]";
		HemaArrayResult<OrderAddInfor> r = call(w -> w.orderAdd(token, "1", json, "0", "", paytype));
		// The server's message becomes the assertion message, so a refused order shows why.
		assertTrue(r.getMsg(), r.isSuccess());
		// The returned pubid is what the tests pass as the "id" extra and to orderGet.
		return r.getObjects().get(0).getPubid();
	}

	/**
	 * Builds a paid order (paytype 4) and then applies orderSaveoperate with operation "2". The
	 * evaluation and return tests start from this state.
	 */
	private String finishedOrder() {
		String id = order("4");
		assertTrue(call(w -> w.orderSaveoperate(token, "2", id)).isSuccess());
		return id;
	}

	private OrderListInfor get(String id) {
		// Tests read tradetype and the map items from this first object to confirm what a screen
		// changed on the server.
		HemaArrayResult<OrderListInfor> r = call(w -> w.orderGet(token, id));
		return r.getObjects().get(0);
	}

	/** Waits for the backend's answer, letting the screens' delayed closes run too. */
	static void until(BooleanSupplier condition) {
		// Each poll advances the main looper by 100 ms and runs whatever is due, including delayed
		// finishes, before checking the condition.
		TestBackend.waitFor(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return condition.getAsBoolean();
		});
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start, resume and makes it visible before it
		// is returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// getNextStartedActivity removes the intent from the shadow's queue; if nothing was
		// started it returns null and the next line throws NullPointerException.
		Intent it = shadowOf(from).getNextStartedActivity();
		// The class name is checked first, and then the same intent is opened, so its extras reach
		// the new screen.
		assertEquals(screen.getName(), it.getComponent().getClassName());
		return open(screen, it);
	}

	static String text(Activity screen, int id) {
		// Searches the window's whole decor view, which includes title-bar views as well as the
		// content.
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		// The view must exist and be a TextView (Button qualifies); otherwise this throws
		// NullPointerException or ClassCastException.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String message() {
		// ProgressDialog extends AlertDialog, so a loading dialog is skipped here instead of
		// having its text read. Only the newest dialog is ever examined.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Taps the button of the latest HemaButtonDialog that reads label. */
	static void tapDialog(String label) {
		// Looks in the newest dialog of any kind; if no button has the label, find returns null
		// and performClick throws.
		View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
		button.performClick();
	}

	/** The last view with the id: an order row's own buttons come after its goods rows, which reuse the ids. */
	static View last(View view, int id) {
		// Each matching child result replaces found, so the match latest in depth-first order
		// wins. For example, two goods rows holding textview_5 followed by the order row's own
		// textview_5 give the order row's view.
		View found = view.getId() == id ? view : null;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (last(((ViewGroup) view).getChildAt(i), id) != null)
					found = last(((ViewGroup) view).getChildAt(i), id);
		return found;
	}

	static View find(View view, String label) {
		// Only Buttons whose text equals the label exactly match. The first match in depth-first
		// order is returned.
		if (view instanceof Button && label.equals(((Button) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The row views a list's adapter makes, so their texts and clicks can be checked. */
	static View row(Activity screen, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		// A null convertView makes the adapter build a new view on every call, so repeated calls
		// show current data. performClick on such a view runs only the listeners set on the row
		// itself, not the AdapterView's item listener.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void orderTypesOpenTheListWhoseRowsActOnTheOrder() throws Exception {
		// Created before the screen opens, so it is the newest order and appears as row 0.
		String unpaid = order("1");
		AllOrderActivity all = open(AllOrderActivity.class, new Intent());
		ViewGroup types = (ViewGroup) all.findViewById(R.id.linearlayout);
		// The two order-type entries arrive from the backend, so the test polls until they are
		// added.
		until(() -> types.getChildCount() == 2);
		all.findViewById(R.id.textview_0).performClick();
		// The started intent is only checked, never opened, and this consumes it from the queue.
		assertEquals(OrderRenRenActivity.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());
		// Tapping the first type entry opens OrderOtherListActivity.
		types.getChildAt(0).performClick();
		OrderOtherListActivity list = next(all, OrderOtherListActivity.class);
		until(() -> ((AdapterView<?>) list.findViewById(R.id.listview)).getAdapter() != null
				&& !((AdapterView<?>) list.findViewById(R.id.listview)).getAdapter().isEmpty());
		// The first tab's label begins with its fixed text followed by an opening parenthesis.
		assertTrue(text(list, R.id.layout_0).startsWith("全部("));
		// Row 0 is the newest order, the unpaid one; its shop name and status text are checked.
		View first = row(list, R.id.listview, 0);
		assertEquals("邻家超市", text(first, R.id.textview_0));
		assertEquals("待付款", text(first, R.id.textview_1));
		// Tabs tapped one after another each get their own orders.
		list.findViewById(R.id.layout_1).performClick();
		list.findViewById(R.id.layout_2).performClick();
		// After tapping layout_1 and then layout_2, listview1 is the list that fills, and its
		// first row has the unpaid status.
		AdapterView<?> unpaidTab = (AdapterView<?>) list.findViewById(R.id.listview1);
		until(() -> unpaidTab.getAdapter() != null && !unpaidTab.getAdapter().isEmpty());
		assertEquals("待付款", text(row(list, R.id.listview1, 0), R.id.textview_1));
		list.findViewById(R.id.layout_0).performClick();
		// Cancelling the newest order from its row reloads the tab with the order cancelled.
		last(first, R.id.textview_5).performClick();
		tapDialog("确定");
		// row is rebuilt on every poll, so the status reflects the reloaded tab rather than the
		// old view.
		until(() -> "交易完成".equals(text(row(list, R.id.listview, 0), R.id.textview_1)));
		// Cancelling from the list leaves tradetype "4", the same value the detail screen's cancel
		// produces.
		assertEquals("4", get(unpaid).getTradetype());
	}

	@Test
	public void detailCancelsAnUnpaidOrderAndConfirmsAPaidOne() {
		String unpaid = order("1");
		// Every detail test passes the order's pubid as "id" together with tpltype "12".
		OrderDetailInforActivity detail = open(OrderDetailInforActivity.class,
				new Intent().putExtra("id", unpaid).putExtra("tpltype", "12"));
		// The cancel button's text is set only after the detail has loaded, so waiting for it
		// waits for the data.
		until(() -> "取消订单".equals(text(detail, R.id.cancel)));
		detail.findViewById(R.id.cancel).performClick();
		tapDialog("确定");
		// The screen finishes itself after the request; until idles the looper so that a delayed
		// finish can run.
		until(detail::isFinishing);
		assertEquals("4", get(unpaid).getTradetype());

		// A paid order instead shows the ok button. Confirming it leaves tradetype "3".
		String paid = order("4");
		OrderDetailInforActivity confirm = open(OrderDetailInforActivity.class,
				new Intent().putExtra("id", paid).putExtra("tpltype", "12"));
		until(() -> "确认收货".equals(text(confirm, R.id.ok)));
		assertEquals("邻家超市", text(confirm, R.id.textview_2));
		confirm.findViewById(R.id.ok).performClick();
		tapDialog("确定");
		until(confirm::isFinishing);
		assertEquals("3", get(paid).getTradetype());
	}

	@Test
	public void evaluateAFinishedOrderWithAnImage() throws Exception {
		String id = finishedOrder();
		OrderDetailInforActivity detail = open(OrderDetailInforActivity.class,
				new Intent().putExtra("id", id).putExtra("tpltype", "12"));
		ViewGroup goods = (ViewGroup) detail.findViewById(R.id.linearlayout);
		// The one-item order has exactly one goods row.
		until(() -> goods.getChildCount() == 1);
		// textview_4 in the goods row opens the evaluation screen.
		goods.getChildAt(0).findViewById(R.id.textview_4).performClick();
		PingJiaAddActivity pingjia = next(detail, PingJiaAddActivity.class);
		// A real 40×40 PNG file is written so the screen has an existing image file to submit.
		File picture = File.createTempFile("reply", ".png");
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
		ArrayList<String> images = new ArrayList<String>();
		images.add(picture.getPath());
		// The grid's add cell offers camera or album; the album's pick comes back as "images".
		row(pingjia, R.id.gridview, 0).performClick();
		// Item 1 is the second choice; the intent started next is then read as the album request.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(pingjia).getNextStartedActivity();
		assertEquals(4, album.getIntExtra("limitCount", 0));
		// receiveResult delivers the album's answer to the screen as an activity result carrying
		// the picked paths under "images".
		shadowOf(pingjia).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", images));
		AdapterView<?> grid = (AdapterView<?>) pingjia.findViewById(R.id.gridview);
		// A count of 2 means the one picked picture plus the add cell.
		until(() -> grid.getAdapter().getCount() == 2);
		// Submitting asks for a score first.
		pingjia.findViewById(R.id.title_btn_right).performClick();
		// The missing score is reported before any request is sent.
		assertEquals("请进行评分", message());
		// Tapping imageview_3 gives the score that comes back below as "4".
		pingjia.findViewById(R.id.imageview_3).performClick();
		((EditText) pingjia.findViewById(R.id.edittext)).setText("很好");
		pingjia.findViewById(R.id.title_btn_right).performClick();
		until(pingjia::isFinishing);
		// Once the reply is saved, the order's first item has replyflag "1".
		assertEquals("1", get(id).getMapItems().get(0).getReplyflag());
		// Replies are listed for shop 303, the order's shop_id, starting at page 0.
		HemaPageArrayResult<Reply> replies = call(w -> w.replyList("2", "303", 0));
		Reply reply = replies.getObjects().get(0);
		assertEquals("很好", reply.getContent());
		assertEquals("4", reply.getScore());
		// The stored image URL ends in .jpg even though a PNG file was picked.
		assertTrue(reply.getImgurl0().endsWith(".jpg"));
	}

	/** The album lists the media store's pictures and returns at most limitCount of them. */
	public static class Pictures extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor takes the requested projection, but each row holds one value. A
			// projection of any other width makes addRow throw IllegalArgumentException.
			MatrixCursor cursor = new MatrixCursor(projection);
			// The same two paths come back for any URI, selection, arguments or sort order.
			cursor.addRow(new Object[] { "/sdcard/a.jpg" });
			cursor.addRow(new Object[] { "/sdcard/b.jpg" });
			return cursor;
		}

		/**
		 * The remaining operations return null or 0 and change nothing.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void albumPicksUpToItsLimit() {
		// Registering under the "media" authority sends the album's media-store queries to
		// Pictures.
		Robolectric.setupContentProvider(Pictures.class, "media");
		AlbumActivity album = open(AlbumActivity.class, new Intent().putExtra("limitCount", 1));
		// Two entries, one for each cursor row, are there as soon as setup returns, with no
		// waiting.
		assertEquals(2, ((AdapterView<?>) album.findViewById(R.id.gridview)).getAdapter().getCount());
		View a = row(album, R.id.gridview, 0), b = row(album, R.id.gridview, 1);
		a.performClick();
		// With limitCount 1 the second tap adds nothing, so the result below holds only the first
		// path.
		b.performClick();
		album.findViewById(R.id.title_btn_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		assertEquals("[/sdcard/a.jpg]", shadowOf(album).getResultIntent().getStringArrayListExtra("images").toString());
	}

	@Test
	public void returnGoodsFromTheDetailThenFollowIt() {
		String id = finishedOrder();
		OrderDetailInforActivity detail = open(OrderDetailInforActivity.class,
				new Intent().putExtra("id", id).putExtra("tpltype", "12"));
		ViewGroup goods = (ViewGroup) detail.findViewById(R.id.linearlayout);
		until(() -> goods.getChildCount() == 1);
		// textview_3 in the goods row opens the return screen.
		goods.getChildAt(0).findViewById(R.id.textview_3).performClick();
		CancelOrderActivity cancel = next(detail, CancelOrderActivity.class);
		// Submitting with an empty reason shows a message and sends nothing.
		cancel.findViewById(R.id.title_btn_right).performClick();
		assertEquals("请填写退货原因", message());
		((EditText) cancel.findViewById(R.id.edittext)).setText("坏了");
		cancel.findViewById(R.id.title_btn_right).performClick();
		// A successful submission finishes the screen with RESULT_OK.
		until(cancel::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
		// returntype goes from "0" to "1" once the return is filed.
		assertEquals("1", get(id).getMapItems().get(0).getReturntype());

		ReturnGoodsManageActivity manage = open(ReturnGoodsManageActivity.class, new Intent());
		// Waits only for the adapter to be set, not for it to have rows.
		until(() -> ((AdapterView<?>) manage.findViewById(R.id.listview)).getAdapter() != null);
		View first = row(manage, R.id.listview, 0);
		assertEquals("可乐", text(first, R.id.textview_0));
		assertEquals("审核中", text(first, R.id.textview_1));
		// Tapping the row opens the return's detail screen.
		first.performClick();
		ReturnGoodsDetailActivity return0 = next(manage, ReturnGoodsDetailActivity.class);
		// The reason typed earlier comes back in the detail, which shows it has loaded.
		until(() -> "坏了".equals(text(return0, R.id.textview_6)));
		assertEquals("审核中~", text(return0, R.id.textview_2));
	}

	@Test
	public void anUnpaidOrderCannotBeReturned() {
		String id = order("1");
		OrderListInfor order = get(id);
		// The return screen is opened directly with the first map item as "infor", without going
		// through the detail.
		CancelOrderActivity cancel = open(CancelOrderActivity.class,
				new Intent().putExtra("infor", order.getMapItems().get(0)));
		((EditText) cancel.findViewById(R.id.edittext)).setText("不想要了");
		cancel.findViewById(R.id.title_btn_right).performClick();
		// The server's refusal is shown, and returntype stays "0".
		assertEquals("该订单不能退货", message());
		assertEquals("0", get(id).getMapItems().get(0).getReturntype());
	}

	@Test
	public void favouritesListAndRemoveSeveral() {
		for (String good : new String[] { "406", "407", "408" })
			call(w -> w.shipAdd(token, "2", good));
		MyCangActivity cang = open(MyCangActivity.class, new Intent());
		AdapterView<?> list = (AdapterView<?>) cang.findViewById(R.id.listview);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// The title's right button, taps on rows 0 and 1, then textview remove those two, leaving
		// one row.
		cang.findViewById(R.id.title_btn_right).performClick();
		row(cang, R.id.listview, 0).performClick();
		row(cang, R.id.listview, 1).performClick();
		cang.findViewById(R.id.textview).performClick();
		// The newest dialog after the tap is cast to ProgressDialog; any other kind fails the
		// cast.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Both the shrunken list and the closed progress dialog are awaited, so the row count is
		// checked only after removal has finished.
		until(() -> list.getAdapter().getCount() == 1 && !progress.isShowing());
		HemaPageArrayResult<GoodsListInfor> left = call(w -> w.loveList(token, "2", 0));
		assertEquals(1, left.getObjects().size());
		// The one remaining row matches the one favourite the server still lists.
		assertEquals(left.getObjects().get(0).getName(), text(row(cang, R.id.listview, 0), R.id.textview_0));

		// A removal the server refuses keeps its row, and the dialog still closes.
		for (String good : new String[] { "406", "407", "408" })
			call(w -> w.shipAdd(token, "2", good));
		// A new screen loads the favourites again after the three re-adds.
		MyCangActivity again = open(MyCangActivity.class, new Intent());
		AdapterView<?> rows = (AdapterView<?>) again.findViewById(R.id.listview);
		until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		// The names of rows 0 and 2 are recorded before anything is removed.
		String refused = text(row(again, R.id.listview, 0), R.id.textview_0);
		String kept = text(row(again, R.id.listview, 2), R.id.textview_0);
		HemaPageArrayResult<GoodsListInfor> favourites = call(w -> w.loveList(token, "2", 0));
		for (GoodsListInfor good : favourites.getObjects())
			if (good.getName().equals(refused))
				call(w -> w.shipRemove(token, "2", good.getId()));
		again.findViewById(R.id.title_btn_right).performClick();
		row(again, R.id.listview, 0).performClick();
		row(again, R.id.listview, 1).performClick();
		again.findViewById(R.id.textview).performClick();
		ProgressDialog removing = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The server's refusal for the already-removed favourite is shown while removal runs.
		assertEquals("您尚未收藏", message());
		// Row 1 is gone, while row 0, refused by the server, stays and row 2 moves up.
		until(() -> rows.getAdapter().getCount() == 2 && !removing.isShowing());
		assertEquals(refused, text(row(again, R.id.listview, 0), R.id.textview_0));
		assertEquals(kept, text(row(again, R.id.listview, 1), R.id.textview_0));
	}

	@Test
	public void visitHistoryOpensAndClears() throws Exception {
		// Goods history is written straight to the database; imgItems is an empty array.
		VisitGoodDBHelper.get(RuntimeEnvironment.getApplication()).insert(new GoodsInfor(new JSONObject()
				.put("id", "405").put("name", "可乐").put("price", "3").put("imgItems", new JSONArray())));
		// A shop with tpltype "9" is stored, and tapping it opens FoodShopDetailInforActivity.
		VisitShopDBHelper.get(RuntimeEnvironment.getApplication()).insert(new ShopDetailInfor(new JSONObject()
				.put("id", "301").put("name", "老济南火锅").put("tpltype", "9")));
		MyEyeRecordActivity eye = open(MyEyeRecordActivity.class, new Intent());
		View good = row(eye, R.id.listview, 0);
		assertEquals("可乐", text(good, R.id.textview_0));
		good.performClick();
		// Tapping the goods row starts a screen with the goods id "405".
		assertEquals("405", shadowOf(eye).getNextStartedActivity().getStringExtra("id"));
		// layout_1 switches to the shop history shown in listview1.
		eye.findViewById(R.id.layout_1).performClick();
		row(eye, R.id.listview1, 0).performClick();
		assertEquals(FoodShopDetailInforActivity.class.getName(), shadowOf(eye).getNextStartedActivity().getComponent().getClassName());
		eye.findViewById(R.id.title_btn_right).performClick();
		tapDialog("清空");
		assertTrue(((AdapterView<?>) eye.findViewById(R.id.listview1)).getAdapter().isEmpty());
		// Clearing empties only the shop history; the single goods entry remains.
		assertEquals(0, VisitShopDBHelper.get(RuntimeEnvironment.getApplication()).select().size());
		assertEquals(1, VisitGoodDBHelper.get(RuntimeEnvironment.getApplication()).select().size());
	}
}

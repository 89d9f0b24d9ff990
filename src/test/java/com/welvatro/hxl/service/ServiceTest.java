/*
 * Walks the home-service and private-service screens under Robolectric against TestBackend,
 * covering type lists, detail, service calls, identity verification, and publishing and deleting.
 * One BaseNetWorker and its listener are shared across the test: every answer lands in the answer
 * field and first() takes it, so each request must be followed by its own first() before the next
 * is sent. setUp stores INIT in hm_HxlApplication and waits for BaseLocation's first fix, whose
 * address the call screen later shows. Screens are opened from the intents earlier screens
 * started, and row, dialogShows and confirm wait on or tap what the screens build.
 */
package com.welvatro.hxl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseLocation;
import com.welvatro.hxl.BaseNetWorker;
import com.welvatro.hxl.R;
import com.welvatro.hxl.TestBackend;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.activity.GoodsPersonDetailInforActivity;
import com.welvatro.hxl.activity.HouseKeepingDetailActivity;
import com.welvatro.hxl.activity.MyServiceActivity;
import com.welvatro.hxl.activity.PersonCallServiceActivity;
import com.welvatro.hxl.activity.PersonCallServiceResultActivity;
import com.welvatro.hxl.activity.PersonTypeActivity;
import com.welvatro.hxl.activity.PublishPersonGoodsActivity;
import com.welvatro.hxl.activity.TypeHouseKeepingActivity;
import com.welvatro.hxl.activity.TypePersonActivity;
import com.welvatro.hxl.activity.VerifyPersonInforActivity;
import com.welvatro.hxl.module.SysInitInfo;
import com.welvatro.hxl.module.User;

/** Home services and private services, from the screens that open them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	/**
	 * Last result from the shared worker, cleared by first(); null means no answer has arrived
	 * yet.
	 */
	private HemaBaseResult answer;
	private BaseNetWorker worker;

	/** INIT kept in the application and a location fix, as the start and MainActivity give them. */
	@Before
	public void setUp() {
		TestBackend.start();
		worker = new BaseNetWorker(RuntimeEnvironment.getApplication());
		worker.setOnTaskExecuteListener(new HemaNetWorker.OnTaskExecuteListener() {
			public void onPreExecute(HemaNetWorker w, HemaNetTask t) {
			}

			public void onPostExecute(HemaNetWorker w, HemaNetTask t) {
			}

			public void onServerSuccess(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
				answer = r;
			}

			public void onServerFailed(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
				answer = r;
			}

			// Execute failures are ignored, so a request that never reaches the server leaves
			// answer null for first() to wait on.
			public void onExecuteFailed(HemaNetWorker w, HemaNetTask t, int type) {
			}
		});
		worker.init("1.0.0");
		hm_HxlApplication.getInstance().setSysInitInfo(this.<SysInitInfo>first());
		BaseLocation.getInstance().start(RuntimeEnvironment.getApplication());
		// Waits for BaseLocation's first fix; the call test expects its address on screen.
		TestBackend.waitFor(() -> BaseLocation.getInstance().getaMapLocation() != null);
	}

	/** Logs in through CLIENT_LOGIN and keeps the user as the login screen does. */
	private User login(String username, String password) {
		worker.clientLogin(username, password);
		User user = this.<User>first();
		hm_HxlApplication.getInstance().setUser(user);
		return user;
	}

	@SuppressWarnings("unchecked")
	private <T> T first() {
		TestBackend.waitFor(() -> answer != null);
		HemaBaseResult r = answer;
		answer = null;
		assertTrue(r.getMsg(), r.isSuccess());
		return ((HemaArrayResult<T>) r).getObjects().get(0);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Checks and consumes the last started intent but returns it, leaving each test to open the
	 * screen.
	 */
	private static Intent opened(Activity from, Class<?> screen) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), it.getComponent().getClassName());
		return it;
	}

	/**
	 * Builds the extras a type screen reads: its title, type id and module type, for example 家政
	 * with 103 and 3.
	 */
	private static Intent module(Class<?> screen, String name, String id, String type) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("typeName", name).putExtra("typeId", id)
				.putExtra("type", type);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The row at position once the list has data (or shows its empty text). */
	private static View row(Activity a, int position, String expected) {
		ListView list = a.findViewById(R.id.listview);
		// Polls until the row at position reads expected in textview_0. This also waits out a
		// reload that changes the first row, such as after a category tap or a delete.
		TestBackend.waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty()
				&& expected.equals(text(list.getAdapter().getView(position, null, list), R.id.textview_0)));
		// Returns a fresh row that is not attached to the list, for the same position.
		return list.getAdapter().getView(position, null, list);
	}

	private static void dialogShows(String message) {
		TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	/** Taps the right button of the latest HemaButtonDialog. */
	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Follows the dialog's layout: the content's first child, then its second child holding
		// the buttons, then the second of those. A different layout breaks this with a cast or
		// null error.
		ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
	}

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	@Test
	public void homeServiceTypesListCompaniesThatOpenTheirDetail() {
		TypeHouseKeepingActivity list = open(TypeHouseKeepingActivity.class,
				module(TypeHouseKeepingActivity.class, "家政", "103", "3"));
		row(list, 0, "洁净家政");
		RecyclerView strip = list.findViewById(R.id.recyclerview);
		// The RecyclerView has no size in the test window, so it is measured and laid out by hand.
		// Without this, findViewHolderForAdapterPosition finds no holder.
		strip.measure(0, 0);
		strip.layout(0, 0, 480, 44);
		// Item 1 of the category strip switches the list, whose first row then reads 贴心保姆.
		strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textview).performClick();
		View row = row(list, 0, "贴心保姆");
		assertEquals("地址:市中区经十路9号", text(row, R.id.textview_1));
		// The row's layout starts the company detail.
		row.findViewById(R.id.layout).performClick();

		HouseKeepingDetailActivity detail = open(HouseKeepingDetailActivity.class,
				opened(list, HouseKeepingDetailActivity.class));
		// The detail's first list row is the header, with the phone number in textview_2.
		View header = row(detail, 0, "贴心保姆");
		assertEquals("0531-6666666", text(header, R.id.textview_2));
	}

	@Test
	public void privateServiceTypeListsItsServicesThatOpenTheirDetail() {
		// Logs in first, because the private-service screens act for the stored user.
		login("13800000003", "654321");
		TypePersonActivity types = open(TypePersonActivity.class, module(TypePersonActivity.class, "私人定制", "104", "4"));
		// The type screen's first row is a strip of categories: 摄影 in textview_0 and 家教 in
		// textview_1.
		View strip = row(types, 0, "摄影");
		assertEquals("家教", text(strip, R.id.textview_1));
		strip.findViewById(R.id.layout_0).performClick();

		PersonTypeActivity list = open(PersonTypeActivity.class, opened(types, PersonTypeActivity.class));
		row(list, 0, "婚礼跟拍").performClick();

		GoodsPersonDetailInforActivity detail = open(GoodsPersonDetailInforActivity.class,
				opened(list, GoodsPersonDetailInforActivity.class));
		View header = row(detail, 0, "婚礼跟拍");
		assertEquals("张三", text(header, R.id.textview_2));
		assertEquals("￥200", text(header, R.id.textview_1));
		// imageview_1 favourites the service. The poll below waits until a freshly built header
		// shows title_cang_s.
		header.findViewById(R.id.imageview_1).performClick();
		ListView rows = detail.findViewById(R.id.listview);
		TestBackend.waitFor(() -> R.drawable.title_cang_s == shadowOf(((ImageView) rows.getAdapter().getView(0, null, rows)
				.findViewById(R.id.imageview_1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void privateServiceCallShowsTheMatchingServices() {
		login("13800000003", "654321");
		TypePersonActivity types = open(TypePersonActivity.class, module(TypePersonActivity.class, "私人定制", "104", "4"));
		// For this user, layout opens the call screen; for the unverified user in the next test it
		// asks for verification instead.
		types.findViewById(R.id.layout).performClick();
		PersonCallServiceActivity call = open(PersonCallServiceActivity.class,
				opened(types, PersonCallServiceActivity.class));
		assertEquals("济南市泉城路", text(call.getWindow().getDecorView(), R.id.textview_0));

		// Submitting without a category is refused with a dialog.
		call.findViewById(R.id.button).performClick();
		dialogShows("请选择目标分类");
		call.findViewById(R.id.layout).performClick();
		// The category picker is started for a result with keytype 4, the module type.
		Intent pick = shadowOf(call).getNextStartedActivityForResult().intent;
		assertEquals("4", pick.getStringExtra("keytype"));
		shadowOf(call).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("id", "220").putExtra("name", "家教"));
		// With category 220 and the two fields set to 50 and 150, the result screen lists exactly
		// one service.
		type(call, R.id.edittext_0, "50");
		type(call, R.id.edittext_1, "150");
		call.findViewById(R.id.button).performClick();
		// Runs two seconds of main-looper time so that delayed work posted on submit, including
		// the start of the result screen, can happen.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		PersonCallServiceResultActivity result = open(PersonCallServiceResultActivity.class,
				opened(call, PersonCallServiceResultActivity.class));
		row(result, 0, "小学数学家教");
		assertEquals(1, ((ListView) result.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void unverifiedUserVerifiesAndThenWaitsForReview() {
		login("13800000002", "123456");
		TypePersonActivity types = open(TypePersonActivity.class, module(TypePersonActivity.class, "私人定制", "104", "4"));
		types.findViewById(R.id.layout).performClick();
		// Taps the right button of the verification prompt, which starts
		// VerifyPersonInforActivity.
		confirm();
		opened(types, VerifyPersonInforActivity.class);

		MyServiceActivity mine = open(MyServiceActivity.class, new Intent());
		// For an unverified user, MyServiceActivity shows the linearlayout panel and refuses
		// publishing with a toast.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.linearlayout).getVisibility());
		mine.findViewById(R.id.title_btn_right).performClick();
		assertEquals("抱歉，您尚未进行身份验证，请先验证", ShadowToast.getTextOfLatestToast());
		mine.findViewById(R.id.textview_0).performClick();
		VerifyPersonInforActivity verify = open(VerifyPersonInforActivity.class,
				opened(mine, VerifyPersonInforActivity.class));
		type(verify, R.id.edittext_0, "李四");
		type(verify, R.id.edittext_1, "370102199001011234");
		verify.findViewById(R.id.button).performClick();
		dialogShows("提交成功，请等待审核");

		// Logging in again refreshes the stored user, now with person_checkflag 1, so the same
		// type screen answers with the waiting toast.
		assertEquals("1", login("13800000002", "123456").getPerson_checkflag());
		types.findViewById(R.id.layout).performClick();
		assertEquals("您的身份正在审核，请耐心等待...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void verifiedUserPublishesAndDeletesFromMyServices() {
		login("13800000001", "123456");
		MyServiceActivity mine = open(MyServiceActivity.class, new Intent());
		row(mine, 0, "婚礼跟拍");
		// A verified user's title button opens the publish form.
		mine.findViewById(R.id.title_btn_right).performClick();

		PublishPersonGoodsActivity publish = open(PublishPersonGoodsActivity.class,
				opened(mine, PublishPersonGoodsActivity.class));
		type(publish, R.id.edittext_0, "宠物寄养");
		type(publish, R.id.edittext_1, "80");
		type(publish, R.id.edittext_2, "小型犬猫");
		publish.findViewById(R.id.button).performClick();
		// Publishing without a category is refused with a toast, so both the category and district
		// pickers are answered before the retry.
		assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
		publish.findViewById(R.id.layout_0).performClick();
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("id", "219").putExtra("name", "摄影"));
		publish.findViewById(R.id.layout_1).performClick();
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("id", "3").putExtra("name", "历下区"));
		publish.findViewById(R.id.button).performClick();
		dialogShows("发布成功");

		MyServiceActivity again = open(MyServiceActivity.class, new Intent());
		row(again, 0, "宠物寄养");
		ListView list = again.findViewById(R.id.listview);
		// Laying out the list creates attached child views, which performLongClick needs; rows
		// from getView have no list behind them.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		// Long-pressing the new service asks whether to delete it. After confirming, the list
		// reloads with 婚礼跟拍 first again.
		list.getChildAt(0).performLongClick();
		confirm();
		TestBackend.waitFor(() -> "婚礼跟拍".equals(text(list.getAdapter().getView(0, null, list), R.id.textview_0)));
	}
}

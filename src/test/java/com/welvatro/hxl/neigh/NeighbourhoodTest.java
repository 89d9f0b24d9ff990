/*
 * Drives the neighbourhood screens under Robolectric against TestBackend: a notice list opening
 * its detail, registering a house from the empty screen with the building pickers, and a
 * land-lease application that walks the district picker and two input screens. The static helpers
 * log in through BaseNetWorker, build and start activities, and read texts, list rows and the
 * latest dialog; PropertyFeeTest imports them. The shared answer field carries each network result
 * from the listener to first(). Because of that, first() must be called once per request and in
 * request order.
 */
package com.welvatro.hxl.neigh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseNetWorker;
import com.welvatro.hxl.R;
import com.welvatro.hxl.TestBackend;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.activity.BaoDiApplyActivity;
import com.welvatro.hxl.activity.CompleteHouseInforActivity;
import com.welvatro.hxl.activity.EmptyLiveInforActivity;
import com.welvatro.hxl.activity.NeighborhoodNoticeDetailActivity;
import com.welvatro.hxl.activity.SelectDistrictActivity;
import com.welvatro.hxl.activity.SetInputActivity;
import com.welvatro.hxl.activity.TypeNeighborhoodActivity;
import com.welvatro.hxl.module.SysInitInfo;
import com.welvatro.hxl.module.User;
import com.welvatro.hxl.view.wheelview.WheelView;

/** Neighbourhood notices, house registration and land lease, from the screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class NeighbourhoodTest {
	/**
	 * Set by the login worker's listener on either server success or server failure, and cleared
	 * by first(). A null value therefore means the next answer has not arrived yet.
	 */
	private static HemaBaseResult answer;

	/** Runs INIT and logs in through BaseNetWorker, keeping both in the application as the app does. */
	static User login(String username, String password) {
		// The backend has to be running before the worker sends its first request.
		TestBackend.start();
		BaseNetWorker worker = new BaseNetWorker(RuntimeEnvironment.getApplication());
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

			public void onExecuteFailed(HemaNetWorker w, HemaNetTask t, int type) {
			}
		});
		// INIT goes first so that its SysInitInfo is stored in the application before the login
		// request. first() waits for each answer, so the two results never overwrite each other.
		worker.init("1.0.0");
		hm_HxlApplication.getInstance().setSysInitInfo(NeighbourhoodTest.<SysInitInfo>first());
		worker.clientLogin(username, password);
		User user = NeighbourhoodTest.<User>first();
		hm_HxlApplication.getInstance().setUser(user);
		return user;
	}

	@SuppressWarnings("unchecked")
	private static <T> T first() {
		// Waits for the listener, then clears answer so the next request waits afresh. A server
		// failure fails the test with the server's message; otherwise the first object of the
		// array result is returned, unchecked-cast to whatever type the caller names.
		TestBackend.waitFor(() -> answer != null);
		HemaBaseResult r = answer;
		answer = null;
		assertTrue(r.getMsg(), r.isSuccess());
		return ((HemaArrayResult<T>) r).getObjects().get(0);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume, so any requests sent from
		// those steps are already under way when it returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent opened(Activity from) {
		// The returned intent is taken off the queue, so each started screen can be read only
		// once.
		return shadowOf(from).getNextStartedActivity();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static View row(Activity a, int position) {
		final ListView list = a.findViewById(R.id.listview);
		// The adapter appears only after the list request answers, so this wait keeps getView from
		// meeting a null adapter. Every call builds a fresh row view for the position.
		TestBackend.waitFor(() -> list.getAdapter() != null);
		return list.getAdapter().getView(position, null, list);
	}

	static String dialog() {
		// Yields an empty message while no dialog has been shown, so waits that compare it with a
		// message keep polling.
		return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static Intent module(Class<?> screen, String name, String id, String type) {
		// Carries the typeName, typeId and type extras that the tests open the module screens
		// with.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("typeName", name).putExtra("typeId", id)
				.putExtra("type", type);
	}

	@Test
	public void neighbourhoodNoticeOpensItsDetail() {
		login("13800000001", "123456");
		// Opened with typeId 102 and type 2; row 0 is the first notice the backend lists for it.
		TypeNeighborhoodActivity list = open(TypeNeighborhoodActivity.class,
				module(TypeNeighborhoodActivity.class, "周边", "102", "2"));
		View row = row(list, 0);
		assertEquals("社区义诊通知", text(row, R.id.textview_0));
		// The click on the row's layout starts the detail screen, whose intent is then taken and
		// opened.
		row.findViewById(R.id.layout).performClick();

		NeighborhoodNoticeDetailActivity detail = open(NeighborhoodNoticeDetailActivity.class, opened(list));
		// The date arrives only with the detail request, so waiting on that text ensures the
		// detail has loaded before the title is checked.
		TestBackend.waitFor(() -> text(detail, R.id.textview_1).length() > 0);
		assertEquals("社区义诊通知", text(detail, R.id.textview_0));
		assertEquals("2024-05-01", text(detail, R.id.textview_1));
	}

	@Test
	public void houseRegistrationFromTheEmptyScreen() {
		login("13800000002", "123456");
		EmptyLiveInforActivity empty = open(EmptyLiveInforActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EmptyLiveInforActivity.class).putExtra("typeName", "物业")
						.putExtra("type", "1"));
		ListView villages = empty.findViewById(R.id.listview);
		// Called only to wait for the village list's adapter; the built row itself is not used.
		row(empty, 0);
		// Picking position 0 starts the house screen and finishes the empty screen, as the next
		// asserts check.
		villages.performItemClick(null, 0, 0);
		CompleteHouseInforActivity house = open(CompleteHouseInforActivity.class, opened(empty));
		assertTrue(empty.isFinishing());
		assertEquals("所属小区:阳光花园", text(house, R.id.textview));

		// Submitting before anything is picked shows the prompt dialog, so the form check runs
		// before any request.
		house.findViewById(R.id.button).performClick();
		assertEquals("请填写所在楼栋", dialog());
		String[] picked = new String[3];
		for (int i = 0; i < 3; i++) {
			// The popup from before the click is kept so the wait can tell when a new picker popup
			// has opened.
			final PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			house.findViewById(i == 0 ? R.id.layout_0 : i == 1 ? R.id.layout_1 : R.id.layout_2).performClick();
			TestBackend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
			View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			if (i == 0) {
				// Five rows around item 1: a tap on the second row picks item 0, the one above it.
				WheelView wheel = pop.findViewById(R.id.listview1);
				wheel.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
				wheel.layout(0, 0, 500, 500);
				long now = SystemClock.uptimeMillis();
				// A down and an up at the same time and place form a tap. With five rows over 500
				// pixels each row is 100 high, so y = 150 falls in the second row.
				wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 150, 0));
				wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 150, 0));
				assertEquals(0, wheel.getCurrentItem());
			}
			// The ok button confirms the picker, and the confirmed value is then read from the
			// matching text view on the house screen.
			pop.findViewById(R.id.ok).performClick();
			picked[i] = text(house, i == 0 ? R.id.textview_0 : i == 1 ? R.id.textview_1 : R.id.textview_2);
		}
		assertEquals("1号楼 2单元 102", String.join(" ", picked));
		((EditText) house.findViewById(R.id.edittext)).setText("李四");
		((EditText) house.findViewById(R.id.edittext_0)).setText("13800000002");
		house.findViewById(R.id.button).performClick();
		// The submit answer arrives asynchronously, so the test polls the dialog message.
		TestBackend.waitFor(() -> dialog().equals("提交成功"));
		// The application's user gets the village id straight after submitting. The fresh login
		// then shows that the backend stored it too, with village_checkflag "0".
		assertEquals("801", hm_HxlApplication.getInstance().getUser_2().getVillage_id());
		User again = login("13800000002", "123456");
		assertEquals("801", again.getVillage_id());
		assertEquals("0", again.getVillage_checkflag());
	}

	@Test
	public void landApplyWithThePickers() {
		login("13800000001", "123456");
		BaoDiApplyActivity apply = open(BaoDiApplyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BaoDiApplyActivity.class));
		apply.findViewById(R.id.button).performClick();
		// Submitting before a district is chosen only shows a toast.
		assertEquals("请选择要包地的地区", ShadowToast.getTextOfLatestToast());

		// The district picker goes down from the provinces, a level per pick, and hands the path back up.
		apply.findViewById(R.id.layout_0).performClick();
		Intent[] picks = new Intent[3];
		SelectDistrictActivity[] pickers = new SelectDistrictActivity[3];
		String[] names = { "山东省", "济南市", "历下区" };
		// The first intent is the province level; each pick then starts the next level from its
		// own picker.
		picks[0] = opened(apply);
		for (int level = 0; level < 3; level++) {
			pickers[level] = open(SelectDistrictActivity.class, picks[level]);
			// The count extra equals the level: 0 for provinces, 1 for cities, 2 for districts.
			assertEquals(level, picks[level].getIntExtra("count", -1));
			ListView list = pickers[level].findViewById(R.id.listview);
			row(pickers[level], 0);
			int position = 0;
			// Rows are found by comparing the adapter's items with the names, so the items must
			// equal those strings. A name that is absent runs past the end of the adapter and
			// throws.
			while (!names[level].equals(list.getAdapter().getItem(position)))
				position++;
			list.performItemClick(null, position, 0);
			// Only the first two levels start another picker; the third level sets a result
			// instead.
			if (level < 2)
				picks[level + 1] = opened(pickers[level]);
		}
		// The deepest picker's result carries the chosen district's id and name.
		Intent result = shadowOf(pickers[2]).getResultIntent();
		assertEquals("21", result.getStringExtra("id"));
		assertEquals("历下区", result.getStringExtra("name"));
		// Results are handed back from level 1 down to level 0. Each picker receives the result
		// from the level below and sets its own, so level 0 ends up holding the comma-joined path
		// under data.
		for (int level = 1; level >= 0; level--) {
			shadowOf(pickers[level]).receiveResult(picks[level + 1], Activity.RESULT_OK, result);
			result = shadowOf(pickers[level]).getResultIntent();
		}
		assertEquals("山东省,济南市,历下区", result.getStringExtra("data"));
		// Robolectric keys request codes by the intent's filter, which the nested pickers share: start it again.
		apply.findViewById(R.id.layout_0).performClick();
		// The level 0 result is delivered to the apply screen, which shows the path without the
		// commas.
		shadowOf(apply).receiveResult(opened(apply), Activity.RESULT_OK, result);
		assertEquals("山东省济南市历下区", text(apply, R.id.textview_0));

		int[] rows = { R.id.layout_1, R.id.layout_2 };
		String[] values = { "20", "13800000009" };
		// Each row opens SetInputActivity, whose edit text must carry the matching input type:
		// number for the first row, phone for the second.
		int[] types = { InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE };
		for (int i = 0; i < 2; i++) {
			apply.findViewById(rows[i]).performClick();
			Intent it = opened(apply);
			SetInputActivity input = open(SetInputActivity.class, it);
			EditText edit = input.findViewById(R.id.edittext);
			assertEquals(types[i], edit.getInputType());
			edit.setText(values[i]);
			// The right title button finishes the input screen with its result. The result is then
			// delivered to the apply screen under the same intent that started it.
			input.findViewById(R.id.title_btn_right).performClick();
			assertTrue(input.isFinishing());
			shadowOf(apply).receiveResult(it, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		}
		assertEquals("20", text(apply, R.id.textview_1));
		assertEquals("13800000009", text(apply, R.id.textview_2));
		apply.findViewById(R.id.button).performClick();
		// With all three fields filled, the submit sends the application, and the wait ends on the
		// success dialog.
		TestBackend.waitFor(() -> dialog().equals("申请已提交，请耐心等待"));
	}
}

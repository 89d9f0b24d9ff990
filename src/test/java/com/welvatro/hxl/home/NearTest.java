/*
 * Robolectric tests that drive real screens against TestBackend and check what they show and which
 * screen they start next. ask is the shared path for every request: it wraps a BaseNetWorker in a
 * listener that drops the server's answer into a one-slot array, then blocks in
 * TestBackend.waitFor until the slot is filled. init and login build on ask and store their
 * results in the hm_HxlApplication singleton, so they must run before the screens that read it are
 * built. The test calls init first, opens the near-users screen once without a user and once after
 * login, then follows a row into a person's home.
 */
package com.welvatro.hxl.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
import com.welvatro.hxl.activity.LoginActivity;
import com.welvatro.hxl.activity.NearUserActivity;
import com.welvatro.hxl.activity.PersonHomeActivity;
import com.welvatro.hxl.module.SysInitInfo;
import com.welvatro.hxl.module.User;

/** Near users, which shaking opens, and a person's home; the helpers HomeTest shares. */
@RunWith(RobolectricTestRunner.class)
public class NearTest {
	@Before
	public void setUp() {
		// Runs before each test, so TestBackend is up before any helper below waits on it.
		TestBackend.start();
	}

	/** One request through BaseNetWorker, as a screen makes it; its answer. */
	static HemaBaseResult ask(Consumer<BaseNetWorker> request) {
		BaseNetWorker worker = new BaseNetWorker(RuntimeEnvironment.getApplication());
		// A one-element array because the anonymous listener may only capture effectively final
		// locals; the callback writes the slot and waitFor reads it.
		HemaBaseResult[] answer = new HemaBaseResult[1];
		worker.setOnTaskExecuteListener(new HemaNetWorker.OnTaskExecuteListener() {
			public void onPreExecute(HemaNetWorker w, HemaNetTask t) {
			}

			public void onPostExecute(HemaNetWorker w, HemaNetTask t) {
			}

			// Server success and server failure both fill the slot, so ask returns either kind of
			// answer and the caller must cast it to the type it expects.
			public void onServerSuccess(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
				answer[0] = r;
			}

			public void onServerFailed(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
				answer[0] = r;
			}

			// An execution failure leaves the slot null, so ask keeps waiting in waitFor instead
			// of returning.
			public void onExecuteFailed(HemaNetWorker w, HemaNetTask t, int type) {
			}
		});
		request.accept(worker);
		// ask returns only once waitFor has seen the slot filled by one of the callbacks above.
		TestBackend.waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** The system init the launcher makes, kept in the application. */
	@SuppressWarnings("unchecked")
	static void init() {
		HemaBaseResult result = ask(w -> w.init("1.0"));
		// Takes the first object of the array result; an empty array makes get(0) throw
		// IndexOutOfBoundsException.
		hm_HxlApplication.getInstance().setSysInitInfo(((HemaArrayResult<SysInitInfo>) result).getObjects().get(0));
	}

	/** Logs in and keeps the user as the app does. */
	@SuppressWarnings("unchecked")
	static User login(String username, String password) {
		HemaBaseResult result = ask(w -> w.clientLogin(username, password));
		User user = ((HemaArrayResult<User>) result).getObjects().get(0);
		hm_HxlApplication.getInstance().setUser(user);
		return user;
	}

	static Intent next(Activity activity, Class<?> expected) {
		// getNextStartedActivity returns null when nothing was started, which makes getComponent
		// throw, so a missing navigation also fails the test.
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), it.getComponent().getClassName());
		return it;
	}

	static String text(View row, int id) {
		// The view must be a TextView, or the cast throws ClassCastException.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void nearUsersNeedALoginAndOpenAPersonsHome() {
		init();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), NearUserActivity.class);
		it.putExtra("lat", 36.67);
		it.putExtra("lng", 117.02);
		NearUserActivity near = Robolectric.buildActivity(NearUserActivity.class, it).setup().get();
		// With no user stored, the screen finishes during setup and starts LoginActivity instead.
		assertTrue(near.isFinishing());
		next(near, LoginActivity.class);

		login("13800000001", "123456");
		// Built again from the same intent, now that login has stored a user in the application.
		near = Robolectric.buildActivity(NearUserActivity.class, it).setup().get();
		ListView list = (ListView) near.findViewById(R.id.listview);
		// The adapter is set only after the near-users request is answered, so the test waits for
		// it.
		TestBackend.waitFor(() -> list.getAdapter() != null);
		// A null convertView makes the adapter inflate a fresh row for position 0.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("李四", text(row, R.id.textview));
		row.performClick();
		Intent home = next(near, PersonHomeActivity.class);
		assertEquals("2", home.getStringExtra("id"));
		PersonHomeActivity person = Robolectric.buildActivity(PersonHomeActivity.class, home).setup().get();
		// The person's data fills the header asynchronously; waiting for non-empty text avoids
		// reading it too early.
		TestBackend.waitFor(() -> text(person.getWindow().getDecorView(), R.id.textview).length() > 0);
		assertEquals("李四", text(person.getWindow().getDecorView(), R.id.textview));
		assertEquals("所在区域：市中区", text(person.getWindow().getDecorView(), R.id.textview_0));
	}
}

/*
 * Drives the home screen's center tab under Robolectric. Each test starts the test backend and
 * stores the system init answer in the application. It then opens MainActivity and follows the
 * center tab's login entry into LoginActivity to log in. Finally it checks that the center tab
 * shows the user's nickname and leads to AccountActivity. The static center helper switches to the
 * tab and finds the CenterFragment's view; after login it is called again on the controller's
 * activity rather than reusing the earlier view.
 */
package com.welvatro.hxl.account;

import static com.welvatro.hxl.account.AccountTest.call;
import static com.welvatro.hxl.account.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hxl.R;
import com.welvatro.hxl.TestBackend;
import com.welvatro.hxl.activity.AccountActivity;
import com.welvatro.hxl.activity.LoginActivity;
import com.welvatro.hxl.activity.MainActivity;
import com.welvatro.hxl.fragment.CenterFragment;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.SysInitInfo;

import xtom.frame.XtomActivityManager;

/** The center tab of the home screen: login from it, then the user's page. */
@RunWith(RobolectricTestRunner.class)
public class CenterTest {

	@Before
	public void setUp() {
		// Screens left open by earlier tests of this JVM belong to their test, not to this one.
		XtomActivityManager.finishAll();
		// Started before any request, so the init call below gets an answer.
		TestBackend.start();
		HemaArrayResult<SysInitInfo> init = call(w -> w.init("1.0.0"));
		// Screens read the system init from the application, so it is stored before any activity
		// is built; get(0) needs the answer to hold at least one object.
		hm_HxlApplication.getInstance().setSysInitInfo(init.getObjects().get(0));
	}

	/**
	 * Clicks the tab bar item layout_3 and idles the main looper so the fragment transaction
	 * commits and the fragment has a view. It then returns the view of the first attached
	 * CenterFragment, and fails the test when there is none.
	 */
	static View center(MainActivity main) {
		main.findViewById(R.id.layout_3).performClick();
		ShadowLooper.idleMainLooper();
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof CenterFragment)
				return f.getView();
		throw new AssertionError("no center tab");
	}

	@Test
	public void loginFromTheCenterTabShowsTheUserThere() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// With nobody logged in, textview_0 on the center page starts the login screen that the
		// next line picks up.
		center(main).findViewById(R.id.textview_0).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		LoginActivity login = AccountTest.open(LoginActivity.class, it);
		type(login, R.id.edittext, "13800000001");
		type(login, R.id.edittext_0, "123456");
		login.findViewById(R.id.button).performClick();
		// The login screen finishing shows that the login answer arrived and was handled.
		TestBackend.waitFor(login::isFinishing);

		// The home screen is created anew for the user.
		View center = center(controller.get());
		TextView nickname = (TextView) center.findViewById(R.id.textview);
		// The nickname is filled in asynchronously, so the test waits for the expected text
		// instead of asserting at once.
		TestBackend.waitFor(() -> "张三".equals(nickname.getText().toString()));
		// Looked up in the fragment's view, so this layout_3 is the one inside the center page,
		// not the tab bar item of the same id that center clicks.
		center.findViewById(R.id.layout_3).performClick();
		assertEquals(AccountActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}
}

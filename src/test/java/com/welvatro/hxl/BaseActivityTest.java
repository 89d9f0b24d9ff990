/*
 * Checks that a BaseActivity's net worker sends each answer through the screen's callBack* methods
 * in the order before, after, then one outcome. A single test runs init, stores the returned
 * SysInitInfo in the application, makes a login with a wrong password, then points the service
 * address at a closed port and logs in again. Between steps the recorded calls are cleared, and
 * each step waits for three entries.
 */
package com.welvatro.hxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.module.SysInitInfo;

/** A screen's getNetWorker() hands each answer to its callBack* methods, in order. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/**
	 * Records each hook's name so the order of callbacks can be compared as one string.
	 */
	public static class Screen extends BaseActivity {
		final ArrayList<String> calls = new ArrayList<String>();
		HemaBaseResult result;

		@Override
		protected void findView() {
		}

		@Override
		protected void getExras() {
		}

		@Override
		protected void setListener() {
		}

		@Override
		protected void callBeforeDataBack(HemaNetTask netTask) {
			calls.add("before");
		}

		@Override
		protected void callAfterDataBack(HemaNetTask netTask) {
			calls.add("after");
		}

		@Override
		protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
			calls.add("success");
			result = baseResult;
		}

		@Override
		protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
			calls.add("failed");
			// Calling super keeps the default handling, which shows the server's message in a
			// dialog the test then reads.
			super.callBackForServerFailed(netTask, baseResult);
		}

		@Override
		protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
			calls.add("getDataFailed " + failedType);
		}
	}

	@Test
	public void answersReachTheCallbacks() throws Exception {
		TestBackend.start();
		final Screen screen = Robolectric.setupActivity(Screen.class);
		// The init answer carries the SysInitInfo that later calls read their service address
		// from.
		screen.getNetWorker().init("1.0");
		// Three entries mean before, after and one outcome.
		TestBackend.waitFor(() -> screen.calls.size() == 3);
		assertEquals("[before, after, success]", screen.calls.toString());
		@SuppressWarnings("unchecked")
		SysInitInfo info = ((HemaArrayResult<SysInitInfo>) screen.result).getObjects().get(0);
		hm_HxlApplication.getInstance().setSysInitInfo(info);

		// A refused login: the server's message is shown by default.
		screen.calls.clear();
		screen.getNetWorker().clientLogin("13800000001", "wrong");
		TestBackend.waitFor(() -> screen.calls.size() == 3);
		assertEquals("[before, after, failed]", screen.calls.toString());
		CharSequence message = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
		assertTrue(message.length() > 0);

		// No server there: the request fails on the way.
		screen.calls.clear();
		// Loopback port 1 as the service address; the login is expected to end in getDataFailed
		// with FAILED_HTTP.
		hm_HxlApplication.getInstance().setSysInitInfo(new SysInitInfo(
				new JSONObject().put("sys_web_service", "http://127.0.0.1:1/")));
		screen.getNetWorker().clientLogin("13800000001", "123456");
		TestBackend.waitFor(() -> screen.calls.size() == 3);
		assertEquals("[before, after, getDataFailed " + HemaNetWorker.FAILED_HTTP + "]",
				screen.calls.toString());
	}
}

/*
 * Checks that the user and system info set on the application are read back by a second
 * application object on the same files. It also checks that logging out clears the stored user but
 * keeps the system info. restart() builds that second object and attaches the running
 * application's base context through reflection, so it reads the same storage without a new run.
 */
package com.welvatro.hxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.content.Context;
import android.content.ContextWrapper;

import com.welvatro.hxl.module.SysInitInfo;
import com.welvatro.hxl.module.User;

/** The logged-in user and the system info kept in DBHelper's tables across a restart. */
@RunWith(RobolectricTestRunner.class)
public class hm_HxlApplicationTest {

	/** A second application object on the same files, as after the app was killed. */
	private hm_HxlApplication restart() {
		// Built directly, the object has no base context until attachBaseContext runs. That method
		// is protected in ContextWrapper, so it is called by reflection.
		hm_HxlApplication fresh = new hm_HxlApplication();
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, fresh, "attachBaseContext",
				ClassParameter.from(Context.class,
						RuntimeEnvironment.getApplication().getBaseContext()));
		return fresh;
	}

	@Test
	public void userAndSysInfoSurviveRestartUntilLogout() throws Exception {
		hm_HxlApplication app = hm_HxlApplication.getInstance();
		assertNull(app.getUser_2());
		app.setUser(new User(new JSONObject("{\"id\":\"1\",\"token\":\"t1\",\"nickname\":\"张三\","
				+ "\"bankcard\":\"6222\",\"village_id\":\"801\"}")));
		app.setSysInitInfo(new SysInitInfo(new JSONObject("{\"sys_web_service\":\"http://127.0.0.1/\","
				+ "\"sys_pagesize\":\"8\",\"android_last_version\":\"1.0.0\"}")));

		hm_HxlApplication again = restart();
		User user = again.getUser_2();
		assertEquals("t1", user.getToken());
		assertEquals("张三", user.getNickname());
		assertEquals("6222", user.getBankcard());
		assertEquals("801", user.getVillage_id());
		SysInitInfo info = again.getSysInitInfo();
		assertEquals("http://127.0.0.1/", info.getSys_web_service());
		assertEquals(8, info.getSys_pagesize());
		assertEquals("1.0.0", info.getAndroid_last_version());

		// A second login replaces the first user; logging out leaves none after a restart.
		again.setUser(new User(new JSONObject("{\"id\":\"2\",\"token\":\"t2\"}")));
		// Each restart() makes a new reader, so this shows that the second user replaced the first
		// in storage, not only in memory.
		assertEquals("2", restart().getUser_2().getId());
		app.setUser(again.getUser_2());
		// Logout is run on the running application object, after it has been given the second
		// user.
		BaseUtil.clientLoginout(app);
		assertNull(app.getUser_2());
		assertNull(restart().getUser_2());
		// System info outlives the logout: a later restart still reads a page size of 8.
		assertEquals(8, restart().getSysInitInfo().getSys_pagesize());
	}
}

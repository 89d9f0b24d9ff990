package com.welvatro.hxl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.welvatro.stubs.backend.Backend;

/**
 * The backend stand-in of this JVM for tests: start() starts it once on a free port and points
 * BaseHttpInformation.SYS_ROOT at it (call it before anything touches BaseHttpInformation);
 * waitFor idles the main looper until a network answer has been delivered.
 */
public final class TestBackend {
	/**
	 * Keeps the server of this class loader reachable. It stays null in a sandbox that reuses a
	 * server started by another one.
	 */
	private static Backend backend;

	private TestBackend() {
	}

	/**
	 * Before anything else, idles the main looper every 10 ms for 150 ms and swallows what stray
	 * callbacks throw, so their dialogs and toasts appear before the reset below.
	 */
	public static synchronized String start() {
		// Answers to requests that an earlier test left running land now, on that test's screens,
		// which this test's application no longer serves: let them land, drop what they throw and
		// forget the dialogs, toasts and screens they showed.
		for (long end = System.currentTimeMillis() + 150; System.currentTimeMillis() < end;) {
			try {
				ShadowLooper.idleMainLooper();
				Thread.sleep(10);
			} catch (RuntimeException | InterruptedException e) {
				// not this test's
			}
		}
		// Forgets every dialog, toast and started activity shown so far, so a test's lookups only
		// see its own.
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// A second Robolectric sandbox reloads this class; the server of the first one keeps serving.
		String root = System.getProperty("hxl.test_backend");
		// Only the first call in the JVM starts a server; later calls, in any sandbox, reuse its
		// root.
		if (root == null) {
			try {
				// Port 0 lets the system pick a free port.
				backend = new Backend(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			root = "http://127.0.0.1:" + backend.getPort() + "/";
			System.setProperty("hxl.test_backend", root);
		}
		System.setProperty("hxl.sys_root", root);
		// SYS_ROOT must read back this root. If BaseHttpInformation was loaded before the property
		// was set, it holds another value and this fails with the message shown.
		assertEquals("BaseHttpInformation was loaded before TestBackend.start()", root,
				BaseHttpInformation.SYS_ROOT.getUrlPath());
		return root;
	}

	public static void waitFor(BooleanSupplier condition) {
		// Gives up after 15 seconds with an AssertionError. The condition is checked before each
		// idle, so one that is already true returns at once.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no answer from the backend stand-in");
			// Callbacks posted to the main looper run only here, so a condition that depends on a
			// network answer needs this idle to become true.
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}

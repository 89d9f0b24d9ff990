/*
 * Tests run under Robolectric and check several parts of the library: reading JSON values with
 * defaults, keeping strings in shared preferences, downloading images from a local HTTP server
 * into ImageViews, and pull-to-refresh and load-more in a list layout. Image downloads run on
 * worker threads, so the image test pumps the main looper until the expected callbacks arrive. The
 * image test uses one server for both of its parts and stops it in finally.
 */
package xtom.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XtomFrameTest {

	/**
	 * Pumps the main looper every 10 ms until calls holds at least size entries or 10 seconds
	 * pass. On timeout it returns quietly, so the next assertion shows what did arrive. Work
	 * queued on the main looper only runs when idle() is called.
	 */
	private static void idleUntil(List<String> calls, int size) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (calls.size() < size && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void jsonReadsMissingAndNullKeysAsNullAndZero() throws Exception {
		// JSON null and an absent key both read as null from get. getInt parses the numeric string
		// "12" and gives 0 for both the blank value and the missing key.
		JSONObject json = new JSONObject("{\"name\":\"店\",\"gone\":null,\"count\":\"12\",\"blank\":\"\"}");
		XtomObject reader = new XtomObject();
		assertEquals("店", reader.get(json, "name"));
		assertNull(reader.get(json, "gone"));
		assertNull(reader.get(json, "missing"));
		assertEquals(12, reader.getInt(json, "count"));
		assertEquals(0, reader.getInt(json, "blank"));
		assertEquals(0, reader.getInt(json, "missing"));
	}

	@Test
	public void preferencesKeepSavedStrings() {
		Application app = RuntimeEnvironment.getApplication();
		// The key starts unset, so get returns null; the second save must replace the first.
		assertNull(XtomSharedPreferencesUtil.get(app, "lat"));
		XtomSharedPreferencesUtil.save(app, "lat", "31.2");
		XtomSharedPreferencesUtil.save(app, "lat", "31.5");
		assertEquals("31.5", XtomSharedPreferencesUtil.get(app, "lat"));
	}

	@Test
	public void imageTaskGetsTheDownloadedBitmapOrFails() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 7x5 PNG lets the success callback prove that the decoded size came from this server.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		// Port 0 lets the system pick a free port, which is read back below through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			OutputStream out = exchange.getResponseBody();
			out.write(png.toByteArray());
			out.close();
		});
		// release holds back the slow reply until the test lets it go, and served signals that the
		// reply has been sent.
		CountDownLatch release = new CountDownLatch(1), served = new CountDownLatch(1);
		server.createContext("/slow.png", exchange -> {
			ByteArrayOutputStream small = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", small);
			try {
				// Blocking here makes the first row task finish after the newer one was queued.
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(200, small.size());
			exchange.getResponseBody().write(small.toByteArray());
			exchange.close();
			served.countDown();
		});
		server.start();
		try {
			String root = "http://127.0.0.1:" + server.getAddress().getPort();
			final List<String> calls = new ArrayList<String>();
			ImageView view = new ImageView(RuntimeEnvironment.getApplication());
			XtomImageWorker worker = new XtomImageWorker(RuntimeEnvironment.getApplication());
			// The subclass calls super.success() first, so the default handling still sets the
			// view's image, which the assertSame below checks.
			XtomImageTask task = new XtomImageTask(view, new URL(root + "/a.png"), null) {
				public void success() {
					super.success();
					calls.add("success " + getBitmap().getWidth() + "x" + getBitmap().getHeight());
				}
			};
			worker.loadImage(task);
			// No context is registered for missing.png, so the server answers with an error status
			// and the failed callback runs.
			worker.loadImage(new XtomImageTask(new ImageView(RuntimeEnvironment.getApplication()),
					new URL(root + "/missing.png"), null) {
				public void failed() {
					calls.add("failed");
				}
			});
			idleUntil(calls, 2);
			assertTrue(calls.toString(), calls.contains("success 7x5") && calls.contains("failed"));
			assertSame(task.getBitmap(), ((BitmapDrawable) view.getDrawable()).getBitmap());

			// A list row's view shows its newest picture, also when an older task ends later.
			XtomListView list = new XtomListView(RuntimeEnvironment.getApplication());
			ImageView row = new ImageView(RuntimeEnvironment.getApplication());
			// Both tasks target the same row view, and the slow 2x2 task is added first.
			list.addTask(0, 1, new XtomImageTask(row, new URL(root + "/slow.png"), null));
			list.addTask(1, 1, new XtomImageTask(row, new URL(root + "/a.png"), null));
			// The slow reply is released only after both tasks are queued, so the older task ends
			// last.
			release.countDown();
			assertTrue(served.await(10, TimeUnit.SECONDS));
			// About one second of pumping after the slow reply gives both results time to reach
			// the view.
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			// Width 7 shows that the late 2x2 result did not replace the newer a.png image.
			assertEquals(7, ((BitmapDrawable) row.getDrawable()).getBitmap().getWidth());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Sends down, two moves and up at x=100, 10 ms apart. For example, 50 to 400 moves first to 85
	 * and then to 400.
	 */
	private static void drag(XtomRefreshLoadmoreLayout layout, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) / 10, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pullRefreshesAndReachingTheEndLoadsMore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		XtomRefreshLoadmoreLayout layout = new XtomRefreshLoadmoreLayout(activity);
		XtomListView list = new XtomListView(activity);
		layout.addView(list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 60; i++)
			rows.add("row " + i);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) { calls.add("refresh"); }
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) { calls.add("loadmore"); }
		});
		activity.setContentView(layout);
		shadowOf(Looper.getMainLooper()).idle();

		// The second drag comes before refreshSuccess, so it must not add a second "refresh".
		drag(layout, 50, 400);
		drag(layout, 50, 400);
		assertEquals("a second pull waits for the first to end", "[refresh]", calls.toString());
		layout.refreshSuccess();
		// This 20-pixel pull must not start a refresh.
		drag(layout, 50, 70);
		assertEquals("a short pull does nothing", "[refresh]", calls.toString());

		// Selecting the last of 60 rows reaches the end of the list, which fires load-more once
		// the looper runs.
		list.setSelection(59);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[refresh, loadmore]", calls.toString());
		layout.loadmoreSuccess();
		// With load-more turned off, scrolling back to the top and down again must not call
		// onStartLoadmore.
		layout.setLoadmoreable(false);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.setSelection(59);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("no load-more after the last page", "[refresh, loadmore]", calls.toString());
	}
}

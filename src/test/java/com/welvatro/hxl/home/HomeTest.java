/*
 * Drives the launcher, the main screen and the screens it opens under Robolectric. TestBackend is
 * started before each test, and the camera-frame system property is cleared after each one. home()
 * runs LauncherActivity until it finishes, builds MainActivity from the intent it started, and
 * waits for the first page's list to fill. module() and homeList() reach into the
 * FirstPageFragment, found by its class-name tag. The QR test puts a generated picture's path in
 * the hxl.camera.frame property before building each capture screen.
 */
package com.welvatro.hxl.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.welvatro.hxl.home.NearTest.init;
import static com.welvatro.hxl.home.NearTest.login;
import static com.welvatro.hxl.home.NearTest.next;
import static com.welvatro.hxl.home.NearTest.text;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.TestBackend;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.activity.CityActivity;
import com.welvatro.hxl.activity.CodeCaptureActivity;
import com.welvatro.hxl.activity.EmptyLiveInforActivity;
import com.welvatro.hxl.activity.FoodShopDetailInforActivity;
import com.welvatro.hxl.activity.GoodsDetailInforActivity;
import com.welvatro.hxl.activity.LauncherActivity;
import com.welvatro.hxl.activity.LoginActivity;
import com.welvatro.hxl.activity.MainActivity;
import com.welvatro.hxl.activity.NearGoodsActivity;
import com.welvatro.hxl.activity.NearUserActivity;
import com.welvatro.hxl.activity.ShowInternetPageActivity;
import com.welvatro.hxl.activity.TypeHouseKeepingActivity;
import com.welvatro.hxl.baidupush.PushUtils;
import com.welvatro.hxl.fragment.CenterFragment;
import com.welvatro.hxl.fragment.FirstPageFragment;
import com.welvatro.hxl.fragment.ShangmenFragment;
import com.welvatro.hxl.module.User;

/** The start, the home screen's tabs, module grid, city pick and shake, near goods and the QR scan. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Before
	public void setUp() {
		TestBackend.start();
		// Every media data source is given a duration of 100 ms and no preparation delay, so any
		// sound played can prepare and play without real files.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@After
	public void tearDown() {
		// Cleared so that a frame set by the scan test does not reach capture screens in later
		// tests.
		System.clearProperty("hxl.camera.frame");
	}

	/** Launches the app as its launcher does and waits until the home page has its goods. */
	static MainActivity home() {
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// The launcher finishes only after its start work. Its started intent is then used to
		// build MainActivity.
		TestBackend.waitFor(launcher::isFinishing);
		Intent it = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, it).setup().get();
		ListView list = homeList(main);
		// The home page counts as ready once its adapter has at least one row, and tests read rows
		// right after this.
		TestBackend.waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
		return main;
	}

	static Fragment fragment(MainActivity main, Class<?> c) {
		// Fragments are looked up by their class name, which is used as the tag.
		return main.getSupportFragmentManager().findFragmentByTag(c.getName());
	}

	static ListView homeList(MainActivity main) {
		return (ListView) fragment(main, FirstPageFragment.class).getView().findViewById(R.id.listview);
	}

	/** The cell of the home page's module grid that shows the module name. */
	static View module(MainActivity main, String name) {
		ListView list = homeList(main);
		// Row 1 of the home list holds the module grid. Each ViewPager page is a GridView returned
		// by instantiateItem, so every page is searched cell by cell.
		View row = list.getAdapter().getView(1, null, list);
		ViewPager pager = (ViewPager) row.findViewById(R.id.viewpager1);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			GridView grid = (GridView) pager.getAdapter().instantiateItem(pager, page);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				View cell = grid.getAdapter().getView(i, null, grid);
				if (name.equals(text(cell, R.id.name)))
					return cell;
			}
		}
		// Fails the test, rather than returning null, when no cell shows the name.
		throw new AssertionError("no module " + name);
	}

	@Test
	public void startShowsTheHomePageWithAdsModulesAndGoods() {
		MainActivity main = home();
		assertEquals(8, hm_HxlApplication.getInstance().getSysInitInfo().getSys_pagesize());
		assertEquals("济南市", ((Button) fragment(main, FirstPageFragment.class).getView()
				.findViewById(R.id.title_btn_left)).getText().toString());
		ListView list = homeList(main);
		// ads, modules, the bottom modules, then the five recommended goods two a row
		assertEquals(6, list.getAdapter().getCount());
		// The count is 3 + ceil(5 / 2) = 6. Row 3 is the first goods row, and its layout_0 cell is
		// the first goods.
		View goods = list.getAdapter().getView(3, null, list);
		assertEquals("鸳鸯锅底", text(goods, R.id.textview_0));
		// a food shop's goods open its shop
		goods.findViewById(R.id.layout_0).performClick();
		assertEquals("301", next(main, FoodShopDetailInforActivity.class).getStringExtra("id"));
	}

	/** The user as the backend stand-in holds it. */
	static JSONObject held(User user) {
		try {
			// The user is read back by POSTing its token to the CLIENT_GET url, and the first item
			// of the infor array is the user.
			HttpURLConnection c = (HttpURLConnection) new URL(BaseHttpInformation.CLIENT_GET.getUrlPath()).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(("token=" + user.getToken()).getBytes(StandardCharsets.UTF_8));
			String json = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			return new JSONObject(json).getJSONArray("infor").getJSONObject(0);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aLoggedInStartSavesThePushBindingOfThisDevice() throws Exception {
		init();
		User user = login("13800000001", "123456");
		home();
		// The binding is saved after the start, so the test waits until the backend's deviceid is
		// filled. It then checks that both ids match what PushUtils gives for this device.
		TestBackend.waitFor(() -> !held(user).optString("deviceid").isEmpty());
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(PushUtils.getuid(app), held(user).getString("deviceid"));
		assertEquals(PushUtils.getChannelId(app), held(user).getString("channelid"));
		assertFalse(held(user).getString("channelid").isEmpty());
	}

	@Test
	public void tabsSwitchTheFragments() {
		MainActivity main = home();
		View bar = main.findViewById(R.id.layout);
		bar.findViewById(R.id.layout_1).performClick();
		// Fragment transactions run on the main looper, so the looper is idled before visibility
		// is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(fragment(main, ShangmenFragment.class).isVisible());
		assertTrue(fragment(main, FirstPageFragment.class).isHidden());
		// imageview shows layout1 and hides the fragment content. Switching to another tab hides
		// layout1 again.
		main.findViewById(R.id.imageview).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout1).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.fragment_contentview).getVisibility());
		bar.findViewById(R.id.layout_3).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(fragment(main, CenterFragment.class).isVisible());
		assertEquals(View.GONE, main.findViewById(R.id.layout1).getVisibility());
	}

	@Test
	public void moduleGridOpensTheModuleScreenAndGatesThePropertyModules() {
		MainActivity main = home();
		module(main, "家政").performClick();
		Intent it = next(main, TypeHouseKeepingActivity.class);
		assertEquals("103", it.getStringExtra("typeId"));
		assertEquals("3", it.getStringExtra("type"));
		// property and neighbourhood need a user, and one with a registered house
		module(main, "物业").performClick();
		// Without a user, the property module goes to login. After the login, the neighbourhood
		// module opens EmptyLiveInforActivity instead.
		next(main, LoginActivity.class);
		login("13800000002", "123456");
		module(main, "周边").performClick();
		assertEquals("2", next(main, EmptyLiveInforActivity.class).getStringExtra("type"));
	}

	@Test
	public void cityPopupPicksADistrictAndCityActivityAnotherCity() {
		MainActivity main = home();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		Button left = (Button) fragment(main, FirstPageFragment.class).getView().findViewById(R.id.title_btn_left);
		left.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.gridview);
		TestBackend.waitFor(() -> grid.getAdapter().getCount() > 0);
		assertEquals("全城", grid.getAdapter().getItem(0));
		// The grid starts with 全城 at index 0, so the search for 历下区 starts at index 1.
		int lixia = 1;
		while (!"历下区".equals(grid.getAdapter().getItem(lixia)))
			lixia++;
		// Picking the district appends it to the city on the button and closes the popup. The next
		// wait then lets the home list refill before the button is tapped again.
		grid.performItemClick(null, lixia, 0);
		assertEquals("济南市历下区", left.getText().toString());
		assertFalse(popup.isShowing());

		TestBackend.waitFor(() -> !homeList(main).getAdapter().isEmpty());
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		left.performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// textview_0 in the popup opens CityActivity.
		popup.getContentView().findViewById(R.id.textview_0).performClick();
		Intent it = next(main, CityActivity.class);
		CityActivity city = Robolectric.buildActivity(CityActivity.class, it).setup().get();
		ListView list = (ListView) city.findViewById(R.id.listview);
		TestBackend.waitFor(() -> list.getAdapter().getCount() >= 2);
		int qingdao = 0;
		while (!"青岛市".equals(list.getAdapter().getItem(qingdao)))
			qingdao++;
		// Choosing 青岛市 finishes CityActivity with RESULT_OK. The result is handed back to
		// MainActivity by hand through receiveResult with the same intent, after which the button
		// shows the new city.
		list.performItemClick(null, qingdao, 0);
		assertTrue(city.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
		shadowOf(main).receiveResult(it, Activity.RESULT_OK, null);
		assertEquals("青岛市", left.getText().toString());
	}

	@Test
	public void shakingOpensNearGoodsThenNearUsers() {
		MainActivity main = home();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		main.findViewById(R.id.imageview).performClick();
		// a phone at rest feels only gravity
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
				new float[] { 0, 0, SensorManager.GRAVITY_EARTH }).build());
		// Three seconds pass with only gravity and nothing is started, so a phone at rest is not
		// read as a shake.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(shadowOf(main).getNextStartedActivity());
		// A reading of 25 on x and 5 on y, with gravity on z, counts as a shake. Two seconds later
		// NearGoodsActivity has been started with the location 36.67, 117.02.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
				new float[] { 25, 5, SensorManager.GRAVITY_EARTH }).build());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent it = next(main, NearGoodsActivity.class);
		assertEquals(36.67, it.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(117.02, it.getDoubleExtra("lng", 0), 1e-9);
		// layout_1 inside layout1 switches the shake to people, so the next shake of -30 on y
		// opens NearUserActivity.
		main.findViewById(R.id.layout1).findViewById(R.id.layout_1).performClick();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
				new float[] { 0, -30, 0 }).build());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		next(main, NearUserActivity.class);
	}

	@Test
	public void nearGoodsListsTheNearestFirstIncludingANeighboursGoods() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), NearGoodsActivity.class);
		it.putExtra("lat", 36.65);
		it.putExtra("lng", 117.00);
		init();
		NearGoodsActivity near = Robolectric.buildActivity(NearGoodsActivity.class, it).setup().get();
		ListView list = (ListView) near.findViewById(R.id.listview);
		TestBackend.waitFor(() -> list.getAdapter() != null);
		// the fast food shop and the neighbour selling a fridge are both where the phone is
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("宫保鸡丁饭", text(first, R.id.textview_0));
		assertEquals("九成新冰箱", text(second, R.id.textview_0));
		// Both rows show the same textview_4 text, and the neighbour's fridge opens goods detail
		// 424.
		assertEquals(text(first, R.id.textview_4), text(second, R.id.textview_4));
		second.performClick();
		assertEquals("424", next(near, GoodsDetailInforActivity.class).getStringExtra("id"));
	}

	@Test
	public void scanningShowsTextAndOpensAddresses() throws Exception {
		Robolectric.buildActivity(CodeCaptureActivity.class).setup();
		// With no frame property set, the capture screen shows an alert dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// The frame property points at a generated QR picture. Plain text is shown in textview and
		// starts nothing.
		System.setProperty("hxl.camera.frame", qr("邻里好物 8 折").getPath());
		CodeCaptureActivity text = Robolectric.buildActivity(CodeCaptureActivity.class).setup().get();
		TextView result = (TextView) text.findViewById(R.id.textview);
		TestBackend.waitFor(() -> "邻里好物 8 折".equals(result.getText().toString()));
		assertNull(shadowOf(text).getNextStartedActivity());

		// A url starts ShowInternetPageActivity with the url as its path extra.
		System.setProperty("hxl.camera.frame", qr("http://127.0.0.1/shop/301").getPath());
		CodeCaptureActivity url = Robolectric.buildActivity(CodeCaptureActivity.class).setup().get();
		TestBackend.waitFor(() -> shadowOf(url).peekNextStartedActivity() != null);
		assertEquals("http://127.0.0.1/shop/301",
				next(url, ShowInternetPageActivity.class).getStringExtra("path"));
	}

	/** A picture of the QR code of the text, as the camera would see it. */
	static File qr(String content) throws Exception {
		// Encodes the content as a 240 by 240 QR matrix, with UTF-8 as the character set so the
		// Chinese text survives.
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 240, 240,
				Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
		BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 240; x++)
				image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
		File file = File.createTempFile("qrcode", ".png");
		// The file is removed when the JVM exits, so its path stays valid for the test that uses
		// it.
		file.deleteOnExit();
		ImageIO.write(image, "png", file);
		return file;
	}
}

/*
 * Checks the category screens against the test backend. TypeFoodActivity, TypeThreeActivity and
 * the Shangmen tab of MainActivity filter their lists through popup filters. SelectTypeActivity
 * returns the picked type, and MapSearchActivity shows shops as markers that simulated taps hit.
 * setUp stores the system init through a real BaseNetWorker listener before any screen is built.
 * The helpers are shared: rows reads each adapter row's text, pick opens a filter popup, chooses
 * an entry and waits for the reload, and tap turns a latitude and longitude into screen pixels for
 * a touch.
 */
package com.welvatro.hxl.cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseNetWorker;
import com.welvatro.hxl.R;
import com.welvatro.hxl.TestBackend;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.activity.FoodShopDetailInforActivity;
import com.welvatro.hxl.activity.GoodsDetailInforActivity;
import com.welvatro.hxl.activity.MainActivity;
import com.welvatro.hxl.activity.MapSearchActivity;
import com.welvatro.hxl.activity.SelectTypeActivity;
import com.welvatro.hxl.activity.ShopDetailInforActivity;
import com.welvatro.hxl.activity.TypeFoodActivity;
import com.welvatro.hxl.activity.TypeThreeActivity;
import com.welvatro.hxl.fragment.ShangmenFragment;
import com.welvatro.hxl.module.SysInitInfo;

/** Category lists with their filters, the Shangmen tab, the type picker and the map search. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
	@Before
	public void setUp() {
		TestBackend.start();
		// the system init the launcher asks for and keeps
		BaseNetWorker worker = new BaseNetWorker(RuntimeEnvironment.getApplication());
		// Only onServerSuccess acts: it casts the answer to an array result and stores its first
		// object. A failure leaves the init unset, so the wait below never sees it.
		worker.setOnTaskExecuteListener(new HemaNetWorker.OnTaskExecuteListener() {
			public void onPreExecute(HemaNetWorker w, HemaNetTask t) {
			}

			public void onPostExecute(HemaNetWorker w, HemaNetTask t) {
			}

			@SuppressWarnings("unchecked")
			public void onServerSuccess(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
				hm_HxlApplication.getInstance().setSysInitInfo(((HemaArrayResult<SysInitInfo>) r).getObjects().get(0));
			}

			public void onServerFailed(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
			}

			public void onExecuteFailed(HemaNetWorker w, HemaNetTask t, int type) {
			}
		});
		worker.init("1.0");
		// The request is asynchronous; waiting here makes every test start with the init in place.
		TestBackend.waitFor(() -> hm_HxlApplication.getInstance().getSysInitInfo() != null);
	}

	/**
	 * Builds an explicit intent for the screen with extras given as alternating key, value pairs.
	 * For example, intent(X, "type", "9") puts the single extra type=9. An odd count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	static Intent intent(Class<?> screen, String... extras) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2)
			it.putExtra(extras[i], extras[i + 1]);
		return it;
	}

	/** The texts of the rows' view id, the empty view counting as no row. */
	static List<String> rows(ListView list, int id) {
		ListAdapter adapter = list.getAdapter();
		List<String> names = new ArrayList<String>();
		// Stops at once for a null or empty adapter, so a list still loading, or showing only its
		// empty row, yields an empty list even when getCount reports that row.
		for (int i = 0; adapter != null && !adapter.isEmpty() && i < adapter.getCount(); i++)
			names.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		return names;
	}

	/** Opens a filter's popup by its header and picks the row named name; waits for the reload. */
	static void pick(View root, int header, String name) {
		// The popup shown before the click is remembered, so a header that reuses its popup can be
		// told apart from one that makes a new one.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		root.findViewById(header).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// When no newer popup was recorded, the earlier one is used; this is the case on a second
		// pick from the same filter.
		if (popup == null || popup == before)
			popup = before;
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listview);
		// The popup's entries may come from the server, so the wait runs until the wanted name is
		// listed.
		TestBackend.waitFor(() -> rows(list, R.id.textview).contains(name));
		int i = rows(list, R.id.textview).indexOf(name);
		// Fires the list's item listener for position i with a freshly built row, as a real tap
		// would.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		View progress = root.findViewById(R.id.progressbar);
		// The screen shows progressbar while it reloads, so once the bar is hidden the list holds
		// the filtered result; if it is already hidden, the wait ends at once.
		TestBackend.waitFor(() -> progress.getVisibility() != View.VISIBLE);
	}

	@Test
	public void foodCategoryFiltersByDistrictTypeAndOrder() {
		TypeFoodActivity food = Robolectric.buildActivity(TypeFoodActivity.class,
				intent(TypeFoodActivity.class, "typeName", "美食", "typeId", "109", "type", "9")).setup().get();
		View root = food.getWindow().getDecorView();
		ListView list = (ListView) food.findViewById(R.id.listview);
		TestBackend.waitFor(() -> list.getAdapter() != null);
		// The unfiltered food list, in the order the backend returns it.
		assertEquals(Arrays.asList("快乐快餐", "老济南火锅"), rows(list, R.id.textview_0));

		pick(root, R.id.district_lay, "市中区");
		assertEquals(Arrays.asList("快乐快餐"), rows(list, R.id.textview_0));
		// Each filter is reset to its all entry before the next is applied, so every assertion
		// checks one filter alone.
		pick(root, R.id.district_lay, "全城");
		pick(root, R.id.fenlei_lay, "火锅");
		assertEquals(Arrays.asList("老济南火锅"), rows(list, R.id.textview_0));
		pick(root, R.id.fenlei_lay, "全部分类");
		pick(root, R.id.tuijian_lay, "浏览最多");
		// Sorting by most viewed swaps the two shops, and the header takes the chosen order's
		// name.
		assertEquals(Arrays.asList("老济南火锅", "快乐快餐"), rows(list, R.id.textview_0));
		assertEquals("浏览最多", ((TextView) food.findViewById(R.id.tuijiantxt)).getText().toString());

		// The first row after sorting belongs to shop 301, whose id the detail intent carries.
		list.getAdapter().getView(0, null, list).performClick();
		Intent shop = shadowOf(food).getNextStartedActivity();
		assertEquals(FoodShopDetailInforActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("301", shop.getStringExtra("id"));
	}

	@Test
	public void goodsCategoryFiltersByPrice() {
		TypeThreeActivity three = Robolectric.buildActivity(TypeThreeActivity.class,
				intent(TypeThreeActivity.class, "typeName", "超市", "typeId", "112", "type", "12")).setup().get();
		ListView list = (ListView) three.findViewById(R.id.listview);
		TestBackend.waitFor(() -> list.getAdapter() != null);
		// Eight goods before any filter; the price filter then has to keep only rows whose
		// textview_1 parses to at most 50.
		assertEquals(8, rows(list, R.id.textview_0).size());
		pick(three.getWindow().getDecorView(), R.id.fenlei_lay, "0-50");
		assertEquals("0-50", ((TextView) three.findViewById(R.id.fenleitxt)).getText().toString());
		// parseDouble throws on a price with any non-numeric text, which fails the test.
		for (String price : rows(list, R.id.textview_1))
			assertEquals(true, Double.parseDouble(price) <= 50);

		// a district without goods shows the empty row; the whole city fills the list's own rows again
		View root = three.getWindow().getDecorView();
		pick(root, R.id.district_lay, "槐荫区");
		// Idling lets the ListView lay out child views from the new adapter data.
		ShadowLooper.idleMainLooper();
		assertEquals(0, rows(list, R.id.textview_0).size());
		pick(root, R.id.district_lay, "全城");
		ShadowLooper.idleMainLooper();
		// Compares the adapter's first row with the ListView's first laid-out child, showing that
		// the list displays real rows again rather than the empty one.
		assertEquals(rows(list, R.id.textview_0).get(0),
				((TextView) list.getChildAt(0).findViewById(R.id.textview_0)).getText().toString());
	}

	@Test
	public void shangmenTabListsHomeServicesAndFiltersThem() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The Shangmen tab's fragment is then found by the tag equal to its class name.
		main.findViewById(R.id.layout_1).performClick();
		ShadowLooper.idleMainLooper();
		View tab = main.getSupportFragmentManager().findFragmentByTag(ShangmenFragment.class.getName()).getView();
		ListView list = (ListView) tab.findViewById(R.id.listview);
		TestBackend.waitFor(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("上门洗车", "空调清洗"), rows(list, R.id.textview_0));

		pick(tab, R.id.fenlei_lay, "上门洗车");
		assertEquals(Arrays.asList("上门洗车"), rows(list, R.id.textview_0));
		// After the filter only service 426 is left, and its id goes to the goods detail.
		list.getAdapter().getView(0, null, list).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsDetailInforActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("426", detail.getStringExtra("id"));
	}

	@Test
	public void selectTypeReturnsThePickedType() {
		SelectTypeActivity select = Robolectric.buildActivity(SelectTypeActivity.class,
				intent(SelectTypeActivity.class, "keytype", "6", "keyid", "0")).setup().get();
		ListView list = (ListView) select.findViewById(R.id.listview);
		TestBackend.waitFor(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("家电", "书籍"), rows(list, R.id.textview));
		// A null view is enough here; position 1 comes back as the result, id 216 with name 书籍.
		list.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals("216", shadowOf(select).getResultIntent().getStringExtra("id"));
		assertEquals("书籍", shadowOf(select).getResultIntent().getStringExtra("name"));
	}

	/** Taps the map where a place (plus dx, dy pixels) is drawn around the camera target. */
	static void tap(MapView map, double lat, double lng, float dx, float dy) {
		// Pixels per degree as 256 per tile times 2 to the zoom over 360 degrees; at zoom 10 that
		// is 256 × 1024 / 360 ≈ 728.2, so a place 0.01 degrees east of the target lands about 7
		// pixels right of centre. The same scale is used for latitude, so y is an approximation
		// that holds for small offsets.
		LatLng target = map.getMap().getCameraPosition().target;
		double scale = 256 * Math.pow(2, map.getMap().getCameraPosition().zoom) / 360;
		float x = (float) (map.getWidth() / 2f + (lng - target.longitude) * scale) + dx;
		// Screen y grows downwards, so a place north of the target, with a larger latitude, gets a
		// smaller y.
		float y = (float) (map.getHeight() / 2f - (lat - target.latitude) * scale) + dy;
		// A single ACTION_UP event at those coordinates stands for the tap.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void mapSearchShowsShopsAsMarkersByType() {
		MapSearchActivity search = Robolectric.buildActivity(MapSearchActivity.class,
				intent(MapSearchActivity.class, "tpltype", "0", "tplid", "0")).setup().get();
		MapView map = (MapView) search.findViewById(R.id.bmapView);
		// the fix centres the map; the search runs half a second after the camera stops
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// the farm shop's marker: a tap centres the map there
		TestBackend.waitFor(() -> {
			// The marker may not be drawn yet, so the tap is retried inside the wait. Each attempt
			// lets 600 ms of looper time pass, until the camera sits exactly on the shop's
			// latitude.
			tap(map, 36.70, 117.15, 3, 3);
			ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
			return map.getMap().getCameraPosition().target.latitude == 36.70;
		});
		// its info window opens the shop
		tap(map, 36.70, 117.15, 3, -10);
		// Shop 304 is the shop at 36.70, 117.15, reached by a tap 10 pixels higher than the marker
		// tap.
		Intent shop = shadowOf(search).getNextStartedActivity();
		assertEquals(ShopDetailInforActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("304", shop.getStringExtra("id"));

		// the food module's hotpot type: only the hotpot shop stays
		search.findViewById(R.id.type_txt).performClick();
		// The type button's popup holds two lists: modules in listview and the chosen module's
		// types in listview2.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView modules = (ListView) popup.findViewById(R.id.listview);
		ListView types = (ListView) popup.findViewById(R.id.listview2);
		TestBackend.waitFor(() -> rows(modules, R.id.textview).contains("美食"));
		// Picking a module loads its types into the second list asynchronously, hence the wait for
		// 火锅.
		modules.performItemClick(null, rows(modules, R.id.textview).indexOf("美食"), 0);
		TestBackend.waitFor(() -> rows(types, R.id.textview).contains("火锅"));
		assertEquals(Arrays.asList("全部", "火锅", "快餐"), rows(types, R.id.textview));
		int hotpot = rows(types, R.id.textview).indexOf("火锅");
		types.performItemClick(types.getAdapter().getView(hotpot, null, types), hotpot, 0);
		assertEquals("火锅", ((TextView) search.findViewById(R.id.type_txt)).getText().toString());
		// Picking the type leaves circles under key 119 in the application.
		assertNotNull(hm_HxlApplication.getInstance().getcircles("119"));
		// The new search runs after the camera delay, so 600 ms of looper time passes before
		// markers are sought.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		TestBackend.waitFor(() -> {
			tap(map, 36.67, 117.02, 3, 3);
			ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
			return map.getMap().getCameraPosition().target.latitude == 36.67;
		});
		// A tap where the farm shop's marker was leaves the camera on the hotpot shop, showing
		// that marker is gone after the type filter.
		tap(map, 36.70, 117.15, 3, 3);
		// A delta of 0 asks for the exact latitude the camera was centred on.
		assertEquals(36.67, map.getMap().getCameraPosition().target.latitude, 0);
	}
}

/*
 * Robolectric tests for second-hand goods and for search, plus the static helpers NoticeTest
 * imports. setUp starts TestBackend and stores the first SysInitInfo in the application before
 * each test. ask sends one request through a BaseNetWorker and waits for its answer; login stores
 * the user the screens read; open, next, rows, text, message and refresh let the tests build
 * screens from the intents other screens start, read list rows and dialogs, and trigger a
 * pull-down refresh. The publish test fills the form, feeds each picker's result back, gets past
 * the image check with a generated PNG, then finds the new goods in the refreshed list and in its
 * detail.
 */
package com.welvatro.hxl.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Adapter;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseNetWorker;
import com.welvatro.hxl.R;
import com.welvatro.hxl.TestBackend;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.activity.GoodsDetailInforActivity;
import com.welvatro.hxl.activity.PickUpDetailInforActivity;
import com.welvatro.hxl.activity.PickUpSelectedActivity;
import com.welvatro.hxl.activity.PublishPicUpActivity;
import com.welvatro.hxl.activity.SearchActivity;
import com.welvatro.hxl.activity.SearchGoodResultActivity;
import com.welvatro.hxl.activity.SearchShopResultActivity;
import com.welvatro.hxl.activity.SelectDistrictActivity;
import com.welvatro.hxl.activity.SelectLevelTypeActivity;
import com.welvatro.hxl.activity.SelectTypeActivity;
import com.welvatro.hxl.db.SearchDBClient;
import com.welvatro.hxl.activity.ShopDetailInforActivity;
import com.welvatro.hxl.module.SysInitInfo;
import com.welvatro.hxl.module.User;

import xtom.frame.view.XtomRefreshLoadmoreLayout;

/** Second-hand goods: the list, publishing with a picture, the detail; search with its history. */
@RunWith(RobolectricTestRunner.class)
public class SecondHandTest {
	@Before
	public void setUp() {
		TestBackend.start();
		// The unchecked cast assumes init answers with an array result; get(0) throws if it is
		// empty.
		hm_HxlApplication.getInstance().setSysInitInfo(
				((HemaArrayResult<SysInitInfo>) ask(w -> w.init("1.0.0"))).getObjects().get(0));
	}

	/** One request through BaseNetWorker; its answer. */
	static HemaBaseResult ask(Consumer<BaseNetWorker> request) {
		BaseNetWorker worker = new BaseNetWorker(RuntimeEnvironment.getApplication());
		// One slot shared by the listener and waitFor; a captured local must be effectively final,
		// so an array holds the value instead of a variable.
		HemaBaseResult[] answer = new HemaBaseResult[1];
		worker.setOnTaskExecuteListener(new HemaNetWorker.OnTaskExecuteListener() {
			public void onPreExecute(HemaNetWorker w, HemaNetTask t) {
			}

			public void onPostExecute(HemaNetWorker w, HemaNetTask t) {
			}

			// Both server success and server failure fill the slot, so callers receive either
			// answer and cast it themselves.
			public void onServerSuccess(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
				answer[0] = r;
			}

			public void onServerFailed(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
				answer[0] = r;
			}

			// An execution failure fills nothing, so ask stays in waitFor.
			public void onExecuteFailed(HemaNetWorker w, HemaNetTask t, int type) {
			}
		});
		request.accept(worker);
		TestBackend.waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** Logs in and keeps the user as the login screen does. */
	static User login(String username, String password) {
		// Storing the user in the application is what makes later screens and ask calls act as
		// this account; each login replaces the previous user.
		User user = ((HemaArrayResult<User>) ask(w -> w.clientLogin(username, password))).getObjects().get(0);
		hm_HxlApplication.getInstance().setUser(user);
		return user;
	}

	static <T extends Activity> T open(Class<T> screen, Intent it) {
		// setClass overwrites the intent's component, so a blank intent or one taken from next()
		// can be opened as screen; setup runs the activity through to resumed.
		return Robolectric.buildActivity(screen, it.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	static Intent next(Activity from, Class<?> expected) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), it.getComponent().getClassName());
		return it;
	}

	/** The texts of a view id in the list's rows, the empty view counting as none. */
	static List<String> rows(View list, int id) {
		Adapter adapter = ((AdapterView<?>) list).getAdapter();
		List<String> texts = new ArrayList<String>();
		// A null adapter or one reporting isEmpty yields an empty list, even when getCount counts
		// a placeholder row; otherwise each row is inflated fresh with no convertView or parent
		// and its id view read.
		for (int i = 0; adapter != null && !adapter.isEmpty() && i < adapter.getCount(); i++)
			texts.add(text(adapter.getView(i, null, null), id));
		return texts;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String message() {
		// Returns null when no alert dialog has been shown yet, so waitFor conditions can compare
		// it safely with equals on the expected text.
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void refresh(Activity screen) {
		XtomRefreshLoadmoreLayout layout = (XtomRefreshLoadmoreLayout) screen.findViewById(R.id.refreshLoadmoreLayout);
		// Invokes the layout's start listener directly, which runs the same refresh a pull-down
		// would.
		layout.getOnStartListener().onStartRefresh(layout);
	}

	@Test
	public void publishSecondHandGoodsThenSeeThemInTheListAndTheirDetail() throws Exception {
		// Publishing acts for the stored user, so login comes before the list screen is built.
		login("13800000001", "123456");
		PickUpSelectedActivity list = open(PickUpSelectedActivity.class,
				new Intent().putExtra("typeName", "二手").putExtra("typeId", "106").putExtra("type", "6"));
		View listview = list.findViewById(R.id.listview);
		// The list loads from the backend, so the test waits until the existing goods appear.
		TestBackend.waitFor(() -> rows(listview, R.id.textview_0).contains("九成新冰箱"));

		list.findViewById(R.id.button).performClick();
		PublishPicUpActivity publish = open(PublishPicUpActivity.class, next(list, PublishPicUpActivity.class));
		((EditText) publish.findViewById(R.id.goodsname)).setText("旧书桌");
		publish.findViewById(R.id.laytype).performClick();
		Intent type = next(publish, SelectTypeActivity.class);
		// The type picker is started with the list's type, carried through as keytype.
		assertEquals("6", type.getStringExtra("keytype"));
		// receiveResult delivers the picker's answer to the publish screen without running the
		// picker itself.
		shadowOf(publish).receiveResult(type, Activity.RESULT_OK, new Intent().putExtra("name", "家电").putExtra("id", "215"));
		publish.findViewById(R.id.laylevel).performClick();
		Intent levelIntent = next(publish, SelectLevelTypeActivity.class);
		SelectLevelTypeActivity level = open(SelectLevelTypeActivity.class, levelIntent);
		AdapterView<?> levels = (AdapterView<?>) level.findViewById(R.id.listview);
		TestBackend.waitFor(() -> levels.getAdapter() != null);
		// Clicking position 1 makes the level screen set its result; that code and intent are then
		// passed on to the publish screen, which shows the chosen level.
		levels.performItemClick(null, 1, 1);
		shadowOf(publish).receiveResult(levelIntent, shadowOf(level).getResultCode(), shadowOf(level).getResultIntent());
		assertEquals("九成新", text(publish.getWindow().getDecorView(), R.id.level));
		// a negotiated price needs no price
		publish.findViewById(R.id.textview_0).performClick();
		((EditText) publish.findViewById(R.id.edittext_0)).setText("实木，带抽屉");
		publish.findViewById(R.id.laydiqu).performClick();
		shadowOf(publish).receiveResult(next(publish, SelectDistrictActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("name", "市中区"));
		((EditText) publish.findViewById(R.id.name)).setText("张三");
		((EditText) publish.findViewById(R.id.tel)).setText("13800000001");
		((EditText) publish.findViewById(R.id.tel2)).setText("QQ 10001");
		publish.findViewById(R.id.title_btn_right).performClick();
		// Every field is filled, so this toast shows that submitting is refused with no picture.
		assertEquals("请至少上传一张图片", ShadowToast.getTextOfLatestToast());

		File picture = File.createTempFile("desk", ".png");
		// A real 40 by 40 PNG in a temp file, so the publish screen gets an image file that exists
		// on disk.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
		AdapterView<?> grid = (AdapterView<?>) publish.findViewById(R.id.gridview);
		// The first grid cell opens a choice dialog; item 1 starts an activity, whose result
		// carries the picture's path in the images extra.
		grid.getAdapter().getView(0, null, grid).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("images", new ArrayList<String>(Arrays.asList(picture.getPath()))));
		// The grid updates asynchronously, so the test waits until it holds two cells before
		// submitting again.
		TestBackend.waitFor(() -> grid.getAdapter().getCount() == 2);
		publish.findViewById(R.id.title_btn_right).performClick();
		TestBackend.waitFor(() -> "发布成功".equals(message()));
		// Advancing the main looper by one second lets the screen finish after the success dialog.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(publish.isFinishing());

		// The list is refreshed by hand; the new goods must then be in its first row, with the
		// negotiated price text.
		refresh(list);
		TestBackend.waitFor(() -> rows(listview, R.id.textview_0).get(0).equals("旧书桌"));
		assertEquals("价格面议", rows(listview, R.id.textview_1).get(0));
		((AdapterView<?>) listview).getAdapter().getView(0, null, null).performClick();
		PickUpDetailInforActivity detail = open(PickUpDetailInforActivity.class, next(list, PickUpDetailInforActivity.class));
		View root = detail.getWindow().getDecorView();
		// The detail loads from the backend, so the test waits for the name before checking the
		// other fields.
		TestBackend.waitFor(() -> "旧书桌".equals(text(root, R.id.textview_3)));
		assertEquals("价格面议", text(root, R.id.textview_0));
		assertEquals("九成新", text(root, R.id.textview_2));
		assertEquals("市中区", text(root, R.id.textview_5));
		assertEquals("手机号:13800000001", text(root, R.id.textview_10));
		// One pager page, for the one picture uploaded.
		assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter().getCount());
		// The title's second right button adds the goods to favorites, confirmed by a dialog
		// message.
		detail.findViewById(R.id.title_btn_right1).performClick();
		TestBackend.waitFor(() -> "添加收藏成功".equals(message()));
	}

	@Test
	public void searchKeepsItsHistoryAndOpensGoodsAndShopResults() {
		// The controller is kept so the search screen can be paused and resumed later.
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("tpltype", "0")
						.putExtra("tplid", "0")).setup();
		SearchActivity search = controller.get();
		// Waits for the first hot keyword loaded from the backend before typing.
		TestBackend.waitFor(() -> "火锅".equals(text(search.getWindow().getDecorView(), R.id.textview_0)));
		EditText keyword = (EditText) search.findViewById(R.id.edittext);
		keyword.setText("牛奶");
		// Calls onEditorAction with IME_ACTION_SEARCH and no KeyEvent, as the keyboard's search
		// key would, which opens the goods results.
		search.onEditorAction(keyword, EditorInfo.IME_ACTION_SEARCH, (KeyEvent) null);
		Intent goodsIntent = next(search, SearchGoodResultActivity.class);
		// The tpltype extra given to the search screen is passed on to the results screen.
		assertEquals("0", goodsIntent.getStringExtra("tpltype"));
		SearchGoodResultActivity goods = open(SearchGoodResultActivity.class, goodsIntent);
		View goodsList = goods.findViewById(R.id.listview);
		TestBackend.waitFor(() -> !rows(goodsList, R.id.textview_0).isEmpty());
		assertEquals(Arrays.asList("牛奶"), rows(goodsList, R.id.textview_0));
		((AdapterView<?>) goodsList).getAdapter().getView(0, null, null).performClick();
		// Clicking a goods row opens its detail with the goods id.
		assertEquals("407", next(goods, GoodsDetailInforActivity.class).getStringExtra("id"));

		// Shops: the type picker, then a keyword; a shop that isn't a restaurant opens the shop detail.
		search.findViewById(R.id.fenlei_lay).performClick();
		// fenlei_lay opens the type picker and layout_0 inside it picks the option that makes the
		// title button search shops.
		search.findViewById(R.id.layout).findViewById(R.id.layout_0).performClick();
		keyword.setText("超市");
		search.findViewById(R.id.button_title_right).performClick();
		SearchShopResultActivity shops = open(SearchShopResultActivity.class, next(search, SearchShopResultActivity.class));
		View shopList = shops.findViewById(R.id.listview);
		TestBackend.waitFor(() -> !rows(shopList, R.id.textview_0).isEmpty());
		assertEquals(Arrays.asList("邻家超市"), rows(shopList, R.id.textview_0));
		((AdapterView<?>) shopList).getAdapter().getView(0, null, null).performClick();
		// The shop is not a restaurant, so its row opens ShopDetailInforActivity with the shop's
		// id.
		assertEquals("303", next(shops, ShopDetailInforActivity.class).getStringExtra("id"));

		// Back on the search screen, the history lists the newest first and searches again.
		controller.pause().resume();
		View history = search.findViewById(R.id.listview);
		TestBackend.waitFor(() -> rows(history, R.id.textview).size() == 3);
		// Both keywords are kept with the newest first, and the last row is the clear-history
		// entry.
		assertEquals(Arrays.asList("超市", "牛奶", "清除搜索历史"), rows(history, R.id.textview));
		((AdapterView<?>) history).getAdapter().getView(1, null, null).performClick();
		// A history row searches again with its keyword; the shop type picked earlier is still
		// selected, so it opens shop results.
		assertEquals("牛奶", next(search, SearchShopResultActivity.class).getStringExtra("keyword"));
		((AdapterView<?>) history).getAdapter().getView(2, null, null).performClick();
		// The clear-history row empties the list and the search history stored through
		// SearchDBClient.
		assertEquals(0, ((AdapterView<?>) history).getAdapter().getCount());
		assertTrue(SearchDBClient.get(search).select().isEmpty());
	}
}

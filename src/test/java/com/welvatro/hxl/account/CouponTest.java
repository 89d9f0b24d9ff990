/*
 * Exercises the coupon screens against the test backend. One test logs in, opens
 * CouponListActivity on a coupon type page, claims the first coupon and switches pages through the
 * type strip. The other claims a coupon by a direct request and checks that MyCouponListActivity
 * lists it. Both rely on setUp having stored the system init in the application. They also rely on
 * firstRow, which waits for a ListView's adapter and builds row 0 afresh, so every read reflects
 * the adapter's current data.
 */
package com.welvatro.hxl.account;

import static com.welvatro.hxl.account.AccountTest.call;
import static com.welvatro.hxl.account.AccountTest.loggedIn;
import static com.welvatro.hxl.account.AccountTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hxl.R;
import com.welvatro.hxl.TestBackend;
import com.welvatro.hxl.activity.CouponListActivity;
import com.welvatro.hxl.activity.MyCouponListActivity;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.SysInitInfo;

import xtom.frame.XtomActivityManager;
import com.welvatro.hxl.module.User;

/** Claiming coupons from the coupon module and listing the user's own. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

	@Before
	public void setUp() {
		// Screens left open by earlier tests of this JVM belong to their test, not to this one.
		XtomActivityManager.finishAll();
		TestBackend.start();
		HemaArrayResult<SysInitInfo> init = call(w -> w.init("1.0.0"));
		hm_HxlApplication.getInstance().setSysInitInfo(init.getObjects().get(0));
	}

	/**
	 * Throws ClassCastException if the view with that id is not a TextView, and
	 * NullPointerException if the row lacks it.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The first row of the list on the page shown, once loaded. */
	static View firstRow(View page) {
		ListView list = (ListView) page.findViewById(R.id.listview);
		TestBackend.waitFor(() -> list.getAdapter() != null);
		// getView with no recycled view builds a new row from the adapter's current data, so
		// calling firstRow again after a change shows the new state; an empty adapter makes this
		// throw.
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void claimACouponOfATypePage() {
		loggedIn("13800000003", "654321");
		Intent intent = new Intent().putExtra("typeName", "优惠券").putExtra("tpltype", "18").putExtra("tplid", "118");
		CouponListActivity coupons = open(CouponListActivity.class, intent);
		ViewPager pager = (ViewPager) coupons.findViewById(R.id.viewpager);
		// The pager creates its pages only after the screen's data arrives, so the test waits for
		// a child before reading page 0.
		TestBackend.waitFor(() -> pager.getChildCount() > 0);
		View row = firstRow(pager.getChildAt(0));
		assertEquals("火锅满100减20", text(row, R.id.textview));
		assertEquals("立即领取", text(row, R.id.textview_5));
		row.findViewById(R.id.textview_5).performClick();
		// The claim is done once a dialog other than the progress dialog is showing; a progress
		// dialog alone means the request is still out.
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		// The row is rebuilt from the adapter, so its button text now reflects the claim recorded
		// in the adapter's data.
		assertEquals("已领取", text(firstRow(pager.getChildAt(0)), R.id.textview_5));

		// The strip's second type shows its own page.
		RecyclerView strip = (RecyclerView) coupons.findViewById(R.id.recyclerview);
		// No layout pass runs on its own here, so the strip is measured and laid out by hand at
		// 1000 by 100 pixels; without this the RecyclerView has no child views to click.
		strip.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
		strip.layout(0, 0, 1000, 100);
		strip.getChildAt(1).findViewById(R.id.textview).performClick();
		// Clicking the strip's second entry moves the pager to index 1.
		assertEquals(1, pager.getCurrentItem());
		firstRow(pager.getChildAt(1)); // its list loads (so no answer of this test reaches the next)
	}

	@Test
	public void myCouponsShowTheClaimedOnes() {
		User user = loggedIn("13800000001", "123456");
		// The claim goes through the network call directly, so the list screen opened next already
		// finds coupon 601 owned by this user.
		call(w -> w.couponGain(user.getToken(), "601"));
		MyCouponListActivity mine = open(MyCouponListActivity.class, new Intent());
		View row = firstRow(mine.getWindow().getDecorView());
		assertEquals("火锅满100减20", text(row, R.id.textview));
		assertEquals("立即使用", text(row, R.id.textview_5));
		// The full text is the assertion message so a failure shows what the row said; startsWith
		// leaves room for text after the date range.
		assertTrue(text(row, R.id.textview_4), text(row, R.id.textview_4).startsWith("使用时间2024.01.01-2099.12.31"));
	}
}

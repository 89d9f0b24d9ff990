/*
 * Opens the property module with NeighbourhoodTest's helpers and follows one user from a notice to
 * paying the fee from the account balance and reading the paid record. A second user, whose
 * balance falls short, is offered a recharge instead. Each step waits on backend answers or dialog
 * messages, since requests finish asynchronously.
 */
package com.welvatro.hxl.neigh;

import static com.welvatro.hxl.neigh.NeighbourhoodTest.dialog;
import static com.welvatro.hxl.neigh.NeighbourhoodTest.login;
import static com.welvatro.hxl.neigh.NeighbourhoodTest.module;
import static com.welvatro.hxl.neigh.NeighbourhoodTest.open;
import static com.welvatro.hxl.neigh.NeighbourhoodTest.opened;
import static com.welvatro.hxl.neigh.NeighbourhoodTest.row;
import static com.welvatro.hxl.neigh.NeighbourhoodTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.welvatro.hxl.R;
import com.welvatro.hxl.TestBackend;
import com.welvatro.hxl.activity.ChargeMoneyActivity;
import com.welvatro.hxl.activity.ChargePropertyMoneyActivity;
import com.welvatro.hxl.activity.NeighborhoodNoticeDetailActivity;
import com.welvatro.hxl.activity.PropertyMoneyListActivity;
import com.welvatro.hxl.activity.TypePropertyActivity;

/** The property screen: its notices, paying the fee by balance, the records, and a balance too short. */
@RunWith(RobolectricTestRunner.class)
public class PropertyFeeTest {

	@Test
	public void propertyNoticeAndFeePaidByBalance() {
		login("13800000001", "123456");
		TypePropertyActivity property = open(TypePropertyActivity.class, module(TypePropertyActivity.class, "物业", "101", "1"));
		View row = row(property, 0);
		row.findViewById(R.id.layout).performClick();
		NeighborhoodNoticeDetailActivity detail = open(NeighborhoodNoticeDetailActivity.class, opened(property));
		TestBackend.waitFor(() -> text(detail, R.id.textview_0).length() > 0);
		assertEquals("停水通知", text(detail, R.id.textview_0));

		// The module's button opens the fee screen, which loads the bill amount and the bill
		// number from the backend.
		property.findViewById(R.id.button).performClick();
		ChargePropertyMoneyActivity charge = open(ChargePropertyMoneyActivity.class, opened(property));
		TestBackend.waitFor(() -> text(charge, R.id.textview_3).length() > 0);
		assertEquals("120.00", text(charge, R.id.textview_0));
		assertEquals("P2024001", text(charge, R.id.textview_3));

		View pay = charge.findViewById(R.id.button);
		pay.performClick();
		// An empty password is caught on the screen and no request is sent.
		assertEquals("抱歉，请填写支付密码", dialog());
		EditText password = charge.findViewById(R.id.edittext);
		password.setText("000000");
		// A wrong password reaches the backend and comes back as an error dialog; only the correct
		// one pays.
		pay.performClick();
		TestBackend.waitFor(() -> dialog().equals("支付密码错误"));
		password.setText("123456");
		pay.performClick();
		TestBackend.waitFor(() -> dialog().equals("操作成功"));
		// Idling the main looper for one second runs the delayed step after the success dialog,
		// which starts the records screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		Intent records = opened(charge);
		assertEquals(PropertyMoneyListActivity.class.getName(), records.getComponent().getClassName());
		PropertyMoneyListActivity list = open(PropertyMoneyListActivity.class, records);
		View bill = row(list, 0);
		assertEquals("P2024001", text(bill, R.id.textview_0));
		assertEquals("已缴费", text(bill, R.id.textview_2));
		// A paid record reopens the fee screen with its pay button hidden.
		bill.performClick();
		ChargePropertyMoneyActivity paid = open(ChargePropertyMoneyActivity.class, opened(list));
		assertEquals(View.GONE, paid.findViewById(R.id.button).getVisibility());
	}

	@Test
	public void shortBalanceOffersRecharge() {
		login("13800000002", "123456");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ChargePropertyMoneyActivity.class)
				.putExtra("type", "1").putExtra("keyid", "0");
		ChargePropertyMoneyActivity charge = open(ChargePropertyMoneyActivity.class, it);
		TestBackend.waitFor(() -> text(charge, R.id.textview_0).equals("80.00"));
		((EditText) charge.findViewById(R.id.edittext)).setText("123456");
		charge.findViewById(R.id.button).performClick();
		TestBackend.waitFor(() -> dialog().equals("账户余额不足"));
		ArrayList<View> found = new ArrayList<View>();
		// Only dialogs that are not AlertDialogs are searched. findViewsWithText matches
		// substrings, so both the message and the button count as matches.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (!(d instanceof AlertDialog))
				d.getWindow().getDecorView().findViewsWithText(found, "充值", View.FIND_VIEWS_WITH_TEXT);
		// the dialog's text "余额不足,是否去充值？", then its right button "充值"
		assertEquals(2, found.size());
		// Index 1 is the button, the second match in view-tree order.
		found.get(1).performClick();
		assertEquals(ChargeMoneyActivity.class.getName(), opened(charge).getComponent().getClassName());
	}

}

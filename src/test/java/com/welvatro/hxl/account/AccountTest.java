package com.welvatro.hxl.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseNetWorker;
import com.welvatro.hxl.R;
import com.welvatro.hxl.TestBackend;
import com.welvatro.hxl.activity.AccountActivity;
import com.welvatro.hxl.activity.BankActivity;
import com.welvatro.hxl.activity.CashAddActivity;
import com.welvatro.hxl.activity.ChangePwdActivity;
import com.welvatro.hxl.activity.EditBankCardInforActivity;
import com.welvatro.hxl.activity.EditInforActivity;
import com.welvatro.hxl.activity.LoginActivity;
import com.welvatro.hxl.activity.ManagaPwdActivity;
import com.welvatro.hxl.activity.MyScoreActivity;
import com.welvatro.hxl.activity.ScoreRecordActivity;
import com.welvatro.hxl.activity.SetActivity;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.SysInitInfo;

import xtom.frame.XtomActivityManager;
import com.welvatro.hxl.module.User;

import xtom.frame.util.XtomSharedPreferencesUtil;

/** The account screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		// Screens left open by earlier tests of this JVM belong to their test, not to this one.
		XtomActivityManager.finishAll();
		TestBackend.start();
		// init is the first request, and the first object of its answer is the init info.
		HemaArrayResult<SysInitInfo> init = call(w -> w.init("1.0.0"));
		hm_HxlApplication.getInstance().setSysInitInfo(init.getObjects().get(0));
	}

	/** One request straight to the backend, for what a screen leaves on the server. */
	@SuppressWarnings("unchecked")
	static <T extends HemaBaseResult> T call(Consumer<BaseNetWorker> request) {
		// A one-slot array lets the anonymous listener, which cannot assign a local, hand the
		// answer out to this method.
		final HemaBaseResult[] result = new HemaBaseResult[1];
		BaseNetWorker worker = new BaseNetWorker(RuntimeEnvironment.getApplication());
		worker.setOnTaskExecuteListener(new HemaNetWorker.OnTaskExecuteListener() {
			public void onPreExecute(HemaNetWorker w, HemaNetTask t) {
			}

			public void onPostExecute(HemaNetWorker w, HemaNetTask t) {
			}

			public void onServerSuccess(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
				result[0] = r;
			}

			// Server failures are stored as answers too, so tests can check their error codes, as
			// the logout test does.
			public void onServerFailed(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
				result[0] = r;
			}

			public void onExecuteFailed(HemaNetWorker w, HemaNetTask t, int type) {
				// A request that never got an answer ends the test here.
				throw new AssertionError("request failed " + type);
			}
		});
		request.accept(worker);
		// waitFor idles the main looper until one of the two callbacks above has stored an answer.
		TestBackend.waitFor(() -> result[0] != null);
		// The cast is unchecked: the caller's T must match the result the request yields, or the
		// caller gets a ClassCastException.
		return (T) result[0];
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() creates, starts and resumes the screen before it is returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * The view with this id must be an EditText, or the cast fails.
	 */
	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The text dialog shown last, once no progress dialog is the latest. */
	static String message() {
		// A ProgressDialog is an AlertDialog as well, so it is skipped. A text dialog left over
		// from an earlier step also satisfies this wait.
		TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Logs in through the login screen, which closes when the user is in. */
	static LoginActivity login(String username, String password) {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.edittext, username);
		type(login, R.id.edittext_0, password);
		// Returns without waiting for the answer. That answer comes later, either as a dialog or
		// as the screen finishing.
		login.findViewById(R.id.button).performClick();
		return login;
	}

	static User loggedIn(String username, String password) {
		LoginActivity login = login(username, password);
		// The login screen finishes only once the user is in, so this waits out the answer before
		// reading the user.
		TestBackend.waitFor(login::isFinishing);
		return hm_HxlApplication.getInstance().getUser_2();
	}

	@Test
	public void loginRefusesAWrongPasswordAndKeepsTheUserOfTheRightOne() {
		LoginActivity login = login("13800000001", "wrong");
		// With a wrong password the server's text is shown in a dialog and no user is kept.
		assertEquals("密码错误", message());
		assertNull(hm_HxlApplication.getInstance().getUser_2());

		// The same login screen is used again, now with the right password.
		type(login, R.id.edittext_0, "123456");
		login.findViewById(R.id.button).performClick();
		TestBackend.waitFor(login::isFinishing);
		User user = hm_HxlApplication.getInstance().getUser_2();
		assertEquals("张三", user.getNickname());
		assertTrue(user.getToken().length() > 0);
		// After a successful login the password is kept in shared preferences.
		assertEquals("123456", XtomSharedPreferencesUtil.get(login, "password"));
		// No home screen open: one is opened for the user.
		assertEquals("com.welvatro.hxl.activity.MainActivity",
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutForgetsTheUserAndEndsItsToken() {
		String token = loggedIn("13800000001", "123456").getToken();
		SetActivity set = open(SetActivity.class, new Intent());
		// The button on the settings screen logs out, finishes the screen and opens the login
		// screen.
		set.findViewById(R.id.button).performClick();
		TestBackend.waitFor(set::isFinishing);
		assertNull(hm_HxlApplication.getInstance().getUser_2());
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		// A request made with the old token now comes back with error code 200.
		assertEquals(200, call(w -> w.scoreList(token, 0)).getError_code());
	}

	@Test
	public void editProfileSavesNicknameSexAndAvatar() throws Exception {
		User user = loggedIn("13800000002", "123456");
		EditInforActivity edit = open(EditInforActivity.class, new Intent());
		// The edit screen opens with the nickname of account 13800000002.
		assertEquals("李四", ((TextView) edit.findViewById(R.id.edittext)).getText().toString());

		// The avatar: a picture of the album, uploaded at once.
		edit.findViewById(R.id.layout_0).performClick();
		// The picker intent this starts is answered below with a 40 by 40 PNG made here.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		File picture = File.createTempFile("avatar", ".png");
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		// The upload shows a progress dialog, and that dialog closes once the answer has arrived.
		Dialog progress = ShadowDialog.getLatestDialog();
		TestBackend.waitFor(() -> !progress.isShowing());

		type(edit, R.id.edittext, "李小四");
		// Clicking the radio button sets the sex to 男.
		edit.findViewById(R.id.radiobutton).performClick();
		edit.findViewById(R.id.title_btn_right).performClick();
		TestBackend.waitFor(edit::isFinishing);
		User saved = hm_HxlApplication.getInstance().getUser_2();
		// Puts the server profile back for later tests. saved is the object already taken from the
		// application, so the checks below still see the edit.
		call(w -> w.clientSave(user.getToken(), "李四", "女"));
		assertEquals("李小四", saved.getNickname());
		assertEquals("男", saved.getSex());
		assertTrue(saved.getAvatar(), saved.getAvatar().contains("/uploads/"));
	}

	@Test
	public void passwordChangeFromThePasswordScreen() {
		loggedIn("13800000003", "654321");
		ManagaPwdActivity manage = open(ManagaPwdActivity.class, new Intent());
		manage.findViewById(R.id.layout_0).performClick();
		Intent intent = shadowOf(manage).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("keytype"));
		ChangePwdActivity change = change(intent, "000000", "abcdef");
		// A wrong current password is refused with this dialog.
		assertEquals("密码错误", message());

		change = change(intent, "654321", "abcdef");
		// Waiting until the stored password changes makes sure the answer has come. Without the
		// wait, the earlier error dialog would already satisfy message().
		TestBackend.waitFor(() -> "abcdef".equals(XtomSharedPreferencesUtil.get(RuntimeEnvironment.getApplication(), "password")));
		assertEquals("修改成功", message());
		// The new password logs in; the old one is set again.
		loggedIn("13800000003", "abcdef");
		// Sets the old password back, so the account starts as before in other tests.
		change(intent, "abcdef", "654321");
		TestBackend.waitFor(() -> "654321".equals(XtomSharedPreferencesUtil.get(RuntimeEnvironment.getApplication(), "password")));
	}

	private static ChangePwdActivity change(Intent intent, String now, String password) {
		ChangePwdActivity change = open(ChangePwdActivity.class, intent);
		type(change, R.id.edittext, now);
		type(change, R.id.edittext_0, password);
		// The new password is typed into both the new field and the repeat field.
		type(change, R.id.edittext_1, password);
		change.findViewById(R.id.button).performClick();
		return change;
	}

	@Test
	public void bankCardEditThenWithdraw() {
		User user = loggedIn("13800000001", "123456");
		AccountActivity account = open(AccountActivity.class, new Intent());
		TextView fee = (TextView) account.findViewById(R.id.textview);
		// The balance field shows the user's fee account only after the screen has loaded it.
		TestBackend.waitFor(() -> user.getFeeaccount().equals(fee.getText().toString()));
		// No card yet: the card is set first, then the withdrawal follows.
		account.findViewById(R.id.button_0).performClick();
		EditBankCardInforActivity edit = open(EditBankCardInforActivity.class, shadowOf(account).getNextStartedActivity());
		edit.findViewById(R.id.layout_0).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivity();
		BankActivity banks = open(BankActivity.class, pick);
		ListView list = (ListView) banks.findViewById(R.id.listview);
		TestBackend.waitFor(() -> list.getAdapter() != null);
		// Picks position 1 of the bank list, and the list screen's result intent is handed back to
		// the form.
		shadowOf(list).performItemClick(1);
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
		assertEquals("中国建设银行", ((TextView) edit.findViewById(R.id.bankname)).getText().toString());
		int[] rows = { R.id.layout_1, R.id.layout_2, R.id.layout_3 };
		String[] values = { "张三", "6222000011112222", "建行历下支行" };
		// Rows 1 to 3 each start an input screen, and each one is answered with its value in the
		// data extra: holder name, card number, then branch.
		for (int i = 0; i < rows.length; i++) {
			edit.findViewById(rows[i]).performClick();
			shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().putExtra("data", values[i]));
		}
		edit.findViewById(R.id.title_btn_right).performClick();
		TestBackend.waitFor(edit::isFinishing);
		// Reads the user back from the server to check that the card was stored.
		HemaArrayResult<User> saved = call(w -> w.clientGet(user.getToken(), user.getId()));
		assertEquals("6222000011112222", saved.getObjects().get(0).getBankcard());

		// After saving, the form opens the withdrawal screen, which shows the bank and the card
		// number.
		CashAddActivity cash = open(CashAddActivity.class, shadowOf(edit).getNextStartedActivity());
		assertEquals("中国建设银行 6222000011112222", ((TextView) cash.findViewById(R.id.textview)).getText().toString());
		type(cash, R.id.edittext, "1.5");
		type(cash, R.id.edittext_0, "000000");
		cash.findViewById(R.id.button).performClick();
		// A wrong pay password refuses the withdrawal with this dialog, and the screen stays open
		// for a second try.
		assertEquals("支付密码错误", message());
		type(cash, R.id.edittext_0, "123456");
		cash.findViewById(R.id.button).performClick();
		TestBackend.waitFor(cash::isFinishing);
		// After this click the account list fills with withdrawal records. It must hold exactly
		// one, the 1.5 withdrawal, which is shown as 1.50.
		account.findViewById(R.id.textview_1).performClick();
		ListView records = (ListView) account.findViewById(R.id.listview);
		TestBackend.waitFor(() -> records.getAdapter().getCount() == 1 && !records.getAdapter().isEmpty());
		assertEquals("1.50", ((TextView) records.getAdapter().getView(0, null, records).findViewById(R.id.textview_1))
				.getText().toString());
	}

	@Test
	public void scoreAndItsRecords() {
		User user = loggedIn("13800000001", "123456");
		MyScoreActivity score = open(MyScoreActivity.class, new Intent());
		// The score screen shows the score of the logged-in user as text.
		assertEquals(user.getScore(), ((TextView) score.findViewById(R.id.textview)).getText().toString());
		score.findViewById(R.id.layout_0).performClick();
		ScoreRecordActivity records = open(ScoreRecordActivity.class, shadowOf(score).getNextStartedActivity());
		ListView list = (ListView) records.findViewById(R.id.listview);
		TestBackend.waitFor(() -> list.getAdapter() != null);
		assertEquals("购物赠送积分", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textview))
				.getText().toString());
	}
}

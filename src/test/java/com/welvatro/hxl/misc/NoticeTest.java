/*
 * Robolectric tests for the notice tab's two lists and for the private chat screen, reusing
 * SecondHandTest's setUp and static helpers. One account first writes a message and a push through
 * ask, then a second account logs in and the last login is the user the screens see. The notice
 * tab is reached by clicking through MainActivity, the tabs are switched with their header texts,
 * and each list is cleared through the title menu, a popup and a confirm dialog in that order.
 * tearDown releases the HemaChat instance after each test.
 */
package com.welvatro.hxl.misc;

import static com.welvatro.hxl.misc.SecondHandTest.ask;
import static com.welvatro.hxl.misc.SecondHandTest.login;
import static com.welvatro.hxl.misc.SecondHandTest.next;
import static com.welvatro.hxl.misc.SecondHandTest.open;
import static com.welvatro.hxl.misc.SecondHandTest.rows;
import static com.welvatro.hxl.misc.SecondHandTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.welvatro.hm_FrameWork.chat.HemaChat;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hxl.R;
import com.welvatro.hxl.TestBackend;
import com.welvatro.hxl.activity.ChatJiaActivity;
import com.welvatro.hxl.activity.MainActivity;
import com.welvatro.hxl.fragment.NoticeFragment;
import com.welvatro.hxl.module.ChatInfor;
import com.welvatro.hxl.module.User;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/** The notice tab's replies and system notices, and the private messages screen they open. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	@Before
	public void setUp() {
		// Reuses SecondHandTest's setUp: TestBackend is started and the system init is stored in
		// the application before each test.
		new SecondHandTest().setUp();
	}

	@After
	public void tearDown() {
		// Releases the HemaChat instance obtained for the application once each test ends.
		HemaChat.getInstance(RuntimeEnvironment.getApplication()).release();
	}

	/** Taps the button reading label in the latest dialog. */
	static void tap(ViewGroup view, String label) {
		// Walks the view tree depth-first and clicks every Button whose text equals label, not
		// just the first one it finds; a matching Button is clicked and not searched further.
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			if (child instanceof Button && label.equals(((Button) child).getText().toString()))
				child.performClick();
			else if (child instanceof ViewGroup)
				tap((ViewGroup) child, label);
		}
	}

	/** Clears the shown tab through the title's menu and the dialog. */
	static void clearAll(View notice) {
		// The three steps depend on each other: the title's right button shows the popup, its
		// textview item opens the confirm dialog, and only then can tap find the confirm button.
		// With no popup shown, getLatestPopupWindow returns null and the chain throws.
		notice.findViewById(R.id.title_btn_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.textview)
				.performClick();
		tap((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
	}

	@Test
	public void repliesAndSystemNoticesInTheNoticeTab() {
		// The first account writes the message and the push; the second login then replaces the
		// stored user, so MainActivity shows the second account's notices.
		User lisi = login("13800000002", "123456");
		ask(w -> w.msgAdd(lisi.getToken(), "3", "1", "书桌还在吗"));
		ask(w -> w.chatpushAdd(lisi.getToken(), "1", "李四给你发来了消息", "0", "3", ""));
		User wangwu = login("13800000003", "654321");
		XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "password", "654321");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_2).performClick();
		// Fragment transactions commit asynchronously; idling the main looper commits the tab's
		// fragment before findFragmentByTag looks it up, which would otherwise return null.
		ShadowLooper.idleMainLooper();
		View notice = main.getSupportFragmentManager().findFragmentByTag(NoticeFragment.class.getName()).getView();

		// textview_1 switches the notice tab to the replies list in listview1.
		notice.findViewById(R.id.textview_1).performClick();
		AdapterView<?> replies = (AdapterView<?>) notice.findViewById(R.id.listview1);
		TestBackend.waitFor(() -> !rows(replies, R.id.textview_1).isEmpty());
		assertEquals(Arrays.asList("书桌还在吗"), rows(replies, R.id.textview_1));
		assertEquals(Arrays.asList("李四"), rows(replies, R.id.textview_0));
		// The row's textview is visible while the reply is unread and is expected to turn
		// INVISIBLE after the chat is opened.
		assertEquals(View.VISIBLE, replies.getAdapter().getView(0, null, replies).findViewById(R.id.textview).getVisibility());
		// Opening the chat marks it read.
		replies.getAdapter().getView(0, null, replies).performClick();
		Intent chat = next(main, ChatJiaActivity.class);
		// The chat is opened with the sender's id and nickname taken from the reply row.
		assertEquals("2", chat.getStringExtra("to_id"));
		assertEquals("李四", chat.getStringExtra("to_nickname"));
		// The row changes only after the read mark has gone through the backend, so the test waits
		// for the visibility to change instead of asserting it at once.
		TestBackend.waitFor(() -> replies.getAdapter().getView(0, null, replies).findViewById(R.id.textview)
				.getVisibility() == View.INVISIBLE);

		// textview_2 switches to the system notices in listview2; clearAll then acts on this tab
		// because it is the one shown.
		notice.findViewById(R.id.textview_2).performClick();
		AdapterView<?> sys = (AdapterView<?>) notice.findViewById(R.id.listview2);
		TestBackend.waitFor(() -> !rows(sys, R.id.textview_1).isEmpty());
		assertEquals(Arrays.asList("李四给你发来了消息"), rows(sys, R.id.textview_1));
		assertEquals("系统通知", rows(sys, R.id.textview_0).get(0));
		clearAll(notice);
		TestBackend.waitFor(() -> rows(sys, R.id.textview_1).isEmpty());
		// Asking the backend directly checks that the clear reached the server, not just the list:
		// the total of the first page must be 0.
		assertEquals(0, ((HemaPageArrayResult<?>) ask(w -> w.noticeList(wangwu.getToken(), "1", 0))).getTotal());

		// Back on the replies tab, so the second clearAll empties replies rather than notices.
		notice.findViewById(R.id.textview_1).performClick();
		clearAll(notice);
		TestBackend.waitFor(() -> rows(replies, R.id.textview_1).isEmpty());
		assertEquals(0, ((HemaPageArrayResult<?>) ask(w -> w.newMsgList(wangwu.getToken(), 0))).getTotal());
	}

	@Test
	public void privateMessagesAreListedSentAndPagedBack() {
		User lisi = login("13800000002", "123456");
		ask(w -> w.msgAdd(lisi.getToken(), "1", "1", "明天见"));
		User zhangsan = login("13800000001", "123456");
		ChatJiaActivity chat = open(ChatJiaActivity.class, new Intent().putExtra("to_id", "2").putExtra("to_nickname", "李四"));
		AdapterView<?> list = (AdapterView<?>) chat.findViewById(R.id.listview);
		TestBackend.waitFor(() -> rows(list, R.id.chat_content).contains("明天见"));
		// The message received from the other account is expected in the last row, which shows the
		// other side's avatar.
		int last = list.getAdapter().getCount() - 1;
		assertEquals(View.VISIBLE, list.getAdapter().getView(last, null, list).findViewById(R.id.chat_avatar).getVisibility());

		chat.findViewById(R.id.button).performClick();
		// Sending with an empty box shows a toast; only the second click, after text is entered,
		// sends a message.
		assertEquals("请输入聊天内容", ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.edittext)).setText("好的");
		chat.findViewById(R.id.button).performClick();
		TestBackend.waitFor(() -> rows(list, R.id.chat_content).contains("好的"));
		// After sending, the edit box is emptied.
		assertEquals("", text(chat.getWindow().getDecorView(), R.id.edittext));
		// one's own message is on the right, without the avatar
		assertEquals(View.GONE, list.getAdapter().getView(last + 1, null, list).findViewById(R.id.chat_avatar).getVisibility());
		// The backend's first page for this conversation starts with the message just sent, so the
		// newest comes first.
		HemaPageArrayResult<ChatInfor> kept = (HemaPageArrayResult<ChatInfor>) ask(w -> w.msgList(zhangsan.getToken(), "2", 0));
		assertEquals("好的", kept.getObjects().get(0).getContent());

		// Pulling down asks for the page of older messages; past the first, there are none.
		XtomRefreshLoadmoreLayout layout = (XtomRefreshLoadmoreLayout) chat.findViewById(R.id.refreshLoadmoreLayout);
		// Calls the refresh listener directly, as a pull-down would, instead of faking the
		// gesture.
		layout.getOnStartListener().onStartRefresh(layout);
		// The listed messages fit on the first page, so asking for the next one ends in this
		// toast, which the test waits for.
		TestBackend.waitFor(() -> "已经到最后啦".equals(ShadowToast.getTextOfLatestToast()));
	}
}

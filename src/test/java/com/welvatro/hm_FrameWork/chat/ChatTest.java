package com.welvatro.hm_FrameWork.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseFragmentActivity;
import com.welvatro.hxl.R;
import com.welvatro.hxl.TestBackend;
import com.welvatro.hxl.chat.ChatListAdapter;
import com.welvatro.hxl.chat.ChatPrivateActivity;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.User;

import java.net.ServerSocket;
import java.util.ArrayList;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import xtom.frame.view.XtomListView;

/** Chat through the chat server (prosody, started by stubs/prosody/start.sh) with a second device. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * The peer's connection; tearDown disconnects it.
	 */
	private XMPPTCPConnection device;
	private ActivityController<ChatPrivateActivity> screen;

	@Before
	public void setUp() {
		TestBackend.start(); // creates the seeded users' chat accounts
		HemaChat.getInstance(hm_HxlApplication.getInstance()).release(); // a chat an earlier screen started
		// Reset on every run because aSendFailsWhenTheChatServerIsDown points SERVER_PORT at a
		// closed port.
		ChatConfig.SERVER_IP = "127.0.0.1";
		ChatConfig.SERVER_PORT = 5222;
	}

	@After
	public void tearDown() {
		// Runs the remaining lifecycle in order before the chat is released.
		if (screen != null)
			screen.pause().stop().destroy();
		HemaChat.getInstance(hm_HxlApplication.getInstance()).release();
		if (device != null)
			device.disconnect();
	}

	private void loginApp(String id, String nickname, String password) throws Exception {
		// The token is "t" followed by the id, for example t1.
		hm_HxlApplication.getInstance().setUser(new User(new JSONObject()
				.put("id", id).put("nickname", nickname).put("token", "t" + id)));
		ChatConfig.LOGIN_CID = id;
		ChatConfig.LOGIN_PWD = password;
	}

	private ArrayList<Message> loginDevice(String id) throws Exception {
		// The resource "device" differs from the app's ChatConfig.RESOURCE, so this login does not
		// end the app's own session for the same account.
		device = connection(id, "123456", "device");
		ArrayList<Message> received = new ArrayList<Message>();
		// Registered before connect(), so no chat message sent right after login is missed.
		device.addSyncStanzaListener(p -> received.add((Message) p), MessageTypeFilter.CHAT);
		device.connect().login();
		return received;
	}

	private static XMPPTCPConnection connection(String id, String password, String resource) throws Exception {
		return new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("127.0.0.1")
				.setHost("127.0.0.1").setPort(5222).setSecurityMode(SecurityMode.disabled)
				.setUsernameAndPassword(id, password).setResource(resource).build());
	}

	private void deviceSends(String to, String text) throws Exception {
		MessageBuilder m = device.getStanzaFactory().buildMessageStanza()
				.to(JidCreate.entityBareFrom(to + "@127.0.0.1")).ofType(Message.Type.chat).setBody(text);
		// dxclientname carries the sender's display name; the first test checks that the app sets
		// it to its own nickname.
		JivePropertiesManager.addProperty(m, "dxclientname", "李四");
		device.sendStanza(m.build());
	}

	private ChatPrivateActivity open(String to, String nickname) {
		Intent it = new Intent(hm_HxlApplication.getInstance(), ChatPrivateActivity.class);
		it.putExtra("to_client_id", to).putExtra("to_nickname", nickname);
		// setup() takes the activity through create, start and resume with these extras.
		screen = Robolectric.buildActivity(ChatPrivateActivity.class, it).setup();
		return screen.get();
	}

	private static String text(View row, int id) {
		TextView v = (TextView) row.findViewById(id); // null on the empty row, before the chat has arrived
		// A hidden view reads as "" like a missing one, so the tests compare against "" for both.
		return v != null && v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
	}

	private static void send(ChatPrivateActivity chat, String text) {
		((EditText) chat.findViewById(R.id.edittext)).setText(text);
		chat.findViewById(R.id.button).performClick();
	}

	@Test
	public void twoUsersExchangeATextMessage() throws Exception {
		loginApp("1", "张三", "123456");
		ArrayList<Message> received = loginDevice("2");
		ChatPrivateActivity chat = open("2", "李四");
		send(chat, "你好");
		// Waits until the device's listener has stored the app's message.
		TestBackend.waitFor(() -> received.size() == 1);
		assertEquals("你好", received.get(0).getBody());
		assertEquals("张三", JivePropertiesManager.getProperty(received.get(0), "dxclientname"));

		deviceSends("1", "收到");
		ListView list = (ListView) chat.findViewById(R.id.listview);
		// Two rows: the message sent and the one received.
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 2);
		ListAdapter adapter = list.getAdapter();
		// An empty state on the sent row means no failure text is shown, unlike the last test.
		assertEquals("", text(adapter.getView(0, null, list), R.id.chat_state));
		assertEquals("收到", text(adapter.getView(1, null, list), R.id.chat_content));
	}

	/**
	 * A bare activity whose no-op hooks only give the chat list a context.
	 */
	public static class Host extends BaseFragmentActivity {
		@Override protected void findView() {}
		@Override protected void getExras() {}
		@Override protected void setListener() {}
		@Override protected void callBeforeDataBack(HemaNetTask t) {}
		@Override protected void callAfterDataBack(HemaNetTask t) {}
		@Override protected void callBackForServerSuccess(HemaNetTask t, HemaBaseResult r) {}
		@Override protected void callBackForServerFailed(HemaNetTask t, HemaBaseResult r) {}
		@Override protected void callBackForGetDataFailed(HemaNetTask t, int f) {}
	}

	private static View chatListRow(Host host) {
		// Built fresh on each call from FirPagDBClient's stored rows, so every read reflects the
		// current unread state.
		ChatListAdapter adapter = new ChatListAdapter(host, FirPagDBClient.get(host).select(), new XtomListView(host));
		return adapter.getView(0, null, new FrameLayout(host));
	}

	@Test
	public void theChatListShowsTheUnreadCountUntilTheChatIsRead() throws Exception {
		loginApp("3", "王五", "654321");
		// a login on the app's resource ends any session an earlier screen left open, so 3 is offline
		XMPPTCPConnection other = connection("3", "654321", ChatConfig.RESOURCE);
		other.connect().login();
		other.disconnect();
		loginDevice("2");
		deviceSends("3", "一");
		deviceSends("3", "二");
		// Started only after both messages were sent while 3 was offline, so they reach the app
		// from the server's store.
		HemaChat.getInstance(hm_HxlApplication.getInstance()).init(); // the messages wait on the server
		Host host = Robolectric.setupActivity(Host.class);
		// The row's count view should read 2, one for each message.
		TestBackend.waitFor(() -> "2".equals(text(chatListRow(host), R.id.textview)));
		assertEquals("李四", text(chatListRow(host), R.id.textview_0));
		assertEquals("二", text(chatListRow(host), R.id.textview_1));

		// Opening and finishing the chat marks it read, so the count view is then hidden or empty.
		open("2", "李四").finish();
		assertEquals("", text(chatListRow(host), R.id.textview));
	}

	@Test
	public void aSendFailsWhenTheChatServerIsDown() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			// No XMPP server answers on that port once the socket is closed.
			ChatConfig.SERVER_PORT = s.getLocalPort(); // closed below: nothing listens there
		}
		loginApp("1", "张三", "123456");
		ChatPrivateActivity chat = open("2", "李四");
		send(chat, "在吗");
		ListView list = (ListView) chat.findViewById(R.id.listview);
		// The sent row must end up marked as failed, and a toast must report that the server could
		// not be reached.
		TestBackend.waitFor(() -> "发送失败，点击重发".equals(text(list.getAdapter().getView(0, null, list), R.id.chat_state)));
		assertEquals("发送失败，无法连接服务器", ShadowToast.getTextOfLatestToast());
	}
}

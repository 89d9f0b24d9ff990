package com.welvatro.hxl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hxl.module.CartGoodInfor;
import com.welvatro.hxl.module.CartListInfor;
import com.welvatro.hxl.module.FileUploadResult;
import com.welvatro.hxl.module.GoodsListInfor;
import com.welvatro.hxl.module.OrderAddInfor;
import com.welvatro.hxl.module.OrderListInfor;
import com.welvatro.hxl.module.SysInitInfo;
import com.welvatro.hxl.module.User;

/** BaseNetWorker's calls against the backend stand-in, as the screens make them. */
@RunWith(RobolectricTestRunner.class)
public class BaseNetWorkerTest {
	private BaseNetWorker worker;
	private HemaNetTask task;
	private HemaBaseResult result;
	/**
	 * Never reset, so after one execute failure every later answer() in the same test fails.
	 */
	private int failedType;

	@Before
	public void setUp() {
		TestBackend.start();
		worker = new BaseNetWorker(RuntimeEnvironment.getApplication());
		worker.setOnTaskExecuteListener(new HemaNetWorker.OnTaskExecuteListener() {
			public void onPreExecute(HemaNetWorker w, HemaNetTask t) {
			}

			public void onPostExecute(HemaNetWorker w, HemaNetTask t) {
				// Setting task marks the request as finished; answer() waits on it.
				task = t;
			}

			public void onServerSuccess(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
				result = r;
			}

			public void onServerFailed(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
				result = r;
			}

			public void onExecuteFailed(HemaNetWorker w, HemaNetTask t, int type) {
				failedType = type;
			}
		});
		worker.init("1.0.0");
		// The init answer is an array whose first object holds the system settings.
		SysInitInfo info = this.<SysInitInfo>array().getObjects().get(0);
		assertEquals(8, info.getSys_pagesize());
		hm_HxlApplication.getInstance().setSysInitInfo(info);
	}

	private HemaBaseResult answer() {
		TestBackend.waitFor(() -> task != null);
		assertEquals(0, failedType);
		HemaBaseResult r = result;
		// Cleared so the next answer() waits for a new request rather than returning this one.
		task = null;
		result = null;
		return r;
	}

	@SuppressWarnings("unchecked")
	private <T> HemaArrayResult<T> array() {
		HemaBaseResult r = answer();
		// On failure the server's message becomes the assertion text.
		assertTrue(r.getMsg(), r.isSuccess());
		return (HemaArrayResult<T>) r;
	}

	@SuppressWarnings("unchecked")
	private <T> HemaPageArrayResult<T> page() {
		HemaBaseResult r = answer();
		assertTrue(r.getMsg(), r.isSuccess());
		return (HemaPageArrayResult<T>) r;
	}

	private User login(String username, String password) {
		worker.clientLogin(username, password);
		return this.<User>array().getObjects().get(0);
	}

	@Test
	public void loginChecksThePassword() {
		User user = login("13800000003", "654321");
		assertEquals("3", user.getId());
		assertFalse(user.getToken().isEmpty());
		// The right account with the wrong password, which the server refuses with error_code 1.
		worker.clientLogin("13800000003", "123456");
		HemaBaseResult wrong = answer();
		assertFalse(wrong.isSuccess());
		assertEquals(1, wrong.getError_code());
	}

	@Test
	public void badTokenAndMissingParameterAreRefused() {
		// An unknown token gives error_code 200; an empty goods id with a valid token gives 2.
		worker.cartList("no-such-token");
		assertEquals(200, answer().getError_code());
		worker.cartAdd(login("13800000002", "123456").getToken(), "", "1", "");
		assertEquals(2, answer().getError_code());
	}

	@Test
	public void cartAddThenList() {
		String token = login("13800000002", "123456").getToken();
		// Adds 2 and then 1 of goods 405; the count sums across all cart lines for goods 405 at
		// merchant 303, so it is 3 whether or not the two adds are merged.
		worker.cartAdd(token, "405", "2", "");
		answer();
		worker.cartAdd(token, "405", "1", "");
		answer();
		worker.cartList(token);
		int count = 0;
		for (CartListInfor shop : this.<CartListInfor>page().getObjects())
			for (CartGoodInfor good : shop.getCartItems())
				if ("405".equals(good.getKeyid()) && "303".equals(shop.getMerchant_id()))
					count += good.getBuycount();
		assertEquals(3, count);
	}

	@Test
	public void orderAddThenPayByBalance() {
		User user = login("13800000001", "123456");
		String token = user.getToken();
		// One order at shop 301 for goods 401 and 402, with quantities 1 and 2.
		String json = "[{\"shop_id\":\"301\",\"keyids\":\"401,402\",\"coupon_id\":\"0\",\"service_type\":\"1\","
				+ "\"servicecontent\":\"\",\"content\":\"\",\"linkman\":\"张三\",\"telphone\":\"13800000001\",\"buycount\":\"1,2\"}]";
		worker.orderAdd(token, "1", json, "0", "0", "1");
		OrderAddInfor added = this.<OrderAddInfor>array().getObjects().get(0);
		assertEquals("94.00", added.getTotalmoney()); // 38 + 2 * 28, no sendfee from 50 on
		worker.orderGet(token, added.getPubid());
		OrderListInfor order = this.<OrderListInfor>array().getObjects().get(0);
		assertEquals("0", order.getTradetype());
		assertEquals(2, order.getMapItems().size());

		// A wrong pay password must be refused before the balance is read.
		worker.feeaccountRemove(token, added.getPubid(), "000000");
		assertFalse(answer().isSuccess());
		worker.clientGet(token, user.getId());
		double before = Double.parseDouble(this.<User>array().getObjects().get(0).getFeeaccount());
		worker.feeaccountRemove(token, added.getPubid(), "123456");
		assertTrue(answer().isSuccess());
		worker.clientGet(token, user.getId());
		// The balance falls by exactly the order's 94.00.
		assertEquals(before - 94, Double.parseDouble(this.<User>array().getObjects().get(0).getFeeaccount()), 0.001);
		// A second payment of the same order must be refused.
		worker.feeaccountRemove(token, added.getPubid(), "123456");
		assertFalse("paid twice", answer().isSuccess());

		worker.orderList(token, "1", 0);
		boolean listed = false;
		for (OrderListInfor o : this.<OrderListInfor>page().getObjects())
			listed |= o.getId().equals(added.getPubid());
		assertTrue(listed);
	}

	@Test
	public void listsArePagedBySysPagesize() {
		// Nine goods match; with a page size of 8, page 0 holds 8 and page 1 holds the remaining 9
		// - 8 = 1.
		worker.goodsList("0", "1", "0", "无", "12", "112", "1", "0", "济南市", "不限", "", "", 0);
		HemaPageArrayResult<GoodsListInfor> first = page();
		assertEquals(9, first.getTotal());
		assertEquals(8, first.getObjects().size());
		// A narrower district and the 0-5 filter leave 4 matches.
		worker.goodsList("0", "1", "0", "无", "12", "112", "1", "0", "济南市历下区", "0-5", "", "", 0);
		assertEquals(4, this.<GoodsListInfor>page().getTotal());
		worker.goodsList("0", "1", "0", "无", "12", "112", "1", "0", "济南市", "不限", "", "", 1);
		assertEquals(1, this.<GoodsListInfor>page().getObjects().size());
	}

	@Test
	public void fileUploadThenFetch() throws Exception {
		String token = login("13800000002", "123456").getToken();
		File file = File.createTempFile("upload", ".png");
		// Arbitrary bytes, which must come back exactly the same through the returned URL.
		byte[] bytes = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		Files.write(file.toPath(), bytes);
		worker.fileUpload(token, "7", "0", "0", "0", "无", file.getPath());
		// item1 of the upload result is the address the file is served from.
		String url = this.<FileUploadResult>array().getObjects().get(0).getItem1();
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}
}

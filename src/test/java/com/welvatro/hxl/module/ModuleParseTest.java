/*
 * Builds the module data classes directly from JSON objects and checks three cases: getters,
 * nested lists and setters on full input; the null or zero fields that sparse input leaves; and
 * the DataParseException thrown when a list field holds something other than an array. Each test
 * constructs its own objects, so no state is shared between them.
 */
package com.welvatro.hxl.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xtom.frame.exception.DataParseException;

/** The data classes reading the backend's objects, full and sparse. */
@RunWith(RobolectricTestRunner.class)
public class ModuleParseTest {

	@Test
	public void fullObjectsWithNestedLists() throws Exception {
		OrderListInfor order = new OrderListInfor(new JSONObject("{\"id\":\"5\",\"shop_name\":\"鲜果\","
				+ "\"totalmoney\":\"20.5\",\"tradetype\":\"1\",\"mapItems\":[{\"id\":\"51\",\"name\":\"苹果\","
				+ "\"buycount\":\"2\",\"marque\":\"大\"},{\"id\":\"52\",\"name\":\"梨\",\"buycount\":\"1\"}]}"));
		assertEquals("鲜果", order.getShop_name());
		// The mapItems array gives one list entry per element, in order, so index 1 is the second
		// item, whose buycount is "1". That item has no marque, so only index 0 is checked for it.
		assertEquals(2, order.getMapItems().size());
		assertEquals("大", order.getMapItems().get(0).getMarque());
		assertEquals("1", order.getMapItems().get(1).getBuycount());

		GoodsInfor good = new GoodsInfor(new JSONObject("{\"id\":\"404\",\"loveflag\":\"0\","
				+ "\"imgItems\":[{\"imgurl\":\"a.png\",\"imgurlbig\":\"A.png\"}]}"));
		assertEquals("A.png", good.getImgItems().get(0).getImgurlbig());
		good.setLoveflag("1");
		assertEquals("1", good.getLoveflag());

		// The page size arrives as the string "8" and is read back as the int 8.
		assertEquals(8, new SysInitInfo(new JSONObject("{\"sys_pagesize\":\"8\"}")).getSys_pagesize());
	}

	@Test
	public void sparseObjectsLeaveNullsAndLocalState() throws Exception {
		// An empty string in place of the list leaves the list null rather than empty, and the
		// missing shop_name key leaves that field null.
		OrderListInfor order = new OrderListInfor(new JSONObject("{\"id\":\"5\",\"mapItems\":\"\"}"));
		assertNull(order.getMapItems());
		assertNull(order.getShop_name());
		User user = new User(new JSONObject("{\"id\":\"1\",\"token\":null}"));
		assertNull(user.getToken());
		// With the key absent, the int field keeps its default of 0.
		assertEquals(0, new SysInitInfo(new JSONObject("{}")).getSys_pagesize());
		// The namepath SetAddressActivity splits is built from the three names.
		UserAddress address = new UserAddress("李四", "138", "山东省", "济南市", "历下区", "路1号",
				"1", "2", "21", "250000");
		assertEquals("山东省,济南市,历下区", address.getNamepath());
	}

	@Test(expected = DataParseException.class)
	public void listThatIsNoArrayFails() throws Exception {
		// The imgItems value is a plain string, so the constructor throws instead of building an
		// object with a partial list.
		new HouseKeepingDetailInfor(new JSONObject("{\"imgItems\":\"x\"}"));
	}
}

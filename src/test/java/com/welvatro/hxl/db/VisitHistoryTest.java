/*
 * Tests the three local stores the history and search screens read: VisitGoodDBHelper for visited
 * goods, VisitShopDBHelper for visited shops and SearchDBClient for search words. Each is reached
 * through get(context) on the Robolectric application. clear empties only the store it is called
 * on, as the second test shows.
 */
package com.welvatro.hxl.db;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.welvatro.hxl.module.GoodsInfor;
import com.welvatro.hxl.module.ShopDetailInfor;

/** The visited goods and shops and the search words, as MyEyeRecordActivity and SearchActivity read them. */
@RunWith(RobolectricTestRunner.class)
public class VisitHistoryTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds a GoodsInfor from JSON with the given id and price, the name good plus the id, shop
	 * 301 and an empty image list; good("2", "6.0") is named good2.
	 */
	private static GoodsInfor good(String id, String price) throws Exception {
		return new GoodsInfor(new JSONObject().put("id", id).put("name", "good" + id)
				.put("price", price).put("shop_id", "301").put("imgItems", new JSONArray()));
	}

	@Test
	public void visitedGoodsLatestFirstOnceEach() throws Exception {
		VisitGoodDBHelper.get(context).insert(good("1", "5.0"));
		VisitGoodDBHelper.get(context).insert(good("2", "6.0"));
		// Opening the first good again moves it to the head with its new data.
		VisitGoodDBHelper.get(context).insert(good("1", "4.5"));
		// select gives latest first and one entry per id, so the inserts 1, 2, 1 give [1, 2].
		ArrayList<GoodsInfor> goods = VisitGoodDBHelper.get(context).select();
		assertEquals(2, goods.size());
		assertEquals("1", goods.get(0).getId());
		// The re-inserted copy's 4.5 replaced the first copy's 5.0.
		assertEquals("4.5", goods.get(0).getPrice());
		assertEquals("301", goods.get(0).getShop_id());
		assertEquals("2", goods.get(1).getId());
		VisitGoodDBHelper.get(context).clear();
		assertEquals(0, VisitGoodDBHelper.get(context).select().size());
	}

	@Test
	public void visitedShopsKeptApartFromGoods() throws Exception {
		VisitGoodDBHelper.get(context).insert(good("1", "5.0"));
		VisitShopDBHelper.get(context).insert(new ShopDetailInfor(new JSONObject()
				.put("id", "301").put("name", "老济南火锅").put("loveflag", "1")));
		ArrayList<ShopDetailInfor> shops = VisitShopDBHelper.get(context).select();
		assertEquals(1, shops.size());
		assertEquals("老济南火锅", shops.get(0).getName());
		assertEquals("1", shops.get(0).getLoveflag());
		VisitShopDBHelper.get(context).clear();
		// Clearing the shops leaves the good inserted above, so the two tables are independent.
		assertEquals(1, VisitGoodDBHelper.get(context).select().size());
	}

	@Test
	public void searchWordsLatestFirstUntilCleared() {
		SearchDBClient.get(context).insert("火锅");
		SearchDBClient.get(context).insert("水果");
		// Latest first: 水果 was inserted after 火锅.
		assertEquals(Arrays.asList("水果", "火锅"), SearchDBClient.get(context).select());
		SearchDBClient.get(context).clear();
		assertEquals(0, SearchDBClient.get(context).select().size());
	}
}

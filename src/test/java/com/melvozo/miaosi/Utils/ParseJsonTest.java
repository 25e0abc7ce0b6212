package com.melvozo.miaosi.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ParseJsonTest {

	@Test
	public void wholeNumbersComeBackAsIntegerText() {
		Map<String, Object> map = ParseJson.parseJsonDeatil(
				"{\"error_code\":400,\"commentCount\":5.0,\"ctime\":1700000000,\"big\":12345678901,\"price\":12.5}");
		assertEquals(400, Integer.parseInt(map.get("error_code").toString()));
		assertEquals("5", map.get("commentCount").toString());
		assertEquals(1700000000, Integer.parseInt(map.get("ctime").toString()));
		assertEquals("12345678901", map.get("big").toString());
		assertEquals("12.5", map.get("price").toString());
	}

	@Test
	public void nestedValuesPrintAsJsonAgain() {
		Map<String, Object> map = ParseJson.parseJsonDeatil(
				"{\"id\":7,\"puzzle_resources\":[{\"is_item\":1,\"resource_id\":\"12\"},{\"is_item\":0}],"
						+ "\"customer_args\":{\"action\":\"item\",\"item_id\":3}}");
		List<Map<String, Object>> resources = ParseJson.parseJsonAll(map.get("puzzle_resources").toString());
		assertEquals(2, resources.size());
		assertEquals(1, Integer.parseInt(resources.get(0).get("is_item").toString()));
		assertEquals("12", resources.get(0).get("resource_id").toString());
		assertEquals(0, Integer.parseInt(resources.get(1).get("is_item").toString()));

		Map<String, Object> args = ParseJson.parseJsonDeatil(map.get("customer_args").toString());
		assertEquals("item", args.get("action").toString());
		assertEquals("3", args.get("item_id").toString());
	}

	@Test
	public void jsonNullIsKeptAsNullValue() {
		Map<String, Object> map = ParseJson.parseJsonDeatil("{\"error\":null}");
		assertTrue(map.containsKey("error"));
		assertNull(map.get("error"));
	}

	@Test
	public void wrongShapesGiveEmptyResults() {
		assertTrue(ParseJson.parseJsonDeatil(null).isEmpty());
		assertTrue(ParseJson.parseJsonDeatil("[{\"a\":1}]").isEmpty());
		assertTrue(ParseJson.parseJsonDeatil("not json").isEmpty());
		assertTrue(ParseJson.parseJsonAll(null).isEmpty());
		assertTrue(ParseJson.parseJsonAll("{\"a\":1}").isEmpty());
		assertEquals(1, ParseJson.parseJsonAll("[{\"a\":1}]").size());
	}
}

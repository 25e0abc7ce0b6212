/*
 * Converts server JSON text into plain Java collections that screens read by key. Both entry
 * points fill a LinkedHashMap through toMap, and every value passes through toValue. As a result,
 * numbers and nulls come out the same way whether they are read singly or from an array. Parse
 * errors are logged and swallowed, not thrown.
 */
package com.melvozo.miaosi.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 把服务器返回的 json 文本转成 Map / List。
 * 整数以 Integer / Long 返回（toString 没有 ".0"），嵌套的对象和数组保留为 JSONObject / JSONArray，
 * 它们的 toString 仍是 json 文本，可以再交给本类解析；json 的 null 变成 null。
 */
public class ParseJson {

	/**
	 * 解析一个 json 对象；null 或不是对象的文本返回空 Map
	 */
	@SuppressWarnings("rawtypes")
	public static Map parseJsonDeatil(String json) {
		// LinkedHashMap keeps insertion order, which is the order in which toMap walks the keys.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (json == null) {
			return map;
		}
		try {
			toMap(new JSONObject(json), map);
		} catch (JSONException e) {
			// Bad input leaves the map empty, so callers see null for every key.
			LogInfo.debug("不是json对象:" + json);
		}
		return map;
	}

	/**
	 * 解析一个 json 数组，每个对象成为一个 Map；null 或不是数组的文本返回空 List
	 */
	public static List<Map<String, Object>> parseJsonAll(String json) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (json == null) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				Object item = array.get(i);
				// Elements that are not objects, such as numbers or nested arrays, are skipped, so
				// the list can be shorter than the array.
				if (item instanceof JSONObject) {
					Map<String, Object> map = new LinkedHashMap<String, Object>();
					toMap((JSONObject) item, map);
					list.add(map);
				}
			}
		} catch (JSONException e) {
			LogInfo.debug("不是json数组:" + json);
		}
		return list;
	}

	private static void toMap(JSONObject object, Map<String, Object> map) throws JSONException {
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(object.get(key)));
		}
	}

	private static Object toValue(Object value) {
		// JSONObject.NULL is a sentinel object, not Java null. It is mapped to null so callers can
		// test with == null.
		if (value == JSONObject.NULL) {
			return null;
		}
		// 写成 5.0 这样的整数也按整数返回
		if (value instanceof Double) {
			double d = (Double) value;
			// 9007199254740992 is 2^53; every whole double below it is exact, so the cast to long
			// loses nothing. Example: 5.0 becomes Integer 5, 3000000000.0 becomes Long 3000000000,
			// and 2.5 stays a Double.
			if (d == Math.rint(d) && Math.abs(d) < 9007199254740992d) {
				long l = (long) d;
				if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
					return Integer.valueOf((int) l);
				}
				return Long.valueOf(l);
			}
		}
		return value;
	}
}

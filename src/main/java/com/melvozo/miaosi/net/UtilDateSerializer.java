/*
 * Writes each Date as a JSON number of milliseconds since the epoch once registered for Date on a
 * GsonBuilder.
 */
package com.melvozo.miaosi.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Gson 把 Date 写成毫秒时间戳
 */
public class UtilDateSerializer implements JsonSerializer<Date> {

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		// Example: a Date one second after the epoch is written as 1000.
		return new JsonPrimitive(src.getTime());
	}
}

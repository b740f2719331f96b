/*
 * Converts any object to JSON text with a new Gson instance.
 */
package com.selronex.unitl;

import com.google.gson.Gson;

public class SerializableUnitl {
	/** 对象转JSON，Gson可读回同一类 */
	public static String doSerializer(Object obj) {
		return new Gson().toJson(obj);
	}
}

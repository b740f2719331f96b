/*
 * Text check that treats null, empty and whitespace-only strings alike.
 */
package com.selronex.unitl.jpush;

public class JPushUtil {
	/** 空串或全为空白 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}

/*
 * Decodes Base64 text into bytes using Android's Base64 with the DEFAULT flags.
 */
package com.selronex.unitl;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Unitl {
	/** Base64文本转字节 */
	public static byte[] decode(String str) throws UnsupportedEncodingException {
		return Base64.decode(str.getBytes("UTF-8"), Base64.DEFAULT);
	}
}

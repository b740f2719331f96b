/*
 * Hex MD5 digest of a string's UTF-8 bytes, in lowercase.
 */
package com.selronex.unitl;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Security {
	/** 32位小写MD5 */
	public static String toMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
			// bytes2HexString produces uppercase pairs, so the result is lowercased; the 16 digest
			// bytes become 32 characters.
			return HexUnitl.bytes2HexString(digest).toLowerCase();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

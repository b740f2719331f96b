/*
 * Conversions between bytes, hex text and binary text.
 */
package com.selronex.unitl;

public class HexUnitl {
	/** 每字节两位十六进制，无分隔 */
	public static String bytes2HexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		// & 0xff turns negative bytes into the range 0–255, so the byte -1 prints as FF.
		for (byte item : b) sb.append(String.format("%02X", item & 0xff));
		return sb.toString();
	}

	/** 两字节转整数，高字节在前 */
	public static int convertToInt16(byte[] two) {
		// For example, the bytes 0x01 and 0x02 give 258.
		return ((two[0] & 0xff) << 8) | (two[1] & 0xff);
	}

	/** 十六进制文本转二进制文本，每位十六进制补足4位 */
	public static String hexString2binaryString(String hex) {
		StringBuilder sb = new StringBuilder();
		for (char c : hex.toCharArray()) {
			String bits = Integer.toBinaryString(Character.digit(c, 16));
			// The substring pads each digit to four bits, for example '5' → "101" → "0101".
			sb.append("0000".substring(bits.length())).append(bits);
		}
		return sb.toString();
	}
}

/*
 * Left-padding helper for strings.
 */
package com.selronex.common;

public class StringHelper {
	/** 左侧补齐到指定长度，如 PadLeft("5", 2, '0') 得 "05" */
	public static String PadLeft(String s, int totalWidth, char pad) {
		StringBuilder sb = new StringBuilder();
		// When s is already totalWidth or longer, nothing is added and s comes back unchanged,
		// never truncated.
		for (int i = s.length(); i < totalWidth; i++) sb.append(pad);
		return sb.append(s).toString();
	}
}

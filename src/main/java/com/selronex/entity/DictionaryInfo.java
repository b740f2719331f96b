/*
 * Dictionary entry keyed by Code and ParentCode, with Key, titles, Tag, Image and Extend.
 */
package com.selronex.entity;

public class DictionaryInfo {
	public String Code;

	public String ParentCode;

	public String Key;

	public String CnTitle;

	public String EnTitle;

	public String Tag;

	public String Image;

	public String Extend;
}

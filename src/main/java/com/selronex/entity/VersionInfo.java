/*
 * Version entry: Date, Content, Version, City, Type, int Size, IsCompulsive flag, Extend and a
 * nested PathInfo.
 */
package com.selronex.entity;

public class VersionInfo {
	public String GUID;
	
	public String Date;
	
	public String Content;
	
	public String Version;
	
	public String City;
	
	public String Type;

	public int Size;

	public boolean IsCompulsive;
	
	public String Extend;
	
	public PathInfo PathInfo;
}

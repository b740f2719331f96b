/*
 * Path record with GUID, VGUID, Path, Type, Foreign, Host and Extend; VersionInfo holds one.
 */
package com.selronex.entity;

public class PathInfo {
	
	public String GUID;
	
	public String VGUID;
	
	public String Path;
	
	public String Type;
	
	public String Foreign;
	
	public String Host;
	
	public String Extend;
}

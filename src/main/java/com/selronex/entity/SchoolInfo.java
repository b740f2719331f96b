/*
 * School record with GUID, UGUID, CnTitle, EnTitle, Description, Tag, City, Address and Extend,
 * nested in UserInfo.School.
 */
package com.selronex.entity;

public class SchoolInfo {
	/*GUID,UGUID,CnTitle,EnTitle,Description,Tag,City,Address,Extend
	 */
	
	public String GUID;
	
	public String UGUID;
	
	public String CnTitle;
	
	public String EnTitle;
	
	public String Description;
	
	public String Tag;
	
	public String City;
	
	public String Address;
	
	public String Extend;
}

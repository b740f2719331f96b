/*
 * Location with Province, City and District plus Tag, Key, CnTitle, EnTitle, Address and Extend
 * strings, serializable through BaseEntity.
 */
package com.selronex.entity;

public class Location extends BaseEntity {
	/*Columns: GUID,Province,City,District,Tag,Key,CnTitle,EnTitle,Address,Extend
	 */
	public String GUID;
	
	public String Province;
	
	public String City;
	
	public String District;
	
	public String Tag;
	
	public String Key;
	
	public String CnTitle;
	
	public String EnTitle;
	
	public String Address;
	
	public String Extend;
}

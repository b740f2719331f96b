/*
 * Site record with GUID, CnTitle, EnTitle, Tag, City, Address, Description and Extend strings,
 * serializable through BaseEntity.
 */
package com.selronex.entity;

public class Site extends BaseEntity {
	/*Columns: GUID,CnTitle,EnTitle,Tag,City,Address,Description,Extend
	 */
	
	public String GUID;
	
	public String CnTitle;
	
	public String EnTitle;
	
	public String Tag;
	
	public String City;
	
	public String Address;
	
	public String Description;
	
	public String Extend;
	
}

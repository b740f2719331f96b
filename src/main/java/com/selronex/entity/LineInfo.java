/*
 * Same fields as HttpLine plus Site, but every field, ID and Date included, is a String.
 */
package com.selronex.entity;

public class LineInfo extends BaseEntity {
	/*ID,SGUID,Title,Description,Content,Date,From,Site
	 */
	
	public String ID;
	
	public String SGUID;
	
	public String Title;
	
	public String Description;
	
	public String Content;
	
	public String Date;
	
	public String From;
	
	public String Site;
}

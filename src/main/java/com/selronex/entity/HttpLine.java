/*
 * Line record with an int ID and a real Date, not extending BaseEntity.
 */
package com.selronex.entity;

import java.util.Date;

public class HttpLine {
	/*ID,SGUID,Title,Description,From,Date,Content
	 */
	
	public int ID;
	
	public String SGUID;
	
	public String Title;
	
	public String Description;
	
	public String From;
	
	public Date Date;
	
	public String Content;
}

/*
 * Serializable user whose RegDate is a java.sql.Date and Enable a boxed Boolean, while UserInfo
 * keeps RegDate as a String.
 */
package com.selronex.entity;

import java.io.Serializable;
import java.sql.Date;

public class User implements Serializable {
	
	public String GUID;
	
	public String NickName;
	
	public String Password;
	
	public String Phone;

	public Date RegDate;
	
	public Boolean Enable;
	
	public String Extend;
	
	public String Type;
}

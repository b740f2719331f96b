/*
 * Error entry with UGUID, Code, Message and a Date kept as String.
 */
package com.selronex.entity;

public class ErrorLog extends BaseEntity {
	public String UGUID;
	
	public String Code;
	
	public String Message;
	
	public String Date;
}

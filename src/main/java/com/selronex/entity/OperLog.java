/*
 * Log row with an int ID, UserID, OperCode and OperDT as Date.
 */
package com.selronex.entity;

import java.util.Date;

/**过程数据日志（连接考车、访问后台等日志）
 */
public class OperLog {
	public int ID;
	
	public String UserID;
	
	public String OperCode;
	
	public Date OperDT;
}

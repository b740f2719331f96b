/*
 * Notification Ticker, Title and Content plus ConnectStatus, which starts at 0.
 */
package com.selronex.entity;

public class NotifycationInfo {
	/*Ticker,Title,Content
	 */
	public int ConnectStatus = 0;//与考车连接状态
	
	public String Ticker;
	
	public String Title;
	
	public String Content;
}

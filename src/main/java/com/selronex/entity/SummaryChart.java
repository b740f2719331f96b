package com.selronex.entity;

public class SummaryChart {
	/**
	 * @Fields Footer : 底部项目标题
	 */
	public String[] Footer;
	
	/**
	 * No length relation with Footer is enforced; both arrays are null until assigned.
	 */
	public int[] Data;
}

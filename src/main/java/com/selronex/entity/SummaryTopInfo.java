/*
 * Title and Count row, kept in SummaryInfo.Top.
 */
package com.selronex.entity;

public class SummaryTopInfo {
	public String Title;
	public int Count;
}

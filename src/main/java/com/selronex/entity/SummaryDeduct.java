/*
 * Summary row of Name, Title and Count, kept in SummaryHistory.Deducts.
 */
package com.selronex.entity;

public class SummaryDeduct {
	public String Name;
	public String Title;
	public int Count;
}

/*
 * Project summary row with Title, Rate and Count, kept in SummaryHistory.Projects.
 */
package com.selronex.entity;

public class SummaryProject {
	public String Title;
	public int Rate;
	public int Count;
}

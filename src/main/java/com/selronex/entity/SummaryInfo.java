/*
 * Root summary: Top rows, Score, float Times, Mileage, History entries and chart Data.
 */
package com.selronex.entity;

import java.util.List;

public class SummaryInfo {
	public List<SummaryTopInfo> Top;
	public int Score;
	public float Times;
	public long Mileage;
	public List<SummaryHistory> History;
	public SummaryChart Data;
}

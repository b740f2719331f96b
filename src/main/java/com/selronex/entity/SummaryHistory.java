/*
 * One summary history entry: Date, Line, Rate, Time, Mileage, counts, and its project and deduct
 * summary lists.
 */
package com.selronex.entity;

import java.util.List;

public class SummaryHistory {
	public String Date;
	public String Line;
	public int Rate;
	public String Time;
	public long Mileage;
	public int Count;
	public int ProjectCount;
	public List<SummaryProject> Projects;
	public List<SummaryDeduct> Deducts;
}

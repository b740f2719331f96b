/*
 * One scoring run: its START_TYPE, start and end times, SumScore, PointIndex, OPERATION_TYPE
 * project and list of HttpDeduct.Deduct entries.
 */
package com.selronex.entity;

import com.selronex.entity.http.HttpDeduct;
import com.selronex.enums.OPERATION_TYPE;
import com.selronex.enums.START_TYPE;

import java.util.Date;
import java.util.List;

public class DeductRecord extends BaseEntity {
	public START_TYPE startType;
	public Date StartTime;
	public Date EndTime;
	public int SumScore;
	public int PointIndex;
	public OPERATION_TYPE Project;
	public List<HttpDeduct.Deduct> DeductList;
}

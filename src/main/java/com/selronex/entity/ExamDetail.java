/*
 * Detail row kept in ExamProject.Details, with EPGUID, ProjectItem, DeductItem, Score, Extend and
 * an int ID.
 */
package com.selronex.entity;

public class ExamDetail extends BaseEntity {
	/*Columns: EPGUID,ProjectItem,DeductItem,Score,Extend,ID
	 */
	
	public String EPGUID;
	
	public String ProjectItem;
	
	public String DeductItem;
	
	public int Score;
	
	public String Extend;
	
	public int ID;
}

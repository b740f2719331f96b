/*
 * Root of a three-level exam tree: a result holds ExamProject entries, each holding ExamDetail
 * rows. Subject, Line, Score, Mileage, times, Date, Diary, Coach, Extend and Uploaded sit
 * alongside; dates and times are Strings.
 */
package com.selronex.entity;

import java.util.List;

public class ExamResult extends BaseEntity {
	/*Columns: GUID,UGUID,Subject,Line,Score,Mileage,BeginDT,EndDT,Date,Diary,Coach,Extend,Uploaded
	 */
	
	public String GUID;
	
	public String UGUID;
	
	public String Subject;
	
	public String Line;
	
	public int Score;
	
	public int Mileage;
	
	public String BeginDT;
	
	public String EndDT;
	
	public String Date;
	
	public String Diary;
	
	public String Coach;
	
	public String Extend;
	
	public String Uploaded;
	
	/**
	 * @Fields Projects : 考试项目（ExamProject）
	 */
	public List<ExamProject> Projects;
}

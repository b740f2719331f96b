/*
 * Project entry kept in ExamResult.Projects: EGUID, Project, Score, BeginDT and EndDT as Strings,
 * StartFlag, and its ExamDetail rows.
 */
package com.selronex.entity;

import java.util.List;

public class ExamProject extends BaseEntity {
	/*Columns: GUID,EGUID,Project,Score,BeginDT,EndDT,StartFlag
	 */
	
	public String GUID;
	
	public String EGUID;
	
	public String Project;
	
	public int Score;
	
	public String BeginDT;
	
	public String EndDT;
	
	public String StartFlag;
	
	/**
	 * @Fields Details : 明细项目（ExamDetail）
	 */
	public List<ExamDetail> Details;
}

/*
 * Student profile with GUID, UGUID, boolean Sex, Email, Background, Headportrait and Extend,
 * nested in UserInfo.Student.
 */
package com.selronex.entity;

public class StudentInfo extends BaseEntity {
	/*GUID,UGUID,Sex,Email,Background,Headportrait,Extend
	 */
	
	public String GUID;
	
	public String UGUID;
	
	public boolean Sex;
	
	public String Email;
	
	public String Background;
	
	public String Headportrait;
	
	public String Extend;
}

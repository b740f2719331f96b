/*
 * User record nesting School, Coach and Student profiles, any of which may be null; RegDate is a
 * String and Enable a boxed Boolean that can be null.
 */
package com.selronex.entity;

public class UserInfo extends BaseEntity {
	/*GUID,NickName,Password,Phone,RegDate,Type,Enable,Extend
	 */
	
	public String GUID;
	
	public String NickName;
	
	public String Password;
	
	public String Phone;
	
	public String RegDate;
	
	public String Type;
	
	public Boolean Enable;
	
	public String Extend;
	
	public SchoolInfo School;
	
	public CoachInfo Coach;
	
	public StudentInfo Student;
}

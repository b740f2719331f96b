/*
 * Coach profile holder with Name, boolean Sex, Headportrait, Address, Email, Licenses, front and
 * back card images, Evaluation and GUID fields; it has no toJSON.
 */
package com.selronex.entity;

public class CoachInfo {
	/*GUID,Name,Sex,Headportrait,SGUID,Address,Email,Licenses,CardImageFront,CardImageReverse,Evaluation,Extend,UGUID
	 */
	
	public String GUID;
	
	public String Name;
	
	public boolean Sex;
	
	public String Headportrait;
	
	public String SGUID;
	
	public String Address;
	
	public String Email;
	
	public String Licenses;
	
	public String CardImageFront;
	
	public String CardImageReverse;
	
	public String Evaluation;
	
	public String Extend;
	
	public String UGUID;
}

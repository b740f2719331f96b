/*
 * Project template: OPERATION_TYPE, Angle, start, end and teach sounds, Distance, MinSpeed,
 * MaxSpeed and StartMileage, matching the fields of those names on Point.
 */
package com.selronex.entity;

import com.selronex.enums.OPERATION_TYPE;

public class Project extends BaseEntity {
	/*Columns: Name,Type,Angle,StartSound,EndSound,TeachSound,Distance,MinSpeed,MaxSpeed
	 */
	
	public String Name;
	
	public OPERATION_TYPE Type;
	
	public double Angle;
	
	public String StartSound;
	
	public String EndSound;
	
	public String TeachSound;
	
	public int Distance;
	
	public int MinSpeed;
	
	public int MaxSpeed;
	
	public long StartMileage;
}

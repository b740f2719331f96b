package com.selronex.entity;

import com.selronex.enums.OPERATION_TYPE;
import com.selronex.enums.START_TYPE;

import java.io.Serializable;

/**
 * Serializable with a fixed UID so points can be serialized inside Line.Points; every
 * non-transient field type must be serializable too.
 */
public class Point extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public int Index;
	public String Name;
	public int Distance;
	public String startFlag;

	/**
	* @Fields StartSound : 开始提示音（自动生成）
	*/
	public String StartSound;
	/**
	 * @Fields EndSound : 结束提示音1
	 */
	public String EndSound;
	/**
	 * @Fields TeachSound : 结束提示音2
	 */
	public String TeachSound;
	/**
	* @Fields Angle : 起始角度
	*/
	public double Angle;
	/**
	* @Fields Project : 项目类型
	*/
	public OPERATION_TYPE Project;
	/**
	* @Fields startType : 起始类型
	*/
	public START_TYPE startType;	
	/**
	* @Fields StartMileage : 记录开始里程
	*/
	public long StartMileage;
	
	/**
	* @Fields MinSpeed : 半坡起步转折时最小速度
	*/
	public int MinSpeed;
	
	/**
	* @Fields MaxSpeed : 半坡起步转折时最大速度
	*/
	public int MaxSpeed;	
	
	/**
	 * Coordinates default to 0.0 when unset.
	 */
	public double Latitude;
	public double Longitude;
	public double GpsDirection;
}

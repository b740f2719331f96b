package com.selronex.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Points starts empty rather than null; Point also implements Serializable, which serializing a
 * Line with its points requires.
 */
public class Line extends BaseEntity implements Serializable {
	/*Name,Title,CreateDT,Rule
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	* @Fields Name : 路线名称（自动生成）
	*/
	public String Name;
	
	/**
	* @Fields Title : 路线标题（后台路线库中）
	*/
	public String Title;
	
	/**
	* @Fields CreateDT : 创建日期
	*/
	public String CreateDT;
	
	/**
	* @Fields Rule : 路线规则（{"汉子":"1.2.3"}）
	*/
	public String Rule;
	
	/**
	* @Fields Points : 路线轨迹点
	*/
	public List<Point> Points = new ArrayList<Point>();
	
}

/*
 * Pairs an OPERATION_TYPE with a Name and an int ExamImage.
 */
package com.selronex.entity;

import com.selronex.enums.OPERATION_TYPE;

public class ExamInfo extends BaseEntity {
	public OPERATION_TYPE Type;
	public String Name;
	public int ExamImage;
}

/*
 * Generic result: starts as failure, empty ErrorMsg and ErrorCode -9999, with the payload in Tag.
 */
package com.selronex.entity;

/**
 * @param <T>
 */
public class ResultMSG<T> {
	public boolean IsSuccess = false;

	public String ErrorMsg = "";

	public int ErrorCode = -9999;
	
	public T Tag;
}

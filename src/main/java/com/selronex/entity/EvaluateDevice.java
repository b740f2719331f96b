/*
 * Eleven String fields named by two-letter codes; no methods and no BaseEntity base.
 */
package com.selronex.entity;

public class EvaluateDevice {
	public String DT;
	
	public String DV;
	
	public String DI;

	public String UT;
	
	public String UN;
	
	public String DE;
	
	public String DC;
	
	public String DA;
	
	public String DQ;
	
	public String DN;
	
	public String DH;
	
}

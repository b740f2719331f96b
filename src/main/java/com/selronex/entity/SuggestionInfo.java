/*
 * Suggestion entry with Title, Content, a String Date and UGUID.
 */
package com.selronex.entity;

public class SuggestionInfo extends BaseEntity {
	public String Title;
	
	public String Content;
	
	public String Date;
	
	public String UGUID;
}

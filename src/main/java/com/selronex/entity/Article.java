/*
 * Plain article record with Title, Content, UGUID, From, GUID, Path, Type, Category, Tag, State,
 * Likes, Hits, WriteDate and raw publishImage bytes.
 */
package com.selronex.entity;

import java.util.Date;

public class Article extends BaseEntity {
	/*Columns: Title,Content,UGUID,From,GUID,Path,Type,Category,Tag,State,Likes,Hits,WriteDate
	 */
	
	public String Title;
	
	public String Content;
	
	public String UGUID;
	
	public String From;
	
	public String GUID;
	
	public String Path;
	
	public int Type;
	
	public String Category;
	
	public String Tag;
	
	public int State;
	
	public int Likes;
	
	public int Hits;
	
	public Date WriteDate;

	public byte[] publishImage;
}

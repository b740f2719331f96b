/*
 * Adds and lists ErrorLog rows through the SQLiteUnitl instance for the application database path;
 * getSingleton keeps the first instance it creates.
 */
package com.selronex.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;

import com.selronex.common.ApplicationResources;
import com.selronex.entity.ErrorLog;
import com.selronex.unitl.SQLiteUnitl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ErrorLogDAL {
	
	private static ErrorLogDAL model;
	private SQLiteUnitl db;
	private Context context;
	/**
	 * Only the day is stored; the time of day is dropped.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	
	public ErrorLogDAL(Context _context){
		context =_context;
		db = SQLiteUnitl.getInstantiation(
		ApplicationResources.getDataBasePath().getPath());
	}
	
	public static ErrorLogDAL getSingleton(Context _context){
		if(model == null){
			model = new ErrorLogDAL(_context);
		}
		return model;
	}
	
	/**
	 * Returns the row result of doInsert narrowed to int.
	 */
	public int Insert(String Message, String ECode, String UGUID){
		ContentValues values = new ContentValues();
		String date = df.format(new Date());
        values.put("Date", date);
        values.put("Message", Message);
        values.put("ECode", ECode);
        values.put("UGUID", UGUID);
        
        return (int) db.doInsert("ErrorLog", "ID", values);		
	}
	
	public List<ErrorLog> getAllErrorLog(){
		List<ErrorLog> errorLogResults =new ArrayList<ErrorLog>();
		String QuerySql = "select Date,Message,ECode,UGUID from ErrorLog";
		// Rows come back in the order doQuery gives them, with no sorting requested.
		List<HashMap<String, String>> datas =db.doQuery(QuerySql);
		
		for(HashMap<String, String> item:datas){
			ErrorLog errorLog =new ErrorLog();
			errorLog.Date=item.get("Date");
			errorLog.Message=item.get("Message");
			// The ECode column feeds the Code field; Date stays the stored text and is not parsed.
			errorLog.Code=item.get("ECode");
			errorLog.UGUID=item.get("UGUID");
			errorLogResults.add(errorLog);
		}
		return errorLogResults;
		
	}

}

/*
 * Writes and reads deduction detail rows in the ExamDetail table, each tied to an exam project
 * only by its EPGUID column. The list Insert stamps the given EPGUID on every item, which changes
 * the caller's objects, then inserts them one by one. Readers map each row back to an ExamDetail,
 * with the ExamItem column carried in ProjectItem and Score parsed as an int.
 */
package com.selronex.dao;

import android.content.ContentValues;
import android.content.Context;

import com.selronex.common.ApplicationResources;
import com.selronex.entity.ExamDetail;
import com.selronex.unitl.SQLiteUnitl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExamDetailDAL {
	
	private static ExamDetailDAL model;
	private Context context;

	private SQLiteUnitl db;
	
	/**
	 * Later calls return the first instance and ignore their argument.
	 */
	public static ExamDetailDAL getSingleton(Context _context){
		if(model == null){
			model = new ExamDetailDAL(_context);
		}
		return model;
	}
	
	public ExamDetailDAL(Context _context){
		context = _context;
		db = SQLiteUnitl.getInstantiation(ApplicationResources.getDataBasePath().getPath());
	}
	
	
	/**
	 * An empty list returns 0, and a null list throws NullPointerException in the loop. The result
	 * is the sum of the per-row doInsert values.
	 */
	public int Insert(List<ExamDetail> list,String EPGUID){
		int cell = 0;
		for (ExamDetail item : list) {
			item.EPGUID = EPGUID;
			cell += Insert(item);
		}		
		return cell;
	}
	
	/**
	 * No key of its own is written, so duplicate details for one project are stored as separate
	 * rows.
	 */
	public int Insert(ExamDetail entity){
		ContentValues values = new ContentValues();
		values.put("EPGUID", entity.EPGUID);
		values.put("ExamItem", entity.ProjectItem);
		values.put("DeductItem", entity.DeductItem);
		values.put("Score", entity.Score);
		return (int) db.doInsert("ExamDetail", null, values);
	}
	
	/**
	 * Returns rows for every project of every user. Integer.parseInt throws on a null or
	 * non-numeric Score, ending the whole call.
	 */
	public List<ExamDetail> getExamDetailProject(){
		
		List<ExamDetail> examDetailResults = new ArrayList<ExamDetail>();
		String QuerySql = "select EPGUID,ExamItem,DeductItem,Score from ExamDetail";
		List<HashMap<String, String>> datas =  db.doQuery(QuerySql);
		for (HashMap<String, String> item : datas) {
			ExamDetail examDetail = new ExamDetail();
			examDetail.EPGUID = item.get("EPGUID");
			examDetail.ProjectItem = item.get("ExamItem");
			examDetail.DeductItem = item.get("DeductItem");
			examDetail.Score = Integer.parseInt(item.get("Score"));
			examDetailResults.add(examDetail);
		}
		return examDetailResults;
	}
	
	public List<ExamDetail> getExamDetailByProject(String epguid){
			
			List<ExamDetail> examDetailResults = new ArrayList<ExamDetail>();
			// epguid sits inside single quotes, so it is passed bare.
			String QuerySql = String.format("select EPGUID,ExamItem,DeductItem,Score from ExamDetail WHERE EPGUID = '%s'",epguid);
			List<HashMap<String, String>> datas =  db.doQuery(QuerySql);
			for (HashMap<String, String> item : datas) {
				ExamDetail examDetail = new ExamDetail();
				examDetail.EPGUID = item.get("EPGUID");
				examDetail.ProjectItem = item.get("ExamItem");
				examDetail.DeductItem = item.get("DeductItem");
				examDetail.Score = Integer.parseInt(item.get("Score"));
				examDetailResults.add(examDetail);
			}
			return examDetailResults;
		}
}

/*
 * Stores and reads exam results in a local SQLite database, scoped to the user id kept under
 * "UGUID" in the "userInfo" shared preferences. Insert writes one ExamResult row and hands its
 * projects to ExamProjectDAL, which hands each project's details to ExamDetailDAL, so one call
 * fills three tables linked GUID to EGUID to EPGUID. Reads go the other way: each exam row becomes
 * an ExamResult, and its projects and their details are loaded by further queries per row. The
 * Uploaded text column starts as 'false'; getUnUploadExam selects those rows and
 * setUploadedByGuids sets them to 'true'.
 */
package com.selronex.dao;

import android.content.ContentValues;
import android.content.Context;

import com.selronex.common.ApplicationCache;
import com.selronex.common.ApplicationResources;
import com.selronex.entity.ExamResult;
import com.selronex.entity.SummaryDeduct;
import com.selronex.entity.SummaryTopInfo;
import com.selronex.unitl.SQLiteUnitl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ExamDAL {
	private Context context;
	private ExamProjectDAL projectdal;
	
	private SQLiteUnitl db;
	/**
	 * Created lazily by getSingleton; the Context of the first call is the one kept.
	 */
	private static ExamDAL model;

	/**
	 * Later calls return the same instance and ignore their argument.
	 */
	public static ExamDAL getSingleton(Context _context){
		if(model == null){
			model = new ExamDAL(_context);
		}
		return model;
	}	
	public ExamDAL(Context _context){
		context = _context;
		
		// ExamProjectDAL and ExamDetailDAL open the same database path the same way.
		db = SQLiteUnitl.getInstantiation(ApplicationResources.getDataBasePath().getPath());
		
		projectdal = ExamProjectDAL.getSingleton(context);
		
		try {		
			// An empty UGUID means no user id was found. The methods below read it again on every
			// call, so the user logged in at that time is the one used.
			UGUID = ApplicationCache.Context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("UGUID", "");
		} catch (Exception e) {
			UGUID = "";
			e.printStackTrace();
		}
	}
	
	/**
	 * Overwritten at the start of Insert and each per-user query, so it holds the id read by the
	 * most recent call.
	 */
	private String UGUID;
	
	/**
	 * Returns doInsert's result cast to int, or 0 if any step throws, with the exception printed.
	 * A null or empty GUID gets a random lower-case UUID, which is also the EGUID handed to the
	 * projects.
	 */
	public int Insert(ExamResult exam){
		int cell = 0;
		
		try {
			// Read again, as a user may have logged in, or another one, since the last call.
			UGUID = ApplicationCache.Context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("UGUID", "");
			String GUID;		
			if(exam.GUID==null || exam.GUID.length()==0){
				GUID =  UUID.randomUUID().toString().toLowerCase();
			}else{
				GUID = exam.GUID;
			}
			
			ContentValues values = new ContentValues();
			values.put("GUID", GUID);
			values.put("UGUID", UGUID);
			values.put("Date", exam.Date);
			values.put("BeginDT", exam.BeginDT);
			values.put("EndDT", exam.EndDT);
			values.put("Subject", exam.Subject);
			values.put("Score", exam.Score);
			values.put("Mileage", exam.Mileage);
			values.put("Line", exam.Line);
			values.put("DiaryID", exam.Diary);
			values.put("CoachID", exam.Coach);
			// Stored as text, matched as the literal 'false' by getUnUploadExam.
			values.put("Uploaded", "false");
		
			// Project rows, and through them detail rows, are written before the exam row, all
			// under the GUID chosen above.
			if(exam.Projects!=null){
				projectdal.Insert(exam.Projects, GUID);
			}
			cell = (int) db.doInsert("ExamResult", null, values);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cell;
	}
	/**
	 * GUIDS goes inside the quotes of IN('%s'), so several ids must be joined with
	 * quote-comma-quote: "a','b" gives IN('a','b').
	 */
	public void setUploadedByGuids(String GUIDS){
		String strSQL = String.format("UPDATE ExamResult SET Uploaded = 'true' WHERE GUID IN('%s')",GUIDS);
		db.ExecuteNonQuery(strSQL);
	}
	/**
	 * Rows come newest Date first. Score and Mileage go through Integer.parseInt with no catch
	 * here, so a null or non-numeric value throws out of this method.
	 */
	public List<ExamResult> getAllExam(){
		
		List<ExamResult> examResults = new ArrayList<ExamResult>();
		UGUID = ApplicationCache.Context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("UGUID", "");
		
		String QuerySql = String.format("SELECT GUID,Date,BeginDT,EndDT,Subject,Score,Mileage,Line,DiaryID,CoachID,Uploaded from ExamResult WHERE UGUID = '%s' ORDER BY Date DESC",UGUID);
		List<HashMap<String, String>> datas =  db.doQuery(QuerySql);
		for (HashMap<String, String> item : datas) {
			ExamResult examResult = new ExamResult();
			examResult.GUID = item.get("GUID");
			examResult.UGUID = UGUID;
			examResult.Date = item.get("Date");
			examResult.BeginDT = item.get("BeginDT");
			examResult.EndDT = item.get("EndDT");
			examResult.Subject = item.get("Subject");
			examResult.Score = Integer.parseInt(item.get("Score"));
			examResult.Mileage = Integer.parseInt(item.get("Mileage"));
			examResult.Line = item.get("Line");
			examResult.Diary = item.get("DiaryID");
			examResult.Coach = item.get("CoachID");
			examResult.Uploaded = item.get("Uploaded");
			
			examResult.Projects = projectdal.getExamProjectByExamID(examResult.GUID);
			
			examResults.add(examResult);
		}
		return examResults;
	}
	
	/**
	 * Same mapping as getAllExam, limited to rows still marked 'false', with no ORDER BY. Any
	 * exception yields an empty list, dropping rows already mapped.
	 */
	public List<ExamResult> getUnUploadExam(){
		List<ExamResult> examResults = new ArrayList<ExamResult>();
		try {
			UGUID = ApplicationCache.Context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("UGUID", "");
			
			String QuerySql = String.format("SELECT GUID,Date,BeginDT,EndDT,Subject,Score,Mileage,Line,DiaryID,CoachID,Uploaded from ExamResult WHERE Uploaded = 'false' AND UGUID = '%s'",UGUID);
			List<HashMap<String, String>> datas =  db.doQuery(QuerySql);
			for (HashMap<String, String> item : datas) {
				ExamResult examResult = new ExamResult();
				examResult.GUID = item.get("GUID");
				examResult.UGUID = UGUID;
				examResult.Date = item.get("Date");
				examResult.BeginDT = item.get("BeginDT");
				examResult.EndDT = item.get("EndDT");
				examResult.Subject = item.get("Subject");
				examResult.Score = Integer.parseInt(item.get("Score"));
				examResult.Mileage = Integer.parseInt(item.get("Mileage"));
				examResult.Line = item.get("Line");
				examResult.Diary = item.get("DiaryID");
				examResult.Coach = item.get("CoachID");
				examResult.Uploaded = item.get("Uploaded");
				
				examResult.Projects = projectdal.getExamProjectByExamID(examResult.GUID);
				
				examResults.add(examResult);		
			}
			
		} catch (Exception e) {
			examResults = new ArrayList<ExamResult>();
		}
		
		return examResults;
	}
	
	/**
	 * Counts ExamDetail rows per DeductItem across every user, highest first, and keeps at most
	 * count entries, so count 0 or below gives an empty list. The counter rises even when a row
	 * fails to parse: with count 3 and a bad second row, two entries come back.
	 */
	public List<SummaryTopInfo> getSummaryTop(int count){
		
		List<SummaryTopInfo> list = new ArrayList<SummaryTopInfo>();
		
		String strSQL = "SELECT DeductItem AS Title,Count(EPGUID) AS Count FROM ExamDetail GROUP BY DeductItem ORDER BY Count(EPGUID) DESC";
		List<HashMap<String,String>> datas = db.doQuery(strSQL);
		int i = 0;
		for (HashMap<String, String> item : datas) {
			if(i>=count)break;
			try {
				SummaryTopInfo entity = new SummaryTopInfo();
				entity.Title = item.get("Title");
				entity.Count = Integer.parseInt(item.get("Count"));
				list.add(entity);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			i++;
		}		
		return list;
	}
	
	/**
	 * EGUIDs goes into IN(%s) unquoted, so the caller passes quoted, comma-separated values such
	 * as 'a','b'; they are compared with EPGUID, the project GUID. One entry comes back per
	 * ExamItem and DeductItem pair, and rows with an unparsable Count are skipped.
	 */
	public List<SummaryDeduct> getSummaryDeduct(String EGUIDs){
		
		List<SummaryDeduct> list = new ArrayList<SummaryDeduct>();
		
		String strSQL = String.format("SELECT ExamItem AS Name,DeductItem AS Title, COUNT(EPGUID) AS Count FROM ExamDetail WHERE EPGUID IN(%s) GROUP BY ExamItem,DeductItem",EGUIDs);
		List<HashMap<String,String>> datas = db.doQuery(strSQL);

		for (HashMap<String, String> item : datas) {

			try {
				SummaryDeduct entity = new SummaryDeduct();
				entity.Name = item.get("Name");
				entity.Title = item.get("Title");
				entity.Count = Integer.parseInt(item.get("Count"));
				list.add(entity);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
		}		
		return list;
	}
}

/*
 * Sits between exams and details: writes ExamProject rows keyed by GUID and linked to an exam by
 * EGUID, and forwards each project's Details to ExamDetailDAL under that GUID. Reads rebuild each
 * project from its row and attach its details with one further query per project, so loading n
 * projects runs n+1 queries.
 */
package com.selronex.dao;

import android.content.ContentValues;
import android.content.Context;

import com.selronex.common.ApplicationResources;
import com.selronex.entity.ExamProject;
import com.selronex.unitl.SQLiteUnitl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ExamProjectDAL {

	private Context context;

	private SQLiteUnitl db;

	private ExamDetailDAL detaildal;
	
	/**
	 * Built lazily by getSingleton; it takes the ExamDetailDAL singleton in its constructor, so
	 * the first Context passed reaches both.
	 */
	private static ExamProjectDAL model;

	public static ExamProjectDAL getSingleton(Context _context) {
		if (model == null) {
			model = new ExamProjectDAL(_context);
		}
		return model;
	}

	public ExamProjectDAL(Context _context) {
		context = _context;
		db = SQLiteUnitl.getInstantiation(ApplicationResources
				.getDataBasePath().getPath());
		
		detaildal = ExamDetailDAL.getSingleton(context);
	}

	/**
	 * Overwrites EGUID on every item before inserting it. An empty list returns 0, and the result
	 * is the sum of the per-row doInsert values.
	 */
	public int Insert(List<ExamProject> list, String EGUID) {
		int cell = 0;
		for (ExamProject item : list) {
			item.EGUID = EGUID;
			cell += Insert(item);
		}
		return cell;
	}

	/**
	 * 插入
	 */
	public int Insert(ExamProject entity) {

		// A generated GUID is not written back to entity: after inserting a project whose GUID was
		// null, the caller's object still has null while the row and its details carry the new
		// UUID.
		String GUID;
		if (entity.GUID == null || entity.GUID.length() == 0) {
			GUID = UUID.randomUUID().toString().toLowerCase();
		} else {
			GUID = entity.GUID;
		}

		ContentValues values = new ContentValues();

		values.put("GUID", GUID);
		values.put("EGUID", entity.EGUID);
		values.put("Project", entity.Project);
		values.put("BeginDT", entity.BeginDT);
		values.put("EndDT", entity.EndDT);
		values.put("Score", entity.Score);

		// Detail rows are written before the project row and take this project's GUID as their
		// EPGUID.
		if (entity.Details != null) {
			detaildal.Insert(entity.Details, GUID);
		}

		return (int) db.doInsert("ExamProject", null, values);
	}

	/**
	 * Loads the projects of every exam, not only the current user's; parseInt throws on a null or
	 * non-numeric Score.
	 */
	public List<ExamProject> getExamProject() {

		List<ExamProject> examProjectResults = new ArrayList<ExamProject>();
		String QuerySql = "select GUID,EGUID,Project,BeginDT,EndDT,Score from ExamProject";
		List<HashMap<String, String>> datas = db.doQuery(QuerySql);
		for (HashMap<String, String> item : datas) {
			ExamProject examProject = new ExamProject();
			examProject.GUID = item.get("GUID");
			examProject.EGUID = item.get("EGUID");
			examProject.Project = item.get("Project");
			examProject.BeginDT = item.get("BeginDT");
			examProject.EndDT = item.get("EndDT");
			examProject.Score = Integer.parseInt(item.get("Score"));
			examProject.Details = detaildal.getExamDetailByProject(examProject.GUID);

			examProjectResults.add(examProject);
		}
		return examProjectResults;
	}

	public List<ExamProject> getExamProjectByExamID(String eguid) {

		List<ExamProject> examProjectResults = new ArrayList<ExamProject>();
		
		// eguid goes inside single quotes, and the query has no ORDER BY, so projects come back in
		// whatever order SQLite returns.
		String QuerySql = String.format("select GUID,EGUID,Project,BeginDT,EndDT,Score from ExamProject WHERE EGUID = '%s'",eguid);
		List<HashMap<String, String>> datas = db.doQuery(QuerySql);
		for (HashMap<String, String> item : datas) {
			ExamProject examProject = new ExamProject();
			examProject.GUID = item.get("GUID");
			examProject.EGUID = item.get("EGUID");
			examProject.Project = item.get("Project");
			examProject.BeginDT = item.get("BeginDT");
			examProject.EndDT = item.get("EndDT");
			examProject.Score = Integer.parseInt(item.get("Score"));
			examProject.Details = detaildal.getExamDetailByProject(examProject.GUID);
			
			examProjectResults.add(examProject);
		}
		return examProjectResults;
	}
}

package com.selronex.dao;

import android.content.ContentValues;

import com.selronex.common.ApplicationResources;
import com.selronex.entity.http.HttpConfig;
import com.selronex.unitl.SQLiteUnitl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地配置表数据接口
 */
public class ConfigDAL{
	
	private static ConfigDAL model;
	private SQLiteUnitl db;
	
	public ConfigDAL(){
		db = SQLiteUnitl.getInstantiation(
		ApplicationResources.getDataBasePath().getPath());
	}
	
	public static ConfigDAL getSingleton(){
		if(model == null){
			model = new ConfigDAL();
		}
		return model;
	}
	
	/** Doubles single quotes so a value can sit inside a quoted SQL literal. */
	private static String escapeSql(String s){
		// Turns it's into it''s, so a quote cannot end the literal early. Null is returned
		// unchanged, and String.format then prints it as the text null.
		return s == null ? null : s.replace("'", "''");
	}
	
	/**
	 * get all local configs. 
	 * 
	 * @param SGUID
	 * @return
	 */
	public Map<String, HttpConfig> GetLocalConfig(String SGUID){
		Map<String, HttpConfig> map = new HashMap<String, HttpConfig>();
		String queryStr = String.format("SELECT * FROM Config Where SGUID = '%s'",escapeSql(SGUID));
		List<HashMap<String, String>> datas = db.doQuery(queryStr);
		for(HashMap<String, String> item:datas){
			HttpConfig Item = new HttpConfig();
			Item.Name = item.get("Name");
			Item.Value = item.get("Value");
			// Keyed by Name, so when a Name is repeated, the last row read wins.
			map.put(Item.Name, Item);
		}
		return map;
	}
	
	/**
	 * update one local config. 
	 * 
	 * @param SGUID
	 * @param Name
	 * @param Value
	 */
	public void UpdateLocalConfig(String SGUID, String Name, String Value){
		// Changes every row with this SGUID and Name. When no such row exists, nothing changes;
		// AddLocalConfig creates rows.
		String queryStr = String.format("Update Config Set Value='%s' WHERE SGUID = '%s' AND Name='%s'", escapeSql(Value),escapeSql(SGUID),escapeSql(Name));
		db.doExecuteNonQuery(queryStr);
	}
	
	/**
	 * add local config.
	 * 
	 * @param SGUID
	 * @param config
	 */
	public void AddLocalConfig(String SGUID, HttpConfig config)
	{
		ContentValues values = new ContentValues();
		values.put("SGUID", SGUID);
		values.put("Name", config.Name);
		values.put("Value", config.Value);
		
		// Does not check for an existing Name, so repeated adds give duplicate rows.
		db.doInsert("Config", "ID", values);
	}
}

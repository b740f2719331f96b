/*
 * Wraps one SQLiteDatabase opened from a file path, kept in a static instance that is reused while
 * callers pass the same path. Queries either hand back a raw Cursor, which the caller must close,
 * or copy every row into a list of column-name-to-string maps and close the cursor themselves.
 * Transactions need the order BeginTransaction, the writes, CommitTransaction, then
 * EndTransaction. doInsert can report a table's primary key value instead of the rowid.
 */
package com.selronex.unitl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//Readme: SQLite操作数据库封装
public class SQLiteUnitl {
	/**
	 * Shared by every caller; getInstantiation compares _path with the requested path to decide
	 * whether _tool can be reused.
	 */
	private static SQLiteUnitl _tool;
	private SQLiteDatabase _db;
	private static String _path;
	
	/** 获取实例化对象 */
	public static SQLiteUnitl getInstantiation(String path){
		// A different path opens a new database and replaces the cached instance.
		if (_tool == null || !path.equals(_path)){
			_path = path;
			_tool = new SQLiteUnitl(path);
		}
		return _tool;
	}
	
	/**
	 * Creates the database file if it does not exist; the null argument selects the default cursor
	 * factory.
	 */
	private SQLiteUnitl(String path) {
		_db = SQLiteDatabase.openOrCreateDatabase(path, null);
	}

	/** 开启事务 */
	public void BeginTransaction(){
		_db.beginTransaction();
	}
	
	/** 结束事务 */
	public void EndTransaction(){
		// Commits only if CommitTransaction ran since BeginTransaction; otherwise everything since
		// BeginTransaction is rolled back.
		_db.endTransaction();
	}
	
	/** 提交事务 */
	public void CommitTransaction(){
		_db.setTransactionSuccessful();
	}
	
	/** 查询单个结果 */
	public Cursor doSingleQuery(String sql) {
		// The caller owns the returned cursor and must close it.
		return _db.rawQuery(sql, null);
	}
	
	/** 执行查询，结果转化为List */
	public List<HashMap<String, String>> doQuery(String sql) {
		List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		
		Cursor cursor = _db.rawQuery(sql, null);
		// Read once because every row has the same columns.
		int count = cursor.getColumnCount();		
		while(cursor.moveToNext()){
			HashMap<String, String> item = new HashMap<String, String>();
			for (int i = 0; i < count; i++) {					
				// If two result columns share a name, the later one overwrites the earlier in the
				// map.
				item.put(cursor.getColumnName(i), cursor.getString(i));
			}				
			result.add(item);
		}
		cursor.close();
		return result;
	}

	/** 将执行结果转化为List */
	 public List<HashMap<String, String>> doQueryArticle(String sql) {
	  List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
	        
	        Cursor cursor = _db.rawQuery(sql, null);
	        int count = cursor.getColumnCount();  
	        
	        while(cursor.moveToNext()){
	   HashMap<String, String> item = new HashMap<String, String>();
	   for (int i = 0; i < count; i++) {    
	    // Case-sensitive match, so only a column named exactly "Image" is read as a blob.
	    if(cursor.getColumnName(i).equals("Image")){
	     // The blob's bytes as ISO-8859-1 text, which getBytes("ISO-8859-1") turns back unchanged.
	     byte[] imagequery = cursor.getBlob(i);
	     item.put(cursor.getColumnName(i), imagequery == null ? null : new String(imagequery, Charset.forName("ISO-8859-1")));
	    } else
     item.put(cursor.getColumnName(i), cursor.getString(i));
	   }     
	   result.add(item);
	  }
	  cursor.close();
	        return result;
	  
	    }
	 
	 /**
	     * 查询记录
	     * @param sql  查询语句
	     * @return
	     */
	 public Cursor queryArticle(String sql) {
	   return _db.rawQuery(sql, null);
	  }
	 
	
	/** 插入行，有主键时返回主键值 */
	public long doInsert(String tableName, String primaryKey, ContentValues params) {
		// With null or empty params nothing is inserted and 0 is returned.
		long lastInsertRowID = 0;
		
		if(params != null && params.size() != 0){
			if(primaryKey != null && "" != primaryKey)
			{
				// insert returns -1 on failure; the lookup below then finds no row with rowid -1,
				// so -1 is returned.
				lastInsertRowID = _db.insert(tableName, null, params);
				// Example: primaryKey "ID", table "Article", rowid 5 gives "SELECT ID FROM Article
				// WHERE rowid = 5".
				String sql = "SELECT " + primaryKey + " FROM " + tableName + " WHERE rowid = " + lastInsertRowID;
				Cursor cursor = _db.rawQuery(sql, null);
				if(cursor.moveToNext()){
					// A key value that is not numeric text makes Long.valueOf throw
					// NumberFormatException.
					lastInsertRowID = Long.valueOf(cursor.getString(0));
				}
				cursor.close();
			}
			else
			{
				lastInsertRowID = _db.insert(tableName, null, params);
			}
		}
		return lastInsertRowID;
	}
	
	/** 更新行参数 */
	public int doUpdate(String tableName, ContentValues params, String whereClause, String[] whereArgs) {
		// Returns the number of rows changed.
		return _db.update(tableName, params, whereClause, whereArgs);
	}
	
	/** 删除行参数 */
	public int doDelete(String tableName, String whereClause, String[] whereArgs) {
		return _db.delete(tableName, whereClause, whereArgs);
	}
	
	/** 执行SQL语句 */
	public void doExecuteNonQuery(String sql) {
		_db.execSQL(sql);	
	}

	/** 关闭数据库 */
	public void doClose() {
		_db.close();
	}

	/** 获取数据库数据 */
	public List<HashMap<String, String>> getData(String sqlStr) {		
		// Builds the same row maps as doQuery.
		List<HashMap<String, String>> rdr = new ArrayList<HashMap<String, String>>();	
		Cursor cursor = _db.rawQuery(sqlStr, null);
		int count = cursor.getColumnCount();
		
		while(cursor.moveToNext()){
			HashMap<String, String> item = new HashMap<String, String>();
			for (int i = 0; i < count; i++) {					
				item.put(cursor.getColumnName(i), cursor.getString(i));
			}				
			rdr.add(item);
		}
		cursor.close();
		return rdr;
	}
	
	/** 执行数据库操作 */
	public void ExecuteNonQuery(String sqlStr) {
		_db.execSQL(sqlStr);
	}
}

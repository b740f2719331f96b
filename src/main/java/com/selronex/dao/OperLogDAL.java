/*
 * Writes and reads rows of the OperLog SQLite table through the SQLiteUnitl helper, opened on the
 * application database path. getSingleton lazily creates one shared instance that keeps the first
 * context passed to it. Insert stamps each row with the current day, and getAllOperLog maps every
 * row back to an OperLog object.
 */
package com.selronex.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;

import com.selronex.common.ApplicationResources;
import com.selronex.entity.OperLog;
import com.selronex.unitl.SQLiteUnitl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class OperLogDAL {
    private static OperLogDAL model;
    private SQLiteUnitl db;
    private Context context;

    /**
     * The pattern has no time part, so Insert stores only the day and a parsed OperDT is midnight
     * of that day.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    public OperLogDAL(Context _context){
        this.context = _context;
        db=SQLiteUnitl.getInstantiation(ApplicationResources.getDataBasePath().getPath());
    }
    public static OperLogDAL getSingleton(Context _context) {
        if (model == null) {
            model = new OperLogDAL(_context);
        }
        return model;
    }
    /**
     * 插入新的操作日志。
     *
     * @param operCode 操作代码
     * @param uGUID    操作人员id
     */
    public int Insert(String operCode, String uGUID) {

        ContentValues values = new ContentValues();
        String date = df.format(new Date());
        values.put("Date", date);
        values.put("OperCode", operCode);
        values.put("UGUID", uGUID);
        return (int)db.doInsert("OperLog","ID", values);
    }

    public List<OperLog> getAllOperLog() {
        List<OperLog> operLogResults = new ArrayList<OperLog>();
        String QuerySql = "select ID,Date,OperCode,UGUID from OperLog";
        List<HashMap<String, String>> datas = db.doQuery(QuerySql);
        for (HashMap<String, String> item : datas) {

            try {
                OperLog operLog = new OperLog();
                operLog.ID=Integer.parseInt(item.get("ID"));
                operLog.OperDT=df.parse(item.get("Date"));
                operLog.OperCode=item.get("OperCode");
                operLog.UserID=item.get("UGUID");
                operLogResults.add(operLog);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return operLogResults;
    }
}

/*
 * Stores named lines in a Lines table, one row per line with SGUID, Title, From, Content,
 * Description and Date. Inserts and updates go through ContentValues, while lookups by title or
 * site build quoted SQL using escapeSql. queryLineByName parses a row's Content into a Line with
 * Gson, and queryLineNameBySiteId puts a fixed built-in line name ahead of the names stored for a
 * site.
 */
package com.selronex.dao;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.selronex.common.ApplicationResources;
import com.selronex.entity.Line;
import com.selronex.entity.LineInfo;
import com.selronex.unitl.DateUnitl;
import com.selronex.unitl.SQLiteUnitl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 线路
 **/
public class LineInfoDAL {

    private static LineInfoDAL model;
    private SQLiteUnitl db;
    private Context context;
    private Gson gson = new Gson();

    /**
     * The public constructor and getSingleton both bind to the same main database path.
     */
    public LineInfoDAL(Context _context) {
        context = _context;
        db = SQLiteUnitl.getInstantiation(ApplicationResources.getDataBasePath().getPath());
    }

    public static LineInfoDAL getSingleton(Context _context) {
        if (model == null) {
            model = new LineInfoDAL(_context);
        }
        return model;
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so a title such as a'b is matched as the literal a'b.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 添加线路记录
     */
    public int doInsert(LineInfo lineInfo) {
        ContentValues values = new ContentValues();
        values.put("SGUID", lineInfo.SGUID);
        values.put("Title", lineInfo.Title);
        // The bracketed names quote the From, Content and Date columns, and From is an SQL
        // keyword.
        values.put("[From]", lineInfo.From);
        values.put("[Content]", lineInfo.Content);
        values.put("Description", lineInfo.Description);
        values.put("[Date]", lineInfo.Date);
        // The id returned by the insert is narrowed to int.
        return (int) db.doInsert("Lines", "ID", values);
    }

    /**
     * 修改线路记录
     */
    public boolean doUpdateLineInfo(LineInfo lineInfo) {
        ContentValues values = new ContentValues();
        values.put("Title", lineInfo.Title);
        values.put("Content", lineInfo.Content);
        // Date is reset to the current time on every update, while SGUID, From and Description
        // stay unchanged.
        values.put("[Date]", DateUnitl.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        int count = db.doUpdate("Lines", values, "ID = ?", new String[]{lineInfo.ID + ""});
        // True when at least one row with this ID was changed.
        return count > 0;
    }

    /**
     * 根据线路名称查询线路信息
     **/
    public LineInfo queryLineInfoByName(String lineInfoName) {
        // With no match, the empty LineInfo is returned with null fields; with several rows of the
        // same title, the last row read fills the fields.
        LineInfo lineInfo = new LineInfo();
        String querySQL = String.format("SELECT * FROM Lines Where Title = '%s'", escapeSql(lineInfoName));
        List<HashMap<String, String>> datas = db.doQuery(querySQL);
        for (HashMap<String, String> item : datas) {
            try {
                lineInfo.ID = item.get("ID");
                lineInfo.SGUID = item.get("SGUID");
                lineInfo.Title = item.get("Title");
                lineInfo.From = item.get("From");
                lineInfo.Content = item.get("Content");
                lineInfo.Description = item.get("Description");
                lineInfo.Date = item.get("Date");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lineInfo;
    }

    /**
     * 根据线路名称查询线路
     */
    public Line queryLineByName(String name) throws Exception {
        Line line = new Line();
        String querySQL = String.format("SELECT * FROM Lines Where Title = '%s'", escapeSql(name));
        List<HashMap<String, String>> datas = db.doQuery(querySQL);
        for (HashMap<String, String> item : datas) {
            try {
                LineInfo lineInfo = new LineInfo();
                lineInfo.ID = item.get("ID");
                lineInfo.SGUID = item.get("SGUID");
                lineInfo.Title = item.get("Title");
                lineInfo.From = item.get("From");
                lineInfo.Content = item.get("Content");
                lineInfo.Description = item.get("Description");
                lineInfo.Date = item.get("Date");
                // The Content text is parsed as a Line; with several matching rows, the last one
                // parsed is returned.
                line = gson.fromJson(lineInfo.Content, Line.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return line;
    }

    /**
     * 获取当前站的所有线路名
     * 根据站ID查询目前已存在线路名称
     */
    public List<String> queryLineNameBySiteId(String siteId) {
        List<String> lineName = new ArrayList<>();
        try {
            // The fixed built-in name is listed only when a row with that title exists and its
            // Content yields a non-null Title.
            String Name = "测试线路";
            if (queryLineByName(Name).Title != null) {
                lineName.add(Name);
            }
            // 当前站已存在线路名称
            String querySQL = String.format("SELECT * FROM Lines WHERE SGUID = '%s' ", escapeSql(siteId));
            // Names stored for the site are appended after it, so a site that also stores the
            // built-in name lists it twice.
            List<HashMap<String, String>> datas = db.doQuery(querySQL);
            for (HashMap<String, String> map : datas) {
                lineName.add(map.get("Title"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lineName;
    }

    /**
     * 查询所有线路名称
     */
    public List<String> queryAllLineName() throws Exception {
        List<String> lineName = new ArrayList<>();
        // String.format gets no arguments here; the query returns every row, and one title is
        // added per row.
        String querySQL = String.format("SELECT * FROM Lines");
        List<HashMap<String, String>> datas = db.doQuery(querySQL);
        for (HashMap<String, String> map : datas) {
            try {
                lineName.add(map.get("Title"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lineName;
    }

    /**
     * 删除线路
     **/
    public boolean deleteLineByName(String Name) throws Exception {
        // Removes every row with this title; a null name becomes the text "null", and the result
        // is true when at least one row was deleted.
        return db.doDelete("Lines", "Title = ?", new String[]{Name + ""}) > 0;
    }
}

/*
 * Reads and writes the Data table of the SQLite database at the HTTP data path, where each row
 * holds one text Content blob for a site SGUID and a Type such as Config, Script, Template,
 * Deduction, Single or Light. InsertAfterDelete replaces rows inside one transaction. Each Get
 * method queries the Content of one type, parses it with Gson and indexes the entries into a map
 * by a key field. Light and deduction lists are cached per SGUID in instance fields, and a
 * successful insert clears both caches so the next read picks up the new content. One shared
 * instance is obtained through getSingleton.
 */
package com.selronex.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selronex.common.ApplicationCache;
import com.selronex.common.ApplicationData;
import com.selronex.common.ApplicationResources;
import com.selronex.encrypt.EncryptBase;
import com.selronex.entity.http.HttpConfig;
import com.selronex.entity.http.HttpDataDate;
import com.selronex.entity.http.HttpDeduct;
import com.selronex.entity.http.HttpLight;
import com.selronex.entity.http.HttpScript;
import com.selronex.entity.http.HttpTemplate;
import com.selronex.entity.http.HttpUpdateData;
import com.selronex.unitl.SQLiteUnitl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpDataDAL {
    // region fields
    private static HttpDataDAL model;
    /**
     * Built with the "yyyy-MM-dd HH:mm:ss" date pattern and used for the config, script, template
     * and deduction lists; GetHttpLight instead parses with a default Gson.
     */
    private Gson gson;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sdf;
    /**
     * Database handle for the HTTP data path, obtained once in the constructor and used by every
     * query and write here.
     */
    private SQLiteUnitl db;
    /**
     * Filled on first use by GetHttpLightAssem or GetHttpLightBase, then reused by later calls for
     * the same site (_lightSGUID); InsertAfterDelete resets it.
     */
    private HttpLight _light;
    /**
     * Holds String.valueOf(SGUID), so a null SGUID is stored and matched as the text "null".
     */
    private String _lightSGUID;
    /**
     * Filled on first use by GetHttpDeductCode or GetHttpDeductPro, then reused by later calls for
     * the same site (_deductSGUID); InsertAfterDelete resets it.
     */
    private List<HttpDeduct> _listHttpDeduct;
    private String _deductSGUID;
    //endregion

    public HttpDataDAL() {
        gson = ApplicationData.initGson("yyyy-MM-dd HH:mm:ss");
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        db = SQLiteUnitl.getInstantiation(ApplicationResources.getHttpDataPath().getPath());
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static HttpDataDAL getSingleton() {
        if (model == null) {
            model = new HttpDataDAL();
        }
        return model;
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so a value such as a'b becomes a''b inside the quoted SQL
        // literal; null is returned as null, which String.format then writes as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 获取Data的日期
     */
    public List<HttpDataDate> GetDataDate() {
        List<HttpDataDate> Results = new ArrayList<HttpDataDate>();
        String QuerySql = "select * from Data ";
        List<HashMap<String, String>> datas = db.doQuery(QuerySql);
        // With stored rows, each Date is parsed and re-formatted with sdf, so the returned dates
        // all follow the yyyy-MM-dd HH:mm:ss pattern.
        if (datas.size() > 0) {
            try {
                for (HashMap<String, String> item : datas) {
                    HttpDataDate Item = new HttpDataDate();
                    Item.Date = sdf.format(sdf.parse(item.get("Date")));
                    Item.SGUID = item.get("SGUID");
                    Item.Type = item.get("Type");
                    Results.add(Item);
                }
                return Results;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // With an empty table, one entry per type is returned for the current
            // ApplicationCache.SGUID, all with the same fixed date, so callers get a date for each
            // of the six types even before anything is stored.
            HttpDataDate Item = new HttpDataDate();
            Item.Date = "1990-03-04 17:45:23";
            Item.SGUID = ApplicationCache.SGUID;
            Item.Type = "Config";
            Results.add(Item);
            HttpDataDate Item1 = new HttpDataDate();
            Item1.Date = "1990-03-04 17:45:23";
            Item1.SGUID = ApplicationCache.SGUID;
            Item1.Type = "Script";
            Results.add(Item1);
            HttpDataDate Item2 = new HttpDataDate();
            Item2.Date = "1990-03-04 17:45:23";
            Item2.SGUID = ApplicationCache.SGUID;
            Item2.Type = "Template";
            Results.add(Item2);
            HttpDataDate Item3 = new HttpDataDate();
            Item3.Date = "1990-03-04 17:45:23";
            Item3.SGUID = ApplicationCache.SGUID;
            Item3.Type = "Deduction";
            Results.add(Item3);
            HttpDataDate Item4 = new HttpDataDate();
            Item4.Date = "1990-03-04 17:45:23";
            Item4.SGUID = ApplicationCache.SGUID;
            Item4.Type = "Single";
            Results.add(Item4);
            HttpDataDate Item5 = new HttpDataDate();
            Item5.Date = "1990-03-04 17:45:23";
            Item5.SGUID = ApplicationCache.SGUID;
            Item5.Type = "Light";
            Results.add(Item5);
        }
        return Results;
    }

    /**
     * 插入Data
     */
    public void InsertAfterDelete(List<HttpUpdateData> listData) {
        // A null or empty list writes nothing and leaves both caches as they are.
        if (listData == null || listData.size() == 0)
            return;
        try {
            db.BeginTransaction();
            for (HttpUpdateData item : listData) {
                // Removing the existing row for the same SGUID and Type before inserting keeps one
                // row per pair; appending "" turns a null key into the text "null".
                db.doDelete("Data", "SGUID = ? And Type = ?", new String[]{item.SGUID + "", item.Type + ""});
                ContentValues values = new ContentValues();
                values.put("SGUID", item.SGUID);
                values.put("Type", item.Type);
                values.put("Content", item.Content);
                values.put("Date", item.Date);
                db.doInsert("Data", "ID", values);
            }
            // The caches are cleared only after the commit succeeds; if any delete or insert
            // throws, they keep their old contents.
            db.CommitTransaction();
            _light = null;
            _listHttpDeduct = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not the commit was reached, so the transaction opened above is
            // always closed.
            db.EndTransaction();
        }
    }

    /**
     * 根据数据对象获取出配置项<br/>
     * The next step out of configuration items according to the data object
     */
    public Map<String, HttpConfig> GetHttpConfig(String SGUID) {
        Map<String, HttpConfig> map = new HashMap<String, HttpConfig>();
        List<HttpConfig> config = new ArrayList<HttpConfig>();
        String queryStr = String.format("SELECT  Content FROM Data Where SGUID = '%s' AND Type = '%s'", escapeSql(SGUID),
                "Config");
        Cursor cursor = db.doSingleQuery(queryStr);
        // Only the first row is read, and only when the single result column is named Content.
        if (cursor.getCount() != 0 && cursor.getColumnName(0).equals("Content")) {
            cursor.moveToPosition(0);
            // Gson returns null for null content, which is why the loop below checks config for
            // null; a later entry with the same Name replaces an earlier one in the map.
            config = gson.fromJson(cursor.getString(0), new TypeToken<List<HttpConfig>>() {
            }.getType());
        }
        if (config != null) {
            for (HttpConfig con : config) {
                map.put(con.Name, con);
            }
        }
        cursor.close();
        return map;
    }

    /**
     * 查询数据对象的内容
     */
    public String GetLightContent(String SGUID) {
        // Returns the raw Light text, or "" when the site has no Light row.
        String result = "";
        String queryStr = String.format("SELECT  Content FROM Data Where SGUID = '%s' AND Type = '%s'", escapeSql(SGUID),
                "Light");
        Cursor cursor = db.doSingleQuery(queryStr);
        if (cursor.getCount() != 0 && cursor.getColumnName(0).equals("Content")) {
            cursor.moveToPosition(0);
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Gets a set of assemblies of receive and transmit assemblies
     * 根据数据对象获取出收发接受装配
     */
    public Map<String, HttpLight.lightAssem> GetHttpLightAssem(String SGUID) {
        Map<String, HttpLight.lightAssem> map = new HashMap<String, HttpLight.lightAssem>();
        // The stored light is reused only when it exists and was loaded for this same SGUID;
        // otherwise it is read again and the key is remembered.
        if (_light == null || !String.valueOf(SGUID).equals(_lightSGUID)) {
            _light = GetHttpLight(SGUID);
            _lightSGUID = String.valueOf(SGUID);
        }
        // Keyed by Index; an assembly with an Index already seen replaces the earlier one.
        for (HttpLight.lightAssem assem : _light.Assembly) {
            map.put(assem.Index, assem);
        }
        return map;
    }

    /**
     * 根据数据对象获取出收发子项<br/>
     * Get a set of the receive and send subitems according to the data object
     */
    public Map<String, HttpLight.lightItem> GetHttpLightBase(String SGUID) {
        Map<String, HttpLight.lightItem> map = new HashMap<String, HttpLight.lightItem>();
        if (_light == null || !String.valueOf(SGUID).equals(_lightSGUID)) {
            _light = GetHttpLight(SGUID);
            _lightSGUID = String.valueOf(SGUID);
        }
        // Keyed by Code, sharing the same cached light as GetHttpLightAssem, so calling both for
        // one SGUID reads the table once.
        for (HttpLight.lightItem base : _light.Base) {
            map.put(base.Code, base);
        }
        return map;
    }

    /**
     * 获取出收发数据对象
     */
    public HttpLight GetHttpLight(String SGUID) {
        // With no matching row, an empty HttpLight is returned instead of null.
        HttpLight light = new HttpLight();
        String queryStr = String.format("SELECT  Content FROM Data Where SGUID = '%s' AND Type = '%s'", escapeSql(SGUID),
                "Light");
        Cursor cursor = db.doSingleQuery(queryStr);
        if (cursor.getCount() != 0 && cursor.getColumnName(0).equals("Content")) {
            cursor.moveToPosition(0);
            light = new Gson().fromJson(cursor.getString(0), HttpLight.class);
        }
        cursor.close();
        return light;
    }

    /**
     * 获取脚本分类
     */
    public Map<String, HttpScript> GetHttpScript(String SGUID) {
        HashMap<String, HttpScript> map = new HashMap<String, HttpScript>();
        List<HttpScript> script = new ArrayList<HttpScript>();
        String queryStr = String.format("SELECT   Content FROM Data Where SGUID = '%s' AND Type = '%s'", escapeSql(SGUID),
                "Script");
        String strScript = "";
        Cursor cursor = db.doSingleQuery(queryStr);
        if (cursor.getCount() != 0 && cursor.getColumnName(0).equals("Content")) {
            cursor.moveToPosition(0);
            strScript = cursor.getString(0);
        }
        cursor.close();
        // The stored text is passed through EncryptBase.zdecrypt before parsing, and this happens
        // even when no row was found and strScript is still "".
        script = gson.fromJson((new EncryptBase()).zdecrypt(strScript), new TypeToken<List<HttpScript>>() {
        }.getType());
        if (script != null && script.size() > 0) {
            for (HttpScript item : script) {
                // Keyed by Project; a later script with the same Project wins.
                map.put(item.Project, item);
            }
        }
        return map;
    }

    /**
     * 根据数据对象获取出模板
     */
    public Map<String, HttpTemplate> GetHttpTemplate(String SGUID) {
        HashMap<String, HttpTemplate> map = new HashMap<String, HttpTemplate>();
        List<HttpTemplate> template = new ArrayList<HttpTemplate>();
        String queryStr = String.format("SELECT  Content FROM Data Where SGUID = '%s' AND Type = '%s'", escapeSql(SGUID),
                "Template");
        Cursor cursor = db.doSingleQuery(queryStr);
        if (cursor.getCount() != 0 && cursor.getColumnName(0).equals("Content")) {
            cursor.moveToPosition(0);
            template = gson.fromJson(cursor.getString(0), new TypeToken<List<HttpTemplate>>() {
            }.getType());
        }
        if (template != null && template.size() > 0) {
            for (HttpTemplate item : template) {
                // Keyed by Project, with later duplicates replacing earlier ones.
                map.put(item.Project, item);
            }
        }
        cursor.close();
        return map;
    }

    /**
     * 根据数据对象获取出扣分项
     */
    public List<HttpDeduct> GetHttpDeduct(String SGUID) {
        List<HttpDeduct> deduct = new ArrayList<HttpDeduct>();
        String queryStr = String.format("SELECT  Content FROM Data Where SGUID = '%s' AND Type = '%s'", escapeSql(SGUID),
                "Deduction");
        Cursor cursor = db.doSingleQuery(queryStr);
        // A parse failure is caught here, leaving deduct as the empty list created above.
        try {
            if (cursor.getCount() != 0 && cursor.getColumnName(0).equals("Content")) {
                cursor.moveToPosition(0);
                deduct = gson.fromJson(cursor.getString(0), new TypeToken<ArrayList<HttpDeduct>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cursor.close();
        return deduct;
    }

    /**
     * 根据数据对象获取出扣分项（按代码）
     */
    public Map<String, HttpDeduct.Deduct> GetHttpDeductCode(String SGUID) {
        HashMap<String, HttpDeduct.Deduct> map = new HashMap<String, HttpDeduct.Deduct>();
        // Shares the deduction cache with GetHttpDeductPro, so both methods read the table once
        // per SGUID until InsertAfterDelete clears it.
        if (_listHttpDeduct == null || !String.valueOf(SGUID).equals(_deductSGUID)) {
            _listHttpDeduct = GetHttpDeduct(SGUID);
            _deductSGUID = String.valueOf(SGUID);
        }
        if (_listHttpDeduct != null && _listHttpDeduct.size() > 0) {
            for (HttpDeduct de : _listHttpDeduct) {
                // Flattens three levels, from deduction groups to project items to their Deduct
                // entries, keyed by Code. For example, two projects that both hold code A keep
                // only the entry met last.
                for (HttpDeduct.ProjectItem pro : de.Items) {
                    for (HttpDeduct.Deduct item : pro.Items) {
                        map.put(item.Code, item);
                    }
                }
            }
        }
        return map;
    }

    /**
     * 根据数据对象获取出扣分项目
     */
    public Map<String, HttpDeduct.ProjectItem> GetHttpDeductPro(String SGUID) {
        HashMap<String, HttpDeduct.ProjectItem> map = new HashMap<String, HttpDeduct.ProjectItem>();
        if (_listHttpDeduct == null || !String.valueOf(SGUID).equals(_deductSGUID)) {
            _listHttpDeduct = GetHttpDeduct(SGUID);
            _deductSGUID = String.valueOf(SGUID);
        }
        if (_listHttpDeduct != null && _listHttpDeduct.size() > 0) {
            for (HttpDeduct de : _listHttpDeduct) {
                for (HttpDeduct.ProjectItem pro : de.Items) {
                    // Keyed by project item Name across all deduction groups; a later item with
                    // the same Name replaces the earlier one.
                    map.put(pro.Name, pro);
                }
            }
        }
        return map;
    }

    /**
     * 根据数据对象获取出Single类型的内容
     */
    public String GetStringSingle(String SGUID) {
        // Returns the Single content as stored, or "" when absent.
        String queryStr = String.format("SELECT  Content FROM Data Where SGUID = '%s' AND Type = 'Single'", escapeSql(SGUID));
        Cursor cursor = db.doSingleQuery(queryStr);
        String string = "";
        if (cursor.getCount() != 0 && cursor.getColumnName(0).equals("Content")) {
            cursor.moveToPosition(0);
            string = cursor.getString(0);
        }
        cursor.close();
        return string;
    }

    /**
     * 根据数据对象检查当前站是否已下载
     */
    public boolean checkSiteIsExist(String SGUID) {
        // Any row for the site counts, whatever its Type.
        String queryStr = String.format("SELECT * FROM Data Where SGUID = '%s'", escapeSql(SGUID));
        Cursor cursor = db.doSingleQuery(queryStr);
        boolean exist = cursor.getCount() != 0 ? true : false;
        cursor.close();
        return exist;
    }
}

/*
 * Caches the server-delivered data for the current SGUID, read through HttpDataDAL. GetInstance
 * builds a fresh cache when the SGUID changes or ApplicationCache.IsUpdateData is set, which drops
 * every value loaded before. Each getter loads its data on first use and keeps it until the cache
 * is rebuilt.
 */
package com.selronex.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selronex.dao.HttpDataDAL;
import com.selronex.entity.http.HttpConfig;
import com.selronex.entity.http.HttpDeduct;
import com.selronex.entity.http.HttpLight;
import com.selronex.entity.http.HttpScript;
import com.selronex.entity.http.HttpSingle;
import com.selronex.entity.http.HttpTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpDataCache {
	private static HttpDataCache DataCache;
	private static String sguid;
	private Gson gson = ApplicationData.initGson("yyyy-MM-dd HH:mm:ss");
	
	public static HttpDataCache GetInstance() {
		// A rebuild happens on first use, on an SGUID change, or when an update has been flagged.
		if(DataCache == null || sguid != ApplicationCache.SGUID || ApplicationCache.IsUpdateData)
		{
			sguid = ApplicationCache.SGUID;
			DataCache = new HttpDataCache();
			// Clearing the flag means one update request causes exactly one rebuild.
			ApplicationCache.IsUpdateData = false;//数据缓存器已经重新生成
		}
		return DataCache;
	}

	private Map<String, HttpDeduct.ProjectItem> HttpProjectDeduct;

	public Map<String, HttpDeduct.ProjectItem> GetProDeductMap() {
		if (HttpProjectDeduct == null) {
			// Keyed by the SGUID captured when this instance was built.
			HttpProjectDeduct = HttpDataDAL.getSingleton().GetHttpDeductPro(sguid);
		}
		return HttpProjectDeduct;
	}

	private List<HttpSingle> HttpSingle;

	public List<HttpSingle> GetHttpSingle() {
		if (HttpSingle == null) {
			// Single items are stored as a JSON string and parsed into a list here; a null result
			// is not kept, so the next call tries to load again.
			HttpSingle = gson.fromJson(HttpDataDAL.getSingleton().GetStringSingle(sguid),new TypeToken<ArrayList<HttpSingle>>(){}.getType());

		}
		return HttpSingle;
	}

	private Map<String, HttpDeduct.Deduct> HttpDeduct;

	public Map<String, HttpDeduct.Deduct> GetDeductMap() {
		if (HttpDeduct == null) {
			HttpDeduct = HttpDataDAL.getSingleton().GetHttpDeductCode(sguid);
		}
		return HttpDeduct;
	}

	/// <summary>
	/// 模板信息
	/// </summary>
	private Map<String, HttpTemplate> HttpTemplate;

	/// <summary>
	/// 模板信息
	/// </summary>
	public Map<String, HttpTemplate> GetTemplateMap() {
		if (HttpTemplate == null) {
			HttpTemplate = HttpDataDAL.getSingleton().GetHttpTemplate(sguid);
		}
		return HttpTemplate;
	}

	/// <summary>
	/// 脚本信息
	/// </summary>
	private Map<String, HttpScript> HttpScript;

	/// <summary>
	/// 脚本信息
	/// </summary>
	public Map<String, HttpScript> GetScriptMap() {
		if (HttpScript == null) {
			HttpScript = HttpDataDAL.getSingleton().GetHttpScript(sguid);
		}
		return HttpScript;
	}

	/// <summary>
	/// 灯带初始信息
	/// </summary>
	private Map<String, HttpLight.lightItem> HttpLightItem;

	/// <summary>
	/// 灯带初始信息
	/// </summary>
	public Map<String, HttpLight.lightItem> GetLightItemMap() {
		if (HttpLightItem == null) {
			HttpLightItem = HttpDataDAL.getSingleton().GetHttpLightBase(sguid);
		}
		return HttpLightItem;
	}

	/// <summary>
	/// 灯带组合信息
	/// </summary>
	private List<HttpLight.lightAssem> HttpLightAssem;

	/// <summary>
	/// 灯带组合信息
	/// </summary>
	public List<HttpLight.lightAssem> GetLightAssemList() {
		if (HttpLightAssem == null) {
			// Only the Assembly list of the light record is cached.
			HttpLightAssem = HttpDataDAL.getSingleton().GetHttpLight(sguid).Assembly;
		}
		return HttpLightAssem;
	}

	/// <summary>
	/// 参数信息
	/// </summary>
	private Map<String,HttpConfig> HttpConfig;

	/// <summary>
	/// 参数信息
	/// </summary>
	public Map<String ,HttpConfig> GetConfigMap() {
		if (HttpConfig == null) {
			// Read by Parameter.getValue as the server-side layer under local overrides.
			HttpConfig = HttpDataDAL.getSingleton().GetHttpConfig(sguid);
		}
		return HttpConfig;
	}
}

/*
 * Fetches data updates from the server and stores them locally. Both update methods post a JSON
 * list of per-type timestamps to the same web API endpoint through HttpUnitl. A Handler then reads
 * the reply: it parses the ResultMSG, parses its Tag as a list of HttpUpdateData, and replaces
 * local rows through InsertAfterDelete. After that it sets ApplicationCache.IsUpdateData.
 * UpdateData sends the locally stored dates, while UpdateAllDataFromServer sends the fixed ones
 * from GetOriginalData.
 */
package com.selronex.unitl;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selronex.common.ApplicationCache;
import com.selronex.common.ApplicationData;
import com.selronex.dao.HttpDataDAL;
import com.selronex.entity.ResultMSG;
import com.selronex.entity.http.HttpDataDate;
import com.selronex.entity.http.HttpUpdateData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Readme: 从服务端更新数据的帮助类
public class UpdateUnitl {
	/** 更新 封装接口*/
	public static UpdateUnitl _UpUnitl;
	
	/** 获取 封装接口实例 */
	public static UpdateUnitl GetInstance() {
		// Created lazily on first call and shared afterwards.
		if (_UpUnitl == null)
			_UpUnitl = new UpdateUnitl();
		return _UpUnitl;
	}
	
	/** Gson数值解析  **/
	private Gson gson = ApplicationData.initGson("yyyy-MM-dd HH:mm:ss");
	
	/** 从服务端更新数据 */
	@SuppressLint("HandlerLeak")
	public void UpdateData(final boolean isShowToast){
		// The locally stored last-update timestamp for each data type.
		List<HttpDataDate> data = HttpDataDAL.getSingleton().GetDataDate();

		Map<String, Object> params = new HashMap<String, Object>();
		// The whole list travels as one JSON string under the form key "data".
		params.put("data", gson.toJson(data));

		// new Handler() binds to the calling thread's Looper and throws without one, so call this
		// from a Looper thread such as the main thread; the reply is handled there, which lets the
		// Toast show.
		Handler post = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String strResult = (String) msg.obj;
				// An empty or missing reply changes nothing and shows no toast.
				if (strResult == null || strResult.isEmpty()) return;        		
        		
				ResultMSG<String> result = gson.fromJson(strResult, ResultMSG.class);
				if (result.IsSuccess) {
					try {
						// 反序列化返回的是Json字符串
						List<HttpUpdateData> list = gson.fromJson(result.Tag, new TypeToken<List<HttpUpdateData>>() {
						}.getType());										
						// An empty or null list writes nothing and leaves IsUpdateData untouched,
						// so the toast appears only when data was replaced.
						if (list != null && list.size() > 0){
							HttpDataDAL.getSingleton().InsertAfterDelete(list);
							if (isShowToast)
								Toast.makeText(ApplicationCache.Context, "数据已更新", Toast.LENGTH_LONG).show();							
		        		
							ApplicationCache.IsUpdateData = true;
						}						
					} catch (Exception e) {
						// Parse or database errors are printed and swallowed, and the flag stays
						// unset.
						e. printStackTrace();
					}					
				}				
			}
		};
		
		HttpUnitl.getInstantiation().doPost(ApplicationData.getWebApiUrl("020/16/load"), params, post);
	}
	
	/** 从服务器更新所有数据 */
	@SuppressLint("HandlerLeak")
	public void UpdateAllDataFromServer(){
		// Uses the fixed timestamps rather than stored ones, asking the server for every type.
		List<HttpDataDate> data = GetOriginalData();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("data", gson.toJson(data));
		
		Handler post = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String strResult = (String) msg.obj;
				if (strResult == null || strResult.isEmpty()) return;
				
				ResultMSG<String> result = gson.fromJson(strResult, ResultMSG.class);
				if (result.IsSuccess) {
					try {
						// 反序列化返回的是Json字符串
						List<HttpUpdateData> list = gson.fromJson(result.Tag, new TypeToken<List<HttpUpdateData>>() {}.getType());
						
						// Unlike UpdateData, there is no null or empty check here, and the flag is
						// set whenever this call returns.
						HttpDataDAL.getSingleton().InsertAfterDelete(list);						
						
						ApplicationCache.IsUpdateData = true;																				
					} catch (Exception e) {
						e. printStackTrace();
					}					
				}			
			}
		};
		
		HttpUnitl.getInstantiation().doPost(ApplicationData.getWebApiUrl("020/16/load"), params, post);
	}
	
	/** 获取原始数据 */
	public List<HttpDataDate> GetOriginalData(){
		// Builds six entries, one each for Config, Script, Template, Deduction, Single and Light,
		// with the same fixed timestamp.
		List<HttpDataDate> Results = new ArrayList<HttpDataDate>();
		
		HttpDataDate Item = new HttpDataDate();
		Item.Date = "1990-03-04 17:45:23";
		// The current ApplicationCache.SGUID is read each time this method runs.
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
		
		return Results;
	}
}

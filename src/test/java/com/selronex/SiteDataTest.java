/*
 * Checks that a site's server data lands in the local table and caches, kept apart per site, and
 * that Lua scripts run with Java objects. setUp empties the singletons, starts the API server and
 * selects SITE with IsUpdateData cleared, so waiting for that flag waits for this test's download.
 */
package com.selronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.selronex.common.ApplicationCache;
import com.selronex.common.ApplicationData;
import com.selronex.common.HttpDataCache;
import com.selronex.common.Parameter;
import com.selronex.dao.HttpDataDAL;
import com.selronex.entity.ResultMSG;
import com.selronex.entity.http.HttpScript;
import com.selronex.entity.http.HttpUpdateData;
import com.selronex.unitl.UpdateUnitl;

import org.keplerproject.luajava.LuaBase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SiteDataTest {
	/**
	 * Package-visible so ExamTest selects the same site, whose data the server serves.
	 */
	static final String SITE = "5acac3ea-bd6f-4018-b91d-cfc47df9909f";

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		TestSupport.server();
		ApplicationCache.SGUID = SITE;
		ApplicationCache.IsUpdateData = false;
	}

	@Test
	public void downloadFillsTheDataTableAndTheCaches() throws Exception {
		UpdateUnitl.GetInstance().UpdateData(false);
		TestSupport.idleUntil(() -> ApplicationCache.IsUpdateData);
		// The download leaves six date rows for the site.
		assertEquals(6, HttpDataDAL.getSingleton().GetDataDate().size());

		HttpDataCache cache = HttpDataCache.GetInstance();
		assertEquals("60", Parameter.GetInstance().getValue("HighestSpeed", ""));
		assertTrue(cache.GetTemplateMap().containsKey("VEHICLE_START"));
		assertEquals("100", cache.GetDeductMap().get("40201").Score);
		assertEquals("VEHICLE_START", cache.GetProDeductMap().get("VEHICLE_START").Name);
		assertFalse(cache.GetLightAssemList().isEmpty());

		// Each site, and each update of its data, has its own deductions and lights
		HttpDataDAL.getSingleton().InsertAfterDelete(Arrays.asList(site2("Deduction", "10"),
				site2("Light", "{\"Base\":[{\"Code\":\"0\",\"Title\":\"夜间\"}]}")));
		ApplicationCache.SGUID = "site-2";
		assertEquals("10", HttpDataCache.GetInstance().GetDeductMap().get("40201").Score);
		assertEquals("夜间", HttpDataCache.GetInstance().GetLightItemMap().get("0").Title);
		// After the row is replaced, the test sets IsUpdateData before reading, and the cache then
		// serves the new score 20.
		HttpDataDAL.getSingleton().InsertAfterDelete(Arrays.asList(site2("Deduction", "20")));
		ApplicationCache.IsUpdateData = true;
		assertEquals("20", HttpDataCache.GetInstance().GetDeductMap().get("40201").Score);
		// Back on SITE, its own values return, untouched by the site-2 rows.
		ApplicationCache.SGUID = SITE;
		cache = HttpDataCache.GetInstance();
		assertEquals("100", cache.GetDeductMap().get("40201").Score);
		assertTrue(cache.GetLightItemMap().get("0").Title.startsWith("下面"));
		// Scripts arrive encrypted and are decrypted by the native library
		Map<String, HttpScript> scripts = cache.GetScriptMap();
		assertEquals(22, scripts.size());
		assertTrue(scripts.get("PULL_OVER").Content.contains("function Run"));

		// The stored dates are sent back, and the server has nothing newer
		Map<String, Object> params = new HashMap<String, Object>();
		// The dates go in the data field as a JSON list.
		params.put("data", new Gson().toJson(HttpDataDAL.getSingleton().GetDataDate()));
		String body = TestSupport.post(ApplicationData.getWebApiUrl("020/16/load"), params);
		assertEquals("[]", new Gson().fromJson(body, ResultMSG.class).Tag);
	}

	/**
	 * Builds a site-2 row; for a Deduction, the content becomes the score text for code 40201,
	 * nested two Items levels deep, while other types keep it as given.
	 */
	private static HttpUpdateData site2(String type, String content) {
		HttpUpdateData data = new HttpUpdateData();
		data.SGUID = "site-2";
		data.Type = type;
		data.Date = "2026-01-01 00:00:00";
		data.Content = type.equals("Deduction")
				? "[{\"Items\":[{\"Items\":[{\"Code\":\"40201\",\"Score\":\"" + content + "\"}]}]}]" : content;
		return data;
	}

	@Test
	public void scriptCallsBackIntoJava() {
		List<String> calls = new ArrayList<String>();
		LuaBase lua = new LuaBase("function Run(op) op:add('played') return op:size() end\n"
				+ "function Broken() error('deducted') end");
		// ExcuteLuaForException returns an empty string on success and a non-empty one when the
		// function raises an error or does not exist; the Java list is the Lua op, so op:add
		// reaches List.add.
		assertEquals("", lua.ExcuteLuaForException("Run", calls));
		assertEquals(Arrays.asList("played"), calls);
		assertNotEquals("", lua.ExcuteLuaForException("Broken"));
		assertNotEquals("", lua.ExcuteLuaForException("Missing"));
		lua.Close();
		// Each call reads its own results; no parameter passes no argument
		LuaBase counter = new LuaBase("n = 0 function Next(step) n = n + (step or 1) return n end");
		// Trace: null gives no step, so n = 0 + 1 = 1; then step 2 gives 1 + 2 = 3, and each
		// result comes back as text in a list.
		assertEquals(Arrays.asList("1"), counter.ExcuteLua("Next", null, 1));
		assertEquals(Arrays.asList("3"), counter.ExcuteLua("Next", 2, 1));
		counter.Close();
	}
}

package com.selronex;

import com.selronex.common.HttpDataCache;
import com.selronex.common.Parameter;
import com.selronex.dao.ConfigDAL;
import com.selronex.dao.HttpDataDAL;
import com.selronex.dao.LineInfoDAL;

import java.lang.reflect.Field;

/** The app keeps its DAOs in static singletons; each Robolectric test has a new storage folder. */
public final class TestSupport {
	private TestSupport() {
	}

	public static void resetSingletons() throws Exception {
		clear(ConfigDAL.class, "model");
		clear(HttpDataDAL.class, "model");
		clear(LineInfoDAL.class, "model");
		clear(HttpDataCache.class, "DataCache");
		clear(Parameter.class, "param");
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}

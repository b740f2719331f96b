package com.selronex.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selronex.enums.DAYPART_MODE;
import com.selronex.enums.LIGHT_MODE;
import com.selronex.enums.TEACH_MODE;

public class ApplicationData {
    public static String SelectLine;
    public static String AssemAction;
    // 系统点亮方式
    public static DAYPART_MODE DaypartMode;
    // 当前灯带模式
    public static LIGHT_MODE LightMode;
    // 当前教学模式
    public static TEACH_MODE TeachMode;

    /**
     * Appends fun to the API base, so fun takes no leading slash; "020/07/upload" becomes
     * base + "020/07/upload". The base is the setting "api.base" (a system property), by default
     * the fixed API host.
     */
    public static final String getWebApiUrl(String fun) {
        return System.getProperty("api.base", "http://www.api-host.example/") + fun;
    }

    /**
     * Each call builds a new Gson that reads and writes Date fields with the given pattern.
     */
    public static final Gson initGson(String dateformat) {
        return new GsonBuilder().setDateFormat(dateformat).create();
    }
}

/*
 * Static fields shared across the process: the context and background pool that AppApplication
 * fills in onCreate, device and session values set by other code, and web page addresses built
 * when the class loads.
 */
package com.selronex.common;

import com.selronex.entity.EvaluateDevice;

import java.util.concurrent.ExecutorService;

/**
 * Process-wide state. AppApplication sets Context and cacheThreadPool at start.
 */
public class ApplicationCache {
	/** 应用上下文 */
	public static android.content.Context Context;
	/** 当前考场ID */
	public static String SGUID;
	/** 本地数据已更新 */
	public static boolean IsUpdateData;
	/** 当前连接的采集设备 */
	public static EvaluateDevice ConDevice;
	/** 采集设备连接状态 */
	public static int ConStatus;
	/** 推送带来的令牌 */
	public static String TOKEN;
	/** 后台线程池，读取循环长时间占用线程，所以不设上限 */
	public static ExecutorService cacheThreadPool;

	/** 页面地址 */
	public static String My_SCHOOL = ApplicationData.getWebApiUrl("H5/school.html");
	/**
	 * Each address is computed once, at class load, from ApplicationData.getWebApiUrl. The fields
	 * are non-final, so they change only when assigned directly.
	 */
	public static String PARAMS_SETTING = ApplicationData.getWebApiUrl("H5/setting.html");
	public static String DRIVING_CIRCLE = ApplicationData.getWebApiUrl("H5/circle.html");
	public static String VIDEO_LIST = ApplicationData.getWebApiUrl("H5/videos.html");
	public static String D3_SIMULATION_TEST = ApplicationData.getWebApiUrl("H5/3d.html");
}

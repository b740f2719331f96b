/*
 * Keeps one LocalDataCache for an SGUID, and GetInstance builds a new one whenever it is given a
 * different SGUID.
 */
package com.selronex.common;

public class LocalDataCache {
	public static LocalDataCache localdata;
	private static String sguid = ApplicationCache.SGUID;
	/// <summary>
	/// 缓存信息构造函数
	/// </summary>
	private LocalDataCache(String SGUID) {
		sguid = SGUID;
	}
	
	public static LocalDataCache GetInstance(String SGUID) {
		if(localdata == null || sguid != SGUID)
		{
			localdata = new LocalDataCache(SGUID);
		}
		return localdata;
	}
}

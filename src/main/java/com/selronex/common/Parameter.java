/*
 * Reads named settings for the current SGUID by layering local values from ConfigDAL over server
 * values from HttpDataCache. A single instance is rebuilt whenever ApplicationCache.SGUID changes.
 * The typed getValue overloads parse the string result and return the given default when it is
 * empty. setValue writes both to the in-memory local map and to the database.
 */
package com.selronex.common;

import com.selronex.dao.ConfigDAL;
import com.selronex.entity.http.HttpConfig;

import java.util.Map;

public class Parameter
{
	private static final String TAG = "Parameter";
	
    public static String sguid;

    public static Parameter param;

    private Map<String,HttpConfig> LocalConfigMap;//本地的config
    
    public static Parameter GetInstance()
    {
    	if(param == null || sguid != ApplicationCache.SGUID)
    	{
    		sguid = ApplicationCache.SGUID;
    		param = new Parameter();
    	}
    	return param;
    }
    
    public String getValue(String name)
    {
    	String value = "";
		// The server value comes first, and a local entry with the same name replaces it below.
		Map<String,HttpConfig> httpConfigMap =HttpDataCache.GetInstance().GetConfigMap();
    	if(httpConfigMap != null && httpConfigMap.containsKey(name))
    	{
			value = httpConfigMap.get(name).Value;
    	}
    	
    	//如果本地有参数，则本地参数优先级高。
    	if(LocalConfigMap == null)
    	{
    		// The local map is loaded once per instance and then kept.
    		LocalConfigMap = ConfigDAL.getSingleton().GetLocalConfig(sguid);
    	}
    	if(LocalConfigMap !=null && LocalConfigMap.containsKey(name))
    	{
			value = LocalConfigMap.get(name).Value;
    	}
    	
    	return value;
    }
    public String getValue(String name,String defaultValue)
    {
    	String value = getValue(name);
    	// An empty result counts as absent; for example, "" returns defaultValue.
    	return (value.length() == 0 ? defaultValue : value);
    }
    
    public int getValue(String name,int defaultValue)
    {
    	String value = getValue(name);
    	// A value that is not a number throws NumberFormatException.
    	return (value.length() == 0 ? defaultValue : Integer.parseInt(value));
    }

    public boolean getValue(String name,boolean defaultValue) {
        String value = getValue(name);
        // parseBoolean gives true only for "true" in any case; any other text gives false.
        return (value.length() == 0 ? defaultValue : Boolean.parseBoolean(value));
    }

    public double getValue(String name,double defaultValue) {
        String value = getValue(name);
        return (value.length() == 0 ? defaultValue : Double.parseDouble(value));
    }

    public long getValue(String name,long defaultValue) {
        String value = getValue(name);
        return (value.length() == 0 ? defaultValue : Long.parseLong(value));
    }

    public Enum getValue(String name,Enum defaultValue) {
        String value = getValue(name);
        // The value must match a constant name of defaultValue's enum exactly.
        return (value.length() == 0 ? defaultValue : Enum.valueOf(defaultValue.getClass(),value));
    }

    public void setValue(String Name, Object Value) {
        try {
            //如果本地无参数，则加载所有本地参数
            if (LocalConfigMap == null) {
                LocalConfigMap = ConfigDAL.getSingleton().GetLocalConfig(sguid);
            }

            //如果本地有当前项，则修改该项，否则新增该项。
            if (LocalConfigMap.containsKey(Name)) {
				LocalConfigMap.get(Name).Value = Value.toString();
                ConfigDAL.getSingleton().UpdateLocalConfig(sguid, Name, Value.toString());
            } else {
				HttpConfig config = new HttpConfig();
				config.Name = Name;
				config.Value = Value.toString();
				LocalConfigMap.put(Name,config);
				ConfigDAL.getSingleton().AddLocalConfig(sguid, config);
            }
        }
        catch(Exception e)
        {
            // Errors are only printed, so a failed write leaves the caller uninformed.
            e.printStackTrace();
        }
    }
}

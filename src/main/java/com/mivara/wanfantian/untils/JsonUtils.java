/*
 * Reads typed values from a JSONObject and returns the caller's default instead of throwing. This
 * happens when the key is missing, when the value can't be converted, or when jo is null. Each
 * getter call sits in a try that catches every Exception and discards it.
 */
package com.mivara.wanfantian.untils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils
{
	public static String optString(JSONObject jo,String key ,String defaultValue)
	{
		String rtn = defaultValue;
		try
		{
			// getString converts non-string values to text; for example, the number 5 becomes "5".
			rtn = jo.getString(key);
		}
		catch (Exception e) {}
		return rtn;
	}
	
	public static int optInt(JSONObject jo,String key ,int defaultValue)
	{
		int rtn = defaultValue;
		try
		{
			// getInt also accepts numeric strings and truncates fractions; for example, 3.9 or
			// "3.9" both give 3.
			rtn = jo.getInt(key);
		}
		catch (Exception e) {}
		return rtn;
	}
	
	public static long optLong(JSONObject jo,String key ,long defaultValue)
	{
		long rtn = defaultValue;
		try
		{
			rtn = jo.getLong(key);
		}
		catch (Exception e) {}
		return rtn;
	}
	
	public static double optDouble(JSONObject jo,String key ,double defaultValue)
	{
		double rtn = defaultValue;
		try
		{
			rtn = jo.getDouble(key);
		}
		catch (Exception e) {}
		return rtn;
	}
	
	public static boolean optBoolean(JSONObject jo,String key ,boolean defaultValue)
	{
		boolean rtn = defaultValue;
		try
		{
			// getBoolean also accepts the strings "true" and "false", ignoring case.
			rtn = jo.getBoolean(key);
		}
		catch (Exception e) {}
		return rtn;
	}
	
	public static JSONObject optJSONObject(JSONObject jo,String key ,JSONObject defaultValue)
	{
		JSONObject rtn = defaultValue;
		try
		{
			rtn = jo.getJSONObject(key);
		}
		catch (Exception e) {}
		return rtn;
	}
	
	public static JSONArray optJSONArray(JSONObject jo,String key ,JSONArray defaultValue)
	{
		JSONArray rtn = defaultValue;
		try
		{
			rtn = jo.getJSONArray(key);
		}
		catch (Exception e) {}
		return rtn;
	}
}

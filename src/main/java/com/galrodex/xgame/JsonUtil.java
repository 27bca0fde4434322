/*
 * Wraps org.json lookups so that a missing key gives a defined fallback instead of an exception.
 */
package com.galrodex.xgame;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {
	//缺少的key返回""，不返回null
	public static String GetString(JSONObject o, String key)
	{
		return o.optString(key, "");
	}

	//缺少的key返回null
	public static JSONArray GetArray(JSONObject o, String key)
	{
		return o.optJSONArray(key);
	}
}

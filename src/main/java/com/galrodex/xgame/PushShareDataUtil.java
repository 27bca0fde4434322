/*
 * Reads and writes push state in one private preferences file: a foreground flag that gates
 * notifications, per-filter values stored under "filter_" plus the filter id, and the registration
 * result as three keys. Every write uses commit, so the value is stored before the method returns.
 */
package com.galrodex.xgame;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push state kept in SharedPreferences, because the receiver may run while the game process is cold.
 */
public class PushShareDataUtil {
	private static final String PREFS_NAME = "com.galrodex.xgame.push";

	private static SharedPreferences GetPrefs(Context context)
	{
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	//游戏在前台时不需要通知
	public static boolean CanNotifyNowTime(Context context)
	{
		// With no flag stored, the game counts as being in the background, so notifying is
		// allowed.
		return !GetPrefs(context).getBoolean("game_in_front", false);
	}

	public static void SetGameInFront(Context context, boolean inFront)
	{
		GetPrefs(context).edit().putBoolean("game_in_front", inFront).commit();
	}

	//过滤条件的本地值，没有保存时返回null
	public static String GetFilterValue(Context context, String filterId)
	{
		return GetPrefs(context).getString("filter_" + filterId, null);
	}

	public static void SetFilterValue(Context context, String filterId, String value)
	{
		GetPrefs(context).edit().putString("filter_" + filterId, value).commit();
	}

	public static void SetBindData(Context context, PushBindData bindData)
	{
		GetPrefs(context).edit()
			.putLong("bind_access_id", bindData.mAccessId)
			.putString("bind_channel_id", bindData.mChannelId)
			.putString("bind_token", bindData.mToken)
			.commit();
	}

	public static PushBindData GetBindData(Context context)
	{
		SharedPreferences prefs = GetPrefs(context);
		PushBindData bindData = new PushBindData();
		// Before any SetBindData call, the defaults give an id of 0 and empty strings, the same as
		// a fresh PushBindData.
		bindData.mAccessId = prefs.getLong("bind_access_id", 0);
		bindData.mChannelId = prefs.getString("bind_channel_id", "");
		bindData.mToken = prefs.getString("bind_token", "");
		return bindData;
	}
}

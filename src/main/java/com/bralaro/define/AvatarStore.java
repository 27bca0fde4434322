/*
 * Keeps the SDK's local data as typed entries in one private preferences file: the install
 * referrer and its reported flag, the still-encoded config, a JSON array of orders, avatar URLs
 * per user, role and server, read markers, forgot-password times and one pending upload. Every
 * write goes through commit, so it is on disk when the call returns. recordRequest is the one
 * method that stores nothing and sends a request instead.
 */
package com.bralaro.define;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralaro.net.ApiConfig;
import com.bralaro.net.core.GamesRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** What the SDK keeps on the device between runs, in one preferences file. */
public class AvatarStore {
	/**
	 * Every key shares this file, so the prefixes avatar_, read_ and forget_ keep the per-item
	 * keys apart.
	 */
	private static final String PREFS = "bralaro_store";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void put(Context context, String key, String value) {
		// commit blocks until the write is done, so a caller on the main thread waits for the
		// disk.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void saveReferrer(Context context, String referrer) {
		put(context, "referrer", referrer);
	}

	public static String getReferrer(Context context) {
		return prefs(context).getString("referrer", "");
	}

	public static boolean isInstallReported(Context context) {
		return prefs(context).getBoolean("install_reported", false);
	}

	public static void setInstallReported(Context context) {
		prefs(context).edit().putBoolean("install_reported", true).commit();
	}

	/** Keeps the server's config as it came, still encoded. */
	public static void saveConfig(Context context, String encoded) {
		put(context, "config", encoded);
	}

	public static String getConfig(Context context) {
		// The null default tells "never saved" apart from a saved empty string.
		return prefs(context).getString("config", null);
	}

	/** Reports how a request went (its time, its reply or HTTP code, its error) to the server. */
	public static void recordRequest(Context context, String url, Exception e, String msg, long spendMs) {
		GamesRequest request = new GamesRequest("post", ApiConfig.getApiHost(), "/statistice/requestTime");
		request.setContext(context);
		request.addParam("url", url);
		request.addParam("time", "" + spendMs);
		// Only the first 100 characters are sent: a 250-character message sends characters 0 to
		// 99.
		request.addParam("msg", msg.length() > 100 ? msg.substring(0, 100) : msg);
		request.addParam("error", e == null ? "" : e.toString());
		request.startAsync();
	}

	public static JSONArray getOrders(Context context) {
		try {
			return new JSONArray(prefs(context).getString("orders", "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/** Replaces the saved order with the same orderId, else adds it. */
	public static void saveOrder(JSONObject order, Context context) {
		// The saved array; a stored value that is not JSON gives an empty array here.
		JSONArray orders = getOrders(context);
		int i = 0;
		// i stops at the first entry with the same orderId, or at the array's length when none
		// matches.
		while (i < orders.length() && !orders.optJSONObject(i).optString("orderId").equals(order.optString("orderId")))
			i++;
		try {
			// put replaces the entry at i, or appends when i equals the length: with saved ids A
			// and B, saving B replaces index 1 and saving C adds index 2.
			orders.put(i, order);
		} catch (JSONException e) {
		}
		put(context, "orders", orders.toString());
	}

	private static String avatarKey(String userId, String roleId, String serverId) {
		// Example: user "12", role "7", server "3" give the key "avatar_12_7_3".
		return "avatar_" + userId + "_" + roleId + "_" + serverId;
	}

	public static String getAvatarUrl(Context context, String userId, String roleId, String serverId) {
		return prefs(context).getString(avatarKey(userId, roleId, serverId), null);
	}

	public static void saveAvatarUrl(Context context, String userId, String roleId, String serverId, String url) {
		put(context, avatarKey(userId, roleId, serverId), url);
	}

	public static boolean isRead(Context context, Object messageId) {
		// The id is turned into text by concatenation, so the Integer 5 and the string "5" share
		// the key "read_5".
		return prefs(context).getBoolean("read_" + messageId, false);
	}

	public static void markRead(Context context, Object messageId) {
		prefs(context).edit().putBoolean("read_" + messageId, true).commit();
	}

	public static long getForgetTime(Context context, String email) {
		// 0 when no time was saved for this email.
		return prefs(context).getLong("forget_" + email, 0);
	}

	public static void saveForgetTime(Context context, String email, long millis) {
		prefs(context).edit().putLong("forget_" + email, millis).commit();
	}

	/** Keeps an error report until it is uploaded (UploadManager.uploadCachedImages). */
	public static void save(Context context, String text) {
		// One slot only: a later save replaces the report still waiting.
		put(context, "pending_upload", text);
	}

	public static String getPendingUpload(Context context) {
		return prefs(context).getString("pending_upload", null);
	}

	public static void clearPendingUpload(Context context) {
		prefs(context).edit().remove("pending_upload").commit();
	}
}

package com.bralaro.sdks.game.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.View;

import com.bralaro.sdks.game.BralaRoSDK;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The switches of the login buttons and menu entries, and the menu's start position. Each key
 * reads the app's bool "enable_<key>" (array "sdk_menu_origin" for the position) unless the
 * server's config gives a value for it.
 */
public class GameConfigStore {
	/**
	 * Null until applyConfig. After that, server values override the app's resources key by key.
	 */
	private static JSONObject config;

	public static void applyConfig(JSONObject serverConfig) {
		config = serverConfig;
	}

	/** View.VISIBLE when the key is switched on, else View.GONE. */
	public static int getConfigFlag(String key) {
		return isEnabled(key) ? View.VISIBLE : View.GONE;
	}

	/** {x%, y%} of the free screen space (the user's, else the config's), or null when none is set. */
	public static int[] getMenuPosition() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BralaRoSDK.getInstance().getContext());
		// Only the y key is checked, as setMenuPosition always writes both.
		if (sp.contains("menu_position_y"))
			return new int[] { sp.getInt("menu_position_x", 0), sp.getInt("menu_position_y", 0) };
		JSONArray origin = config == null ? null : config.optJSONArray("menu_origin");
		// A server origin counts only with exactly two entries; otherwise the resource array is
		// tried.
		if (origin != null && origin.length() == 2)
			return new int[] { origin.optInt(0), origin.optInt(1) };
		int id = resourceId("sdk_menu_origin", "array");
		int[] position = id == 0 ? null : resources().getIntArray(id);
		return position != null && position.length == 2 ? position : null;
	}

	/** Keeps where the user docked the menu button; getMenuPosition returns it from then on. */
	public static void setMenuPosition(int x, int y) {
		// commit writes synchronously, so the position is stored before this returns.
		PreferenceManager.getDefaultSharedPreferences(BralaRoSDK.getInstance().getContext()).edit()
				.putInt("menu_position_x", x).putInt("menu_position_y", y).commit();
	}

	private static boolean isEnabled(String key) {
		Object value = config == null ? null : config.opt(key);
		// Only "true" in any case, or "1", is on. Any other server value, JSON null included, is
		// off and hides the resource.
		if (value != null)
			return "true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString());
		int id = resourceId("enable_" + key, "bool");
		// Without a server value, key "x" reads bool "enable_x". A missing resource means off.
		return id != 0 && resources().getBoolean(id);
	}

	private static Resources resources() {
		return BralaRoSDK.getInstance().getContext().getResources();
	}

	private static int resourceId(String name, String type) {
		Context context = BralaRoSDK.getInstance().getContext();
		// getIdentifier returns 0 when no such resource exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}

/*
 * Looks up resource ids by name and type in the package of a context cached in a static field.
 * Every getter goes through get, which refreshes that cache whenever the SDK instance has a
 * context. getIdentifier returns 0 for an absent name.
 */
package com.bralaro.util;

import android.content.Context;

import com.bralaro.sdks.game.BralaRoSDK;

/** Finds the app's resources by name, through the SDK's context. 0 when a name is absent. */
public class ResUtil {
	private static Context context;

	private static int get(String name, String type) {
		BralaRoSDK sdk = BralaRoSDK.getInstance();
		if (sdk != null && sdk.getContext() != null)
			context = sdk.getContext();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getViewId(String name) {
		return get(name, "id");
	}

	public static int getLayoutId(String name) {
		return get(name, "layout");
	}

	public static int getStringId(String name) {
		return get(name, "string");
	}

	public static int getDrawableId(String name) {
		return get(name, "drawable");
	}

	public static int getColorId(String name) {
		return get(name, "color");
	}

	public static int getStyleId(String name) {
		return get(name, "style");
	}

	public static String getString(String name) {
		int id = getStringId(name);
		// context is read only after getStringId has just refreshed it from the SDK.
		return context.getString(id);
	}
}

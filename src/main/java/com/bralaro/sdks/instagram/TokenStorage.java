/*
 * Keeps the token in a private preference file; getAccessToken returns null until a token has been
 * saved.
 */
package com.bralaro.sdks.instagram;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Instagram access token, kept in the app's preferences.
 */
public class TokenStorage {
	private static final String PREFS = "instagram_token";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private final SharedPreferences prefs;

	public TokenStorage(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public String getAccessToken() {
		return prefs.getString(KEY_ACCESS_TOKEN, null);
	}

	public void saveAccessToken(String token) {
		// commit writes synchronously and blocks the caller; TokenRequestThread calls it off the
		// main thread.
		prefs.edit().putString(KEY_ACCESS_TOKEN, token).commit();
	}
}

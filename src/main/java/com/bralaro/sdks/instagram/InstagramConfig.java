/*
 * Holds Instagram OAuth settings in static fields: the API host is settable with a public default,
 * while client id, secret and callback URL are read through DeviceInfo.getMetaData on first use
 * and cached.
 */
package com.bralaro.sdks.instagram;

import android.content.Context;

import com.bralaro.define.DeviceInfo;

public class InstagramConfig {
	private static String clientId;
	private static String clientSecret;
	private static String callbackUrl;
	private static String apiHost = "https://api.instagram.com";

	/** Where Instagram's OAuth pages are; a test points it at a server on this machine. */
	public static void setApiHost(String host){
		apiHost = host;
	}
	public static String getApiHost(){
		return apiHost;
	}
	public static String getClientId(Context context){
		// A null lookup result is not cached, so the lookup repeats on the next call.
		if(clientId == null){
			clientId = DeviceInfo.getMetaData(context, "OKGAME_INSTAGRAM_CLIENT_ID");
		}
		return clientId;
	}
	public static String getClientSecret(Context context){
		if(clientSecret == null){
			clientSecret = DeviceInfo.getMetaData(context, "OKGAME_INSTAGRAM_CLIENT_SECRET");
		}
		return clientSecret;
	}
	public static String getCallbackUrl(Context context){
		if(callbackUrl == null){
			callbackUrl = DeviceInfo.getMetaData(context, "OKGAME_INSTAGRAM_CALLBACK_URL");
		}
		return callbackUrl;
	}
}

/*
 * Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib), an ads and analytics
 * service that cannot be had here. It keeps the key and user id it is handed and counts the
 * tracking sends made once a key is set.
 */
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    public static String appsFlyerKey;
    public static String appUserId;
    public static int trackingSent;

    public static void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
    }

    public static void setAppUserId(String userId) {
        appUserId = userId;
    }

    public static void sendTracking(Context context) {
        if (appsFlyerKey != null) {
            trackingSent++;
        }
    }
}

/*
 * Stand-in for Tencent Bugly's crash reporter (com.tencent.bugly.crashreport.CrashReport), an
 * outside service that cannot be had here. It keeps what it is handed: the app id, the debug flag,
 * the strategy with its channel and version, and the user id.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static String appId;
    public static boolean debug;
    public static UserStrategy strategy;
    public static String userId;

    /**
     * Only stores these; Bugly's call starts catching and uploading crashes.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        CrashReport.appId = appId;
        CrashReport.debug = isDebug;
        CrashReport.strategy = strategy;
    }

    public static void setUserId(String userId) {
        CrashReport.userId = userId;
    }

    public static class UserStrategy {
        public String appChannel;
        public String appVersion;

        public UserStrategy(Context context) {
        }

        public UserStrategy setAppChannel(String channel) {
            appChannel = channel;
            return this;
        }

        public UserStrategy setAppVersion(String version) {
            appVersion = version;
            return this;
        }
    }
}

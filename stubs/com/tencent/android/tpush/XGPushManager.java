/*
 * Stand-in for Tencent XG push's XGPushManager; the push service cannot be had here. registerPush
 * reads the app's access id from the manifest meta-data XG_V2_ACCESS_ID, gives the device a new token
 * and answers with a FEEDBACK broadcast to the app's XG receiver; without an access id it fails.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

public class XGPushManager {
    public static void registerPush(Context context) {
        long accessId = 0;
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (meta != null && meta.get("XG_V2_ACCESS_ID") != null) {
                accessId = Long.parseLong(meta.get("XG_V2_ACCESS_ID").toString());
            }
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            accessId = 0;
        }
        Intent feedback = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(context.getPackageName());
        feedback.putExtra("errorCode", accessId > 0 ? XGPushBaseReceiver.SUCCESS : -1);
        feedback.putExtra("accessId", accessId);
        feedback.putExtra("account", "");
        // A random local UUID; the XG service issues the token itself.
        feedback.putExtra("token", accessId > 0 ? UUID.randomUUID().toString().replace("-", "") : "");
        context.sendBroadcast(feedback);
    }
}

/*
 * Stand-in for Google Play services' GoogleCloudMessaging (a device service, not served by a
 * registry): only the scope constant that PushManager passes to InstanceID.getToken.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}

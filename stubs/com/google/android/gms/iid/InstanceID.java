/*
 * Stand-in for Google Play services' InstanceID (a device service that issues registration
 * tokens; not served by a registry). No such service exists here: getToken fails as unavailable,
 * unless a test's own call has set the token the service would issue.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID {

    private static String issuedToken;

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    /** Test hook: the token the device service issues from now on (null = unavailable). */
    public static void setToken(String token) {
        issuedToken = token;
    }

    /**
     * Arguments ignored; the real token depends on sender and scope.
     */
    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        if (issuedToken == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        return issuedToken;
    }
}

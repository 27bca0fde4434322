/*
 * Stand-in for Google Play services' GoogleAuthUtil (see common.GooglePlayServicesUtil): issues an
 * OAuth2 token for the device's account and the asked scope; any other account or scope is
 * refused. As the real one, it must not be called on the main thread.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        if (accountName == null || !accountName.equals(GooglePlayServicesUtil.getTestAccount())) {
            throw new IOException("BadUsername");
        }
        if (scope == null || !scope.startsWith("oauth2:")) {
            throw new IOException("Unknown scope: " + scope);
        }
        // Made up here; the real one fetches the token from Google.
        return "g-" + accountName + "-" + Integer.toHexString(scope.hashCode());
    }
}

/*
 * Stand-in for Google Play services on the device (not served by a registry; a sign-in service that
 * cannot be had). As on a device without them, the services are missing, unless a test's own call
 * sets the Google account signed in on the device with setTestAccount; then they are available
 * and sign in as that account.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private static String account;

    /** Test hook: the device's Google account (null = no Play services on the device). */
    public static void setTestAccount(String accountName) {
        account = accountName;
    }

    /** The device's Google account, for the stand-in's sign-in classes. */
    public static String getTestAccount() {
        return account;
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return account == null ? ConnectionResult.SERVICE_MISSING : ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    /**
     * A plain OK dialog; the real one can lead to installing Play services.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setTitle("Google Play services")
                .setMessage("This app needs Google Play services (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null).create();
    }
}

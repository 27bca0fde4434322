/*
 * Stand-in for the Facebook SDK 4.x (facebook-android-sdk is not served by a registry here; its
 * service cannot be had). Only the members that the project calls. The service behind it answers
 * as one that refuses: logins, graph requests and dialogs fail, unless a test's own call has set
 * an account with setTestAccount. What the dialogs were handed is kept in received.
 */
package com.facebook;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class FacebookSdk {

    private static String applicationId;
    private static boolean initialized;
    private static JSONObject account;

    /** What the service received from the share and game-request dialogs, oldest first. */
    public static final List<JSONObject> received = new ArrayList<>();

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void sdkInitialize(Context context) {
        // The context is ignored: unlike the SDK, no application id is read from the manifest, so
        // setApplicationId must come first.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Test hook: the account the service signs in as (null = refuse), with its friends who use
     * the app and those who can be invited, each [{"id":..,"name":..}].
     */
    public static void setTestAccount(String id, String name, JSONArray friends, JSONArray invitable) throws Exception {
        account = id == null ? null : new JSONObject().put("id", id).put("name", name)
                .put("friends", friends == null ? new JSONArray() : friends)
                .put("invitable_friends", invitable == null ? new JSONArray() : invitable);
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        received.clear();
    }

    /**
     * The service's sign-in, used by the stand-in's LoginManager: makes the test-set account's
     * token and profile current and returns the token, or returns null (refused).
     */
    public static AccessToken signIn() {
        if (account == null) return null;
        String id = account.optString("id");
        AccessToken.setCurrentAccessToken(new AccessToken(tokenOf(id), System.currentTimeMillis() + 60L * 24 * 3600 * 1000));
        Profile.setCurrentProfile(new Profile(id, account.optString("name")));
        return AccessToken.getCurrentAccessToken();
    }

    /** The signed-in account when the token is the service's current one, else null. */
    public static JSONObject accountFor(AccessToken token) {
        if (account == null || token == null || token.isExpired()
                || !token.getToken().equals(tokenOf(account.optString("id")))) {
            return null;
        }
        return account;
    }

    static String tokenOf(String userId) {
        return "fb-" + applicationId + "-" + userId;
    }
}

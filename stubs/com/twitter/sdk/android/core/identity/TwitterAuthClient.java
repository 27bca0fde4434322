/*
 * Stand-in for Twitter Kit's TwitterAuthClient (see TwitterException): authorize answers on the
 * main thread, failed as a service that refuses, unless a test's own call set the Twitter account
 * with setTestAccount; then with that account's session.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    private static String account;

    /** Test hook: the Twitter user the service signs in (null = refuse). */
    public static void setTestAccount(String userName) {
        account = userName;
    }

    /**
     * activity is ignored here; Twitter Kit starts its sign-in screen from it.
     */
    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        final String user = account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    callback.failure(new TwitterException("Authorization failed, request was canceled."));
                } else {
                    callback.success(new Result<>(new TwitterSession(new TwitterAuthToken("tw-" + user))));
                }
            }
        });
    }
}

/*
 * Stand-in for the Facebook SDK's LoginManager (see com.facebook.FacebookSdk). A login answers the
 * last registered callback on the main thread: success with the test-set account's token,
 * otherwise an error.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The callback manager is ignored, unlike the SDK, which registers the callback through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * The behavior is dropped, while the SDK keeps it for later logins.
     */
    public LoginManager setLoginBehavior(LoginBehavior behavior) {
        return this;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn();
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    /**
     * Opens no login activity and ignores the asked permissions, unlike the SDK.
     */
    private void logIn() {
        final FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) return;
                AccessToken token = FacebookSdk.signIn();
                if (token == null) {
                    target.onError(new FacebookException("Login failed: the service refused the sign-in"));
                } else {
                    target.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}

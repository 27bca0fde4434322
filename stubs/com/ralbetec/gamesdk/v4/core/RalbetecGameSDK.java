/*
 * Stand-in for the publisher's sign-in and billing SDK (com.ralbetec.gamesdk.v4), which cannot be
 * had here. It keeps what it is handed (activity, callback, flags, character, views, events, push
 * group) in `calls`, one line a call, and answers as a service that refuses: login and payment end
 * in the error callbacks unless a test's own call (setLoginResult, setPaymentResult) sets a result.
 */
package com.ralbetec.gamesdk.v4.core;

import android.app.Activity;

import com.ralbetec.gamesdk.v4.callback.RalbetecGameSDKCallback;
import com.ralbetec.gamesdk.v4.callback.SetGameCharacterCallback;
import com.ralbetec.gamesdk.v4.model.RalbetecPaymentResult;
import com.ralbetec.gamesdk.v4.model.RalbetecUserLoginResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RalbetecGameSDK {
    private static RalbetecGameSDK instance;

    /** Every call in the order it arrived, e.g. "setSDKButtonVisibility false". */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public Activity activity;
    public RalbetecGameSDKCallback callback;
    private boolean autoShowLoginDialog;
    private boolean loggedIn;
    private RalbetecUserLoginResult loginResult;
    private RalbetecPaymentResult paymentResult;

    public static synchronized RalbetecGameSDK getInstance() {
        if (instance == null) {
            instance = new RalbetecGameSDK();
        }
        return instance;
    }

    /** A test's own call: the account the next login gives (null: logins are refused). */
    public void setLoginResult(RalbetecUserLoginResult result) {
        loginResult = result;
    }

    /** A test's own call: the result the next purchase gives (null: unpaid). */
    public void setPaymentResult(RalbetecPaymentResult result) {
        paymentResult = result;
    }

    public void configure(Activity activity, RalbetecGameSDKCallback callback) {
        calls.add("configure");
        this.activity = activity;
        this.callback = callback;
        if (autoShowLoginDialog) {
            login("auto");
        }
    }

    public void finishSDK() {
        calls.add("finishSDK");
        callback = null;
    }

    public void setAutoShowLoginDialog(boolean autoShow) {
        calls.add("setAutoShowLoginDialog " + autoShow);
        autoShowLoginDialog = autoShow;
    }

    public void setHideWelcomeView(boolean hide) {
        calls.add("setHideWelcomeView " + hide);
    }

    public void setKeepLoginSession(boolean keep) {
        calls.add("setKeepLoginSession " + keep);
    }

    public void useSmallSDKButton() {
        calls.add("useSmallSDKButton");
    }

    public void setSDKButtonVisibility(boolean visible) {
        calls.add("setSDKButtonVisibility " + visible);
    }

    private void login(String way) {
        calls.add("login " + way);
        if (callback == null) {
            return;
        }
        if (loginResult != null) {
            loggedIn = true;
            callback.onUserLoginSuccess(loginResult);
        } else {
            callback.onUserLoginError("login refused");
        }
    }

    public void showLoginView() {
        login("view");
    }

    public void showRegisterView() {
        login("register");
    }

    public void showLoginFacebook() {
        login("facebook");
    }

    public void showLoginGoogle() {
        login("google");
    }

    public void showLoginTwitter() {
        login("twitter");
    }

    public boolean isUserLoggedIn() {
        calls.add("isUserLoggedIn");
        return loggedIn;
    }

    public void logout() {
        calls.add("logout");
        loggedIn = false;
        if (callback != null) {
            callback.onUserLogout("logout");
        }
    }

    public void switchAccount() {
        logout();
        login("switch");
    }

    public void showUserInfoView() {
        calls.add("showUserInfoView");
    }

    public void showTransactionHistory() {
        calls.add("showTransactionHistory");
    }

    public void showPaymentView() {
        calls.add("showPaymentView");
        if (callback != null) {
            callback.onOpenPaymentView();
        }
    }

    public void showPaymentViewWithPackageID(String packageID) {
        calls.add("showPaymentViewWithPackageID " + packageID);
        if (callback == null) {
            return;
        }
        callback.onOpenPaymentView();
        calls.add("paymentState " + callback.getPaymentState(packageID));
        if (paymentResult != null) {
            callback.onPaymentSuccess(paymentResult, packageID);
        } else {
            callback.onPaymentError("payment refused");
        }
    }

    public void closePaymentView() {
        calls.add("closePaymentView");
        if (callback != null) {
            callback.onClosePaymentView();
        }
    }

    public void setCharacter(String name, String id, String serverName, String serverId,
            SetGameCharacterCallback cb) {
        calls.add("setCharacter " + name + " " + id + " " + serverName + " " + serverId);
        cb.onPostExecute(loggedIn, loggedIn ? null : "not logged in");
    }

    public void sendView(String name) {
        calls.add("sendView " + name);
    }

    public void sendEvent(String category, String action, String label) {
        calls.add("sendEvent " + category + " " + action + " " + label);
    }

    public void sendEvent(String category, String action, String label, int value) {
        calls.add("sendEvent " + category + " " + action + " " + label + " " + value);
    }

    public void setPushGroup(String group) {
        calls.add("setPushGroup " + group);
    }

    public void inviteFacebookFriends() {
        calls.add("inviteFacebookFriends");
    }
}

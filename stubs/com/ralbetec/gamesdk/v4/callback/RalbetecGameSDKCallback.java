/*
 * Stand-in for the publisher SDK's callback base (see RalbetecGameSDK): the methods the Unity bridge
 * implements, and a concrete onOpenPaymentView.
 */
package com.ralbetec.gamesdk.v4.callback;

import com.ralbetec.gamesdk.v4.model.RalbetecPaymentResult;
import com.ralbetec.gamesdk.v4.model.RalbetecUserLoginResult;

public abstract class RalbetecGameSDKCallback {
    public abstract void onCloseLoginView();

    public abstract String getPaymentState(String messages);

    public abstract void onPaymentError(String errorMsg);

    public abstract void onUserLoginError(String errorMsg);

    public abstract void onUserLoginSuccess(RalbetecUserLoginResult result);

    public abstract void onUserLogout(String msg);

    public abstract void onPaymentSuccess(RalbetecPaymentResult result, String productCode);

    public abstract void onPackageSelected(String packageId);

    public abstract void onClosePaymentView();

    public void onOpenPaymentView() {
    }
}

package com.bralaro.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bralaro.account.AccountManager;
import com.bralaro.define.GPOrder;
import com.bralaro.define.PaymentParam;
import com.bralaro.net.ApiConfig;
import com.bralaro.payment.purchase.GooglePayManager;

import java.util.List;

import org.json.JSONObject;

/**
 * The SDK's payment side: keeps the game's listener and products, picks the channel by the pay
 * mode of the config (1 Google Play, 2 the user chooses, any other the web channel) and starts
 * it on the UI thread.
 */
public class PaymentCallbackHolder {

    /**
     * Set by init and cleared by release. getInstance returns null outside that span.
     */
    private static PaymentCallbackHolder instance;

    Activity activity;
    /**
     * Google Play until a config that names payMode has been read.
     */
    int payMode = 1;
    ExtraPayment extraPayment;
    private List products;
    private BralaRoIABListener callback;
    private GPOrder order;

    private PaymentCallbackHolder(Activity activity) {
        this.activity = activity;
    }

    public static synchronized PaymentCallbackHolder init(Activity activity, boolean showLog) {
        if (instance == null) {
            instance = new PaymentCallbackHolder(activity);
        }
        // Every init points the holder at the newest activity, even when the instance already
        // exists.
        instance.activity = activity;
        return instance;
    }

    public static synchronized PaymentCallbackHolder getInstance() {
        return instance;
    }

    public void setProducts(List skus) {
        products = skus;
    }

    public void setListener(BralaRoIABListener listener) {
        callback = listener;
    }

    public BralaRoIABListener getCallback() {
        return callback;
    }

    public Context getContext() {
        return activity;
    }

    public void setOrder(GPOrder order) {
        this.order = order;
    }

    /** The role stays on the current user (BralaRoSDK sets it there); a payment takes its role from the PaymentParam. */
    public void reportRole(String userId, String profession, String serverId, String serverName, String roleId, String roleName, int roleLv) {
    }

    /** Reads the pay mode and the extra channel ({"title", "url"}) from the server's config. */
    public void onConfigChanged() {
        JSONObject config = AccountManager.getInstance().getConfig(activity);
        if (config == null)
            return;
        // A config without payMode keeps the current mode.
        payMode = config.optInt("payMode", payMode);
        JSONObject extra = config.optJSONObject("extraPay");
        // A config without extraPay clears the extra channel.
        extraPayment = extra == null ? null : new ExtraPayment(extra.optString("title"), extra.optString("url"));
    }

    public void payDefault(PaymentParam param) {
        // PaymentTask runs on the UI thread, so the game may call this from any thread.
        activity.runOnUiThread(new PaymentTask(this, param));
    }

    public void payDefault(Activity act, PaymentParam param) {
        // A null activity keeps the one already held.
        if (act != null)
            activity = act;
        payDefault(param);
    }

    public void payOther(final PaymentParam param) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startOtherPayment(param);
            }
        });
    }

    public void payOther(Activity act, PaymentParam param) {
        if (act != null)
            activity = act;
        payOther(param);
    }

    void startGooglePlayPayment(PaymentParam param) {
        GooglePayManager.getInstanceWithSkus(activity, products).requestPurchase(param);
    }

    void startOtherPayment(PaymentParam param) {
        new WebPayDialog(activity, ApiConfig.getPayHost() + "/order/webPay", param).show();
    }

    /**
     * Billing setup once the game's listener is there (again when the activity changed); it
     * consumes what was left unconsumed, and the game hears each restored purchase.
     */
    public void resume() {
        // No billing setup happens until the game's listener is set, so each restored purchase has
        // a listener to hear it.
        if (callback != null)
            GooglePayManager.getInstanceWithSkus(activity, products);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        GooglePayManager manager = GooglePayManager.getExistingInstance();
        // Returns false when billing was never set up, which leaves the result to the caller.
        return manager != null && manager.handleActivityResult(requestCode, resultCode, data);
    }

    public void release() {
        // The next getInstance returns null until init runs again.
        instance = null;
    }
}

/*
 * Requests a new order id from the pay host and shows a non-cancelable loading dialog while it
 * waits. Callers first add the signed order parameters, then call requestOrderId, which registers
 * this object as its own listener and starts the request asynchronously. The start callback shows
 * the dialog, and the success and failure callbacks each dismiss it and pass an id or null to the
 * callback.
 */
package com.bralaro.payment;

import android.app.Activity;

import com.bralaro.net.ApiConfig;
import com.bralaro.net.core.GamesRequest;
import com.bralaro.net.core.NetworkRequest;
import com.bralaro.net.core.RequestCallback;
import com.bralaro.net.core.SignUtil;
import com.bralaro.util.ResUtil;
import com.bralaro.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderRequest extends GamesRequest implements RequestCallback {
    private int processId;
    private OrderIdCallback orderIdCallback;
    private LoadingDialog loadingDialog;
    private Activity activity;

    public OrderRequest(Activity activity) {
        super("post", ApiConfig.getPayHost(), "/order/getId");
        // Layout resource id looked up by name and passed to each LoadingDialog this request
        // builds.
        this.processId = ResUtil.getLayoutId("vsgm_tony_process");
        this.activity = activity;
    }

    public void addOrderParams(String serverId, String roleId, String account, String extra) {
        // Seconds since the epoch as text. It is sent as "time" and also signed, so both must use
        // this same value.
        String time = (new StringBuilder(String.valueOf(System.currentTimeMillis() / 1000L))).toString();
        this.addParam("serverId", serverId);
        this.addParam("account", account);
        this.addParam("roleId", roleId);
        this.addParam("extra", extra);
        this.addParam("time", (new StringBuilder(String.valueOf(time))).toString());
        // Signature over server id, account, role id, salt and timestamp.
        this.addParam("flag", SignUtil.sign((new StringBuilder(String.valueOf(serverId))).append(account).append(roleId).append("YOUR_SIGN_SALT").append(time).toString()));
    }

    public void requestOrderId(OrderIdCallback callback) {
        this.orderIdCallback = callback;
        // A new dialog is built on each call and the user cannot dismiss it, so only the success
        // or failure path closes it.
        this.loadingDialog = new LoadingDialog(this.activity, this.processId);
        this.loadingDialog.setCancelable(false);
        this.setListener(this);
        super.startAsync();
    }

    @Override
    public void onStart(NetworkRequest request) {
        if (this.loadingDialog != null && !this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }

    }

    @Override
    public void onSuccess(NetworkRequest request, String response) {
        String orderId = null;

        try {
            JSONObject json = new JSONObject(response);
            // Only code 1 yields an id. Any other code, or a body that is not JSON, leaves orderId
            // null, and the callback receives that just as it would a failure.
            if (1 == json.optInt("code")) {
                orderId = json.optString("orderId");
            }
        } catch (JSONException ignored) {
        }

        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }

        if (this.orderIdCallback != null) {
            this.orderIdCallback.onResult(orderId);
        }

    }

    @Override
    public void onFailure(NetworkRequest request) {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }

        if (this.orderIdCallback != null) {
            this.orderIdCallback.onResult(null);
        }

    }
}

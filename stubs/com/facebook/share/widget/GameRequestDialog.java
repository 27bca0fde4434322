/*
 * Stand-in for the Facebook SDK's GameRequestDialog (see com.facebook.FacebookSdk): sends the
 * request from the signed-in test account to recipients among its friends (kept in
 * FacebookSdk.received) and answers the callback on the main thread; otherwise an error.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameRequestDialog {

    /**
     * Empty here, while the SDK's Result gives the request id and its recipients.
     */
    public static final class Result {
    }

    private FacebookCallback<Result> callback;

    /**
     * The activity is ignored, so no dialog is ever shown.
     */
    public GameRequestDialog(Activity activity) {
    }

    /**
     * The callback manager is ignored, and the callback is kept on the dialog itself.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(final GameRequestContent content) {
        // No dialog appears: the outcome is decided at once and posted to the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject account = FacebookSdk.accountFor(AccessToken.getCurrentAccessToken());
                try {
                    if (account == null || content.getMessage() == null || content.getRecipients() == null
                            || content.getRecipients().isEmpty()) {
                        throw new FacebookException("Request failed: not signed in, no message or no recipients");
                    }
                    for (String to : content.getRecipients()) {
                        if (!isFriend(account, to)) throw new FacebookException("Not a friend: " + to);
                    }
                    String requestId = account.getString("id") + "_r" + (FacebookSdk.received.size() + 1);
                    FacebookSdk.received.add(new JSONObject().put("request", requestId)
                            .put("message", content.getMessage()).put("to", new JSONArray(content.getRecipients())));
                    if (callback != null) callback.onSuccess(new Result());
                } catch (Exception e) {
                    if (callback != null) callback.onError(new FacebookException(String.valueOf(e.getMessage())));
                }
            }
        });
    }

    private static boolean isFriend(JSONObject account, String id) throws Exception {
        for (String edge : new String[] {"friends", "invitable_friends"}) {
            JSONArray list = account.getJSONArray(edge);
            for (int i = 0; i < list.length(); i++) {
                if (id.equals(list.getJSONObject(i).optString("id"))) return true;
            }
        }
        return false;
    }
}

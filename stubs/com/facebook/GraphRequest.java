/*
 * Stand-in for the Facebook SDK's GraphRequest (see FacebookSdk): answers /me/friends and
 * /me/invitable_friends from the test-set account, on the main thread as the real one does; an
 * unknown, missing or expired token gets an error.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken token;
    private final String graphPath;
    private final Callback callback;

    /**
     * Parameters and method are dropped, unlike the SDK, which sends both with the request.
     */
    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onCompleted(execute());
            }
        });
    }

    private GraphResponse execute() {
        JSONObject account = FacebookSdk.accountFor(token);
        if (account == null) {
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used"));
        }
        try {
            if ("/me/friends".equals(graphPath) || "/me/invitable_friends".equals(graphPath)) {
                String edge = graphPath.substring("/me/".length());
                return new GraphResponse(new JSONObject().put("data", account.getJSONArray(edge)), null);
            }
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookRequestError(String.valueOf(e)));
        }
        return new GraphResponse(null, new FacebookRequestError("Unknown path components: " + graphPath));
    }
}

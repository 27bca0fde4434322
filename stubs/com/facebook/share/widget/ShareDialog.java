/*
 * Stand-in for the Facebook SDK's ShareDialog (see com.facebook.FacebookSdk): posts the link for
 * the signed-in test account (kept in FacebookSdk.received) and answers the callback on the main
 * thread; with no signed-in account it answers an error.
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
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareFeedContent;

import org.json.JSONObject;

public class ShareDialog {

    private FacebookCallback<Sharer.Result> callback;

    /**
     * The activity is ignored, and no dialog is ever shown.
     */
    public ShareDialog(Activity activity) {
    }

    /**
     * The callback manager is ignored, and the callback is kept on the dialog itself.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /**
     * Takes only feed content, where the SDK's show accepts any ShareContent.
     */
    public void show(final ShareFeedContent content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject account = FacebookSdk.accountFor(AccessToken.getCurrentAccessToken());
                try {
                    if (account == null || content.getLink() == null) {
                        throw new FacebookException("Share failed: not signed in or no link");
                    }
                    String postId = account.getString("id") + "_" + (FacebookSdk.received.size() + 1);
                    FacebookSdk.received.add(new JSONObject().put("post", postId).put("link", content.getLink())
                            .put("name", content.getLinkName()).put("caption", content.getLinkCaption())
                            .put("description", content.getLinkDescription()));
                    if (callback != null) callback.onSuccess(new Sharer.Result(postId));
                } catch (Exception e) {
                    if (callback != null) callback.onError(new FacebookException(String.valueOf(e.getMessage())));
                }
            }
        });
    }
}

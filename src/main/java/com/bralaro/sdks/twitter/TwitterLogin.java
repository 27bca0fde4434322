/*
 * Acts as its own Twitter Callback: show() hands it to a new TwitterAuthClient. The success or
 * failure answer forwards the session's token string, or the exception message, to the listener.
 */
package com.bralaro.sdks.twitter;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Twitter sign-in: show() asks Twitter to authorize the user; the listener gets the user's access
 * token, or the failure.
 */
public class TwitterLogin extends Callback<TwitterSession> {

	public interface Listener {
		void onSuccess(String token);

		void onFail(String message);
	}

	private final Activity activity;
	private Listener listener;

	public TwitterLogin(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The listener is read only when Twitter answers, so it may be set after show(); while none is
	 * set, the result is dropped.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void show() {
		new TwitterAuthClient().authorize(activity, this);
	}

	@Override
	public void success(Result<TwitterSession> result) {
		if (listener != null)
			listener.onSuccess(result.data.getAuthToken().token);
	}

	@Override
	public void failure(TwitterException exception) {
		if (listener != null)
			listener.onFail(exception.getMessage());
	}
}

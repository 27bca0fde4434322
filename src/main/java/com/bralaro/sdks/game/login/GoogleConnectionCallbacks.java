/*
 * Ties Google's connection events to the login page's pending flag, progress dialog and error
 * text.
 */
package com.bralaro.sdks.game.login;

import android.app.Activity;
import android.os.Bundle;

import com.bralaro.account.AccountManager;
import com.bralaro.account.po.ThirdType;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

/**
 * Once Google is connected for a pending sign-in, fetches the account's token off the UI thread
 * and logs in to the SDK with it.
 */
class GoogleConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
	final AccountFragment fragment;

	GoogleConnectionCallbacks(AccountFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Connections made with no pending sign-in are ignored; the flag is cleared first, so a
		// later reconnect does not log in a second time.
		if (!fragment.googleLoginPending)
			return;
		fragment.googleLoginPending = false;
		final Activity activity = fragment.getActivity();
		// The account name is read on the calling thread before the worker starts.
		final String account = Plus.AccountApi.getAccountName(fragment.googleApiClient);
		// getToken blocks, so it runs on a new thread; any exception leaves the token null.
		new Thread() {
			@Override
			public void run() {
				String token = null;
				try {
					token = GoogleAuthUtil.getToken(activity, account, "oauth2:" + fragment.googleScope);
				} catch (Exception e) {
				}
				final String result = token;
				// Back on the UI thread, the progress dialog is closed and then either the error
				// is shown or the token goes to the SDK login with the fragment as listener.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (fragment.processDialog.isShowing())
							fragment.processDialog.dismiss();
						if (result == null) {
							fragment.showError("Google sign-in failed.");
							return;
						}
						AccountManager.getInstance().setListener(fragment);
						AccountManager.getInstance().loginThird(ThirdType.google, result);
					}
				});
			}
		}.start();
	}

	/**
	 * A suspended connection reconnects at once; onConnected then runs again but does nothing
	 * unless a sign-in is still pending.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		fragment.googleApiClient.connect();
	}
}

/*
 * Passes a successful Facebook sign-in's access token to AccountManager.loginThird with the
 * fragment as listener, and shows the exception's message on error.
 */
package com.bralaro.sdks.game.login;

import com.bralaro.account.AccountManager;
import com.bralaro.account.po.ThirdType;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/** A Facebook sign-in on the login page logs in to the SDK with its token. */
class FacebookLoginCallback implements FacebookCallback<LoginResult> {
	final AccountFragment fragment;

	FacebookLoginCallback(AccountFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(LoginResult result) {
		// Set on the fragment before the SDK login starts.
		fragment.facebookPending = true;
		// The fragment must be the listener before loginThird, so the login's result reaches this
		// page.
		AccountManager.getInstance().setListener(fragment);
		AccountManager.getInstance().loginThird(ThirdType.facebook, result.getAccessToken().getToken());
	}

	/**
	 * Cancelling does nothing: no message is shown and facebookPending is left as it was.
	 */
	@Override
	public void onCancel() {
	}

	@Override
	public void onError(FacebookException error) {
		fragment.showError(error.getMessage());
	}
}

package com.bralaro.sdks.game.login;

import com.bralaro.sdks.instagram.InstagramListener;

/** An Instagram sign-in on the login page logs in to the SDK with the stored token. */
class LoginResultListener implements InstagramListener {
	final AccountFragment fragment;

	LoginResultListener(AccountFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess() {
		// onSuccess carries no token. Per InstagramListener it is already stored for
		// loginInstagram.
		fragment.loginInstagram();
	}

	@Override
	public void onFail(String message) {
		fragment.showError(message);
	}
}

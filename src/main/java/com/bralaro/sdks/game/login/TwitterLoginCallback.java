package com.bralaro.sdks.game.login;

import com.bralaro.account.AccountManager;
import com.bralaro.account.po.ThirdType;
import com.bralaro.sdks.twitter.TwitterLogin;

/** A Twitter sign-in on the login page logs in to the SDK with its token. */
class TwitterLoginCallback implements TwitterLogin.Listener {
	final AccountFragment fragment;

	TwitterLoginCallback(AccountFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(String token) {
		// The fragment must be the listener before loginThird so it hears the SDK login result. A
		// failure only shows the message.
		AccountManager.getInstance().setListener(fragment);
		AccountManager.getInstance().loginThird(ThirdType.twitter, token);
	}

	@Override
	public void onFail(String message) {
		fragment.showError(message);
	}
}

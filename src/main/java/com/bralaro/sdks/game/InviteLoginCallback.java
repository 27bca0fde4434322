package com.bralaro.sdks.game;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * Continues the friends invite once the Facebook login it needed succeeds.
 */
class InviteLoginCallback implements FacebookCallback<LoginResult> {
	final BralaRoSDK sdk;

	InviteLoginCallback(BralaRoSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public void onSuccess(LoginResult loginResult) {
		// Only a successful login continues the invite. Cancel and error end it with no report.
		sdk.showFacebookInvite();
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onError(FacebookException error) {

	}
}

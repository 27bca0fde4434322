/*
 * Carries a pending Facebook share through a login. BralaRoSDK.shareToFb creates it with the share
 * fields when no access token exists. After a successful login it runs the same share with the
 * stored fields and callback. The activity is read from the SDK at that moment, so a rebound
 * activity is used. Cancel and error end the flow without sharing and without notifying the share
 * callback.
 */
package com.bralaro.sdks.game;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.bralaro.sdks.facebook.FacebookHelper;
import com.bralaro.sdks.facebook.FbShareCallback;

class ShareLoginCallback implements FacebookCallback<LoginResult> {
	final BralaRoSDK sdk;
	private final String shareTitle;
	private final String shareCaption;
	private final String shareDescription;
	private final String shareLink;
	private final FbShareCallback callback;

	ShareLoginCallback(BralaRoSDK sdk,String title,String caption,String desc, String shareLink, FbShareCallback cb){
		this.sdk = sdk;
		this.shareTitle=title;
		this.shareCaption = caption;
		this.shareDescription = desc;
		this.shareLink = shareLink;
		this.callback = cb;
	}

	public void onSuccess(LoginResult loginResult) {
		shareAfterLogin(loginResult);
	}

	public void shareAfterLogin(LoginResult loginResult) {
		FacebookHelper.getInstance().share(sdk.activity, shareTitle, shareCaption, shareDescription, shareLink, callback);
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onError(FacebookException error) {

	}
}

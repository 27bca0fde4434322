package com.bralaro.sdks.game.login;

import com.bralaro.account.AccountManager;
import com.bralaro.account.po.ThirdType;
import com.bralaro.sdks.wechat.WeChatLogin;

/** A WeChat sign-in on the login page logs in to the SDK with its code. */
class WeChatLoginCallback implements WeChatLogin.Callback {
	final AccountFragment fragment;

	WeChatLoginCallback(AccountFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(String code) {
		// The fragment becomes the login listener before loginThird. The SDK gets WeChat's code,
		// not a token.
		AccountManager.getInstance().setListener(fragment);
		AccountManager.getInstance().loginThird(ThirdType.wechat, code);
	}

	@Override
	public void onFail(String message) {
		fragment.showError(message);
	}
}

package com.bralaro.sdks.game;

import com.bralaro.account.po.MobUser;

/**
 * Implemented by the game and set through BralaRoSDK.setBralaRoSDKListener: hears each login and
 * logout of the SDK's account pages.
 */
public interface BralaRoSDKListener {
	public void didLoginSuccess(MobUser user);

	public void didLogout();
}

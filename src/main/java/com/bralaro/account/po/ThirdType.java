package com.bralaro.account.po;

/** The outside accounts a user can sign in with; the name is sent as the login type. */
public enum ThirdType {
	/**
	 * The constant's name is sent as is, so renaming one changes the type the server gets.
	 */
	instagram, facebook, google, twitter, wechat
}

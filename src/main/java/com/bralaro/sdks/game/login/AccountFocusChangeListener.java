package com.bralaro.sdks.game.login;

/** The forget-password page's e-mail field, marked as on the login page. */
class AccountFocusChangeListener extends EmailFocusListener {

	/**
	 * Only passes the page on; the focus handling is EmailFocusListener's.
	 */
	AccountFocusChangeListener(ForgetPasswordFragment fragment) {
		super(fragment);
	}
}

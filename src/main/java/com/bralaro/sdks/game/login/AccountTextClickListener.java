package com.bralaro.sdks.game.login;

/** A tap on the account's name opens the saved accounts, as the drop-down arrow does. */
class AccountTextClickListener extends AccountSpinnerClickListener {

	/**
	 * Adds nothing; the tap runs AccountSpinnerClickListener's onClick.
	 */
	AccountTextClickListener(AccountFragment fragment) {
		super(fragment);
	}
}

package com.bralaro.sdks.game.login.adapter;

import com.bralaro.account.po.MobUser;

/** What the saved-account list reports: a row chosen, or a row's delete button. */
public interface AccountCallback {
	/**
	 * Called with the row's user when its delete button is tapped.
	 */
	public void onDelete(MobUser user);

	/**
	 * Called when the row itself is tapped.
	 */
	public void onSelect(MobUser user);
}

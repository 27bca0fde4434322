/*
 * Runs when account deletion is confirmed: it removes the user from AccountManager, reloads the
 * fragment's adapter from the remaining users and updates the fragment's view.
 */
package com.bralaro.sdks.game.login;

import android.content.DialogInterface;

import com.bralaro.account.AccountManager;
import com.bralaro.account.po.MobUser;

class DeleteAccountListener implements DialogInterface.OnClickListener {
	final AccountFragment fragment;
	private final MobUser user;

	DeleteAccountListener(AccountFragment f, MobUser user) {
		this.fragment = f;
		this.user = user;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AccountManager accountManager = AccountManager.getInstance();
		accountManager.removeUser(user.getUserid());
		fragment.accountAdapter.setAccounts(accountManager.getUsers());
		fragment.accountAdapter.notifyDataSetChanged();
		fragment.loadingDialog.dismiss();
		// With no accounts left the quick layout is no longer usable, so the normal login options
		// come back; otherwise the first remaining account becomes current.
		if (fragment.accountAdapter.getCount() <= 0) {
			fragment.showNormalLayout();
		} else {
			fragment.currentUser = fragment.accountAdapter.getAccount(0);
			fragment.updateAccountView(fragment.currentUser);
		}
	}

}

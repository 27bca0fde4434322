/*
 * Forwards account-list events from the adapter to AccountFragment: a delete request opens the
 * confirmation dialog, and a selection becomes the current user and refreshes the label and
 * binding button.
 */
package com.bralaro.sdks.game.login;

import android.view.View;

import com.bralaro.account.po.MobUser;
import com.bralaro.sdks.game.login.adapter.AccountCallback;

class AccountSelectListener implements AccountCallback {
	final AccountFragment fragment;

	AccountSelectListener(AccountFragment f) {
		this.fragment = f;
	}

	@Override
	public void onDelete(MobUser user) {
		fragment.showDeleteDialog(user);
	}

	@Override
	public void onSelect(MobUser user) {
		fragment.loadingDialog.dismiss();
		fragment.currentUser = user;
		// A null selection only hides the binding button, because updateAccountView needs a user.
		if (fragment.currentUser != null) {
			fragment.updateAccountView(fragment.currentUser);
		} else {
			fragment.bindingButton.setVisibility(View.GONE);
		}
	}

}

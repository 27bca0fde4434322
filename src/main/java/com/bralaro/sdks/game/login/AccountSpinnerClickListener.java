package com.bralaro.sdks.game.login;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.bralaro.util.ResUtil;

/**
 * Opens the list of saved accounts in the page's dialog; choosing or deleting an account closes it
 * (AccountSelectListener, DeleteAccountListener).
 */
class AccountSpinnerClickListener implements View.OnClickListener {
	final AccountFragment fragment;

	AccountSpinnerClickListener(AccountFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		View menu = LayoutInflater.from(fragment.getActivity()).inflate(ResUtil.getLayoutId("vsgm_tony_popup_menu"), null);
		((ListView) menu.findViewById(ResUtil.getViewId("list"))).setAdapter(fragment.accountAdapter);
		// Cancelable, so back or a tap outside closes the list without choosing.
		fragment.loadingDialog.setCancelable(true);
		fragment.loadingDialog.show();
		// The menu is set as content on every open, replacing whatever the dialog held before.
		fragment.loadingDialog.setContentView(menu);
	}
}

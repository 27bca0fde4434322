/*
 * Builds on BaseFragment's frame, fills it with the account layout and reads the current user
 * once, when the view is created. Both buttons share one click handler. It picks the next page
 * from the clicked view and the stored user's type, then swaps that page into the activity's
 * "content" view and adds a back-stack entry.
 */
package com.bralaro.sdks.game.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralaro.account.AccountManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.game.manager.PageType;

/**
 * The user centre (PageType.Account): shows the user id; switch account logs out and opens the
 * login page; the second button changes the password, or binds a guest to an e-mail account.
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener {
	private View switchButton;
	private MobUser user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setContentLayout(getLayoutId("vsgm_tony_account"));
		// Read once; with no user the id text stays empty and the second button opens the password
		// page.
		user = AccountManager.getInstance().getCurrentUser();
		TextView userId = (TextView) view.findViewById(getViewId("txtUserId"));
		TextView passwordButton = (TextView) view.findViewById(getViewId("btnChnagePassword"));
		switchButton = view.findViewById(getViewId("btnSwitchAccount"));
		switchButton.setOnClickListener(this);
		passwordButton.setOnClickListener(this);
		if (user != null) {
			userId.setText(user.getUserid());
			// Type "0" is the guest account, which gets the binding label.
			if ("0".equals(user.getType()))
				passwordButton.setText(getStringId("vsgm_tony_btn_binding"));
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		Fragment page;
		if (v == switchButton) {
			// The logout runs before the login page replaces this one.
			BralaRoSDK.getInstance().logout();
			page = new AccountFragment();
		} else if (user != null && "0".equals(user.getType())) {
			page = new RegisterFragment();
			Bundle args = new Bundle();
			args.putString("UserID", user.getUserid());
			// RegisterFragment receives the guest's id and PageType.UpgradeAccount as its
			// arguments.
			args.putString("winType", PageType.UpgradeAccount.toString());
			page.setArguments(args);
		} else {
			page = new ChangePasswordFragment();
		}
		// addToBackStack lets the back key return to the previous page.
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(getViewId("content"), page).addToBackStack(null).commit();
	}
}

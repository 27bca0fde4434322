/*
 * Shows the login form for an email account, or for an RC account when the "winType" argument is
 * RCLogin; an "email" argument prefills the account field. Validation in onClick chooses between
 * login and loginRc, and the register and forgot-password links replace the "content" container on
 * the back stack. onResponse handles successful email and third-party login replies: it saves the
 * reply with the typed account added as email (not for RC), sets the user and notifies the SDK
 * listener.
 */
package com.bralaro.sdks.game.login;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralaro.account.AccountManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.net.core.NetworkRequest;
import com.bralaro.push.StatusReporter;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.game.manager.PageType;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements OnClickListener {

	private EditText passwordField;
	EditText accountField;
	private AccountManager accountManager;
	private BralaRoSDK sdk;
	String winType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setContentLayout(this.getLayoutId("vsgm_tony_login"));
		sdk = BralaRoSDK.getInstance();
		accountManager = AccountManager.getInstance();
		// Copies the SDK's log and dev-mode settings into the shared account manager and registers
		// this fragment so that login replies reach onResponse here.
		accountManager.setShowLog(sdk.isShowLog());
		accountManager.setDevMode(sdk.isDevMode());
		accountManager.setListener(this);
		View btnLogin = view.findViewById(getViewId("btnLogin"));
		TextView btnRegister = (TextView) view.findViewById(getViewId("btnRegister"));
		TextView btnForget = (TextView) view.findViewById(getViewId("btnForget"));
		btnForget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		btnForget.getPaint().setAntiAlias(true);//抗锯齿
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		btnForget.setOnClickListener(this);
		accountField = (EditText) view.findViewById(getViewId("edtAccount"));
		accountField.setOnFocusChangeListener(new EmailFocusListener(this));
		passwordField = (EditText) view.findViewById(getViewId("edtPasswd"));
		// Sets the password field's font back to the default typeface.
		passwordField.setTypeface(Typeface.DEFAULT);
		// AccountFragment passes "email" after error 106; the account is prefilled and the cursor
		// moves to the password field.
		if (getArguments() != null) {
			String account = getArguments().getString("email");
			accountField.setText(account);
			passwordField.requestFocus();// 光标
		}
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			winType = this.getArguments().getString("winType");
			// RC mode changes the account hint and the title, focuses the account field and hides
			// the "other_layout" view.
			if (winType != null && winType.equalsIgnoreCase(PageType.RCLogin.toString())) {
				accountField.setHint(getStringId("vsgm_tony_rc_login_account"));
				accountField.requestFocus();
				view.findViewById(getViewId("other_layout")).setVisibility(View.GONE);
				TextView txtlogin = (TextView) view.findViewById(getViewId("login_text"));
				txtlogin.setText(getStringId("vsgm_tony_rc_login"));

			}
		}
		return view;
	}

	@Override
	public void onClick(View view) {
		// Checks run in order: an empty account shows its hint; an RC account needs at least 6
		// characters (for example "abc12" fails), while other accounts must pass isValidEmail. The
		// password must then be non-empty and at least 6 characters before a login is sent. Both
		// values are trimmed first.
		if (view.getId() == getViewId("btnLogin")) {
			String account = accountField.getText().toString().trim();
			String passwd = passwordField.getText().toString().trim();
			int isRC = 0;
			if (winType != null && winType.equalsIgnoreCase(PageType.RCLogin.toString())) {
				isRC = 1;
			}

			if (account.length() == 0) {
				accountField.requestFocus();
				showAlert(accountField.getHint());
			} else {
				if (isRC != 0) {
					if (account.length() < 6) {
						showError(getStringId("vsgm_tony_rc_account_length_err"));
						return;
					}
				} else {
					if (!isValidEmail(account)) {
						showError(getStringId("okgame_email_format_error"));
						return;
					}
				}

				if (passwd.length() == 0) {
					passwordField.requestFocus();
					showAlert(passwordField.getHint());
				} else if (passwd.length() < 6) {
					showError(getStringId("vsgm_tony_common_passwd_length_err"));
				} else {
					// Only the RC page sends loginRc; every other mode uses the email login.
					if (winType != null && PageType.RCLogin.toString().equals(winType)) {
						accountManager.loginRc(account, passwd);
					} else {
						accountManager.login(account, passwd);
					}
				}
			}
		} else if (view.getId() == getViewId("btnRegister")) {
			// Registration opens with no arguments, so it runs in its default mode rather than as
			// an upgrade.
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			RegisterFragment registerPage = new RegisterFragment();
			ft.replace(getViewId("content"), registerPage);
			ft.addToBackStack(null);
			ft.commit();

		} else if (view.getId() == getViewId("btnForget")) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ForgetPasswordFragment forgetPage = new ForgetPasswordFragment();
			ft.replace(getViewId("content"), forgetPage);
			ft.addToBackStack(null);
			ft.commit();

		}
	}

	@Override
	public void onResponse(NetworkRequest request, String response) {
		super.onResponse(request, response);
		// Only email and third-party login replies are handled, and only on status 1; failures get
		// no handling here.
		if (request.getApiName() == "/login/elogin" || request.getApiName() == "/login/third_login") {
			MobUser user = new MobUser(response);
			JSONObject jsonData;
			JSONObject responseObj;
			if (user.getStatus() == 1) {
				try {
					String userAccount = accountField.getText().toString().trim();
					responseObj = new JSONObject(response);
					jsonData = responseObj.getJSONObject("data");
					// An RC account is not an email, so it is kept out of the stored email field.
					if (!PageType.RCLogin.toString().equalsIgnoreCase(winType)) {
						jsonData.put("email", userAccount);
					}
					responseObj.put("data", jsonData);
					FragmentActivity activity = this.getActivity();
					accountManager.saveUserData(user.getUserid(), responseObj.toString());
					accountManager.setUser(user);
					BralaRoSDK.getInstance().resumeGmae(activity);
					if (BralaRoSDK.getInstance().getBralaRoSDKListener() != null && user != null) {
						BralaRoSDK.getInstance().showNoticeDialog();
						accountManager.setNoticeEnabled(false);
						BralaRoSDK.getInstance().getBralaRoSDKListener().didLoginSuccess(user);
						StatusReporter.getInstance(getContext()).startWorker();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}

	@Override
	public void onRequestStart(NetworkRequest request) {
		super.onRequestStart(request);
	}

	@Override
	public void onRequestEnd(NetworkRequest request) {
		super.onRequestEnd(request);
	}
}

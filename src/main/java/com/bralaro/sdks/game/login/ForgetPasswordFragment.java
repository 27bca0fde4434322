/*
 * Sends a password-reset request for an email address and limits how often one address can ask.
 * onClick checks the entered address and reads the time of its last reset from AvatarStore. Only
 * then does it register this fragment as AccountManager's listener and send the request.
 * requestedEmail keeps the address that was sent, so onRequestSuccess can save the current time
 * under it on status 1, clear the field and show a toast.
 */
package com.bralaro.sdks.game.login;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bralaro.account.AccountManager;
import com.bralaro.define.AvatarStore;
import com.bralaro.net.core.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordFragment extends BaseFragment implements
		View.OnClickListener {

	EditText accountEdit;
	/**
	 * Set just before the request is sent, so the reply handler records the time under the address
	 * actually sent, even if the field was edited since.
	 */
	private String requestedEmail;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setContentLayout(getLayoutId("vsgm_tony_forget"));
		View forgetButton = v.findViewById(getViewId("btnForget"));
		accountEdit = (EditText) v.findViewById(getViewId("edtAccount"));
		accountEdit.setOnFocusChangeListener(new AccountFocusChangeListener(this));
		forgetButton.setOnClickListener(this);
		return v;
	}

	@Override
	public void onRequestSuccess(NetworkRequest request, String data) {
		super.onRequestSuccess(request, data);
		String apiName = request.getApiName();
		if (apiName == "/user/forgetPassword") {
			Activity activity = getActivity();
			Resources r = activity.getResources();
			r.getString(this.getStringId( "vsgm_tony_forget_success_alert"));
			try {
				JSONObject jo = new JSONObject(data);
				// Only status 1 saves the time and clears the field. Other statuses, or a reply
				// that does not parse, change nothing.
				boolean success = jo.getInt("status") == 1;
				if (success) {
					// 保存请求时间
					AvatarStore.saveForgetTime(getActivity(),
							requestedEmail,
							System.currentTimeMillis());
					accountEdit.setText("");
					String toastInfo = r
							.getString(this.getStringId( "vsgm_tony_forget_success_alert"));
					showToast(toastInfo);
				}
			} catch (JSONException e) {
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

	@Override
	public void onClick(View v) {
		// The button is matched by resource id rather than by a stored view reference.
		if (v.getId() == getViewId( "btnForget")) {
			String email = accountEdit.getText().toString().trim();
			if (email.length() == 0) {
				showAlert(accountEdit.getHint());
			} else if (isValidEmail(email)) {
				long lastRequestTime = AvatarStore.getForgetTime(getActivity(),
						email);
				// at most one reset request per hour for the same address
				if (lastRequestTime > 0
						&& System.currentTimeMillis() - lastRequestTime < 3600000) {
					showToast(getStringId( "okgame_forget_pw_tips"));
				} else {
					AccountManager accountManager = AccountManager.getInstance();
					accountManager.setShowLog(true);
					accountManager.setListener(this);
					requestedEmail = email;
					accountManager.requestPasswordReset(email);
				}
			} else {
				showToast(getStringId( "okgame_email_format_error"));
			}
		}
	}

}

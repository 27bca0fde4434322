/*
 * Lets a signed-in user change their password. onCreateView builds the form with the old, new and
 * confirm password fields and wires the change button to onClick. onClick checks the input and, if
 * it passes, asks the shared AccountManager singleton to send the change request, with this
 * fragment registered as its listener. onRequestSuccess then handles the reply: it stores the
 * returned user data, updates the current user, clears the form and shows a done dialog.
 */
package com.bralaro.sdks.game.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bralaro.account.AccountManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.net.core.NetworkRequest;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.widget.dialog.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends BaseFragment implements
		View.OnClickListener {

	private EditText passwordEdit;
	private EditText confirmPasswordEdit;
	private EditText oldPasswordEdit;
	private View changeButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The field lookups below search the view returned by the base class, after
		// setContentLayout has chosen the change-password layout.
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		
		setContentLayout(getLayoutId("vsgm_tony_change"));

		passwordEdit = (EditText) layout.findViewById(getViewId("edtPasswd"));
		passwordEdit.setTypeface(Typeface.DEFAULT);
		confirmPasswordEdit = (EditText) layout
				.findViewById(getViewId("edtConfPasswd"));
		confirmPasswordEdit.setTypeface(Typeface.DEFAULT);
		oldPasswordEdit = (EditText) layout
				.findViewById(getViewId("edtOldPasswd"));
		oldPasswordEdit.setTypeface(Typeface.DEFAULT);
		changeButton = layout.findViewById(getViewId("btnChange"));
		changeButton.setOnClickListener(this);

		return layout;
	}

	@Override
	public void onClick(View v) {
		if (v.equals(changeButton)) {
			AccountManager accountManager = AccountManager.getInstance();
			// The log flag and listener are set on the shared singleton before any input check, so
			// the reply to the request sent below reaches this fragment's callbacks.
			accountManager.setShowLog(BralaRoSDK.getInstance().isShowLog());
			accountManager.setListener(this);

			String password = passwordEdit.getText().toString().trim();
			String oldPassword = oldPasswordEdit.getText().toString().trim();
			String confirmPassword = confirmPasswordEdit.getText().toString()
					.trim();
			// Fields are checked in the order old, new, confirm. The first empty one gets focus
			// and its hint is shown as the alert, so each tap reports only one missing field.
			if (oldPassword.length() == 0) {
				oldPasswordEdit.requestFocus();
				showAlert(oldPasswordEdit.getHint());
			} else if (password.length() == 0) {
				passwordEdit.requestFocus();
				showAlert(passwordEdit.getHint());
			} else if (confirmPassword.length() == 0) {
				confirmPasswordEdit.requestFocus();
				showAlert(confirmPasswordEdit.getHint());
			} else if (password.equals(confirmPassword)) {
				if (password.length() < 6) {
					showToast(getStringId("vsgm_tony_common_passwd_length_err"));
				} else {
					accountManager.changePassword(oldPassword, password);
				}
			} else {
				showDoneDialog(getActivity().getResources().getString(
						getStringId("vsgm_tony_change_dlg_disagree")));
			}
		}
	}

	@Override
	public void onRequestSuccess(NetworkRequest request, String data) {
		super.onRequestSuccess(request, data);
		String apiName = request.getApiName();
		if (apiName == "/login/changePassword") {
			MobUser user = new MobUser(data);
			// Only status 1 is handled. Any other status leaves the typed fields in place and
			// shows nothing here.
			if (user.getStatus() == 1) {
				FragmentActivity activity = getActivity();
				AccountManager accountManager = AccountManager.getInstance();
				MobUser oldUser = accountManager.getCurrentUser();
				// With no current user, the raw reply is saved as it is and its parsed user
				// becomes current.
				if (oldUser == null) {
					accountManager.saveUserData(user.getUserid(), data);
					accountManager.setUser(user);
				} else {
					try {
						// With a current user, the cached email is copied into the reply's "data"
						// object before saving. The current user object is then kept and only
						// takes the new token from the reply.
						JSONObject jo = new JSONObject(data);
						JSONObject dataObj = jo.getJSONObject("data");
						dataObj.put("email", oldUser.getEmail());
						jo.put("data", dataObj);
						accountManager.saveUserData(user.getUserid(), jo.toString());
						oldUser.setToken(user.getToken());
						accountManager.setUser(oldUser);
					} catch (JSONException e) {
					}
				}
				// The fields are cleared only after a successful change, so failed attempts keep
				// what was typed.
				passwordEdit.setText("");
				oldPasswordEdit.setText("");
				confirmPasswordEdit.setText("");
				Resources r = activity.getResources();
				showDoneDialog(r.getString(getStringId("vsgm_tony_change_dlg_success")));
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

	/**
	 * Shows a dialog titled "BralaRo" with the given message and one done button; its null
	 * listener means a tap just closes the dialog.
	 */
	private void showDoneDialog(String message) {
		Activity activity = this.getActivity();
		Resources r = activity.getResources();
		String doneString = r.getString(getStringId("vsgm_tony_btn_done"));
		AlertDialog.Builder builder = DialogUtil.createBuilder(activity, "BralaRo", message);
		builder.setPositiveButton(doneString, null);
		builder.show();
	}
}

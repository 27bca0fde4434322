/*
 * Runs the email registration screen, which becomes an account upgrade screen when opened with
 * winType UpgradeAccount. onCreateView wires the fields and makes this fragment AccountManager's
 * listener. onClick checks the email, password length and confirmation before calling register or
 * upgradeAccount, and also toggles the agreement check that enables the button. On a successful
 * register or upgrade response, onSuccess saves the returned user data with the entered email
 * added and makes that user current. It then either resumes the game and notifies the SDK
 * listener, or simply finishes the activity.
 */
package com.bralaro.sdks.game.login;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralaro.account.AccountManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.net.core.NetworkRequest;
import com.bralaro.push.StatusReporter;
import com.bralaro.sdks.game.MVMainActivity;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.game.manager.PageType;

import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
	private View registerButton;
	private View agreeCheck;
	private TextView agreementText;
	private AccountManager accountManager;
	private BralaRoSDK sdk;
	EditText emailField;
	private EditText passwordField;
	private EditText confirmPasswordField;
	/**
	 * Read from the arguments in onCreateView. Null means plain registration; onClick and
	 * onSuccess compare it, ignoring case, with UpgradeAccount.
	 */
	private String winType;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View main = super.onCreateView(inflater, container, savedInstanceState);
		setContentLayout(getLayoutId("vsgm_tony_register"));
		
		emailField = (EditText)main.findViewById(getViewId("edtEml"));
		emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus)
					view.setBackgroundResource(getDrawableId("vsgm_tony_edit_bg_focus"));
				else 
					view.setBackgroundResource(getDrawableId("vsgm_tony_edit_bg"));
			}
			
		});
		emailField.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {	
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// passwordField is assigned further down, but this watcher runs only on later
				// edits, when it is set. Every email edit clears the password. The password field
				// is hidden only while the email is non-empty and invalid.
				passwordField.setText("");
				if(s.length()<=0){
					passwordField.setVisibility(View.VISIBLE);
				}else{
					if(isValidEmail(s.toString().trim())){
						passwordField.setVisibility(View.VISIBLE);
					}else{
						passwordField.setVisibility(View.GONE);
					}
				}
			}
			
		});
		passwordField = (EditText)main.findViewById(getViewId("edtPasswd"));
		passwordField.setTypeface(Typeface.DEFAULT);
		confirmPasswordField = (EditText)main.findViewById(getViewId("edtConfPasswd"));
		confirmPasswordField.setTypeface(Typeface.DEFAULT);
		registerButton = main.findViewById(getViewId("btnRegister"));
		agreementText = (TextView)main.findViewById(getViewId("txtAgreement"));
		agreeCheck = main.findViewById(getViewId("ivStatus"));
		// The agreement starts checked, so the register button starts enabled.
		agreeCheck.setSelected(true);
		registerButton.setOnClickListener(this);
		agreeCheck.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		this.sdk = BralaRoSDK.getInstance();
		accountManager = AccountManager.getInstance();
		accountManager.setListener(this);
		accountManager.setShowLog(sdk.isShowLog());
		accountManager.setDevMode(sdk.isDevMode());
		Bundle args = getArguments();
		if (null != args) {
			winType = args.getString("winType");
			if (null != winType ) {
				 // Upgrade mode changes only the button icon and label; the fields and checks stay
				 // the same.
				 if (winType.equalsIgnoreCase(PageType.UpgradeAccount.toString())) {
					Resources res = getActivity().getResources();
					ImageView image = (ImageView) main.findViewById(getViewId("register_icon"));
					image.setBackgroundResource(getDrawableId("vsgm_tony_update_btn_icon"));
					TextView registerText = (TextView) main.findViewById(getViewId("register_text"));
					String registerBtnText = res.getString(getStringId("vsgm_tony_btn_upgrade"));
					registerText.setText(registerBtnText);
				 }
			}
		}
		return main;
	}
	
	public static String sanitizeEmail(String input)
	  {
	    Pattern pattern = Pattern.compile("[^a-zA-Z0-9.@_-]");
	    return pattern.matcher(input).replaceAll("").trim().toLowerCase();
	  }
	
	@Override
	public void onClick(View v) {
		// Makes this fragment AccountManager's listener again before any request, so the results
		// of the request arrive in onSuccess here.
		accountManager.setListener(this);
		if (v.equals(registerButton)) {
			
			String email = emailField.getText().toString().trim();
			String passwd = passwordField.getText().toString().trim();
			String confirmPassword = confirmPasswordField.getText().toString().trim();
			// Checks stop at the first failure. An empty field shows its hint as an alert, and
			// other problems show a toast. Passwords are trimmed, so " abc12 " counts as 5
			// characters and fails the 6-character minimum.
			if (email.length()==0) {
				showAlert(emailField.getHint());
				return;
			} else if(!isValidEmail(email)){
				showToast(getStringId("okgame_email_format_error"));
				return;
			}
			
			if (passwd.length()==0) {
				showAlert(passwordField.getHint());
				return;
			} else if(passwd.length()<6) {
				showToast(getStringId("vsgm_tony_common_passwd_length_err"));
				return;
			}
			
			if (confirmPassword.length()==0) {
				showAlert(confirmPasswordField.getHint());
				return;
			}
			
			if (!passwd.equals(confirmPassword)) {
				showToast(getStringId("vsgm_tony_change_dlg_disagree"));
				return;
			}
            // The target is the current user, unless the arguments name a "UserID", in which case
            // that user is looked up instead.
            MobUser user = accountManager.getCurrentUser();
            Bundle args = getArguments();
            if (null != args) {
            	 String toUserId  = args.getString("UserID");
            	 if (null != toUserId) {
            		 user = accountManager.getUserById(toUserId);
            	 }
            }
			// An upgrade happens only when winType is UpgradeAccount and a target user was found.
			// Every other case registers a new account.
			if (null == winType || null == user) { //Register
		
				accountManager.register(email, passwd, null);
			} else if (winType.equalsIgnoreCase(PageType.UpgradeAccount.toString())) {
				//Update to user
				accountManager.upgradeAccount(email, user.getUserid(), user.getToken(), passwd);
			} else {
				accountManager.register(email, passwd, null);
			}
		} else if (v.equals(agreeCheck)) {
			
			// The button is enabled only while the agreement is checked. Its background switches
			// along with it, to show the disabled state.
			agreeCheck.setSelected(!agreeCheck.isSelected());
			if (agreeCheck.isSelected()) {
				registerButton.setEnabled(true);
				registerButton.setBackgroundResource(getDrawableId("vsgm_tony_btn_green_selector"));
			} else {
				registerButton.setEnabled(false);
				registerButton.setBackgroundResource(getDrawableId("vsgm_tony_btn_white_bg_press"));
			}
		} else if (v.equals(agreementText)) {
			// Builds an asset name from the default locale: zh with country CN gives
			// privacy_policy_zh_CN, other zh gives _zh_TW, then th, vi, and _en for everything
			// else. The page opens as a local .htm file in MVMainActivity in Web mode.
			String htmlUrl = "privacy_policy";
			String lg = Locale.getDefault().getLanguage();
			String ct = Locale.getDefault().getCountry();
			if (lg.startsWith("zh")) {
				if (ct.toUpperCase().startsWith("CN")) {
					htmlUrl += "_zh_CN";
				} else {
					htmlUrl += "_zh_TW";
				}
			} else if (lg.startsWith("th")) {
				htmlUrl += "_th";
			} else if (lg.startsWith("vi")) {
				htmlUrl += "_vi";
			} else {
				htmlUrl += "_en";
			}
			
			Intent intent = new Intent(getActivity(), MVMainActivity.class);
	    	String fullHtmlUrl = "file:///android_asset/"+htmlUrl+".htm";
			intent.putExtra("winType", PageType.Web.toString());
	    	intent.putExtra("URL", fullHtmlUrl);
	    	startActivity(intent);
		}
	}

	@Override
	public void onSuccess(NetworkRequest request, String content) {
		super.onSuccess(request, content);
		String apiName = request.getApiName();
		// Only the register and upgrade responses get the handling below. Every other response
		// ends after the superclass handling.
		if(apiName=="/login/register"||apiName=="/login/upgradeAccount"){
			MobUser user = new MobUser(content);
			String email = emailField.getText().toString().trim();
			// Status 1 is success. Any other status shows nothing more here.
			if (user.getStatus() == 1) {
				Resources res = BralaRoSDK.getInstance().getContext().getResources();
				String msg = res.getString(getStringId("vsgm_tony_reg_success"));
					
				AccountManager mgr = AccountManager.getInstance();
				try {
					// Puts the typed email into the response's data object before saving it under
					// the user id. A JSON error skips saving, but the toast and setUser still run.
					JSONObject json = new JSONObject(content);
					JSONObject data = json.getJSONObject("data");
					data.put("email", email);
					json.put("data", data);
					mgr.saveUserData(user.getUserid(), json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
					showToast(msg);
					user.setEmail(email);
					AccountManager.getInstance().setUser(user);
					// Goes on into the game when a login is pending or this is not an upgrade. An
					// upgrade with no pending login only closes the activity. The notice dialog,
					// didLoginSuccess and the status worker run only when an SDK listener is
					// registered.
					if (accountManager.isLoginPending() || null == winType || !winType.equalsIgnoreCase(PageType.UpgradeAccount.toString()) ) {
						BralaRoSDK.getInstance().resumeGmae(getActivity());
						if(BralaRoSDK.getInstance().getBralaRoSDKListener() != null && user != null){
							BralaRoSDK.getInstance().showNoticeDialog();
							accountManager.setNoticeEnabled(false);
							BralaRoSDK.getInstance().getBralaRoSDKListener().didLoginSuccess(user);
							StatusReporter.getInstance(getContext()).startWorker();
						}
					}else if (getActivity() != null) {
						getActivity().finish();
					}
				} 
		}
	}

	@Override
	public void onStart(NetworkRequest request) {
		super.onStart(request);
	}

	@Override
	public void onFailure(NetworkRequest request) {
		super.onFailure(request);
	}
}

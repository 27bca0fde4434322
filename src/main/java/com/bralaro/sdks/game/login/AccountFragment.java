/*
 * Drives the account-choice login screen: it shows or hides each login button from per-provider
 * config flags, and it opens a quick layout when saved accounts exist, otherwise a normal one.
 * Clicks either start a third-party sign-in (Facebook, Instagram, Twitter, Google, WeChat) or
 * replace the "content" container with a login or register page on the back stack. Server replies
 * for the third-party, free-register and email login APIs return to onResponse, which merges
 * locally saved fields, stores the user and notifies the SDK listener. The fields currentUser,
 * accountAdapter, loadingDialog and bindingButton are package-visible because the helper listener
 * classes read and replace them.
 */
package com.bralaro.sdks.game.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.Profile;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.bralaro.widget.LoadingDialog;
import com.bralaro.account.AccountManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.account.po.ThirdType;
import com.bralaro.net.ApiConfig;
import com.bralaro.net.core.NetworkRequest;
import com.bralaro.push.StatusReporter;
import com.bralaro.sdks.facebook.FacebookManager;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.game.login.adapter.AccountAdapter;
import com.bralaro.sdks.game.manager.GameConfigStore;
import com.bralaro.sdks.game.manager.GoogleScopes;
import com.bralaro.sdks.game.manager.PageType;
import com.bralaro.sdks.instagram.InstagramListener;
import com.bralaro.sdks.instagram.InstagramLogin;
import com.bralaro.sdks.instagram.TokenStorage;
import com.bralaro.sdks.twitter.TwitterLogin;
import com.bralaro.sdks.wechat.WeChatLogin;
import com.bralaro.util.Logger;
import com.bralaro.widget.ProcessDialog;
import com.bralaro.widget.dialog.DialogUtil;

import java.util.Arrays;

import org.json.JSONObject;

public class AccountFragment extends BaseFragment implements OnClickListener {

	/**
	 * Built in onCreateView; it stays null if building fails, and loginGoogle checks for null
	 * before using it.
	 */
	GoogleApiClient googleApiClient;
	private CallbackManager callbackManager;
	AccountAdapter accountAdapter;
	View accountSpinner;
	View bindingButton;
	/**
	 * Account shown in the selector: the first saved account at start, then replaced by selection
	 * or deletion.
	 */
	MobUser currentUser;
	private TextView accountText;
	private AccountManager accountManager;
	private View normalLayout;
	private View quickLayout;
	private View loginOptionLayout;
	private View quickTips;
	private ImageButton mLoginButton; // 快速游戏，登录其它账号
	/**
	 * When true, onResponse copies the current Facebook profile's id and name into the logged-in
	 * user and then clears the flag.
	 */
	boolean facebookPending;
	/**
	 * Set to true only once loginGoogle has passed its availability checks and starts connecting.
	 */
	boolean googleLoginPending = false;
	LoadingDialog loadingDialog;
	ProcessDialog processDialog;
	/**
	 * When non-null, loginGoogle starts this result's resolution with request code 1 instead of a
	 * plain connect.
	 */
	ConnectionResult connectionResult;
	public final String googleScope = "https://www.googleapis.com/auth/plus.login";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		accountManager = AccountManager.getInstance();
		// Notices stay enabled until a successful login turns them off in onResponse.
		accountManager.setNoticeEnabled(true);
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setContentLayout(this.getLayoutId("vsgm_tony_main"));

		initBaseViews();
		initFacebook();
		// Registers this fragment so that the network callbacks below (onResponse, onRequestStart,
		// onRequestEnd) are delivered here.
		accountManager.setListener(this);
		View btnQuickLogin = view.findViewById(getViewId("btnQuickLogin"));
		View btnAccountLogin = view.findViewById(getViewId("btnAccountLogin"));
		bindingButton = view.findViewById(getViewId("btnBinding"));
		View btnLogin = view.findViewById(getViewId("btnLogin"));
		ImageButton btnFBLogin = (ImageButton) view.findViewById(getViewId("btnFBLogin"));
		// getConfigFlag yields a visibility constant: it is passed straight to setVisibility, and
		// for WeChat it is compared with View.VISIBLE.
		btnFBLogin.setVisibility(GameConfigStore.getConfigFlag("facebook_login"));
		ImageButton btnInstHead = (ImageButton) view.findViewById(getViewId("btnInstLogin"));
		btnInstHead.setVisibility(GameConfigStore.getConfigFlag("instagram_login"));
		View btnTwitterHead = view.findViewById(getViewId("btnTwitterLogin"));
		btnTwitterHead.setVisibility(GameConfigStore.getConfigFlag("twitter_login"));
		View btnGoogleHead = view.findViewById(getViewId("btnGoogleLogin"));
		btnGoogleHead.setVisibility(GameConfigStore.getConfigFlag("google_login"));
		View btnRCLogin = view.findViewById(getViewId("btnRCLogin"));
		btnRCLogin.setVisibility(GameConfigStore.getConfigFlag("rc_login"));
		View btnWeixin = view.findViewById(getViewId("btnWXLogin"));
		int wxVisible = GameConfigStore.getConfigFlag("wx_login");
		btnWeixin.setVisibility(wxVisible);
		// The WeChat SDK is initialised only when its button is shown.
		if (wxVisible == View.VISIBLE) {
			initWeChat();
		}
		accountText = (TextView) view.findViewById(getViewId("account_text"));
		accountSpinner = view.findViewById(getViewId("spnAccounts"));
		accountAdapter = new AccountAdapter(getActivity());
		// With at least one saved account, the first one becomes current and fills the account
		// label.
		if (accountAdapter.getCount() > 0) {
			currentUser = accountAdapter.getAccount(0);
			updateAccountView(currentUser);
		}
		loadingDialog = new LoadingDialog(getActivity());
		accountText.setOnClickListener(new AccountTextClickListener(this));
		accountSpinner.setOnClickListener(new AccountSpinnerClickListener(this));
		accountAdapter.setCallback(new AccountSelectListener(this));

		normalLayout = view.findViewById(getViewId("llNormal"));
		quickLayout = view.findViewById(getViewId("llQuick"));
		loginOptionLayout = view.findViewById(getViewId("llLoginOption"));
		quickTips = view.findViewById(getViewId("llQuick_tips"));

		mLoginButton = (ImageButton) view.findViewById(getViewId("btnMLogin"));
		mLoginButton.setOnClickListener(this);
		// Any saved user selects the quick layout; with none, the full login options are shown.
		if (AccountManager.getInstance().getUsers().size() > 0) {
			showQuickLayout();
		} else {
			showNormalLayout();
		}

		btnQuickLogin.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnFBLogin.setOnClickListener(this);
		btnInstHead.setOnClickListener(this);
		btnAccountLogin.setOnClickListener(this);
		if (btnTwitterHead != null) {
			btnTwitterHead.setOnClickListener(this);
		}
		if (btnGoogleHead != null) {
			btnGoogleHead.setOnClickListener(this);
		}
		if (btnRCLogin != null) {
			btnRCLogin.setOnClickListener(this);
		}
		if (btnWeixin != null) {
			btnWeixin.setOnClickListener(this);
		}
		bindingButton.setOnClickListener(this);
		processDialog = new ProcessDialog(this.getActivity(), this.getLayoutId("vsgm_tony_process"));
		// Not cancelable by the user; onActivityResult dismisses it when a result comes back not
		// OK.
		processDialog.setCancelable(false);

		// Both Exception and NoClassDefFoundError are caught, so a missing Play services library
		// leaves googleApiClient null instead of breaking the screen; loginGoogle then reports
		// that the service is unavailable.
		try {
			buildGoogleClient();
		} catch (Exception e) {
		} catch (NoClassDefFoundError ei) {

		}
		return view;
	}

	/**
	 * The positive button hands the user to DeleteAccountListener, which removes the account;
	 * cancel does nothing.
	 */
	void showDeleteDialog(final MobUser user) {
		Resources rs = this.getActivity().getResources();
		String btnOk = rs.getString(this.getStringId("vsgm_tony_btn_done"));
		String btnCancel = rs.getString(this.getStringId("vsgm_tony_btn_cancel"));
		String message = rs.getString(this.getStringId("okgame_delete_account_msg"));
		AlertDialog.Builder builder = DialogUtil.createBuilder(getActivity(), "BralaRo", message);
		builder.setNegativeButton(btnCancel, null);
		builder.setPositiveButton(btnOk, new DeleteAccountListener(this, user));
		builder.show();
	}

	void updateAccountView(MobUser currentUser) {
		if (currentUser.getType().equalsIgnoreCase("0")) {
			bindingButton.setVisibility(View.VISIBLE);
		} else {
			bindingButton.setVisibility(View.GONE);
		}
		StringBuffer sb = new StringBuffer();
		String guest = getResources().getString(this.getStringId("vsgm_tony_common_sightseer"));
		if (currentUser.getType().equalsIgnoreCase("0")) {
			sb.append(guest);
			sb.append("@");
			sb.append(currentUser.getUserid());
		} else {
			if (currentUser.getEmail() != null && currentUser.getEmail().length() > 0) {
				sb.append(currentUser.getEmail());
			} else {
				sb.append(currentUser.getUserid());
			}
		}
		accountText.setText(sb.toString());
	}

	public void showQuickLayout() {
		normalLayout.setVisibility(View.GONE);
		quickLayout.setVisibility(View.VISIBLE);
		quickTips.setVisibility(View.VISIBLE);
		mLoginButton.setVisibility(View.VISIBLE);
	}

	public void showNormalLayout() {
		normalLayout.setVisibility(View.VISIBLE);
		quickLayout.setVisibility(View.GONE);
		quickTips.setVisibility(View.GONE);
		mLoginButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		try {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment page = new LoginFragment();

			if (view.getId() == getViewId("btnAccountLogin") || view.getId() == getViewId("btnMLogin")) {
				page = new LoginFragment();
			} else if (view.getId() == getViewId("btnQuickLogin")) {
				if (AccountManager.getInstance().getUsers().size() <= 0) {
					accountManager.showLoginPage();
					return;
				}
			} else if (view.getId() == getViewId("btnFBLogin")) {
				loginFacebook();
				return;
			} else if (view.getId() == getViewId("btnInstLogin")) {
				InstagramLogin instagramLogin = new InstagramLogin(getActivity());
				instagramLogin.setListener(instagramListener);
				// A stored Instagram token logs in directly; otherwise the auth dialog runs, and
				// its result goes to instagramListener.
				if (instagramLogin.hasAccessToken()) {
					loginInstagram();
				} else {
					instagramLogin.showAuthDialog();
				}
				return;
			} else if (view.getId() == getViewId("btnLogin")) {
				// Uses the current account's stored token, and the server reply arrives in
				// onResponse.
				accountManager.loginWithToken(currentUser.getUserid(), currentUser.getToken());
				return;
			} else if (view.getId() == getViewId("btnBinding")) {
				// Binding opens registration in upgrade mode, passing the current user id when
				// there is one.
				page = new RegisterFragment();
				Bundle bundle = new Bundle();
				if (currentUser != null) {
					bundle.putString("UserID", currentUser.getUserid());
				}
				bundle.putString("winType", PageType.UpgradeAccount.toString());
				page.setArguments(bundle);
			} else if (view.getId() == getViewId("btnGoogleLogin")) {
				loginGoogle();
				return;
			} else if (view.getId() == getViewId("btnTwitterLogin")) {
				loginTwitter();
				return;
			} else if (view.getId() == getViewId("btnRCLogin")) {
				// RC mode makes LoginFragment change its hint, title and validation, and call
				// loginRc.
				page = new LoginFragment();
				Bundle bundle = new Bundle();
				bundle.putString("winType", PageType.RCLogin.toString());
				page.setArguments(bundle);
			} else if (view.getId() == getViewId("btnWXLogin")) {
				loginWeChat();
				return;
			}
			ft.replace(getViewId("content"), page);
			ft.addToBackStack(null);
			ft.commit();
		} catch (Exception e) {
			showError(getStringId("vsgm_tony_err_unknown"));
		}
	}

	private void initFacebook() {
		// The Facebook result reaches this callback only because onActivityResult forwards
		// activity results to FacebookManager's callback manager.
		callbackManager = FacebookManager.getInstance().createCallbackManager();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this));
	}

	private void loginFacebook() {
		LoginManager fbManager = LoginManager.getInstance();
		// Requests the public_profile and user_friends read permissions, with SSO suppressed; the
		// result comes back through onActivityResult.
		fbManager.setLoginBehavior(LoginBehavior.SUPPRESS_SSO).logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
	}

	final void loginInstagram() {

		String token = new TokenStorage(getActivity()).getAccessToken();
		AccountManager accountManager = AccountManager.getInstance();
		// Re-registers this fragment so that the third-party login reply is routed to onResponse
		// here.
		accountManager.setListener(this);
		accountManager.loginThird(ThirdType.instagram, token);
	}

	/**
	 * Created when the fragment is constructed, so it already exists when the Instagram button is
	 * clicked.
	 */
	InstagramListener instagramListener = new LoginResultListener(this);

	private void loginTwitter() {
		TwitterLogin twitter = new TwitterLogin(this.getActivity());
		twitter.setListener(new TwitterLoginCallback(this));
		twitter.show();
	}

	private void buildGoogleClient() {
		// The connection callbacks and the failure listener both receive this fragment; the client
		// uses the Plus API with GoogleScopes activity types and the Plus login scope.
		googleApiClient = new GoogleApiClient.Builder(this.getActivity(), new GoogleConnectionCallbacks(this), new GoogleConnectionFailedListener(this))
				.addApi(Plus.API, Plus.PlusOptions.builder().addActivityTypes(GoogleScopes.activityTypes).build()).addScope(Plus.SCOPE_PLUS_LOGIN).build();
	}

	private void loginGoogle() {
		// A connected client is disconnected first, so that each attempt starts a fresh
		// connection.
		if (googleApiClient != null && googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
		int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getActivity());
		// A missing client is treated like unavailable Play services. A user-recoverable status
		// shows the platform's error dialog, and any other status shows a plain error.
		if (available != ConnectionResult.SUCCESS || googleApiClient == null) {
			if (GooglePlayServicesUtil.isUserRecoverableError(available)) {
				GooglePlayServicesUtil.getErrorDialog(available, this.getActivity(), 0).show();
			} else {
				showError("Google Play services is not available.");
			}
			return;
		} else {
			googleLoginPending = true;
			if (!processDialog.isShowing()) {
				processDialog.show();
			}
			// With no stored failure a plain connect is made. Otherwise the stored resolution runs
			// with request code 1, which onActivityResult matches; if the intent cannot be sent,
			// it falls back to connect.
			if (connectionResult == null) {
				googleApiClient.connect();
			} else {
				try {
					connectionResult.startResolutionForResult(this.getActivity(), 1);
				} catch (IntentSender.SendIntentException e) {
					googleApiClient.connect();
				}
			}
		}
	}

	private void initWeChat() {
		WeChatLogin.init(this.getActivity());
	}

	private void loginWeChat() {
		WeChatLogin.login(this.getActivity(), new WeChatLoginCallback(this));
	}

	@Override
	public void onResponse(NetworkRequest request, String response) {
		super.onResponse(request, response);
		String apiName = request.getApiName();
		try {
			if (apiName == "/login/third_login") {
			} else if (apiName == "/login/freeRegister") {
			} else if (apiName == "/login/elogin") {
			} else {
				return;
			}
			MobUser user = new MobUser(response);
			if (facebookPending) {
				user.setFacebook(true);
				user.setFbUserId(Profile.getCurrentProfile().getId());
				user.setFbNickName(Profile.getCurrentProfile().getName());
				facebookPending = false;
			}
			JSONObject responseObj = new JSONObject(response);
			JSONObject jsonData;
			// Status 1 is success; any other status is read as an error through errorCode.
			if (user.getStatus() == 1) {
				FragmentActivity activity = this.getActivity();
				MobUser olduser = accountManager.getUserById(user.getUserid());
				jsonData = responseObj.getJSONObject("data");
				// For an account already saved under this id, the saved email, password and
				// Facebook fields are written into the reply data before it is stored, so logging
				// in again keeps them. A new account stores only its own Facebook fields.
				if (olduser != null) {
					jsonData.put("email", olduser.getEmail());
					jsonData.put("passwd", olduser.getPasswd());
					jsonData.put("isFacebook", olduser.isFacebook());
					user.setFacebook(olduser.isFacebook());
					jsonData.put("fbUserId", olduser.getFbUserId());
					user.setFbUserId(olduser.getFbUserId());
					jsonData.put("fbNickName", olduser.getFbNickName());
					user.setFbNickName(olduser.getFbNickName());
					responseObj.put("data", jsonData);
					accountManager.saveUserData(user.getUserid(), responseObj.toString());
				} else {
					jsonData.put("isFacebook", user.isFacebook());
					jsonData.put("fbUserId", user.getFbUserId());
					jsonData.put("fbNickName", user.getFbNickName());
					accountManager.saveUserData(user.getUserid(), responseObj.toString());
				}

				accountManager.setUser(user);
				BralaRoSDK vgSDK = BralaRoSDK.getInstance();
				vgSDK.setShowMenu(true);
				vgSDK.resumeGmae(activity);
				// The notice dialog, the notice switch-off, the success callback and the status
				// worker all run only when the SDK has a listener.
				if (BralaRoSDK.getInstance().getBralaRoSDKListener() != null && user != null) {
					BralaRoSDK.getInstance().showNoticeDialog();
					accountManager.setNoticeEnabled(false);
					BralaRoSDK.getInstance().getBralaRoSDKListener().didLoginSuccess(user);
					StatusReporter.getInstance(getContext()).startWorker();
				}
			} else {
				int errorCode = responseObj.optInt("errorCode");
				// Error 106 with a known current user: a type "1" account with an email gets the
				// error shown and a LoginFragment prefilled with that email, while any other
				// account opens the login page. Other error codes get no handling here.
				if (errorCode == 106 && currentUser != null) {
					if ("1".equals(currentUser.getType()) && currentUser.getEmail() != null) {
						showError(this.getStringId("vsgm_tony_err_106"));
						try {
							FragmentManager fm = getActivity().getSupportFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							Fragment loginFrag = new LoginFragment();
							Bundle bundle = new Bundle();
							bundle.putString("email", currentUser.getEmail());
							loginFrag.setArguments(bundle);
							ft.replace(getViewId("content"), loginFrag);
							ft.addToBackStack(null);
							ft.commit();
						} catch (Exception e) {

						}
					} else {
						accountManager.showLoginPage();
					}
				}
			}
		} catch (Exception error) {
			showError(getStringId("vsgm_tony_err_unknown"));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// In debug mode each extra of the result is logged; extras whose value fails to print are
		// skipped.
		if (ApiConfig.debug) {
			Logger.log("mCallbackManager : " + FacebookManager.getInstance().getCallbackManager());
			if (data != null && data.getExtras() != null) {
				Object[] arrays = data.getExtras().keySet().toArray();
				for (Object k : arrays) {
					String key = k.toString();
					try {
						String log = key + " : " + data.getExtras().get(key).toString();
						Logger.log(log);
					} catch (Exception e) {

					}
				}
			}
		}
		// Results are forwarded to the Facebook callback manager whatever the request code, so the
		// callback registered in initFacebook can complete.
		if (FacebookManager.getInstance().getCallbackManager() != null) {
			FacebookManager.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
		}

		// Request code 1 is the Google resolution started in loginGoogle; on OK it reconnects
		// unless a connection is already open or in progress.
		if (requestCode == 1) {
			if (resultCode == android.app.Activity.RESULT_OK) {
				if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
					googleApiClient.connect();
				}
			}
		}
		// Any result that is not OK, from any request code, hides the progress dialog.
		if (resultCode != android.app.Activity.RESULT_OK) {
			if (processDialog.isShowing()) {
				processDialog.dismiss();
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

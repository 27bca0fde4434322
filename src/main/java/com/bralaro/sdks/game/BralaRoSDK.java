/*
 * Singleton entry point a game uses to drive the SDK. initSDK builds it once: it stores config in
 * ApiConfig and shared preferences, then starts payments, accounts, the floating menu, crash
 * handling, install tracking and a push service. Later calls go through shared singletons such as
 * AccountManager and PaymentCallbackHolder, so they rely on initSDK having run; several skip their
 * work when the payment holder is null. The activity field is the one SDK pages are launched from,
 * and each initSDK call rebinds it. The host activity must forward onResume, onPause,
 * handlerResult, logout and destroy.
 */
package com.bralaro.sdks.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.norretro.view.GameMenuController;
import com.bralaro.account.AccountManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.define.DeviceInfo;
import com.bralaro.define.PaymentParam;
import com.bralaro.net.ApiConfig;
import com.bralaro.net.CrashHandler;
import com.bralaro.net.SdkInitializer;
import com.bralaro.net.core.SignUtil;
import com.bralaro.payment.PaymentCallbackHolder;
import com.bralaro.payment.BralaRoIABListener;
import com.bralaro.push.PushService;
import com.bralaro.sdks.facebook.FacebookHelper;
import com.bralaro.sdks.facebook.FbFriendsCallback;
import com.bralaro.sdks.facebook.FbShareCallback;
import com.bralaro.sdks.game.manager.PageType;
import com.bralaro.sdks.game.manager.UploadManager;
import com.bralaro.util.Logger;
import com.bralaro.widget.LoadingDialog;

import java.util.List;

public class BralaRoSDK {
	/**
	 * Holds the SDK version string, which is written to the log when the constructor finishes.
	 */
	public static final String LOG_TAG = "3.5.1";
	/**
	 * Shared singleton; destroy sets it back to null, so the next initSDK builds a new SDK.
	 */
	private static BralaRoSDK instance = null;
	private GameMenuController menuView;
	private BralaRoSDKListener listener;

	/**
	 * Defaults to true; resumeGmae checks it before showing the floating menu.
	 */
	private boolean showMenu = true;

	private Context context;

	/**
	 * Package-private so helpers in this package, such as ShareLoginCallback, can read the current
	 * activity directly.
	 */
	Activity activity;
	Handler handler;

	public Context getContext() {
		// Lazily caches the application context on first use; once set, it stays even if
		// setActivity later swaps the activity.
		if (context == null && activity != null)
			context = activity.getApplicationContext();
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call constructs the SDK; later calls rebind the activity and reapply config,
	 * keeping the existing instance. If the constructor throws, the error is shown as a toast (on a
	 * thread with a looper) and null is returned, so callers must check before use.
	 */
	public static synchronized BralaRoSDK initSDK(Activity activity, String client_id, boolean show_log, boolean debug_server) {
		if (instance == null) {
			try {
				instance = new BralaRoSDK(activity, client_id, show_log, debug_server);
			} catch (Exception ex) {
				if (Looper.myLooper() != null)
					Toast.makeText(activity, CrashHandler.stackTraceToString(ex), Toast.LENGTH_SHORT).show();
				ex.printStackTrace();
			}
		} else {
			//保持单例
			instance.setActivity(activity);
			instance.setConfig(show_log, debug_server, client_id);
		}
		return instance;
	}

	public void setConfig(boolean show_log, boolean debug_server, String client_id){
		// Reads the activity's preferences, so activity must already be assigned; the constructor
		// sets it before calling here.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		ApiConfig.showLog = show_log;
		// Test mode is only read back from preferences and rewritten unchanged, so this method
		// never changes it.
		ApiConfig.isTestMode = sp.getBoolean("is_test_mode", false);
		ApiConfig.thServer = debug_server;
		ApiConfig.clientId = client_id;

		// commit writes synchronously, so the saved values are on disk before initialization
		// continues.
		sp.edit()
		.putBoolean("is_test_mode", ApiConfig.isTestMode)
		.putBoolean("is_show_log",  show_log)
		.putBoolean("is_th_server", debug_server)
		.putString("client_id", client_id)
		.commit();
	}

	/**
	 * Same as the four-argument form with debug_server false.
	 */
	public static synchronized BralaRoSDK initSDK(Activity activity, String client_id, boolean show_log) {
		return initSDK(activity, client_id, show_log, false);
	}

	public static synchronized BralaRoSDK getInstance() {
		return instance;
	}

	public Handler getHandler() {
		return handler;
	}

	private BralaRoSDK(Activity activity, String client_id, boolean show_log, boolean debug_server) {
		// Must come first because setConfig and the services below read the activity.
		this.activity = activity;
		DeviceInfo deviceInfo = DeviceInfo.getInstance(activity);
		setConfig(show_log, debug_server, client_id);
		PaymentCallbackHolder.init(activity, show_log);
		AccountManager.init(activity, show_log);
		menuView = GameMenuController.getInstance(activity);
		SdkInitializer.init(activity);

        CrashHandler.getInstance().init(activity);

		// View setup is posted to the UI thread, so it runs after the constructor returns when
		// called from the main thread.
		activity.runOnUiThread(new UiInitTask(this, activity));

		// Install tracking failures, including Errors such as a missing class, are swallowed so
		// they cannot abort SDK construction.
		try {

			AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_KEY");

			// The tracked user id is a hash of device id, MAC and IMEI joined together, giving the
			// same id on each start on one device.
			AppsFlyerLib.setAppUserId(SignUtil.hash(deviceInfo.getDeviceId() + deviceInfo.getMac() + deviceInfo.getImei()));
			AppsFlyerLib.sendTracking(this.activity);
		} catch (Exception e) {
		} catch (Error e) {
		}

		// The push service is started from the application context so it is not tied to this
		// activity.
		activity.getApplication().startService(new Intent(activity.getApplication(), PushService.class));

		Logger.log("BralaRo", "SDK version " + LOG_TAG + " start.");
	}

	/**
	 * Stores the product list and listener on the shared payment holder, then resumes it.
	 */
	public void initPayment(List skus, final BralaRoIABListener callback) {
		PaymentCallbackHolder paycb = PaymentCallbackHolder.getInstance();
		paycb.setProducts(skus);
		paycb.setListener(callback);
		paycb.resume();
	}

	public void popCommunityView() {
		// A user id of 0 opens nothing.
		if (AccountManager.getInstance().getUserId() == 0)
			return;

		Intent intent = new Intent(activity, MVMainActivity.class);
		intent.putExtra("winType", PageType.Community.toString());
		activity.startActivity(intent);
	}

	public void popLoginView() {
		// Opens the main SDK activity with no winType extra.
		activity.startActivity(new Intent(activity, MVMainActivity.class));
	}

	/** The SDK page of the given PageType, as opened from the floating menu. */
	public static Intent getMobIconIntent(String winType) {
		return new Intent(instance.activity, MVMainActivity.class).putExtra("winType", winType);
	}

	public void roleReport(final String profession, final String serverId,
			final String serverName, final String roleId,
			final String roleName, int roleLv) {
		AccountManager accountMgr = AccountManager.getInstance();
		// If no login token is held or no saved user loads, a login restore is tried before
		// reading the current user.
		if (accountMgr.getLoginToken().equalsIgnoreCase("") || accountMgr.loadSavedUser(activity) == null) {
			accountMgr.restoreLogin();
		}
		MobUser user = accountMgr.getCurrentUser();
		if (user == null)
			return;
		user.setRoleId(roleId);
		user.setRoleName(roleName);
		user.setServerId(serverId);
		user.setServerName(serverName);
		user.setLevel((roleLv));
		user.setProfession(profession);
		
		PaymentCallbackHolder paycb = PaymentCallbackHolder.getInstance();	
		// The role is sent to the payment side only when the payment holder exists; the fields on
		// the user object are set either way.
		if(paycb != null)
			paycb.reportRole(user.getUserid(), profession, serverId,serverName, roleId, roleName, roleLv);
	}

	public void gameDataUpload(final String profession, final String serverId, final String serverName, final String roleId, final String roleName, int roleLv, int combatValue, int wealth) {
		AccountManager accountMgr = AccountManager.getInstance();
		if (accountMgr.getLoginToken().equalsIgnoreCase("") || accountMgr.loadSavedUser(activity) == null) {
			accountMgr.restoreLogin();
		}

		MobUser user = accountMgr.getCurrentUser();
		if (user == null)
			return;

		user.setRoleId(roleId);
		user.setRoleName(roleName);
		user.setServerId(serverId);
		user.setServerName(serverName);
		user.setLevel(roleLv);
		user.setProfession(profession);
		user.setGold(wealth);
		user.setPower(combatValue);
		// The flag is set before the upload call; logout resets it to false.
		accountMgr.setRoleDataUploaded(true);
		// The upload type set by battleDataUpload or wealthDataUpload stays in AccountManager, so
		// a direct call reuses whatever type was set last.
		accountMgr.uploadGameData(profession, serverId, serverName, roleId, roleName, roleLv, combatValue, wealth);
	}

	public void battleDataUpload(String profession, String serverId, String serverName, String roleId, String roleName, int roleLv, int combatValue) {
		// Type 1 is paired with a wealth of 0; wealthDataUpload uses type 2 with a combat value of
		// 0.
		AccountManager.getInstance().setUploadType(1);
		gameDataUpload(profession, serverId, serverName, roleId, roleName, roleLv, combatValue, 0);
	}

	public void wealthDataUpload(String profession, String serverId, String serverName, String roleId, String roleName, int roleLv, int wealth) {
		AccountManager.getInstance().setUploadType(2);
		gameDataUpload(profession, serverId, serverName, roleId, roleName, roleLv, 0, wealth);
	}

    public void getFacebookFriends(FbFriendsCallback cb) {
    	MobUser user = AccountManager.getInstance().getCurrentUser();
    	// Friends are fetched only for a current user flagged as a Facebook account; otherwise the
    	// callback is never invoked.
    	if(user == null || !user.isFacebook())
    		return;
    	
    	FacebookHelper.getInstance().getFriends(cb);
	}

	public void shareToFb(String title, String caption, String desc, String shareLink, FbShareCallback cb) {
		// Returns without calling cb when the Facebook SDK is not ready.
		if (!FacebookSdk.isInitialized() || FacebookSdk.getApplicationId() == null)
			return;
		if (AccessToken.getCurrentAccessToken() == null) {
			// With no token, the share is deferred: ShareLoginCallback performs it after a
			// successful login.
			FacebookHelper.getInstance().login(new ShareLoginCallback(this,title,caption,desc,shareLink, cb));
		} else {
			FacebookHelper.getInstance().share(activity, title, caption, desc, shareLink, cb);
		}
	}

	public void destroy() {
		if (menuView != null) {
			menuView.removeAllViews();
			menuView.clearInstance();
		}
		PaymentCallbackHolder paycb = PaymentCallbackHolder.getInstance();
		// The payment holder may be gone already; clearing the instance afterwards makes the next
		// initSDK build a fresh SDK.
		if (paycb != null)
			paycb.release();
		instance = null;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void resumeGmae(Activity activity) {
		if (activity != null) {
			// The broadcast is sent whenever an activity is given; the menu also needs showMenu
			// set and a current user.
			activity.sendBroadcast(new Intent("com.bralaro.LoginFinish"));
			MobUser user = AccountManager.getInstance().getCurrentUser();
			if (showMenu)
				if (user != null)
					showPopupMenu();
		}
	}

	public void logout() {
		if (listener != null) {
			// The listener is told first, before the menu, web view and user state are cleared.
			listener.didLogout();
		}
		if (menuView != null)
			menuView.removeAllViews();
		UploadManager.getInstance().releaseWebView();
		AccountManager.getInstance().setUser(null);
		AccountManager.getInstance().setRoleDataUploaded(false);
	}

	public void showNoticeDialog() {
		try {
			// Any exception while posting the notice task is ignored, so the call never throws.
			this.getActivity().runOnUiThread(new NoticeDialogTask(this));
		} catch (Exception e) {
		}
	}

	public void paymentDefault(final PaymentParam params) {
		PaymentCallbackHolder paycb = PaymentCallbackHolder.getInstance();
		if (paycb != null)
			paycb.payDefault(params);
		else
			Logger.log("payment not init");
	}

	public void paymentDefault(Activity act, final PaymentParam params) {
		PaymentCallbackHolder paycb = PaymentCallbackHolder.getInstance();
		if (paycb != null)
			paycb.payDefault(act, params);
	}

	public void paymentOther(Activity act, final PaymentParam params) {
		PaymentCallbackHolder paycb = PaymentCallbackHolder.getInstance();
		if (paycb != null)
			paycb.payOther(act, params);
	}

	public void paymentOther(final PaymentParam params) {
		PaymentCallbackHolder paycb = PaymentCallbackHolder.getInstance();
		if (paycb != null)
			paycb.payOther(params);
	}

	public void showPopupMenu() {
		menuView.addAllViews();
		// Menu views sit among the decor view's children, and this pass brings them to the top of
		// the drawing order.
		ViewGroup viewParent = ((ViewGroup) activity.getWindow().getDecorView());
		// If the first child is already a menu view, nothing is reordered.
		if (!isMenuView(viewParent.getChildAt(0))) {
			for (int i = 1, imax = viewParent.getChildCount(); i < imax; ++i) {
				View view = viewParent.getChildAt(i);
				if (isMenuView(view)) {
					viewParent.bringChildToFront(view);
					// the next child moved into this index, and the moved one is at the end
					--i;
					--imax;
				}
			}
		}
	}

	private boolean isMenuView(View child) {
		// Menu views are recognised by the tag text "BralaRoMenu"; a child with no tag never
		// matches.
		return child.getTag() != null && "BralaRoMenu".equals(child.getTag().toString());
	}

	public BralaRoSDKListener getBralaRoSDKListener() {
		return listener;
	}

	/**
	 * 游戏设置相关回调设置接口 BralaRoSDKListener
	 */
	public void setBralaRoSDKListener(BralaRoSDKListener gameCallback) {
		this.listener = gameCallback;
	}

	public boolean isDevMode() {
		return ApiConfig.isTestMode;
	}

	public boolean isShowLog() {
		return ApiConfig.showLog;
	}

	public void setShowLog(boolean showLog) {
		ApiConfig.showLog = showLog;
	}

	public boolean isShowMenu() {
		return showMenu;
	}

	public void setShowMenu(boolean showMenu) {
		this.showMenu = showMenu;
	}

	public void onResume() {
		// Facebook app activation is tied to the host's resume and pause.
		menuView.activateFacebookApp();
		resumeServices();
	}

	public void onPause() {
		menuView.deactivateFacebookApp();
	}

	private void resumeServices() {
		PaymentCallbackHolder paycb = PaymentCallbackHolder.getInstance();
		if (paycb == null) {
			// Recreates the payment holder if it was released, so resume still works after
			// destroy.
			paycb = PaymentCallbackHolder.init(activity, ApiConfig.showLog);
		}
		paycb.resume();
		UploadManager.getInstance().uploadCachedImages(activity);
		CrashHandler.resendSavedCrash(activity);
	}

	/**
	 * Forwards activity results to payments and returns false when no payment holder exists.
	 */
	public boolean handlerResult(int requestCode, int resultCode, Intent data) {
		PaymentCallbackHolder paycb = PaymentCallbackHolder.getInstance();
		if (paycb != null)
			return paycb.handleActivityResult(requestCode, resultCode, data);
		return false;
	}

	public void facebookFriendsInvite() {
		if (!FacebookSdk.isInitialized() || FacebookSdk.getApplicationId() == null)
			return;
		if (AccessToken.getCurrentAccessToken() == null) {
			// With no token, Facebook login runs first with an InviteLoginCallback bound to this
			// SDK.
			FacebookHelper.getInstance().login(new InviteLoginCallback(this));
		} else {
			showFacebookInvite();
		}
	}

	final void showFacebookInvite() {
		final LoadingDialog loadingDialog = new LoadingDialog(activity);
		// The dialog cannot be closed with back while the invitable-friends request runs; it is
		// handed to the callback along with this SDK.
		loadingDialog.setCancelable(false);
		new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				"/me/invitable_friends",
				null,
				HttpMethod.GET,
				new InvitableFriendsCallback(this,loadingDialog)).executeAsync();
		// The request is started asynchronously before the dialog is shown, so this method returns
		// at once.
		loadingDialog.show();
	}

	public boolean isFacebookLogin() {
		if (!FacebookSdk.isInitialized() || FacebookSdk.getApplicationId() == null)
			return false;
		// True only when Facebook is initialized, an app id is set, and a token exists that has
		// not expired.
		return AccessToken.getCurrentAccessToken() != null &&! AccessToken.getCurrentAccessToken().isExpired();
	}



}

/*
 * Static entry points that a Unity game calls to drive the RalbetecGameSDK singleton, plus a few
 * direct calls to the Facebook, AppsFlyer and AdWords libraries. Most wrappers post their SDK call
 * to the UI thread of UnityPlayer.currentActivity and return at once, so the SDK work runs later.
 * The rest (FinishSDK, IsUserLoggedIn, SetCharacter, SendView, SendEvent, SetPushGroup and the
 * analytics calls) run on the caller's thread. Init hands the SDK a UnityReceiver, and SDK results
 * reach Unity through that object. State is shared with UnityReceiver through the singleton's
 * payment state and the static isUsingAppsFlyer flag.
 */
package com.ralbetec.gamesdk.v4.unity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.ralbetec.gamesdk.v4.callback.SetGameCharacterCallback;
import com.ralbetec.gamesdk.v4.core.RalbetecGameSDK;
import com.appsflyer.AppsFlyerLib;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.unity3d.player.UnityPlayer;

public class UnityHandler {
	/**
	 * Created lazily by getInstance; the singleton's only instance data is the payment state.
	 */
	private static UnityHandler defaultInstance = null;
	/**
	 * Holds the latest value from SendStateToWrapper, which replaces any earlier one; it stays
	 * null until that is first called.
	 */
	private String wrapperPaymentState = null;
	/**
	 * Set to true by ConfigureAppFlyer and never reset here; UnityReceiver reads it on login
	 * success to decide whether to pass the user id to AppsFlyer.
	 */
	public static Boolean isUsingAppsFlyer = false;

	/**
	 * Creates the instance on first use under the class lock; the second null check stops two
	 * threads that both saw null from each building an instance.
	 */
	public static UnityHandler getInstance() {
		if (defaultInstance == null) {
			synchronized (UnityHandler.class) {
				if (defaultInstance == null) {
					defaultInstance = new UnityHandler();
				}
			}
		}
		return defaultInstance;
	}

	/**
	 * The flag is applied only when the UI thread runs the posted Runnable, after this method has
	 * returned; the other runOnUiThread wrappers below behave the same way.
	 */
	public static void SetAutoShowLoginDialog(final boolean autoShowlogin){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				RalbetecGameSDK.getInstance().setAutoShowLoginDialog(autoShowlogin);
			}
		});
	}
	
	//Cho phep an hien WelcomeView
	public static void SetHideWelcomeView(final boolean autoHideWelcomeView){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				RalbetecGameSDK.getInstance().setHideWelcomeView(autoHideWelcomeView);
			}
		});
	}
	
	/**
	 * currentActivity is read twice: once to post the Runnable and again inside run, so configure
	 * gets the activity current at the moment run executes.
	 */
	public static void Init() 
	{
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override 
			public void run() {
				// The UnityReceiver passed here is the callback through which login, payment and
				// view events go back to Unity.
				RalbetecGameSDK.getInstance().configure(
						UnityPlayer.currentActivity, new UnityReceiver());
				Log.d("Unity", "RalbetecSDK: UnityHandler:  Init completed");
			}
		});
	}
	
	/**
	 * Unlike most wrappers, this calls the SDK directly on the calling thread.
	 */
	public static void FinishSDK()
	{
		Log.d("Unity", "Finish SDK");
		RalbetecGameSDK.getInstance().finishSDK();
	}
	
	public static void SetKeepLoginSession(final boolean isKeepLoginSession)
	{
		Log.d("Unity", "SetKeepLoginSession " + isKeepLoginSession);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override 
			public void run() {
				RalbetecGameSDK.getInstance().setKeepLoginSession(isKeepLoginSession);
			}
		});
	}
	
	//Nut nho
	public static void UseSmallSDKButton()
	{
		Log.d("Unity", "SDK is using small button");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override 
			public void run() {
				RalbetecGameSDK.getInstance().useSmallSDKButton();
			}
		});
	}
	
	//An hien nut SDK
	public static void SetSDKButtonVisibility(final boolean isVisibility)
	{
		Log.d("Unity", "SetSDKButtonVisibility " + isVisibility);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override 
			public void run() {
				RalbetecGameSDK.getInstance().setSDKButtonVisibility(isVisibility);
			}
		});
	}
	
	public static void Logout()
	{
		Log.d("Unity", "RalbetecSDK: UnityHandler: Start logout");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override 
			public void run() {
				RalbetecGameSDK.getInstance().logout();
			}
		});
	}
	
	public static void SwitchAccount() 
	{
		Log.d("Unity", "SwitchAccount Android");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RalbetecGameSDK.getInstance().switchAccount();
			}
		});
	}
	
	public static void ShowUserInfoView()
	{
		Log.d("Unity", "ShowUserInfoView Android");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RalbetecGameSDK.getInstance().showUserInfoView();
			}
		});
	}
	
	public static void ShowRegisterView()
	{
		Log.d("Unity", "ShowRegisterView Android");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RalbetecGameSDK.getInstance().showRegisterView();
			}
		});
	}
	public static void ClosePaymentView()
	{
		Log.d("Unity", "ClosePaymentView Android");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RalbetecGameSDK.getInstance().closePaymentView();
			}
		});
	}
	
	
	public static void ShowTransactionHistory()
	{
		Log.d("Unity", "ShowTransactionHistory Android");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RalbetecGameSDK.getInstance().showTransactionHistory();
			}
		});
	}
	
	public static void ShowLoginView()
	{
		Log.d("Unity", "RalbetecSDK: UnityHandler: ShowLoginView Android");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RalbetecGameSDK.getInstance().showLoginView();
			}
		});
	}
	
	public static void ShowLoginFacebook() {
		Log.d("Unity", "ShowLoginFacebook");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RalbetecGameSDK.getInstance().showLoginFacebook();
			}
		});
	}
	
	public static void ShowLoginGoogle() {
		Log.d("Unity", "ShowLoginGoogle");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RalbetecGameSDK.getInstance().showLoginGoogle();
			}
		});
	}
	
	public static void ShowLoginTwitter() {
		Log.d("Unity", "ShowLoginTwitter");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RalbetecGameSDK.getInstance().showLoginTwitter();
			}
		});
	}
	
	/**
	 * Answered synchronously on the caller's thread, so the result may not yet reflect calls still
	 * queued on the UI thread by the wrappers above.
	 */
	public static boolean IsUserLoggedIn()
	{
		return RalbetecGameSDK.getInstance().isUserLoggedIn();
	}
	
	public static void ShowPaymentView()
	{
		Log.d("Unity", "ShowPaymentView Android");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RalbetecGameSDK.getInstance().showPaymentView();
			}
		});
	}
	
	public static void ShowPaymentViewWithPackageID(final String packageID) {
		Log.d("Unity", "ShowPaymentViewWithPackageID Android");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RalbetecGameSDK.getInstance().showPaymentViewWithPackageID(packageID);
			}
		});
	}
	
	/**
	 * Runs on the caller's thread; the callback ignores both success and errorMsg, so Unity gets
	 * no result from this call.
	 */
	public static void SetCharacter(String characterName, String characterIdentify, String serverName, String serverID)
	{
		RalbetecGameSDK.getInstance().setCharacter(characterName, characterIdentify, 
				serverName, serverID, new SetGameCharacterCallback() {
					
					@Override
					public void onPostExecute(boolean success, String errorMsg) {
					}
				});
	}
	
	/**
	 * Stores the value on the singleton, where UnityReceiver.getPaymentState returns it when the
	 * SDK asks.
	 */
	public static void SendStateToWrapper(String paymentState)
	{
		Log.d("Android-UnityHandler","PaymentState:"+paymentState);
		UnityHandler.getInstance().wrapperPaymentState = paymentState;
	}
	/**
	 * Although this is an instance method, it reads through getInstance, so it returns the same
	 * value whichever instance it is called on.
	 */
	public String GetPaymentState()
	{
		return getInstance().wrapperPaymentState; 
	}
	
	/**
	 * SendView, both SendEvent overloads and SetPushGroup pass their arguments to the SDK
	 * unchanged on the caller's thread.
	 */
	public static void SendView(String activityName) 
	{
		RalbetecGameSDK.getInstance().sendView(activityName);
	}
	
	public static void SendEvent(String category, String action, String label) 
	{
		RalbetecGameSDK.getInstance().sendEvent(category, action, label);
	}
	
	public static void SendEvent(String category, String action, String label, int value)
	{
		RalbetecGameSDK.getInstance().sendEvent(category, action, label, value);
	}
	
	public static void SetPushGroup(String noti) {
		RalbetecGameSDK.getInstance().setPushGroup(noti);
	}
	
	public static void InviteFacebookFriend() {
		Log.d("Unity", "ShowLoginTwitter");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RalbetecGameSDK.getInstance().inviteFacebookFriends();
			}
		});
	}
	/**
	 * Activate and deactivate pass the current Unity activity straight to the Facebook
	 * AppEventsLogger.
	 */
	public static void ActivateFBAppEvent() {
		AppEventsLogger.activateApp(UnityPlayer.currentActivity);
	}
	public static void DeactivateFBAppEvent() {
		AppEventsLogger.deactivateApp(UnityPlayer.currentActivity);
	}
	/**
	 * A new logger is built for every event.
	 */
	public static void FBLogEvent(String name){
		AppEventsLogger.newLogger(UnityPlayer.currentActivity).logEvent(name);
	}
	public static void FBLogEventWithParameter(String name, double amount, String parameter)
	{
		AppEventsLogger logger = AppEventsLogger.newLogger(UnityPlayer.currentActivity);
		Bundle params = new Bundle();
		// Expects "k1:v1;k2:v2". A pair without a key and a value is skipped, and text after a
		// second colon is dropped, so "a:b:c" stores a=b.
		String[] pairs = parameter.split(";");
		// parameter must not be null, because split is called on it directly. Empty pieces, as
		// from "a:1;;b:2", split into a single element and are skipped. A repeated key overwrites
		// the earlier one in the Bundle, so "a:1;a:2" stores a=2.
		for(String pair : pairs) {
			// pair = a:b
			if (pair.split(":").length < 2)
				continue;
			String keyName = pair.split(":")[0];
			String value = pair.split(":")[1];
			params.putString(keyName, value);
		}
		// The amount goes as the event's value and params holds only string values.
		logger.logEvent(name,amount,params);
	}
	
	/**
	 * The key is set before tracking starts, and the flag is set only after sendTracking returns,
	 * so if that call throws, login success does not set an AppsFlyer user id.
	 */
	public static void ConfigureAppFlyer(String AppFlyerKey) {
		Log.d("Unity", "Start Config AppFlyer.");
		AppsFlyerLib.setAppsFlyerKey(AppFlyerKey);
		AppsFlyerLib.sendTracking(UnityPlayer.currentActivity.getApplicationContext());
		isUsingAppsFlyer = true;
	}
	
	/**
	 * This reports a conversion as soon as it is called; all four arguments are passed to
	 * AdWordsConversionReporter as given.
	 */
	public static void ConfigureAdwords(String conversionId, String label, String value, boolean isRepeatable ) {
		Log.d("Unity", "Start Config Adwords.");
		AdWordsConversionReporter.reportWithConversionId(UnityPlayer.currentActivity.getApplicationContext(), 
				conversionId, label,value,isRepeatable);
	}
}

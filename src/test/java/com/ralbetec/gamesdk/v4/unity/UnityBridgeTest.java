/*
 * Robolectric tests of the Unity bridge, covering UnityHandler's static calls as Unity scripts
 * make them and the UnityReceiver that reports back. The SDK, UnityPlayer, AppEventsLogger,
 * AppsFlyerLib and AdWordsConversionReporter used here keep what they were asked in public static
 * lists and fields. setUp empties those records after starting a resumed UnityPlayerNativeActivity
 * and a local GameServer. The tests compare the records with expected strings, idling the main
 * looper to run UI-thread work.
 */
package com.ralbetec.gamesdk.v4.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.bralaro.net.ApiConfig;
import com.bralaro.server.GameServer;
import com.facebook.appevents.AppEventsLogger;
import com.galrodex.xgame.UnityPlayerNativeActivity;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.ralbetec.gamesdk.v4.core.RalbetecGameSDK;
import com.ralbetec.gamesdk.v4.model.RalbetecPaymentResult;
import com.ralbetec.gamesdk.v4.model.RalbetecUserLoginResult;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
	private GameServer server;
	private ActivityController<UnityPlayerNativeActivity> controller;
	private RalbetecGameSDK sdk;

	@Before
	public void setUp() throws Exception {
		server = new GameServer();
		ApiConfig.setBaseUrl(server.getBaseUrl());
		// Creating and resuming the activity makes it UnityPlayer's current activity, which Init
		// later hands to the SDK.
		controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).create().start().resume();
		idle();
		sdk = RalbetecGameSDK.getInstance();
		// With no results set, the SDK answers login and payment requests with refusals; the
		// receiver test expects these for its first calls.
		sdk.setLoginResult(null);
		sdk.setPaymentResult(null);
		sdk.logout();
		// Cleared after the logout, so the records hold only the test's own calls.
		sdk.calls.clear();
		UnityPlayer.messages.clear();
		AppEventsLogger.events.clear();
		AppsFlyerLib.appsFlyerKey = null;
		AppsFlyerLib.appUserId = null;
		AppsFlyerLib.trackingSent = 0;
		UnityHandler.isUsingAppsFlyer = false;
		// A null wrapper state is what a payment view gets until a test sets one, seen as
		// paymentState null in the first test.
		UnityHandler.SendStateToWrapper(null);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		server.stop();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the calls on a thread of their own, as Unity's scripts do, and waits for it. */
	private static void fromUnity(Runnable calls) throws InterruptedException {
		Thread unity = new Thread(calls);
		unity.start();
		unity.join();
	}

	/**
	 * Each message is object, method, argument, and all of them must address RalbetecSDKReceiver.
	 * They come back as "method argument", so an empty argument leaves a trailing space.
	 */
	private static List<String> sentToUnity() {
		List<String> sent = new ArrayList<String>();
		for (String[] message : UnityPlayer.messages) {
			assertEquals("RalbetecSDKReceiver", message[0]);
			sent.add(message[1] + " " + message[2]);
		}
		return sent;
	}

	/**
	 * A fixed session whose two tokens the receiver test later looks for in the Unity log.
	 */
	private static RalbetecUserLoginResult session() {
		RalbetecUserLoginResult login = new RalbetecUserLoginResult();
		login.accessToken = "at-1";
		login.email = "p@example.com";
		login.expireDate = "2030-01-01";
		login.refreshToken = "rt-1";
		login.userId = "u42";
		login.username = "player";
		return login;
	}

	@Test
	public void handlerCallsReachTheSdkOnTheUiThreadOrOnTheCallingThread() throws Exception {
		assertSame(controller.get(), UnityPlayer.currentActivity);
		fromUnity(new Runnable() {
			public void run() {
				UnityHandler.Init();
				UnityHandler.ShowLoginView();
				UnityHandler.ShowRegisterView();
				UnityHandler.ShowUserInfoView();
				UnityHandler.ShowPaymentView();
				UnityHandler.ShowPaymentViewWithPackageID("gem100");
				UnityHandler.ClosePaymentView();
				UnityHandler.ShowTransactionHistory();
				UnityHandler.SetSDKButtonVisibility(false);
				UnityHandler.UseSmallSDKButton();
				UnityHandler.SetKeepLoginSession(true);
				UnityHandler.SetHideWelcomeView(true);
				UnityHandler.SetAutoShowLoginDialog(false);
				UnityHandler.ShowLoginFacebook();
				UnityHandler.InviteFacebookFriend();
				UnityHandler.SwitchAccount();
				UnityHandler.Logout();
				UnityHandler.IsUserLoggedIn();
				UnityHandler.SetCharacter("Hero", "c1", "Asia", "s1");
				UnityHandler.SendView("Shop");
				UnityHandler.SendEvent("ui", "tap", "buy");
				UnityHandler.SendEvent("ui", "tap", "buy", 3);
				UnityHandler.SetPushGroup("vip");
			}
		});
		// These six calls ran on the Unity thread itself, so they are recorded before any idle.
		assertEquals(Arrays.asList("isUserLoggedIn", "setCharacter Hero c1 Asia s1", "sendView Shop",
				"sendEvent ui tap buy", "sendEvent ui tap buy 3", "setPushGroup vip"), sdk.calls);

		// Cleared so the next list holds only what the handler posted to the UI thread, in posting
		// order. For example, the package payment view adds paymentState with the null state, and
		// SwitchAccount logs out before logging in again.
		sdk.calls.clear();
		idle();
		assertEquals(Arrays.asList("configure", "login view", "login register", "showUserInfoView", "showPaymentView",
				"showPaymentViewWithPackageID gem100", "paymentState null", "closePaymentView", "showTransactionHistory",
				"setSDKButtonVisibility false", "useSmallSDKButton", "setKeepLoginSession true",
				"setHideWelcomeView true", "setAutoShowLoginDialog false", "login facebook", "inviteFacebookFriends",
				"logout", "login switch", "logout"), sdk.calls);
		// Init gave the SDK the current activity and a UnityReceiver as its callback.
		assertSame(controller.get(), sdk.activity);
		assertTrue(sdk.callback instanceof UnityReceiver);
	}

	@Test
	public void receiverTellsUnityOfSessionsPaymentsErrorsAndViews() throws Exception {
		// Called straight from the test thread; the state set here travels with the payment view
		// as paymentState role=7.
		UnityHandler.Init();
		UnityHandler.SendStateToWrapper("role=7");
		UnityHandler.ShowLoginView();
		UnityHandler.ShowPaymentViewWithPackageID("gem100");
		// Results are set only after the first login and payment requests, so those two fail and
		// the repeats succeed.
		sdk.setLoginResult(session());
		RalbetecPaymentResult paid = new RalbetecPaymentResult();
		paid.amount = 4.99;
		paid.currency = "USD";
		paid.state = "done";
		paid.target = "role=7";
		paid.time = "1700000000";
		paid.transactionId = "t-1";
		paid.type = "iap";
		sdk.setPaymentResult(paid);
		UnityHandler.ShowLoginView();
		UnityHandler.ShowPaymentViewWithPackageID("gem100");
		UnityHandler.ClosePaymentView();
		UnityHandler.Logout();
		sdk.callback.onCloseLoginView();
		idle();

		List<String> sent = sentToUnity();
		assertEquals(Arrays.asList("OnLoginError login refused", "OnOpenPaymentView ", "OnPaymentError payment refused"),
				sent.subList(0, 3));
		// Login and payment successes carry JSON after the method name. The payment JSON adds the
		// package id, the amount as a string and errorCode 0.
		JSONObject login = new JSONObject(sent.get(3).substring("OnLoginSuccess ".length()));
		assertEquals("u42", login.getString("userId"));
		assertEquals("rt-1", login.getString("refreshToken"));
		assertEquals("OnOpenPaymentView ", sent.get(4));
		JSONObject payment = new JSONObject(sent.get(5).substring("OnPaymentSuccess ".length()));
		assertEquals("gem100", payment.getString("packageID"));
		assertEquals("4.99", payment.getString("amount"));
		assertEquals(0, payment.getInt("errorCode"));
		assertEquals("t-1", payment.getString("transactionId"));
		assertEquals(Arrays.asList("OnClosePaymentView ", "OnLogoutSuccess logout", "OnCloseLoginView "),
				sent.subList(6, 9));
		assertTrue(sdk.calls.contains("paymentState role=7"));
		// Facebook logs a completed login, then a purchase carrying amount, currency and package
		// id.
		assertTrue(AppEventsLogger.events.get(0).endsWith("ralbetec_mobile_complete_login"));
		assertTrue(AppEventsLogger.events.get(1).startsWith("purchase "));
		assertTrue(AppEventsLogger.events.get(1).contains("4.99 USD"));
		assertTrue(AppEventsLogger.events.get(1).contains("fb_content_id=gem100"));
		// No Unity log line may contain either token.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			assertFalse(item.msg, item.msg.contains("at-1") || item.msg.contains("rt-1"));
	}

	@Test
	public void facebookAppsFlyerAndAdwordsCallsReachTheirServices() throws Exception {
		UnityHandler.ActivateFBAppEvent();
		// The parameter string is key:value pairs separated by semicolons, and each pair becomes a
		// bundle entry.
		UnityHandler.FBLogEventWithParameter("level_up", 2.5, "level:7;class:mage");
		UnityHandler.DeactivateFBAppEvent();
		assertTrue(AppEventsLogger.events.get(0).startsWith("activateApp"));
		String event = AppEventsLogger.events.get(1);
		assertTrue(event, event.contains("level_up 2.5"));
		assertTrue(event, event.contains("level=7"));
		assertTrue(event, event.contains("class=mage"));
		assertTrue(AppEventsLogger.events.get(2).startsWith("deactivateApp"));
		// An empty string gives an empty bundle; a piece without a colon is left out while the
		// valid pair is kept.
		UnityHandler.FBLogEventWithParameter("tap", 1, "");
		UnityHandler.FBLogEventWithParameter("tap", 1, "level:7;broken");
		assertTrue(AppEventsLogger.events.get(3).endsWith("tap 1.0 Bundle[{}]"));
		assertTrue(AppEventsLogger.events.get(4).endsWith("tap 1.0 Bundle[{level=7}]"));

		// The report is recorded as its four arguments separated by spaces.
		UnityHandler.ConfigureAdwords("conv-1", "purchase", "4.99", true);
		assertEquals("conv-1 purchase 4.99 true",
				AdWordsConversionReporter.reports.get(AdWordsConversionReporter.reports.size() - 1));

		UnityHandler.Init();
		sdk.setLoginResult(session());
		UnityHandler.ShowLoginView();
		idle();
		// A login made before AppsFlyer is configured sets no user id. Configuring sets the key
		// and sends tracking once, and the next login sets the user id.
		assertNull(AppsFlyerLib.appUserId);
		UnityHandler.ConfigureAppFlyer("af-key");
		assertEquals("af-key", AppsFlyerLib.appsFlyerKey);
		assertEquals(1, AppsFlyerLib.trackingSent);
		UnityHandler.ShowLoginView();
		idle();
		assertEquals("u42", AppsFlyerLib.appUserId);
	}
}

/*
 * Drives the SDK's login page and its Facebook share, friends and invite calls under Robolectric
 * against a local GameServer, and checks what reaches that server and the SDK listener. Each test
 * first calls start with the config keys it needs. start points ApiConfig and InstagramConfig at
 * the server, clears the Facebook, Google, Twitter and WeChat test accounts, launches a host
 * activity and waits for the account config. A login test first clicks with no provider account,
 * which must fail visibly and send nothing, then sets an account, after which exactly one
 * third_login call with that provider's type and token is expected. The tests share the loggedIn
 * and answers lists, and tearDown destroys the SDK and stops the server.
 */
package com.bralaro.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralaro.account.AccountManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.net.ApiConfig;
import com.bralaro.sdks.facebook.FbFriendsCallback;
import com.bralaro.sdks.facebook.FbShareCallback;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.game.BralaRoSDKListener;
import com.bralaro.sdks.game.MVMainActivity;
import com.bralaro.sdks.instagram.AuthDialog;
import com.bralaro.sdks.instagram.InstagramConfig;
import com.bralaro.sdks.instagram.TokenStorage;
import com.bralaro.server.AccountEndpoints;
import com.bralaro.server.GameServer;
import com.bralaro.util.ResUtil;
import com.bralaro.wdth.wxapi.WXEntryActivity;
import com.bralaro.widget.LoadingDialog;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The social logins of the login page and BralaRoSDK's Facebook calls. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	/**
	 * The Facebook test account is given these lists: friend lookups must return FRIENDS
	 * unchanged, and an invite goes to both ids in INVITABLE (3003 and 3004).
	 */
	private static final String FRIENDS = "[{\"id\":\"2002\",\"name\":\"Bo\"}]";
	private static final String INVITABLE = "[{\"id\":\"3003\",\"name\":\"Cy\"},{\"id\":\"3004\",\"name\":\"Di\"}]";

	private GameServer server;
	private Activity game;
	/**
	 * Holds each user passed to didLoginSuccess, in order; thirdLogin and loginWithFacebook wait
	 * until it is non-empty.
	 */
	private final List<MobUser> loggedIn = new ArrayList<>();
	/**
	 * Collects the friends error messages and the share outcomes, which shareCallback prefixes
	 * with "posted ", "error " or stores as "cancel".
	 */
	private final List<String> answers = new ArrayList<>();

	/** Starts the game with the server's config plus the given keys, as the host game does. */
	private void start(String... config) throws Exception {
		server = new GameServer();
		ApiConfig.setBaseUrl(server.getBaseUrl());
		InstagramConfig.setApiHost(server.getBaseUrl());
		// Arguments are read as key/value pairs, so start("google_login", "1") puts
		// google_login=1; an odd count throws ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < config.length; i += 2) AccountEndpoints.config.put(config[i], config[i + 1]);
		// Every provider starts with no account, so a first click takes the refused path until a
		// test sets one.
		FacebookSdk.setApplicationId(null);
		FacebookSdk.setTestAccount(null, null, null, null);
		GooglePlayServicesUtil.setTestAccount(null);
		TwitterAuthClient.setTestAccount(null);
		WXAPIFactory.setTestAccount(null);
		game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		BralaRoSDK.initSDK(game, "client-1", false).setBralaRoSDKListener(new BralaRoSDKListener() {
			@Override
			public void didLoginSuccess(MobUser user) {
				loggedIn.add(user);
			}

			@Override
			public void didLogout() {
			}
		});
		// getConfig stays null until the SDK has fetched the account config from the server, so no
		// page is opened before then.
		waitFor(() -> AccountManager.getInstance().getConfig(game) != null);
	}

	@After
	public void tearDown() {
		// Both guards cover a start that failed before initSDK or before the server existed.
		if (BralaRoSDK.getInstance() != null) BralaRoSDK.getInstance().destroy();
		if (server != null) server.stop();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 2000 times, sleeping 10 ms and draining the main looper each round (about 20 s
	 * at most), because replies handed back to the main thread only run when idle() drains it; the
	 * last assert fails if the condition never held.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 2000 && !done.call(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.call());
	}

	/**
	 * Consumes the next intent the activity started, so a second call gets the page started after
	 * it; the intent must exist.
	 */
	private MVMainActivity openPage(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		MVMainActivity page = Robolectric.buildActivity(MVMainActivity.class, intent).setup().get();
		idle();
		return page;
	}

	private MVMainActivity openLoginPage() {
		BralaRoSDK.getInstance().popLoginView();
		return openPage(game);
	}

	/**
	 * Views are looked up by their resource name through ResUtil.getViewId.
	 */
	private static View button(Activity page, String id) {
		return page.findViewById(ResUtil.getViewId(id));
	}

	private void click(Activity page, String id) {
		button(page, id).performClick();
		idle();
	}

	/**
	 * Exactly one third_login call is required, which also proves the earlier refused attempt sent
	 * none; the params of that call are returned.
	 */
	private JSONObject thirdLogin() throws Exception {
		waitFor(() -> !loggedIn.isEmpty());
		List<GameServer.Call> calls = server.calls("/login/third_login");
		assertEquals(1, calls.size());
		return calls.get(0).params;
	}

	/**
	 * A refusal must show the given toast, send no third_login call and leave no current user.
	 */
	private void assertRefused(String shown) {
		assertEquals(shown, ShadowToast.getTextOfLatestToast());
		assertTrue(server.calls("/login/third_login").isEmpty());
		assertNull(AccountManager.getInstance().getCurrentUser());
	}

	private void loginWithFacebook() throws Exception {
		FacebookSdk.setTestAccount("1001", "Ann", new JSONArray(FRIENDS), new JSONArray(INVITABLE));
		// Opens a fresh login page and logs in as "Ann", so later calls see a Facebook user.
		click(openLoginPage(), "btnFBLogin");
		waitFor(() -> !loggedIn.isEmpty());
	}

	@Test
	public void facebookLoginMarksAFacebookUser() throws Exception {
		start("facebook_login", "1");
		MVMainActivity page = openLoginPage();
		// No Facebook account is set yet, so this click must be refused.
		click(page, "btnFBLogin");
		assertRefused("Login failed: the service refused the sign-in");

		FacebookSdk.setTestAccount("1001", "Ann", new JSONArray(FRIENDS), new JSONArray(INVITABLE));
		click(page, "btnFBLogin");
		JSONObject call = thirdLogin();
		assertEquals("facebook", call.getString("type"));
		// The token sent to the server is the Facebook access token current after login.
		assertEquals(AccessToken.getCurrentAccessToken().getToken(), call.getString("token"));
		MobUser user = AccountManager.getInstance().getCurrentUser();
		assertEquals(user.getUserid(), loggedIn.get(0).getUserid());
		assertTrue(user.isFacebook());
		assertEquals("1001", user.getFbUserId());
		assertEquals("Ann", user.getFbNickName());
		// A successful login finishes the login page.
		assertTrue(page.isFinishing());
	}

	@Test
	public void googleLogin() throws Exception {
		start("google_login", "1");
		MVMainActivity page = openLoginPage();
		// google_login=1 in the config is what shows this button.
		assertEquals(View.VISIBLE, button(page, "btnGoogleLogin").getVisibility());
		click(page, "btnGoogleLogin");
		// Without a Google account a dialog is shown rather than a toast, and nothing is sent.
		Dialog notAvailable = ShadowDialog.getLatestDialog();
		assertTrue(notAvailable.isShowing());
		assertTrue(server.calls("/login/third_login").isEmpty());

		GooglePlayServicesUtil.setTestAccount("ann@example.com");
		click(page, "btnGoogleLogin");
		JSONObject call = thirdLogin();
		assertEquals("google", call.getString("type"));
		// Only a non-empty token is required here, since the test does not fix its value.
		assertFalse(call.getString("token").isEmpty());
	}

	@Test
	public void twitterLogin() throws Exception {
		start("twitter_login", "1");
		MVMainActivity page = openLoginPage();
		click(page, "btnTwitterLogin");
		assertRefused("Authorization failed, request was canceled.");

		TwitterAuthClient.setTestAccount("ann");
		click(page, "btnTwitterLogin");
		JSONObject call = thirdLogin();
		assertEquals("twitter", call.getString("type"));
		assertFalse(call.getString("token").isEmpty());
	}

	@Test
	public void weChatLoginTakesTheCodeForTheStateItSent() throws Exception {
		start("wx_login", "1");
		MVMainActivity page = openLoginPage();
		assertEquals(View.VISIBLE, button(page, "btnWXLogin").getVisibility());
		click(page, "btnWXLogin");
		assertRefused("WeChat is not installed");

		// After the WeChat account is set, a new login page is opened for the attempts below.
		WXAPIFactory.setTestAccount("wx-open-1");
		page = openLoginPage();
		click(page, "btnWXLogin");
		// The click starts WXEntryActivity with an intent carrying the answer extras, which the
		// test then delivers itself.
		Intent answer = shadowOf(page).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		// An answer for another state (not this login's) is refused.
		Intent forged = new Intent(answer).putExtra("_wxapi_sendauth_resp_state", "other");
		Robolectric.buildActivity(WXEntryActivity.class, forged).setup();
		idle();
		// The answer whose state was changed to "other" is rejected with code 0, and no login
		// happens.
		assertRefused("WeChat login failed (0)");

		// A new click starts a new login; its answer is delivered unchanged and must be accepted.
		click(page, "btnWXLogin");
		answer = shadowOf(page).getNextStartedActivity();
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		JSONObject call = thirdLogin();
		assertEquals("wechat", call.getString("type"));
		// The token sent is the one carried in the answer's extras.
		assertEquals(answer.getStringExtra("_wxapi_sendauth_resp_token"), call.getString("token"));
	}

	/**
	 * The last Instagram dialog opened, kept so tests can check that it closed.
	 */
	private Dialog authDialog;

	private WebView openInstagramDialog(MVMainActivity page) {
		click(page, "btnInstLogin");
		authDialog = ShadowDialog.getLatestDialog();
		assertTrue(authDialog instanceof AuthDialog && authDialog.isShowing());
		// The dialog's WebView is taken as the first child of its content view.
		return (WebView) ((ViewGroup) authDialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void instagramLoginExchangesTheCode() throws Exception {
		start("instagram_login", "1");
		MVMainActivity page = openLoginPage();
		WebView web = openInstagramDialog(page);
		// The authorize page is loaded from the server's base URL with the client id and the
		// callback redirect.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.getBaseUrl() + "/oauth/authorize/?client_id=instagram-client&redirect_uri=http://localhost/instagram/callback"));
		// Loading the callback URL with a code must be intercepted and must close the dialog.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/instagram/callback?code=c0de&state=s1");
		assertFalse(authDialog.isShowing());

		JSONObject call = thirdLogin();
		// The code goes to /oauth/access_token with the client secret; the token received is
		// stored in TokenStorage and sent to third_login.
		JSONObject exchange = server.calls("/oauth/access_token").get(0).params;
		assertEquals("c0de", exchange.getString("code"));
		assertEquals("instagram-secret", exchange.getString("client_secret"));
		String token = new TokenStorage(page).getAccessToken();
		assertNotNull(token);
		assertEquals("instagram", call.getString("type"));
		assertEquals(token, call.getString("token"));
	}

	@Test
	public void instagramFailuresAreReported() throws Exception {
		start("instagram_login", "1");
		MVMainActivity page = openLoginPage();
		WebView web = openInstagramDialog(page);
		// A load error closes the dialog and shows the refusal toast.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "http://x");
		assertFalse(authDialog.isShowing());
		assertRefused("Authorization failed");
		web = openInstagramDialog(page);
		// A callback carrying an error instead of a code also closes the dialog, making the second
		// toast, and no code exchange is made.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/instagram/callback?error=access_denied");
		assertFalse(authDialog.isShowing());
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(server.calls("/oauth/access_token").isEmpty());

		// A token exchange that gets no token stores none and logs nobody in.
		InstagramConfig.setApiHost(server.getBaseUrl() + "/gone");
		// The API host now points at a path under /gone, so the exchange call is still recorded
		// but gives no token.
		web = openInstagramDialog(page);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/instagram/callback?code=c0de");
		waitFor(() -> server.calls("/gone/oauth/access_token").size() == 1);
		// The third toast reports the failed exchange.
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertNull(new TokenStorage(page).getAccessToken());
		assertTrue(server.calls("/login/third_login").isEmpty());
	}

	@Test
	public void facebookFriendsOnlyForAFacebookUser() throws Exception {
		// FBid supplies the Facebook app id these calls need.
		start("FBid", "fb-app");
		List<JSONArray> friends = new ArrayList<>();
		FbFriendsCallback callback = new FbFriendsCallback() {
			@Override
			public void onSuccess(JSONArray list) {
				friends.add(list);
			}

			@Override
			public void onError(String message) {
				answers.add(message);
			}
		};
		// Before any Facebook login, neither callback is invoked.
		BralaRoSDK.getInstance().getFacebookFriends(callback);
		idle();
		assertTrue(friends.isEmpty() && answers.isEmpty());

		loginWithFacebook();
		BralaRoSDK.getInstance().getFacebookFriends(callback);
		idle();
		// After login the friends list matches FRIENDS exactly.
		assertEquals(new JSONArray(FRIENDS).toString(), friends.get(0).toString());
	}

	/**
	 * Records each share outcome in answers.
	 */
	private final FbShareCallback shareCallback = new FbShareCallback() {
		@Override
		public void onSuccess(String postId) {
			answers.add("posted " + postId);
		}

		@Override
		public void onCancel() {
			answers.add("cancel");
		}

		@Override
		public void onError(String message) {
			answers.add("error " + message);
		}
	};

	@Test
	public void shareToFbLogsInFirst() throws Exception {
		start("FBid", "fb-app");
		FacebookSdk.setTestAccount("1001", "Ann", new JSONArray(FRIENDS), new JSONArray(INVITABLE));
		// With no Facebook session yet, sharing first opens a login page (winType FbLogin) and
		// then a share page (FBShare).
		BralaRoSDK.getInstance().shareToFb("Title", "Caption", "Desc", "http://game.example/event", shareCallback);
		MVMainActivity loginPage = openPage(game);
		assertEquals("FbLogin", loginPage.getIntent().getStringExtra("winType"));
		assertTrue(loginPage.isFinishing());
		assertNotNull(AccessToken.getCurrentAccessToken());

		MVMainActivity sharePage = openPage(game);
		assertEquals("FBShare", sharePage.getIntent().getStringExtra("winType"));
		assertTrue(sharePage.isFinishing());
		// FacebookSdk.received holds what was posted; the success callback reports the post's id.
		JSONObject post = FacebookSdk.received.get(0);
		assertEquals("posted " + post.getString("post"), answers.get(0));
		// The four share arguments reach the post unchanged as name, caption, description and
		// link.
		assertEquals("Title|Caption|Desc|http://game.example/event", post.getString("name") + "|" + post.getString("caption")
				+ "|" + post.getString("description") + "|" + post.getString("link"));
	}

	@Test
	public void facebookFriendsInviteSendsAGameRequest() throws Exception {
		start("FBid", "fb-app");
		FacebookSdk.setTestAccount("1001", "Ann", new JSONArray(FRIENDS), new JSONArray(INVITABLE));
		// Inviting also logs in first; the loading dialog must be hidden again before the invite
		// page opens.
		BralaRoSDK.getInstance().facebookFriendsInvite();
		MVMainActivity loginPage = openPage(game);
		assertTrue(loginPage.isFinishing());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog);
		assertFalse(loading.isShowing());

		MVMainActivity invitePage = openPage(game);
		// The invite page receives the INVITABLE ids in order.
		assertEquals("[3003, 3004]", String.valueOf(invitePage.getIntent().getStringArrayListExtra("friends")));
		assertEquals("Invitation sent", ShadowToast.getTextOfLatestToast());
		JSONObject request = FacebookSdk.received.get(0);
		assertEquals("Come and play with me!", request.getString("message"));
		// The request goes to all the invitable friends, two of them here.
		assertEquals(new JSONArray(INVITABLE).length(), request.getJSONArray("to").length());
		assertTrue(invitePage.isFinishing());
	}

	@Test
	public void withoutAnAppIdShareAndInviteDoNothing() throws Exception {
		// With no FBid key, share and invite must neither start a page nor call back.
		start();
		FacebookSdk.setTestAccount("1001", "Ann", new JSONArray(FRIENDS), new JSONArray(INVITABLE));
		BralaRoSDK.getInstance().shareToFb("Title", "Caption", "Desc", "http://game.example/event", shareCallback);
		BralaRoSDK.getInstance().facebookFriendsInvite();
		idle();
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(answers.isEmpty() && FacebookSdk.received.isEmpty());
	}
}

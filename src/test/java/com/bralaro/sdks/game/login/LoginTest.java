/*
 * Drives the SDK's account window under Robolectric against a GameServer created for each test.
 * Each test calls start() to make a host activity and initialise BralaRoSDK. It then opens
 * MVMainActivity pages, either through popLoginView() or directly by a winType extra, and clicks
 * and types into views found by resource name through ResUtil. It checks listener callbacks,
 * toasts, dialogs and the calls the server recorded. The helpers share the fields game, sdk and
 * logins and read the SDK singleton's context, so start() must come before any of them.
 */
package com.bralaro.sdks.game.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralaro.account.AccountManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.define.AvatarStore;
import com.bralaro.net.ApiConfig;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.game.BralaRoSDKListener;
import com.bralaro.sdks.game.MVMainActivity;
import com.bralaro.sdks.game.manager.ContentStateHelper;
import com.bralaro.server.AccountEndpoints;
import com.bralaro.server.GameServer;
import com.bralaro.util.ResUtil;
import com.norretro.view.LoadingListener;
import com.norretro.view.PickerDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The SDK's window and its account pages, run from BralaRoSDK.popLoginView() against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Created in setUp and stopped in tearDown. Its base URL is where ApiConfig sends requests,
	 * and calls(path) lists the requests it received, which tests use to prove a request was or
	 * was not sent.
	 */
	private GameServer server;
	/**
	 * Host passed to initSDK. popLoginView starts the SDK window from it, so the started intent is
	 * read from this activity's shadow.
	 */
	private Activity game;
	private BralaRoSDK sdk;
	/**
	 * Every user handed to didLoginSuccess, in order. Tests wait on its size to know a login
	 * reached the game: quick login, then register, then switching back gives sizes 1, 2 and 3.
	 */
	private final List<MobUser> logins = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = new GameServer();
		// Set before start(), so the requests the SDK makes while starting reach this test's
		// server.
		ApiConfig.setBaseUrl(server.getBaseUrl());
	}

	@After
	public void tearDown() {
		// The SDK instance is only present when the test got as far as start(). Destroying it here
		// keeps one test's SDK from reaching into the next.
		if (BralaRoSDK.getInstance() != null)
			BralaRoSDK.getInstance().destroy();
		server.stop();
	}

	/**
	 * Builds a bare Activity to act as the game, initialises the SDK with client id "client-1",
	 * and records every login. It returns only once AccountManager reports a gift URL. Tests that
	 * change AccountEndpoints settings must do so before calling this.
	 */
	private void start() throws Exception {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = BralaRoSDK.initSDK(game, "client-1", false);
		sdk.setBralaRoSDKListener(new BralaRoSDKListener() {
			public void didLoginSuccess(MobUser user) {
				logins.add(user);
			}

			public void didLogout() {
			}
		});
		waitFor(() -> AccountManager.getInstance().getGiftUrl() != null);
	}

	/**
	 * Polls up to 1000 times, sleeping 20 ms and draining the main looper between polls, which
	 * gives roughly 20 seconds in total. The condition is checked once more after the loop, so it
	 * still passes if it became true on the last idle; otherwise assertTrue fails the test.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000 && !done.call(); i++) {
			Thread.sleep(20);
			// Without this idle, results delivered through the main looper, such as listener
			// calls, toasts and dialogs, would never run while the test thread is waiting.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/**
	 * Takes the page through create, start and resume, then drains the looper so work posted
	 * during startup has run before views are looked up.
	 */
	private MVMainActivity open(Intent intent) {
		MVMainActivity window = Robolectric.buildActivity(MVMainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return window;
	}

	/**
	 * popLoginView only records a started intent on the host; Robolectric does not launch it. The
	 * intent is therefore taken from the host's shadow and built here, and each call consumes one
	 * started intent.
	 */
	private MVMainActivity popLogin() {
		sdk.popLoginView();
		return open(shadowOf(game).getNextStartedActivity());
	}

	/**
	 * Skips popLoginView and opens a page by its winType extra, for pages such as Account, RCLogin
	 * and Services.
	 */
	private MVMainActivity openPage(String winType) {
		return open(new Intent(game, MVMainActivity.class).putExtra("winType", winType));
	}

	/**
	 * The unchecked cast lets callers assign the result to any View type; a mismatch fails at the
	 * assignment with ClassCastException. When no view has that id, findViewById gives null and
	 * the caller's next call on it throws.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(Activity window, String id) {
		return (T) window.findViewById(ResUtil.getViewId(id));
	}

	/**
	 * Drains the looper after the click so any dialog, toast or page change it posted exists
	 * before the next step. Network replies are not awaited here; callers use waitFor for those.
	 */
	private static void click(Activity window, String id) {
		find(window, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * No idle is needed, because the text is only read when a later click submits the form.
	 */
	private static void type(Activity window, String id, String text) {
		((EditText) find(window, id)).setText(text);
	}

	/**
	 * Resolves the string resource by name in the SDK context, so assertions match the text the
	 * app shows whatever the locale.
	 */
	private static String text(String name) {
		return game().getString(ResUtil.getStringId(name));
	}

	/**
	 * Valid only between start() and tearDown, since it reads the SDK singleton.
	 */
	private static android.content.Context game() {
		return BralaRoSDK.getInstance().getContext();
	}

	/** Registers through the login page's register page, which logs the new account in. */
	private void register(String email, String passwd) throws Exception {
		MVMainActivity window = popLogin();
		// btnMLogin opens the email login page and btnRegister opens its register page. The
		// register page's submit button has the same id, so the next click on btnRegister submits
		// the form.
		click(window, "btnMLogin");
		click(window, "btnRegister");
		type(window, "edtEml", email);
		type(window, "edtPasswd", passwd);
		type(window, "edtConfPasswd", passwd);
		// Captured before submitting, so the wait is for exactly one new login whatever came
		// before.
		int before = logins.size();
		click(window, "btnRegister");
		waitFor(() -> logins.size() == before + 1);
	}

	/**
	 * Returns without waiting for a reply. Callers either assert at once for input rejected
	 * locally or use waitFor for the server's answer.
	 */
	private void emailLogin(MVMainActivity window, String email, String passwd) {
		type(window, "edtAccount", email);
		type(window, "edtPasswd", passwd);
		click(window, "btnLogin");
	}

	@Test
	public void quickLoginThenSavedAccountsAreListedSwitchedAndDeleted() throws Exception {
		start();
		MVMainActivity window = popLogin();
		assertEquals(View.VISIBLE, find(window, "llNormal").getVisibility());
		// Quick login yields a guest of type "0", and the window finishes after the login.
		click(window, "btnQuickLogin");
		waitFor(() -> logins.size() == 1);
		MobUser guest = logins.get(0);
		assertEquals("0", guest.getType());
		assertTrue(window.isFinishing());
		register("ann@example.com", "secret1");

		// With saved accounts the window opens on its quick page, showing the account logged in
		// last.
		window = popLogin();
		assertEquals(View.VISIBLE, find(window, "llQuick").getVisibility());
		assertEquals("ann@example.com", ((TextView) find(window, "account_text")).getText().toString());
		click(window, "spnAccounts");
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(ResUtil.getViewId("list"));
		assertEquals(2, list.getAdapter().getCount());
		// Item 1 is the guest. Picking it closes the picker and shows the sightseer string, "@"
		// and the guest's id.
		list.getAdapter().getView(1, null, list).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(text("vsgm_tony_common_sightseer") + "@" + guest.getUserid(), ((TextView) find(window, "account_text")).getText().toString());
		// Login from the quick page uses the picked account, so login 3 carries the guest's id.
		click(window, "btnLogin");
		waitFor(() -> logins.size() == 3);
		assertEquals(guest.getUserid(), logins.get(2).getUserid());

		window = popLogin();
		click(window, "spnAccounts");
		list = (ListView) ShadowDialog.getLatestDialog().findViewById(ResUtil.getViewId("list"));
		// After the guest login, item 0 is the guest, the account used last. Deleting it and
		// confirming the alert leaves only ann in AccountManager.
		list.getAdapter().getView(0, null, list).findViewById(ResUtil.getViewId("btnDelete")).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, AccountManager.getInstance().getUsers().size());
		assertEquals("ann@example.com", AccountManager.getInstance().getUsers().get(0).getEmail());
	}

	@Test
	public void emailLoginTakesARegisteredAccountAndShowsTheServersRefusal() throws Exception {
		start();
		register("bob@example.com", "secret1");
		MVMainActivity window = popLogin();
		click(window, "btnMLogin");
		// The wrong password yields the vsgm_tony_err_102 toast, adds no login and leaves the
		// window open, so the same window can retry.
		emailLogin(window, "bob@example.com", "wrong-pw");
		waitFor(() -> text("vsgm_tony_err_102").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, logins.size());
		assertFalse(window.isFinishing());

		emailLogin(window, "bob@example.com", "secret1");
		waitFor(() -> logins.size() == 2);
		assertEquals("bob@example.com", logins.get(1).getEmail());
		assertTrue(window.isFinishing());
	}

	@Test
	public void loginButtonsFollowTheServersConfigOverTheAppsDefaults() throws Exception {
		// Set before start() so the SDK already has it when the window opens. facebook_login as
		// number 0 hides its button and twitter_login as string "true" shows its button.
		// btnInstLogin and btnWXLogin have no key here, so they keep the app's defaults: visible
		// and gone.
		AccountEndpoints.config.put("facebook_login", 0).put("twitter_login", "true");
		start();
		MVMainActivity window = popLogin();
		assertEquals(View.GONE, find(window, "btnFBLogin").getVisibility());
		assertEquals(View.VISIBLE, find(window, "btnTwitterLogin").getVisibility());
		assertEquals(View.VISIBLE, find(window, "btnInstLogin").getVisibility());
		assertEquals(View.GONE, find(window, "btnWXLogin").getVisibility());
	}

	@Test
	public void loginAndRegisterPagesCheckInputBeforeAnyRequest() throws Exception {
		start();
		MVMainActivity window = popLogin();
		click(window, "btnAccountLogin");
		// Each bad input gets its own toast without waiting, because it is checked before any
		// request. A 5-character password is rejected here, while the 7-character "secret1" is
		// accepted in other tests.
		emailLogin(window, "", "secret1");
		assertEquals(text("vsgm_tony_reg_hin_in_account"), ShadowToast.getTextOfLatestToast());
		emailLogin(window, "not-an-email", "secret1");
		assertEquals(text("okgame_email_format_error"), ShadowToast.getTextOfLatestToast());
		emailLogin(window, "cy@example.com", "12345");
		assertEquals(text("vsgm_tony_common_passwd_length_err"), ShadowToast.getTextOfLatestToast());

		click(window, "btnRegister");
		type(window, "edtEml", "cy@example.com");
		type(window, "edtPasswd", "secret1");
		type(window, "edtConfPasswd", "secret2");
		click(window, "btnRegister");
		// Mismatched passwords give the disagree toast. Tapping ivStatus then disables the submit
		// button, which is how the test checks that toggle.
		assertEquals(text("vsgm_tony_change_dlg_disagree"), ShadowToast.getTextOfLatestToast());
		click(window, "ivStatus");
		assertFalse(find(window, "btnRegister").isEnabled());

		// RCLogin reuses the login page with its own title and its own account rule: "abc" gets
		// the rc account-length toast.
		window = openPage("RCLogin");
		assertEquals(text("vsgm_tony_rc_login"), ((TextView) find(window, "login_text")).getText().toString());
		emailLogin(window, "abc", "secret1");
		assertEquals(text("vsgm_tony_rc_account_length_err"), ShadowToast.getTextOfLatestToast());
		// Gives any request sent in the background time to arrive, so the empty call lists show
		// that none of the checks above sent one.
		Thread.sleep(100);
		assertTrue(server.calls("/login/elogin").isEmpty());
		assertTrue(server.calls("/login/register").isEmpty());
	}

	@Test
	public void upgradeGuestRegisterAndOpenPrivacyPage() throws Exception {
		start();
		MVMainActivity window = popLogin();
		click(window, "btnQuickLogin");
		waitFor(() -> logins.size() == 1);
		MobUser guest = logins.get(0);
		window = openPage("Account");
		assertEquals(guest.getUserid(), ((TextView) find(window, "txtUserId")).getText().toString());
		// For a guest, the Account page shows its id and labels btnChnagePassword as binding; that
		// button opens the register page in upgrade mode.
		assertEquals(text("vsgm_tony_btn_binding"), ((TextView) find(window, "btnChnagePassword")).getText().toString());
		click(window, "btnChnagePassword");
		assertEquals(text("vsgm_tony_btn_upgrade"), ((TextView) find(window, "register_text")).getText().toString());
		type(window, "edtEml", "guest@example.com");
		type(window, "edtPasswd", "secret1");
		type(window, "edtConfPasswd", "secret1");
		click(window, "btnRegister");
		// window is reassigned later, so the lambda needs this separate local.
		MVMainActivity upgrade = window;
		waitFor(() -> upgrade.isFinishing());
		MobUser current = AccountManager.getInstance().getCurrentUser();
		// Upgrading keeps the guest's user id but sets type "1" and the new email.
		assertEquals(guest.getUserid(), current.getUserid());
		assertEquals("1", current.getType());
		assertEquals("guest@example.com", current.getEmail());

		register("dee@example.com", "secret1");
		assertEquals("1", logins.get(1).getType());
		assertEquals("dee@example.com", logins.get(1).getEmail());

		// A reply that comes after the register page was closed still logs the new account in.
		window = popLogin();
		click(window, "btnMLogin");
		click(window, "btnRegister");
		type(window, "edtEml", "gil@example.com");
		type(window, "edtPasswd", "secret1");
		type(window, "edtConfPasswd", "secret1");
		// performClick is used instead of click() so the looper is not drained before the page is
		// popped. The reply therefore arrives after the register page is gone.
		find(window, "btnRegister").performClick();
		window.getSupportFragmentManager().popBackStackImmediate();
		waitFor(() -> logins.size() == 3);
		assertEquals("gil@example.com", logins.get(2).getEmail());

		window = popLogin();
		click(window, "btnMLogin");
		click(window, "btnRegister");
		click(window, "txtAgreement");
		// The agreement link starts a new MVMainActivity with winType Web instead of changing the
		// page in place. Its intent is taken from the SDK window's shadow, not the host's.
		Intent privacy = shadowOf(window).getNextStartedActivity();
		assertEquals("Web", privacy.getStringExtra("winType"));
		WebFragment web = (WebFragment) open(privacy).getSupportFragmentManager().findFragmentById(ResUtil.getViewId("content"));
		// The Web page loads the English privacy asset; reading that asset shows the file is
		// packaged and has its heading.
		assertEquals("file:///android_asset/privacy_policy_en.htm", shadowOf(web.webView).getLastLoadedUrl());
		assertTrue(new String(readAsset("privacy_policy_en.htm"), "UTF-8").contains("Privacy Policy"));
	}

	/**
	 * Reads a packaged asset whole through the SDK context, closing the stream even if reading
	 * throws.
	 */
	private static byte[] readAsset(String name) throws Exception {
		try (java.io.InputStream in = game().getAssets().open(name)) {
			return in.readAllBytes();
		}
	}

	@Test
	public void forgetPasswordSendsOneResetWithinTheWait() throws Exception {
		start();
		register("eve@example.com", "secret1");
		MVMainActivity window = popLogin();
		click(window, "btnMLogin");
		// On the login page btnForget opens the forget page, whose send button has the same id.
		click(window, "btnForget");
		type(window, "edtAccount", "eve@example.com");
		click(window, "btnForget");
		waitFor(() -> text("vsgm_tony_forget_success_alert").equals(ShadowToast.getTextOfLatestToast()));
		type(window, "edtAccount", "eve@example.com");
		click(window, "btnForget");
		// A second send right after the first is refused locally with the forget_pw_tips toast.
		// The sleep then lets any stray request arrive before the server's count, still one, is
		// checked.
		assertEquals(text("okgame_forget_pw_tips"), ShadowToast.getTextOfLatestToast());
		Thread.sleep(100);
		assertEquals(1, server.calls("/user/forgetPassword").size());
	}

	private static String savedAccounts() {
		// Mode 0 is MODE_PRIVATE. A missing key gives "", so contains() checks never meet null;
		// tests use this to show no password is stored in the saved accounts.
		return game().getSharedPreferences("bralaro_accounts", 0).getString("users", "");
	}

	@Test
	public void changePasswordChecksInputAndTheNextLoginUsesTheNewPassword() throws Exception {
		start();
		register("fay@example.com", "secret1");
		assertFalse(savedAccounts().contains("secret1"));
		MVMainActivity window = openPage("Account");
		click(window, "btnChnagePassword");
		type(window, "edtOldPasswd", "secret1");
		type(window, "edtPasswd", "newpass1");
		type(window, "edtConfPasswd", "newpass2");
		click(window, "btnChange");
		// Mismatched new passwords are reported in an alert dialog, while a 5-character new
		// password gets a toast. Neither sends a changePassword request.
		assertEquals(text("vsgm_tony_change_dlg_disagree"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		type(window, "edtPasswd", "newpa");
		type(window, "edtConfPasswd", "newpa");
		click(window, "btnChange");
		assertEquals(text("vsgm_tony_common_passwd_length_err"), ShadowToast.getTextOfLatestToast());
		assertTrue(server.calls("/login/changePassword").isEmpty());

		type(window, "edtPasswd", "newpass1");
		type(window, "edtConfPasswd", "newpass1");
		click(window, "btnChange");
		waitFor(() -> text("vsgm_tony_change_dlg_success").equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertFalse(savedAccounts().contains("secret1") || savedAccounts().contains("newpass1"));

		window = popLogin();
		// The quick page logs in with the saved account, which is login 2, despite the changed
		// password. The email page then refuses the old password and accepts the new one as login
		// 3.
		click(window, "btnLogin");
		waitFor(() -> logins.size() == 2);
		window = popLogin();
		click(window, "btnMLogin");
		emailLogin(window, "fay@example.com", "secret1");
		waitFor(() -> text("vsgm_tony_err_102").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, logins.size());
		emailLogin(window, "fay@example.com", "newpass1");
		waitFor(() -> logins.size() == 3);
	}

	@Test
	public void loginTellsTheGameShowsTheNoticeOnceAndClosesTheWindow() throws Exception {
		// Set before start() so the SDK has the notice. Counting every shown alert with this
		// message shows one notice dialog in all, across the login and the explicit
		// showNoticeDialog call.
		AccountEndpoints.notice = new JSONObject().put("title", "News").put("content", "Maintenance at ten");
		start();
		MVMainActivity window = popLogin();
		click(window, "btnQuickLogin");
		waitFor(() -> logins.size() == 1);
		assertEquals(AccountManager.getInstance().getCurrentUser().getUserid(), logins.get(0).getUserid());
		assertTrue(window.isFinishing());
		sdk.showNoticeDialog();
		int notices = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && "Maintenance at ten".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
				notices++;
		}
		assertEquals(1, notices);
	}

	@Test
	public void webPageAddsTheUsersSignedLoginOnlyWhenAskedForAToken() throws Exception {
		start();
		MVMainActivity window = popLogin();
		click(window, "btnQuickLogin");
		waitFor(() -> logins.size() == 1);
		String url = server.getBaseUrl() + "/home";
		WebFragment plain = (WebFragment) open(new Intent(game, MVMainActivity.class).putExtra("winType", "Web").putExtra("URL", url))
				.getSupportFragmentManager().findFragmentById(ResUtil.getViewId("content"));
		// Without requestToken the page loads the URL exactly as given.
		assertEquals(url, shadowOf(plain.webView).getLastLoadedUrl());
		WebFragment signed = (WebFragment) open(new Intent(game, MVMainActivity.class).putExtra("winType", "Web").putExtra("URL", url)
				.putExtra("requestToken", true)).getSupportFragmentManager().findFragmentById(ResUtil.getViewId("content"));
		// With requestToken the final URL appears later, so the wait is for the sign parameter. It
		// begins with "?" because this URL has no query of its own, followed by user_id and then
		// token.
		waitFor(() -> String.valueOf(shadowOf(signed.webView).getLastLoadedUrl()).contains("&sign="));
		assertTrue(shadowOf(signed.webView).getLastLoadedUrl().startsWith(url + "?user_id=" + logins.get(0).getUserid() + "&token="));
	}

	@Test
	public void servicesPageLoadsWithTheUserUploadsAPickedImageAndResendsAnUnsentMessage() throws Exception {
		start();
		MVMainActivity window = popLogin();
		click(window, "btnQuickLogin");
		waitFor(() -> logins.size() == 1);
		String userId = logins.get(0).getUserid();
		window = openPage("Services");
		ServicesFragment page = (ServicesFragment) window.getSupportFragmentManager().findFragmentById(ResUtil.getViewId("content"));
		// The Services page loads the server's /api/login with the user's id and a token, after
		// one getDynamicToken call.
		waitFor(() -> String.valueOf(shadowOf(page.webView).getLastLoadedUrl()).startsWith(server.getBaseUrl() + "/api/login?user_id=" + userId + "&token="));
		assertEquals(1, server.calls("/api/getDynamicToken").size());

		// The bridge registered under bralaRoService is called by reflection, the way the page's
		// script would call it.
		Object bridge = shadowOf(page.webView).getJavascriptInterface("bralaRoService");
		call(bridge, "pickImage");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof PickerDialog);
		File image = new File(window.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		}
		// Passes the file to ImagePickerHandler as if the picker returned it. The page then
		// receives onUploadResult with 1 and a URL ending in the file's name, after one upload
		// call.
		new ImagePickerHandler(page).onImagesPicked(image.getPath());
		waitFor(() -> String.valueOf(shadowOf(page.webView).getLastLoadedUrl()).startsWith("javascript:onUploadResult(1,"));
		assertTrue(shadowOf(page.webView).getLastLoadedUrl().endsWith("/shot.png\")"));
		assertEquals(1, server.calls("/upload/image").size());

		int closedPort;
		// Binding port 0 gets a free port from the system, and closing the socket leaves that port
		// refusing connections. The send then fails, the error alert shows and the text is kept as
		// the pending upload.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		ApiConfig.setBaseUrl("http://127.0.0.1:" + closedPort);
		call(bridge, "sendMessage", "Cannot buy gems");
		waitFor(() -> text("vsgm_tony_pnf_dialog_msg").equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		waitFor(() -> "Cannot buy gems".equals(AvatarStore.getPendingUpload(game)));
		ApiConfig.setBaseUrl(server.getBaseUrl());
		// Once the base URL is restored, onResume resends the pending text as the crash parameter
		// of /user/crash and clears it.
		sdk.onResume();
		waitFor(() -> AvatarStore.getPendingUpload(game) == null);
		assertEquals("Cannot buy gems", server.calls("/user/crash").get(0).params.getString("crash"));
	}

	private static void call(Object bridge, String name, String... args) throws Exception {
		// Supports bridge methods taking either no arguments or one String. setAccessible covers a
		// bridge class that is not public, and the Object[] cast passes args as the whole argument
		// list, which is empty for no arguments.
		Method method = args.length == 0 ? bridge.getClass().getMethod(name) : bridge.getClass().getMethod(name, String.class);
		method.setAccessible(true);
		method.invoke(bridge, (Object[]) args);
	}

	@Test
	public void contentStatesCoverTheContentAndRefreshAsks() throws Exception {
		start();
		FrameLayout parent = new FrameLayout(game);
		View content = new View(game);
		parent.addView(content);
		// attach puts a FrameLayout where content was, so the parent's child 0 becomes that frame.
		// Inside the frame, content is child 0, the loading view child 1 and the failure view
		// child 2.
		LoadingListener states = ContentStateHelper.attach(content);
		View frame = parent.getChildAt(0);
		int[] refreshes = { 0 };
		states.setOnRefreshButtonClickListener(() -> refreshes[0]++);
		View loading = ((FrameLayout) frame).getChildAt(1);
		View failed = ((FrameLayout) frame).getChildAt(2);
		// State 0 shows loading and hides failure. State 4 uses the failure view with the no-data
		// text, and showError(1) switches it to the load-wrong text.
		states.showState(0);
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals(View.GONE, failed.getVisibility());
		states.showState(4);
		assertEquals(text("vsgm_tony_load_no_data"), ((TextView) frame.findViewById(ResUtil.getViewId("tv_loading_wrong"))).getText().toString());
		states.showError(1);
		assertEquals(text("vsgm_tony_load_wrong"), ((TextView) frame.findViewById(ResUtil.getViewId("tv_loading_wrong"))).getText().toString());
		// The refresh button calls the listener once, and loading stays hidden.
		frame.findViewById(ResUtil.getViewId("btn_refresh")).performClick();
		assertEquals(1, refreshes[0]);
		assertEquals(View.GONE, loading.getVisibility());
		states.showContent();
		assertEquals(View.GONE, failed.getVisibility());
		assertEquals(content, ((FrameLayout) frame).getChildAt(0));
	}
}

/*
 * Robolectric tests of the SDK core, each run against a fresh local GameServer that setUp creates
 * and points ApiConfig at before anything else touches the network. Tests drive the SDK through
 * initSDK, account requests, install broadcasts, the crash handler and logout. They then check the
 * calls the server recorded, the saved preferences and the state of AccountManager. Replies come
 * back through callbacks posted to the main looper, so waitFor and settle sleep and idle that
 * looper in turn until a condition holds or a fixed time has passed. tearDown destroys any live
 * SDK before stopping the server, so every test starts with no instance.
 */
package com.bralaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bralaro.account.AccountManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.define.AvatarStore;
import com.bralaro.net.ApiConfig;
import com.bralaro.net.CrashHandler;
import com.bralaro.net.core.NetworkRequest;
import com.bralaro.net.core.RequestCallback;
import com.bralaro.net.core.SignUtil;
import com.bralaro.push.PushService;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.game.BralaRoSDKListener;
import com.bralaro.server.AccountEndpoints;
import com.bralaro.server.GameServer;
import com.bralaro.util.CarrierUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private GameServer server;
    private Context app;

    /** Hears one account request's reply. */
    static class Reply implements RequestCallback {
        /**
         * volatile so the value written by the request callback is seen by waitFor's polling
         * lambda without other locking.
         */
        volatile String body;
        public void onStart(NetworkRequest request) {}
        public void onSuccess(NetworkRequest request, String response) { body = response; }
        /**
         * A failure still fills body, so waitFor ends on either outcome; a test that then parses
         * "failed" as JSON or as a user fails at that point instead of hanging.
         */
        public void onFailure(NetworkRequest request) { body = "failed"; }
    }

    @Before
    public void setUp() throws Exception {
        server = new GameServer();
        // Must run before initSDK, because initSDK already sends /api/getUrl and that call must
        // reach this test's server.
        ApiConfig.setBaseUrl(server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Guarded because logoutAndDestroy destroys the SDK itself and leaves getInstance null.
        if (BralaRoSDK.getInstance() != null) BralaRoSDK.getInstance().destroy();
        server.stop();
    }

    /**
     * Up to 1000 rounds of 20 ms, about 20 seconds. Each round idles the main looper so that
     * posted reply callbacks run. The closing assertTrue fails the test if the condition never
     * held.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** Lets queued requests and replies settle, for checks that something was not sent. */
    private static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private BralaRoSDK start() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BralaRoSDK sdk = BralaRoSDK.initSDK(activity, "client-7", true);
        // A non-null gift URL shows that the /api/getUrl reply has been applied, so tests built on
        // start see the server config.
        waitFor(() -> AccountManager.getInstance().getGiftUrl() != null);
        return sdk;
    }

    private static String send(Runnable request) throws Exception {
        Reply reply = new Reply();
        // The listener is set before the request runs, so a fast reply cannot arrive before anyone
        // is listening.
        AccountManager.getInstance().setListener(reply);
        request.run();
        waitFor(() -> reply.body != null);
        return reply.body;
    }

    /** Logs in the way the login pages do: keep the reply, make the user current. */
    private static MobUser keepLogin(String reply) {
        MobUser user = new MobUser(reply);
        // Saving under the reply's userid is what later lets a cold start or the account list find
        // this user again.
        AccountManager.getInstance().saveUserData(user.getUserid(), reply);
        AccountManager.getInstance().setUser(user);
        return user;
    }

    @Test
    public void initSdkAppliesSettingsAndServerConfig() throws Exception {
        // These keys come back in the /api/getUrl reply; payMode 1 is read back through getConfig
        // below.
        AccountEndpoints.config.put("isTestMode", 0).put("payMode", 1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BralaRoSDK sdk = BralaRoSDK.initSDK(activity, "client-7", true);

        assertEquals("client-7", PreferenceManager.getDefaultSharedPreferences(app).getString("client_id", null));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_show_log", false));
        // initSDK is expected to start PushService on the activity's application.
        assertEquals(PushService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        // The SDK's crash handler must replace the thread default handler, which
        // crashIsKeptAndSentOnTheNextResume relies on.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        AccountManager am = AccountManager.getInstance();
        waitFor(() -> am.getGiftUrl() != null);
        GameServer.Call call = server.calls("/api/getUrl").get(0);
        assertEquals("client-7", call.params.getString("client_id"));
        assertEquals(app.getPackageName(), call.headers.get("games-packagename"));
        assertEquals(server.getBaseUrl() + "/gift", am.getGiftUrl());
        assertEquals(server.getBaseUrl(), am.getServiceUrl());
        assertEquals(1, am.getConfig(activity).getInt("payMode"));
        assertTrue(sdk.isDevMode());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_test_mode", false));

        // A second initSDK returns the same instance and only updates its activity, log flag and
        // client id.
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(sdk, BralaRoSDK.initSDK(second, "client-8", false));
        assertSame(second, sdk.getActivity());
        assertFalse(sdk.isShowLog());
        assertEquals("client-8", ApiConfig.clientId);
    }

    @Test
    public void roleAndGameDataReachTheServerOnlyWithALogin() throws Exception {
        BralaRoSDK sdk = start();
        // This upload comes before any login, so nothing may be sent. The exact count of 2
        // asserted below proves that it was dropped.
        sdk.battleDataUpload("mage", "s1", "Server 1", "r1", "Hero", 10, 500);
        assertNull(AccountManager.getInstance().getCurrentUser());

        // showLoginPage with no saved account yields a guest login reply.
        keepLogin(send(() -> AccountManager.getInstance().showLoginPage()));
        sdk.roleReport("mage", "s2", "Server 2", "r2", "Hero", 12);
        MobUser user = AccountManager.getInstance().getCurrentUser();
        assertEquals("r2", user.getRoleId());
        assertEquals(12, user.getLevel());

        sdk.battleDataUpload("mage", "s2", "Server 2", "r2", "Hero", 13, 900);
        waitFor(() -> server.calls("/user/gameData").size() == 1);
        sdk.wealthDataUpload("mage", "s2", "Server 2", "r2", "Hero", 13, 4000);
        waitFor(() -> server.calls("/user/gameData").size() == 2);
        // Waits a little longer so that a late third call would still show up in the count.
        settle();
        List<GameServer.Call> calls = server.calls("/user/gameData");
        assertEquals(2, calls.size());
        JSONObject battle = calls.get(0).params;
        // The type field tells the kinds apart: "1" for battle data with combat, "2" for wealth
        // data.
        assertEquals("1", battle.getString("type"));
        assertEquals("900", battle.getString("combat"));
        assertEquals("Hero", battle.getString("role_name"));
        assertEquals(user.getUserid(), battle.getString("userid"));
        JSONObject wealth = calls.get(1).params;
        assertEquals("2", wealth.getString("type"));
        assertEquals("4000", wealth.getString("wealth"));
        // Besides sending, a wealth upload updates the current user's gold, and the user type then
        // reads 2.
        assertEquals(4000, user.getGold());
        assertEquals(2, AccountManager.getInstance().getUserType());
    }

    @Test
    public void coldStartRestoresTheSavedLoginAndConfig() throws Exception {
        BralaRoSDK sdk = start();
        MobUser user = keepLogin(send(() -> AccountManager.getInstance().showLoginPage()));
        Activity activity = sdk.getActivity();
        sdk.destroy();

        // Cold start: a fresh initSDK on the same activity loads the config but not the user, who
        // stays null until a game call needs one.
        BralaRoSDK.initSDK(activity, "client-7", false);
        AccountManager am = AccountManager.getInstance();
        assertNull(am.getCurrentUser());
        assertNotNull(am.getConfig(activity));
        BralaRoSDK.getInstance().gameDataUpload("mage", "s1", "S", "r1", "Hero", 3, 1, 2);
        // The upload has restored the login saved by keepLogin and then sends the data.
        assertEquals(user.getUserid(), am.getCurrentUser().getUserid());
        waitFor(() -> server.calls("/user/gameData").size() == 1);
    }

    @Test
    public void installReportIsSignedSentOnceAndRetriedWhenRefused() throws Exception {
        // With refuseInstall set, the install endpoint refuses the report, so it must not be
        // marked as reported.
        AccountEndpoints.refuseInstall = true;
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=ads&utm_campaign=spring");
        app.sendBroadcast(referrer);
        waitFor(() -> server.calls("/tracking/install").size() == 1);
        settle();
        assertFalse(AvatarStore.isInstallReported(app));
        GameServer.Call call = server.calls("/tracking/install").get(0);
        assertEquals("utm_source=ads&utm_campaign=spring", call.headers.get("games-campaign"));
        // Rebuilds the signature: the keys other than "flag" are sorted by TreeSet and their
        // values are joined in that order. For params a=1 and b=2 the expected flag is sign("12").
        TreeSet<String> keys = new TreeSet<>();
        for (Iterator<String> it = call.params.keys(); it.hasNext(); ) keys.add(it.next());
        keys.remove("flag");
        StringBuilder values = new StringBuilder();
        for (String key : keys) values.append(call.params.getString(key));
        assertEquals(SignUtil.sign(values.toString()), call.params.getString("flag"));

        AccountEndpoints.refuseInstall = false;
        // After a refusal, the next referrer broadcast retries; once it succeeds, the third
        // broadcast sends nothing, which leaves exactly 2 calls.
        app.sendBroadcast(referrer);
        waitFor(() -> AvatarStore.isInstallReported(app));
        app.sendBroadcast(referrer);
        settle();
        assertEquals(2, server.calls("/tracking/install").size());
    }

    @Test
    public void installIsReportedAfterStartWithoutABroadcast() throws Exception {
        start();
        assertEquals(0, server.calls("/tracking/install").size());
        // No broadcast comes, yet after 11 seconds of looper time the SDK reports the install on
        // its own with the init client id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor(() -> AvatarStore.isInstallReported(app));
        assertEquals("client-7", server.calls("/tracking/install").get(0).params.getString("client_id"));
    }

    @Test
    public void crashIsKeptAndSentOnTheNextResume() throws Exception {
        BralaRoSDK sdk = start();
        // Calls the installed handler directly. The crash is only stored, in the bralaro_crash
        // preferences, and nothing is sent yet.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertEquals(0, server.calls("/user/crash").size());

        sdk.onResume();
        waitFor(() -> server.calls("/user/crash").size() == 1);
        assertTrue(server.calls("/user/crash").get(0).params.getString("crash").contains("IllegalStateException: boom"));
        // After a successful send the stored crash is cleared, so the second onResume has nothing
        // to send and the count stays at 1.
        waitFor(() -> app.getSharedPreferences("bralaro_crash", 0).getString("crash", null) == null);
        sdk.onResume();
        settle();
        assertEquals(1, server.calls("/user/crash").size());
    }

    @Test
    public void logoutAndDestroy() throws Exception {
        BralaRoSDK sdk = start();
        final boolean[] loggedOut = {false};
        sdk.setBralaRoSDKListener(new BralaRoSDKListener() {
            public void didLoginSuccess(MobUser user) {}
            // Records whether the user was still current while didLogout ran; asserting true means
            // the listener is called before the user is cleared.
            public void didLogout() { loggedOut[0] = AccountManager.getInstance().getCurrentUser() != null; }
        });
        keepLogin(send(() -> AccountManager.getInstance().showLoginPage()));

        sdk.logout();
        assertTrue(loggedOut[0]);
        assertNull(AccountManager.getInstance().getCurrentUser());
        // Logout removes the saved login, but the account stays in the user list, which keeps its
        // one entry.
        assertNull(AccountManager.getInstance().loadSavedUser(sdk.getActivity()));
        assertEquals(1, AccountManager.getInstance().getUsers().size());

        sdk.destroy();
        assertNull(BralaRoSDK.getInstance());
        // destroy clears the singleton, so the next initSDK builds a new instance.
        assertNotSame(sdk, BralaRoSDK.initSDK(sdk.getActivity(), "client-7", false));
    }

    @Test
    public void accountsLogInByPasswordOrTokenAndAreKeptLastFirst() throws Exception {
        start();
        AccountManager am = AccountManager.getInstance();
        MobUser guest = keepLogin(send(() -> am.showLoginPage()));
        // A guest account has type "0".
        assertEquals("0", guest.getType());
        MobUser ann = keepLogin(send(() -> am.register("ann@example.com", "secret1", null)));

        // A wrong password gives status 0, an error code and a non-empty message, not a user.
        JSONObject wrong = new JSONObject(send(() -> am.login("ann@example.com", "wrong12")));
        assertEquals(0, wrong.getInt("status"));
        assertEquals(102, wrong.getInt("errorCode"));
        assertFalse(wrong.getString("msg").isEmpty());
        MobUser again = new MobUser(send(() -> am.login("ann@example.com", "secret1")));
        assertEquals(1, again.getStatus());
        assertEquals(ann.getUserid(), again.getUserid());
        // The new login's token replaces the old one: the old token has expired.
        assertEquals(106, new JSONObject(send(() -> am.loginWithToken(ann.getUserid(), ann.getToken()))).getInt("errorCode"));
        assertEquals(1, new MobUser(send(() -> am.loginWithToken(again.getUserid(), again.getToken()))).getStatus());

        // The list is ordered with the most recently saved login first.
        assertEquals(ann.getUserid(), am.getUsers().get(0).getUserid());
        assertEquals("ann@example.com", am.getUserById(ann.getUserid()).getEmail());
        // Saving the guest again moves it to the front without adding a duplicate; the count stays
        // at 2.
        am.saveUserData(guest.getUserid(), "{\"status\":1,\"data\":{\"userid\":\"" + guest.getUserid() + "\",\"type\":\"0\"}}");
        assertEquals(2, am.getUsers().size());
        assertEquals(guest.getUserid(), am.getUsers().get(0).getUserid());
        am.removeUser(guest.getUserid());
        assertNull(am.getUserById(guest.getUserid()));
    }

    @Test
    public void listTextsFormatTimesCountsAndCarrier() throws Exception {
        start();
        long now = System.currentTimeMillis() / 1000;
        // 300 seconds ago reads as minutes. Three hours and one minute reads as "3 hours ago", so
        // the extra minute is dropped. Three days ago falls back to a date.
        assertEquals("5 minutes ago", CarrierUtils.formatTime(app.getResources(), now - 300));
        assertEquals("3 hours ago", CarrierUtils.formatTime(app.getResources(), now - 3 * 3600 - 60));
        assertTrue(CarrierUtils.formatTime(app.getResources(), now - 3 * 86400).matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals("1,234,567", CarrierUtils.formatNumber(1234567));
        // The expected MNC is the part after the first three digits; empty input gives empty
        // output.
        assertEquals("01", CarrierUtils.getMnc("46001"));
        assertEquals("", CarrierUtils.getMnc(""));
    }
}

/*
 * Robolectric tests of the push side: the heartbeat of PushService to /push/report, notifications
 * from GCM messages, the config-change broadcast, and the StatusReporter worker. Time-driven
 * behaviour is tested by advancing the main looper's fake clock with idleFor, while waitFor polls
 * for replies that arrive on other threads. setUp points ApiConfig at a fresh GameServer. tearDown
 * destroys any SDK and clears the static GCM account and token doubles that a test may have set.
 * startPushService picks the PushService intent out of the started services and runs it, so the
 * service starts with whatever intent initSDK queued.
 */
package com.bralaro.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.bralaro.account.AccountManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.net.ApiConfig;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.server.GameServer;
import com.bralaro.server.PushEndpoints;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.iid.InstanceID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private GameServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new GameServer();
        ApiConfig.setBaseUrl(server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (BralaRoSDK.getInstance() != null) BralaRoSDK.getInstance().destroy();
        GooglePlayServicesUtil.setTestAccount(null);
        InstanceID.setToken(null);
        server.stop();
    }

    @Test
    public void serviceStartedByInitSdkReportsAndShowsNewerNotifications() throws Exception {
        // A test account and an instance token must be present for the beat to carry a device id.
        GooglePlayServicesUtil.setTestAccount("player@example.com");
        InstanceID.setToken("gcm-token-1");
        PushEndpoints.addNotification(1, "Event", "starts now");
        PushEndpoints.addNotification(2, "Gift", "for you");
        // The server hands out this interval, so the next beat is due 60 seconds later.
        PushEndpoints.pushInterval = 60;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BralaRoSDK.initSDK(activity, "client-7", false);
        // Cleared after init, so the asserted client-7 cannot come from this field.
        ApiConfig.clientId = "";

        startPushService();
        waitFor(() -> server.calls("/push/report").size() == 1 && notifications().length == 2);
        JSONObject beat = server.calls("/push/report").get(0).params;
        assertEquals("client-7", beat.getString("client_id"));
        assertEquals("2", beat.getString("type"));
        // The first beat sends id "0", since no notification has been shown yet.
        assertEquals("0", beat.getString("id"));
        assertEquals("gcm-token-1", beat.getString("device_id"));
        assertEquals("gcm-token-1", PushManager.getInstance().getRegistrationToken());
        assertEquals("Gift", titleOf(2));

        // the next beat comes at the server's interval, and brings no notification already shown
        idleFor(59);
        // At 59 seconds no second beat has been sent; it comes only when the 60th second passes.
        assertEquals(1, server.calls("/push/report").size());
        idleFor(1);
        waitFor(() -> server.calls("/push/report").size() == 2);
        // The second beat carries the highest id shown, 2, and the server sends nothing older, so
        // the count stays at 2.
        assertEquals("2", server.calls("/push/report").get(1).params.getString("id"));
        assertEquals(2, notifications().length);
    }

    @Test
    public void heartbeatFallsBackToFifteenMinutesWithoutIntervalOrOnFailure() throws Exception {
        startPushService();
        waitFor(() -> server.calls("/push/report").size() == 1);
        // With no interval from the server, the next beat waits 900 seconds, that is 15 minutes,
        // so nothing is sent at 899.
        idleFor(899);
        assertEquals(1, server.calls("/push/report").size());

        // Requests to /gone fail, so this beat gets a failure reply. The server still records it
        // under the /gone path.
        ApiConfig.setBaseUrl(server.getBaseUrl() + "/gone");
        idleFor(1);
        waitFor(() -> server.calls("/gone/push/report").size() == 1);
        // the failure reply schedules the next beat
        waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        ApiConfig.setBaseUrl(server.getBaseUrl());
        idleFor(899);
        assertEquals(1, server.calls("/push/report").size());
        // After the failure the wait is again 900 seconds.
        idleFor(1);
        waitFor(() -> server.calls("/push/report").size() == 2);
    }

    @Test
    public void configChangeBroadcastReloadsFlags() throws Exception {
        startPushService();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("is_test_mode", true).putString("client_id", "client-9").commit();
        // This broadcast makes the service reload is_test_mode and client_id from the default
        // preferences into ApiConfig.
        app.sendBroadcast(new Intent("com.vsgm.config.CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ApiConfig.isTestMode);
        assertEquals("client-9", ApiConfig.clientId);
    }

    @Test
    public void gcmMessageShowsOnlyNewerIds() throws Exception {
        receiveGcm("5", "Raid", "boss is up");
        assertEquals(1, notifications().length);
        assertEquals("Raid", titleOf(5));

        // Id 5 again and the older id 4 are both ignored, leaving one notification with the first
        // title.
        receiveGcm("5", "Again", "repeated");
        receiveGcm("4", "Older", "older");
        assertEquals(1, notifications().length);
        assertEquals("Raid", titleOf(5));

        try {
            // A message without an id throws NumberFormatException out of the service start, and
            // no notification is added.
            receiveGcm(null, "No id", "none");
            fail("a message without an id is refused");
        } catch (NumberFormatException expected) {
        }
        assertEquals(1, notifications().length);
    }

    @Test
    public void statusReporterRunsOneWorkerWithRoleData() throws Exception {
        // Resets the singleton by reflection and stops any earlier worker, so no worker from
        // another test posts reports here.
        Field field = StatusReporter.class.getDeclaredField("instance");
        field.setAccessible(true);
        StatusReporter earlier = (StatusReporter) field.get(null);
        if (earlier != null) earlier.running = false;
        field.set(null, null);
        // The reporter reads role data from AccountManager, so that has to be set up first.
        AccountManager.init(Robolectric.buildActivity(Activity.class).setup().get(), false);
        PushEndpoints.statusInterval = 2;

        StatusReporter reporter = StatusReporter.getInstance(app);
        reporter.startWorker();
        // A second startWorker must not start another thread; the count at the end expects exactly
        // one.
        reporter.startWorker();
        waitFor(() -> server.calls("/push/status").size() == 1);
        JSONObject report = server.calls("/push/status").get(0).params;
        // Before any login, the ids and level are sent as "0".
        assertEquals("6", report.getString("type"));
        assertEquals("0", report.getString("user_id"));
        assertEquals("0", report.getString("role_id"));
        assertEquals("0", report.getString("level"));

        MobUser user = new MobUser("{\"status\":1,\"data\":{\"userid\":\"42\",\"token\":\"t\"}}");
        user.setRoleId("r9");
        user.setServerName("North");
        user.setLevel(31);
        user.setPower(1200);
        AccountManager.getInstance().setUser(user);
        // One second after the user is set, no second report has been sent yet; it arrives later
        // with the role data.
        Thread.sleep(1000);
        assertEquals(1, server.calls("/push/status").size());
        waitFor(() -> server.calls("/push/status").size() == 2);
        report = server.calls("/push/status").get(1).params;
        assertEquals("42", report.getString("user_id"));
        assertEquals("r9", report.getString("role_id"));
        assertEquals("North", report.getString("server_name"));
        assertEquals("31", report.getString("level"));
        assertEquals("1200", report.getString("power"));

        int workers = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HeartbeatThread && ((HeartbeatThread) thread).reporter == reporter) workers++;
        }
        assertEquals(1, workers);
        // Stops the worker so it does not keep posting into later tests.
        reporter.running = false;
    }

    private void startPushService() {
        Intent started;
        do {
            // Skips other started services; in tests without initSDK the loop ends with null and
            // the service runs without an intent.
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !PushService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
    }

    private void receiveGcm(String id, String title, String message) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "sender").putExtra("gcm.notification.title", title)
                .putExtra("gcm.notification.message", message);
        // The id extra is left out for null, which is how the test sends a message without an id.
        if (id != null) intent.putExtra("gcm.notification.id", id);
        Robolectric.buildService(GcmMessageService.class, intent).create().startCommand(0, 1);
    }

    private Notification[] notifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().toArray(new Notification[0]);
    }

    private String titleOf(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /**
     * Advances the main looper's fake clock and runs the tasks that fall due within it.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Same polling as in CoreTest: up to 1000 rounds of 20 ms, idling the looper each round, then
     * asserting the condition.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}

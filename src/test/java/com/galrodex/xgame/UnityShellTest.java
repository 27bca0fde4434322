/*
 * Runs the game shell's UnityPlayerNativeActivity and its helpers under Robolectric, with a
 * GameServer for the SDK. Results are checked through Robolectric's download, notification, alarm,
 * statfs and log shadows. launch() takes the activity to resumed and discards the intents started
 * at launch. Tests then drive the CDN download manager, the program update, XG push,
 * PlatformInterface forwarding and DodLib. Download ids matter: setUp takes id 0, so the shell's
 * first request is id 1, which request(id) reads. The controller field is shared with tearDown,
 * which destroys the activity only if a test left it alive.
 */
package com.galrodex.xgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.bralaro.net.ApiConfig;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.server.GameServer;
import com.galrodex.cdn.CdnDownMgr;
import com.galrodex.cdn.DownloadStateData;
import com.galrodex.cdn.Downloader;
import com.galrodex.platform.IThirdPlatform;
import com.galrodex.platform.PlatformInterface;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityShellTest {
	private GameServer server;
	private Context app;
	private DownloadManager dm;
	/**
	 * Set by launch(). It stays null in tests that never launch, which tearDown checks.
	 */
	private ActivityController<UnityPlayerNativeActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = new GameServer();
		ApiConfig.setBaseUrl(server.getBaseUrl());
		app = RuntimeEnvironment.getApplication();
		dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// The platform numbers downloads from 1; Robolectric's download manager from 0, so take 0 here.
		dm.enqueue(new DownloadManager.Request(Uri.parse("http://cdn.test/none")));
	}

	@After
	public void tearDown() {
		// Tests that destroyed the activity themselves are skipped here, so the lifecycle is not
		// driven a second time.
		if (controller != null && !controller.get().isDestroyed())
			controller.pause().stop().destroy();
		server.stop();
	}

	/**
	 * Takes the activity to resumed, drains the looper, then empties the started-activity queue.
	 * After that, later nextStartedActivity calls see only the intents a test itself causes.
	 */
	private UnityPlayerNativeActivity launch() {
		controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).create().start().resume();
		idle();
		while (nextStartedActivity() != null) {
			// what the SDK opened at launch is not under test here
		}
		return controller.get();
	}

	/**
	 * Each call removes one intent from the queue and gives null once the queue is empty.
	 */
	private Intent nextStartedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Gives the shadow of the request held under that id, used to read its URI and title and to
	 * set its status.
	 */
	private ShadowDownloadManager.ShadowRequest request(long id) {
		return shadowOf(shadowOf(dm).getRequest(id));
	}

	/**
	 * The content is all zero bytes; only the file's length matters to the checks that use it.
	 */
	private static void write(File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
	}

	/**
	 * Limits the broadcast to this package, passes the message JSON in the content extra, and
	 * drains the looper so receivers have run.
	 */
	private void push(String content) {
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
				.putExtra("content", content));
		idle();
	}

	/**
	 * Returns the messages logged under the UnityPlayer tag, in order; the lifecycle test compares
	 * them as one string.
	 */
	private List<String> unityPlayerLog() {
		List<String> log = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
			log.add(item.msg);
		return log;
	}

	@Test
	public void launchSetsUpTheShellStartsTheSdkAndForwardsTheLifecycle() {
		UnityPlayerNativeActivity activity = launch();

		assertEquals("1.0.01.1", activity.mDodLib.mAppVer);
		assertEquals("20240101120000", activity.mDodLib.mAbTimestamp);
		assertEquals("wdth-bugly", CrashReport.appId);
		assertEquals("official", CrashReport.strategy.appChannel);
		assertEquals("1.0.01.1", CrashReport.strategy.appVersion);
		assertNotNull(activity.mDodLib.m_downloader.mDownloader);
		// The player view becomes the content view, and the SDK is started with this activity and
		// client id bralaro-wdth.
		assertSame(activity.mUnityPlayer, shadowOf(activity).getContentView());
		assertSame(activity, UnityPlayer.currentActivity);
		assertSame(activity, BralaRoSDK.getInstance().getActivity());
		assertEquals("bralaro-wdth", ApiConfig.clientId);
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		// The battery receiver is registered on the application at launch and is gone after
		// destroy.
		assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(battery).contains(activity.mBroadcastReceiver));

		controller.pause();
		// After pause a notification may be shown now, and after resume it may not. Destroy sends
		// quit to the player and leaves no SDK instance.
		assertTrue(PushShareDataUtil.CanNotifyNowTime(activity));
		controller.resume();
		assertFalse(PushShareDataUtil.CanNotifyNowTime(activity));
		controller.pause().stop().destroy();
		assertEquals("[resume, pause, resume, pause, quit]", unityPlayerLog().toString());
		assertNull(BralaRoSDK.getInstance());
		assertFalse(shadowOf(activity.getApplication()).getReceiversForIntent(battery).contains(activity.mBroadcastReceiver));
	}

	@Test
	public void failedInitLeavesNoPlayerAndTheActivitySurvivesItsLifecycle() throws Exception {
		// The asset root in the data directory wins over the packaged one; this one is empty.
		write(new File(app.getExternalFilesDir(null), "StreamingAssets/ab/root.bytes"), 0);
		UnityPlayerNativeActivity activity = launch();

		// With an empty asset root no player is created. Focus, configuration and key callbacks
		// and the rest of the lifecycle must then still run without it.
		assertNull(activity.mUnityPlayer);
		activity.onWindowFocusChanged(true);
		activity.onConfigurationChanged(new Configuration());
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_A));
		controller.pause().stop().destroy();
		assertTrue(activity.isDestroyed());
	}

	@Test
	public void platformInterfaceForwardsEachCallOnlyBetweenInitAndDestroy() {
		final List<String> calls = new ArrayList<String>();
		IThirdPlatform platform = new IThirdPlatform() {
			public void init(Activity activity) { calls.add("init"); }
			public void onDestroy() { calls.add("destroy"); }
			public void onPause() { calls.add("pause"); }
			public void onResume() { calls.add("resume"); }
			public void onConfigurationChanged(Configuration newConfig) { calls.add("config"); }
			public void onSaveInstanceState(Bundle outState) { calls.add("save"); }
			public void onStart() { calls.add("start"); }
			public void onStop() { calls.add("stop"); }
			public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode); }
			public void onBackPressed() { calls.add("back"); }
			public void onNewIntent(Intent intent) { calls.add("intent"); }
			public void onRestart() { calls.add("restart"); }
		};
		// onResume before init and onPause after destroy reach no platform. Only the six calls
		// between them are recorded, in order, with request code 7 passed through.
		PlatformInterface.onResume();
		PlatformInterface.init(Robolectric.buildActivity(Activity.class).get(), platform);
		PlatformInterface.onStart();
		PlatformInterface.onActivityResult(7, Activity.RESULT_OK, null);
		PlatformInterface.onNewIntent(new Intent());
		PlatformInterface.onBackPressed();
		PlatformInterface.onDestroy();
		PlatformInterface.onPause();

		assertEquals("[init, start, result 7, intent, back, destroy]", calls.toString());
	}

	@Test
	public void cdnDownloadsRunOneFileAfterAnotherAsUnityDrivesThem() throws Exception {
		launch();
		CdnDownMgr mgr = CdnDownMgr.Instance();
		// Two tasks of 3 and 5 bytes give a total size of 8. Starting enqueues only the first
		// file, as request 1, titled with the StartDonwload argument.
		mgr.EnqueueDownTask("ab", "http://cdn.test/ab/a.bytes", 3);
		mgr.EnqueueDownTask("ab", "http://cdn.test/ab/b.bytes", 5);
		mgr.StartDonwload("Assets");
		ShadowDownloadManager.ShadowRequest first = request(1);
		assertEquals("http://cdn.test/ab/a.bytes", first.getUri().toString());
		assertEquals("Assets", first.getTitle().toString());

		first.setStatus(DownloadManager.STATUS_RUNNING);
		DownloadStateData state = mgr.GetDownloadState();
		assertEquals(DownloadManager.STATUS_RUNNING, state.status);
		assertEquals(8, state.totalSize);

		File dir = new File(app.getExternalFilesDir(null), "ab");
		// The file is written under a _temp suffix. On success the manager renames it, counts its
		// 3 bytes as downloaded and enqueues the second file as request 2.
		write(new File(dir, "a.bytes_temp"), 3);
		first.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		state = mgr.GetDownloadState();
		assertEquals(3, state.downloadedSize);
		assertEquals(3, new File(dir, "a.bytes").length());
		assertFalse(new File(dir, "a.bytes_temp").exists());
		ShadowDownloadManager.ShadowRequest second = request(2);
		assertEquals("http://cdn.test/ab/b.bytes", second.getUri().toString());

		second.setStatus(DownloadManager.STATUS_RUNNING);
		// Stopping removes the running request 2 but leaves the finished request 1.
		mgr.StopDownload();
		assertNull(shadowOf(dm).getRequest(2));
		assertNotNull(shadowOf(dm).getRequest(1));
	}

	@Test
	public void aLeftoverDownloadOfAnotherUrlIsNotTakenForTheTask() {
		// Creates a Downloader with the string com.dod.cdn.down and leaves a finished download of
		// another URL as request 1. The new manager's task then reports failed with reason -1 and
		// 0 bytes, and starting enqueues the task's own URL as request 2.
		new Downloader(app, "com.dod.cdn.down").StartDownload("Old", "http://cdn.test/ab/old.bytes", "ab");
		request(1).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		CdnDownMgr mgr = new CdnDownMgr();
		mgr.OnCreate(app);
		mgr.EnqueueDownTask("ab", "http://cdn.test/ab/a.bytes", 3);

		DownloadStateData state = mgr.GetDownloadState();
		assertEquals(DownloadManager.STATUS_FAILED, state.status);
		assertEquals(-1, state.reason);
		assertEquals(0, state.downloadedSize);
		mgr.StartDonwload("Assets");
		assertEquals("http://cdn.test/ab/a.bytes", request(2).getUri().toString());
	}

	@Test
	public void aFileOnDiskCountsAsDoneOnlyWithItsListedSize() throws Exception {
		File dir = new File(app.getExternalFilesDir(null), "ab");
		// a.bytes already has its listed 3 bytes, so it is skipped and counted. b.bytes has only 2
		// of its 5, so it alone is downloaded, as request 1.
		write(new File(dir, "a.bytes"), 3);
		write(new File(dir, "b.bytes"), 2);
		CdnDownMgr mgr = new CdnDownMgr();
		mgr.OnCreate(app);
		mgr.EnqueueDownTask("ab", "http://cdn.test/ab/a.bytes", 3);
		mgr.EnqueueDownTask("ab", "http://cdn.test/ab/b.bytes", 5);

		mgr.StartDonwload("Assets");
		assertEquals("http://cdn.test/ab/b.bytes", request(1).getUri().toString());
		assertNull(shadowOf(dm).getRequest(2));
		assertEquals(3, mgr.GetDownloadState().downloadedSize);
	}

	@Test
	public void withoutExternalStorageNoDownloadStarts() {
		// getExternalFilesDir returns null, as Android does when external storage is unavailable.
		// getApplicationContext returns the wrapper itself, so the manager cannot reach the real
		// directory through it.
		Context unmounted = new ContextWrapper(app) {
			public Context getApplicationContext() { return this; }
			public File getExternalFilesDir(String type) { return null; }
		};
		CdnDownMgr mgr = new CdnDownMgr();
		mgr.OnCreate(unmounted);
		mgr.EnqueueDownTask("ab", "http://cdn.test/ab/a.bytes", 3);
		mgr.StartDonwload("Assets");
		assertNull(shadowOf(dm).getRequest(1));
	}

	@Test
	public void programUpdateDownloadsThenInstallsTheApk() throws Exception {
		UnityPlayerNativeActivity activity = launch();
		String url = "http://cdn.test/prog/game-2.apk";

		assertTrue(activity.StartDownloadProg(url));
		ShadowDownloadManager.ShadowRequest req = request(1);
		assertEquals(url, req.getUri().toString());
		// The APK download is titled with the app name, and its state is read back as JSON by URL.
		assertEquals(activity.getString(com.bralaro.wdth.R.string.app_name), req.getTitle().toString());
		req.setStatus(DownloadManager.STATUS_RUNNING);
		assertEquals(DownloadManager.STATUS_RUNNING, new JSONObject(activity.GetDownloadStateData(url)).getInt("status"));

		req.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		assertEquals(DownloadManager.STATUS_SUCCESSFUL, new JSONObject(activity.GetDownloadStateData(url)).getInt("status"));
		// InstallApk(null) starts an ACTION_VIEW intent with the package-archive MIME type, whose
		// data URI ends in download id 1.
		assertTrue(activity.InstallApk(null));
		Intent install = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(1, ContentUris.parseId(install.getData()));

		assertTrue(activity.ManualDownload(url));
		// ManualDownload starts an activity with the URL itself as data.
		assertEquals(Uri.parse(url), nextStartedActivity().getData());
	}

	@Test
	public void programUpdateInstallsOnlyAFinishedDownloadAndKeepsIt() throws Exception {
		UnityPlayerNativeActivity activity = launch();
		String url = "http://cdn.test/prog/game-2.apk";
		activity.StartDownloadProg(url);

		// Before the download finishes, InstallApk returns false and starts nothing, and a URL
		// never requested reads as failed with reason -1.
		assertFalse(activity.InstallApk(null));
		assertNull(nextStartedActivity());
		JSONObject other = new JSONObject(activity.GetDownloadStateData("http://cdn.test/prog/game-3.apk"));
		assertEquals(DownloadManager.STATUS_FAILED, other.getInt("status"));
		assertEquals(-1, other.getInt("reason"));
		request(1).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// Once the download has finished, requesting the same URL again returns true without
		// enqueueing request 2.
		assertTrue(activity.StartDownloadProg(url));
		assertNull(shadowOf(dm).getRequest(2));
	}

	@Test
	public void xgPushNotifiesOnlyWhenFiltersMatchAndTheGameIsBehind() throws Exception {
		UnityPlayerNativeActivity activity = launch();
		PushLib pushLib = activity.GetDodLib().GetPushLib();
		assertEquals(2100000001L, pushLib.GetBindData().mAccessId);
		assertFalse(pushLib.GetBindData().mToken.isEmpty());
		pushLib.SetFilterValue("server", "s1");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String message = "{\"title\":\"Raid\",\"content\":\"Boss is up\",\"custom\":\"c\",\"filter\":[{\"id\":\"server\",\"val\":\"s1\"}]}";

		// The first push arrives while the game is resumed and shows nothing. After pause, filter
		// value s2 does not match the set value s1 and shows nothing, while the matching message
		// shows exactly one notification.
		push(message);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		controller.pause();
		push(message.replace("s1", "s2"));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		push(message);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Raid", shadowOf(shown).getContentTitle());
		// The notification's intent carries the whole message packed under this extra. Unpacking
		// and repacking it gives JSON equal to the original.
		String packed = shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("com.galrodex.xgame.push.PushData");
		PushMsgData data = new PushMsgData();
		assertTrue(data.UnPack(packed));
		assertEquals("Boss is up", data.mContent);
		assertEquals("s1", data.mListFilter.get(0).mFilterValue);
		assertEquals(new JSONObject(message).toString(), new JSONObject(data.Pack()).toString());
	}

	@Test
	public void dodLibAnswersUnityAndSchedulesTheRestart() {
		UnityPlayerNativeActivity activity = launch();
		DodLib lib = activity.GetDodLib();
		// The registered stats give 40 available blocks, so free space is 40 times the block size.
		ShadowStatFs.registerStats(lib.GetDataDir(), 100, 50, 40);
		assertEquals(40L * ShadowStatFs.BLOCK_SIZE, lib.GetStorageFreeSpaceSize());

		lib.SetUserID("user-9");
		assertEquals("user-9", CrashReport.userId);
		// Battery level is level over scale as a percent: 45 of 50 gives 90.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		idle();
		assertEquals(90, lib.GetBatteryLevel());

		// The loop picks, from all scheduled alarms, the one whose saved intent targets
		// UnityPlayerNativeActivity. RestartApp set it one second after the current shadow time.
		lib.RestartApp();
		controller.pause().stop().destroy();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm relaunch = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
			if (intent != null && intent.getComponent() != null
					&& UnityPlayerNativeActivity.class.getName().equals(intent.getComponent().getClassName()))
				relaunch = alarm;
		}
		assertEquals(ShadowSystem.currentTimeMillis() + 1000, relaunch.triggerAtTime);
	}
}

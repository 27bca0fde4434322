/*
 * Robolectric tests of the floating game menu, run against a local GameServer whose base URL setUp
 * hands to ApiConfig. Each test first calls startLoggedIn, which starts the SDK in a plain
 * Activity, logs in a registered user or a guest, and resumes the SDK so the float button appears.
 * It also fills the game, sdk, menu and screen-size fields that the other helpers read. The tests
 * then drive the button and its panel with synthetic touches and clicks, checking placement, the
 * saved position, started page intents, dialogs and the clean animation, and advance the main
 * looper's clock so delayed work runs.
 */
package com.norretro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralaro.account.AccountManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.net.ApiConfig;
import com.bralaro.net.core.NetworkRequest;
import com.bralaro.net.core.RequestCallback;
import com.bralaro.sdks.clean.CleanStatus;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.game.MVMainActivity;
import com.bralaro.sdks.game.manager.GameConfigStore;
import com.bralaro.server.AccountEndpoints;
import com.bralaro.server.GameServer;
import com.bralaro.util.ResUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Created fresh for each test and stopped in tearDown.
     */
    private GameServer server;
    private Activity game;
    private BralaRoSDK sdk;
    private GameMenuController menu;
    /**
     * Display size in pixels, read once the menu is up; every expected button position is computed
     * from these.
     */
    private int screenW, screenH;

    /**
     * Holds the body of a login or register reply. The field is volatile because it may be written
     * on another thread while waitFor polls it on the test thread.
     */
    static class Reply implements RequestCallback {
        volatile String body;
        public void onStart(NetworkRequest request) {}
        public void onSuccess(NetworkRequest request, String response) { body = response; }
        public void onFailure(NetworkRequest request) { body = "failed"; }
    }

    /**
     * The base URL must be set before any test starts the SDK, so the SDK's requests go to this
     * server.
     */
    @Before
    public void setUp() throws Exception {
        server = new GameServer();
        ApiConfig.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        // Only tests that called startLoggedIn have an SDK instance to destroy, and it is
        // destroyed before the server stops.
        if (BralaRoSDK.getInstance() != null) BralaRoSDK.getInstance().destroy();
        server.stop();
    }

    /**
     * Polls up to 1000 times with 20 ms sleeps, about 20 seconds, idling the main looper each
     * round so replies posted there can run. The closing assert fails the test if the condition
     * never turns true.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Advances the main looper's clock by ms and runs every task due within that span, so delays
     * and animations finish without real waiting.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the SDK, logs in (a guest when email is null) as the login pages do, shows the menu. */
    private void startLoggedIn(String email) throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = BralaRoSDK.initSDK(game, "client-7", true);
        AccountManager am = AccountManager.getInstance();
        // Waits for the SDK's startup exchange with the server, seen when the gift URL becomes
        // known, before logging in.
        waitFor(() -> am.getGiftUrl() != null);
        Reply reply = new Reply();
        am.setListener(reply);
        if (email == null) am.showLoginPage(); else am.register(email, "secret1", "");
        waitFor(() -> reply.body != null);
        // The raw reply is parsed into the user and also stored under that user's id before it
        // becomes the current user.
        MobUser user = new MobUser(reply.body);
        am.saveUserData(user.getUserid(), reply.body);
        am.setUser(user);
        // Resuming the SDK puts the float button on screen; the 100 ms idle lets its posted layout
        // work run, so sizes and positions can be read.
        sdk.resumeGmae(game);
        idleFor(100);
        menu = GameMenuController.getInstance(game);
        screenW = game.getResources().getDisplayMetrics().widthPixels;
        screenH = game.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The panel is the first MenuFloatView child of the view tagged BralaRoMenu in the window; the
     * method returns null when that view holds none.
     */
    private MenuFloatView panel() {
        ViewGroup root = (ViewGroup) game.getWindow().getDecorView().findViewWithTag("BralaRoMenu");
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i) instanceof MenuFloatView) return (MenuFloatView) root.getChildAt(i);
        return null;
    }

    private View entry(String id) {
        return panel().findViewById(ResUtil.getViewId(id));
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A down and an up at the same point, with no move between them, count as a click rather than
     * a drag. The 400 ms idle lets the panel open or close.
     */
    private void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        idleFor(400);
    }

    /** Drags the button so that its top left corner goes to (x, y), and drops it there. */
    private void dragTo(FloatButtonView button, int x, int y) {
        float dx = x - button.getLeft(), dy = y - button.getTop();
        touch(button, MotionEvent.ACTION_DOWN, 100, 100);
        touch(button, MotionEvent.ACTION_MOVE, 100 + dx / 2, 100 + dy / 2);
        touch(button, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        assertEquals(View.VISIBLE, menu.hintView.getVisibility());
        touch(button, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
        idleFor(300);
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next intent the game activity started, or null when none is pending.
     */
    private Intent nextPage() {
        return shadowOf(game).getNextStartedActivity();
    }

    /**
     * A null url asserts that the URL extra is absent.
     */
    private void assertPage(String winType, String url) {
        Intent page = nextPage();
        assertEquals(MVMainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(winType, page.getStringExtra("winType"));
        assertEquals(url, page.getStringExtra("URL"));
    }

    @Test
    public void floatButtonShowsAtConfiguredPlaceTucksWhenIdleAndOpensEnabledEntries() throws Exception {
        // The server config places the button at [100, 50] and turns the gift entry off. 100 puts
        // it at the right edge and 50 halfway down; for example, screen height 800 and button size
        // 100 give top 350.
        AccountEndpoints.config.put("menu_origin", new JSONArray("[100,50]")).put("menu_gift", 0);
        startLoggedIn("ann@example.com");
        FloatButtonView button = menu.mainMenuView;
        int size = button.getHeight();
        assertTrue(size > 0);
        assertTrue(menu.isMenuShowing());
        assertEquals(screenW - size, button.getLeft());
        assertEquals((screenH - size) / 2, button.getTop());
        assertEquals(View.INVISIBLE, panel().getVisibility());

        // After the idle delay the button tucks half off the right edge, so left is screenW - size
        // / 2. A tap brings it fully back and opens the panel.
        idleFor(FloatButtonView.IDLE_DELAY + 100);
        assertEquals(screenW - size / 2, button.getLeft());

        tap(button);
        assertEquals(screenW - size, button.getLeft());
        assertEquals(View.VISIBLE, panel().getVisibility());
        assertEquals(View.VISIBLE, entry("tvAccount").getVisibility());
        assertEquals(View.VISIBLE, entry("tvClean").getVisibility());
        assertEquals(View.GONE, entry("tvGift").getVisibility());
        tap(button);
        assertEquals(View.INVISIBLE, panel().getVisibility());
        // Config applied at run time takes effect the next time the panel opens.
        GameConfigStore.applyConfig(new JSONObject().put("menu_topic", 0));
        tap(button);
        assertEquals(View.GONE, entry("tvTopic").getVisibility());
    }

    @Test
    public void dragKeepsButtonOnScreenDocksToNearerEdgeAndSavesPlace() throws Exception {
        startLoggedIn("bob@example.com");
        FloatButtonView button = menu.mainMenuView;
        int size = button.getHeight();
        assertEquals(0, button.getLeft());
        tap(button);
        // Dropped just right of the middle and far above the screen, the button is clamped to top
        // 0 and docks to the right edge. The saved place is [100, 0], getDockSide is false for the
        // right side, and the drag also closes the open panel.
        dragTo(button, screenW / 2 + 10, -500);
        assertEquals(View.INVISIBLE, panel().getVisibility());
        assertEquals(screenW - size, button.getLeft());
        assertEquals(0, button.getTop());
        assertEquals(View.INVISIBLE, menu.hintView.getVisibility());
        assertEquals(100, GameConfigStore.getMenuPosition()[0]);
        assertEquals(0, GameConfigStore.getMenuPosition()[1]);
        assertFalse(button.getDockSide());

        // Dropped left of the middle, the button docks left and keeps its top. The saved y is that
        // top as a percent of the travel range; for example, height 800, size 100 and top 200 give
        // 200 * 100 / 700 = 28 with integer division.
        dragTo(button, screenW / 2 - size, screenH / 4);
        assertEquals(0, button.getLeft());
        assertEquals(screenH / 4, button.getTop());
        assertEquals(0, GameConfigStore.getMenuPosition()[0]);
        assertEquals(screenH / 4 * 100 / (screenH - size), GameConfigStore.getMenuPosition()[1]);
    }

    @Test
    public void entriesOpenTheirPagesAndServiceCarriesTheBadge() throws Exception {
        startLoggedIn("cat@example.com");
        String base = server.getBaseUrl();
        FloatButtonView button = menu.mainMenuView;
        // Three notes show the badge at the button's child 1. Opening the panel hides that badge
        // and shows the count on the panel's child 1 instead.
        menu.setNoteNum(3);
        assertEquals(View.VISIBLE, button.getChildAt(1).getVisibility());
        tap(button);
        assertEquals(View.INVISIBLE, button.getChildAt(1).getVisibility());
        TextView badge = (TextView) panel().getChildAt(1);
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Each entry starts an MVMainActivity page with its own winType. Web entries carry a
        // server URL, and the homepage page also asks for a token; after a page opens, the panel
        // is closed.
        entry("tvAccount").performClick();
        assertPage("Account", null);
        entry("tvHomePage").performClick();
        Intent home = nextPage();
        assertEquals(base + "/home", home.getStringExtra("URL"));
        assertTrue(home.getBooleanExtra("requestToken", false));
        entry("tvGift").performClick();
        assertPage("Web", base + "/gift");
        entry("tvService").performClick();
        assertPage("Services", null);
        entry("tvFB").performClick();
        assertPage("Web", base + "/facebook");
        entry("tvTopic").performClick();
        assertPage("Community", null);
        assertEquals(View.INVISIBLE, panel().getVisibility());
        // The server must record four float-button statistics calls for these clicks.
        waitFor(() -> server.calls("/statistice/floatButton").size() == 4);
    }

    @Test
    public void guestIsAskedToUpgradeForHomepageAndGift() throws Exception {
        startLoggedIn(null);
        tap(menu.mainMenuView);
        // For a guest, the homepage entry starts no page and asks to upgrade instead; confirming
        // opens the upgrade page.
        entry("tvHomePage").performClick();
        assertNull(nextPage());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(ResUtil.getStringId("vsgm_tony_float_dialog_upgrade_account")), shadowOf(dialog).getMessage().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertPage("UpgradeAccount", null);

        entry("tvGift").performClick();
        assertNull(nextPage());
        // Declining the gift entry's prompt opens no page.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(nextPage());
    }

    @Test
    public void droppingOnTheHideTargetAsksAndOnlyAConfirmRemovesTheMenu() throws Exception {
        startLoggedIn("dan@example.com");
        FloatButtonView button = menu.mainMenuView;
        int top = button.getTop();
        // Dropping the button centred on the bottom edge hits the hide target. The button hides,
        // the menu counts as not showing, and a confirm dialog opens.
        dragTo(button, (screenW - button.getWidth()) / 2, screenH);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(ResUtil.getStringId("okgame_menu_hide_msg")), shadowOf(dialog).getMessage().toString());
        assertEquals(View.INVISIBLE, button.getVisibility());
        assertFalse(menu.isMenuShowing());
        // Cancelling restores the button to where it was before the drag: the left edge at its old
        // top.
        dialog.cancel();
        idleFor(100);
        assertTrue(menu.isMenuShowing());
        assertEquals(0, button.getLeft());
        assertEquals(top, button.getTop());

        dragTo(button, (screenW - button.getWidth()) / 2, screenH);
        // Confirming removes the button from its parent, and resuming the SDK does not show it
        // again.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(button.getParent());
        assertFalse(menu.isMenuShowing());
        sdk.resumeGmae(game);
        assertFalse(menu.isMenuShowing());
    }

    @Test
    public void hiddenEntryAsksAndItsConfirmRemovesTheMenu() throws Exception {
        startLoggedIn("eve@example.com");
        FloatButtonView button = menu.mainMenuView;
        tap(button);
        // The hidden entry asks the same question. Confirming starts a Hidden page, which is
        // finishing as soon as it is created, and removes the button.
        entry("tvHidden").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(ResUtil.getStringId("okgame_menu_hide_msg")), shadowOf(dialog).getMessage().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent hide = nextPage();
        assertEquals("Hidden", hide.getStringExtra("winType"));
        Activity page = Robolectric.buildActivity(MVMainActivity.class, hide).create().get();
        assertTrue(page.isFinishing());
        assertNull(button.getParent());
        assertFalse(menu.isMenuShowing());
    }

    @Test
    public void cleanRunsItsAnimationShowsTheResultAndASecondRunNotTheFirstOne() throws Exception {
        // A single cached process of another package is the only process the activity manager
        // reports.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.other.game", 9, new String[] {"com.other.game"});
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        startLoggedIn("fay@example.com");
        ActivityManager am = (ActivityManager) game.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(other));
        tap(menu.mainMenuView);
        CleanFloatView clean = menu.getCleanBg();
        entry("tvClean").performClick();
        assertEquals(View.VISIBLE, clean.getVisibility());
        assertEquals(View.VISIBLE, panel().getVisibility());
        // Once cleanStatus is set, the clean task has reported; by then the other package's
        // background processes have been killed.
        waitFor(() -> clean.cleanStatus != null);
        assertEquals("com.other.game", shadowOf(am).getBackgroundPackage());
        // Three seconds into the animation, the first run shows the best-status text, a
        // deep-acceleration line and a sized icon. Six seconds later the view is gone.
        idleFor(3000);
        String best = game.getString(ResUtil.getStringId("okgame_clean_best_status_text"));
        assertEquals(best, clean.accelerateText.getText().toString());
        assertTrue(clean.accelerateTextSecond.getText().toString().startsWith(game.getString(ResUtil.getStringId("okgame_clean_red_deep_acc"))));
        assertTrue(clean.cleanIconBg.getWidth() > 0);
        idleFor(6000);
        assertEquals(View.INVISIBLE, clean.getVisibility());

        // The executor keeps the second run's single background task without running it; even so,
        // after 3 s the text reads 20%.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        entry("tvClean").performClick();
        idleFor(3000);
        assertEquals(1, held.size());
        assertEquals("Game sped up by 20%", clean.accelerateText.getText().toString());
    }

    @Test
    public void cleanShowsTheFreedPercentAndItsResultOpensTheBoostLinkOnce() throws Exception {
        startLoggedIn("gus@example.com");
        tap(menu.mainMenuView);
        CleanFloatView clean = menu.getCleanBg();
        // Background tasks are dropped, so the status handed to onStatusChanged below is the only
        // result the view gets.
        ShadowPausedAsyncTask.overrideExecutor(r -> {});
        entry("tvClean").performClick();
        clean.onStatusChanged(new CleanStatus(CleanStatus.STATUS_CLEANED, 35));
        // A click before the 3 s animation ends opens nothing. After it ends, the text shows 35%
        // and one click opens the boost link as the intent's data.
        clean.cleanIconBg.performClick();
        assertNull(nextPage());
        idleFor(3000);
        assertEquals("Game sped up by 35%", clean.accelerateText.getText().toString());
        clean.cleanIconBg.performClick();
        assertEquals(server.getBaseUrl() + "/boost", nextPage().getDataString());
        // A second click opens nothing, and 300 ms later the panel has closed.
        clean.cleanIconBg.performClick();
        assertNull(nextPage());
        idleFor(300);
        assertEquals(View.INVISIBLE, panel().getVisibility());
    }
}

/*
 * Drives the community screen under Robolectric against a local GameServer: its tabs and back
 * navigation, the forum WebView and its JavaScript interfaces, the interest page, messages and
 * rank lists. setUp points ApiConfig at the server, starts the SDK on a host activity and waits
 * for the gift URL, and the tests treat that URL as the sign that the SDK is ready. role() logs in
 * the guest returned by the server and uploads a role on server s1; that user becomes current, so
 * tests create rival roles first and their own role last. CommunityEndpoints seeds topics,
 * follows, replies and system messages before the community opens. Tests read package fields of
 * the fragments, such as loading, following and the adapters, and poll them with waitFor while the
 * main looper runs.
 */
package com.bralaro.sdks.game.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralaro.account.AccountManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.define.AvatarStore;
import com.bralaro.net.ApiConfig;
import com.bralaro.net.core.NetworkRequest;
import com.bralaro.net.core.RequestCallback;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.game.MVMainActivity;
import com.bralaro.sdks.game.community.model.MessageInfo;
import com.bralaro.sdks.game.community.model.RankItem;
import com.bralaro.server.CommunityEndpoints;
import com.bralaro.server.GameServer;
import com.bralaro.util.ResUtil;
import com.norretro.view.PickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    private GameServer server;
    private Activity game;
    private BralaRoSDK sdk;
    /**
     * The MVMainActivity from the last openCommunity call, used for back presses and for
     * delivering the crop result.
     */
    private MVMainActivity page;

    /** The device's photos as the picker queries them. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric constructs the provider itself; it must be set before any
         * query runs.
         */
        static String[] photos;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // Each row is (i + 1, path), so two photos give (1, a.png) and (2, b.png);
            // MatrixCursor.addRow throws unless the query asks for exactly two columns.
            for (int i = 0; i < photos.length; i++) cursor.addRow(new Object[] {i + 1L, photos[i]});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        server = new GameServer();
        ApiConfig.setBaseUrl(server.getBaseUrl());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = BralaRoSDK.initSDK(game, "client-7", true);
        // The gift URL is set once the SDK has finished its startup requests.
        waitFor(() -> AccountManager.getInstance().getGiftUrl() != null);
    }

    @After
    public void tearDown() {
        sdk.destroy();
        server.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 1000 rounds of 20 ms, draining the main looper each time (about 20 s at most)
        // before the final assert.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new guest, logged in, whose role on server s1 the game has uploaded. */
    private MobUser role(String roleId, String name, int combat, int wealth) throws Exception {
        // A one-element array, so the anonymous listener can store the login response.
        final String[] reply = new String[1];
        AccountManager.getInstance().setListener(new RequestCallback() {
            public void onStart(NetworkRequest request) {}
            public void onSuccess(NetworkRequest request, String response) { reply[0] = response; }
            public void onFailure(NetworkRequest request) {}
        });
        // The login response is JSON; it becomes the user, is saved under that user's id and is
        // set as current.
        AccountManager.getInstance().showLoginPage();
        waitFor(() -> reply[0] != null);
        MobUser user = new MobUser(reply[0]);
        AccountManager.getInstance().saveUserData(user.getUserid(), reply[0]);
        AccountManager.getInstance().setUser(user);
        // Counting earlier gameData calls lets the wait see this upload even when other roles were
        // uploaded before.
        int before = server.calls("/user/gameData").size();
        // The combat and wealth values set this role's place in the battle and wealth ranks that
        // later tests assert.
        sdk.gameDataUpload("mage", "s1", "Server 1", roleId, name, 10, combat, wealth);
        waitFor(() -> server.calls("/user/gameData").size() > before);
        // The current user is read again after the upload rather than reusing the user built from
        // the response.
        return AccountManager.getInstance().getCurrentUser();
    }

    private CommunityFragment openCommunity() throws Exception {
        sdk.popCommunityView();
        // popCommunityView starts the page through the host activity; that intent is consumed here
        // to build it.
        page = Robolectric.buildActivity(MVMainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        settle();
        // The community fragment sits in the page's "content" layout.
        return (CommunityFragment) page.getSupportFragmentManager().findFragmentById(ResUtil.getViewId("content"));
    }

    /**
     * The cast is unchecked, so a wrong type only fails where the caller uses the result.
     */
    private static <T extends View> T view(View root, String id) {
        return (T) root.findViewById(ResUtil.getViewId(id));
    }

    private static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    private static void click(View root, String id) throws Exception {
        view(root, id).performClick();
        settle();
    }

    /**
     * The fragment pushed over the tabs (topic list, post, another role, messages), or null when
     * only the tabs show.
     */
    private static Object child(CommunityFragment community) {
        return community.getChildFragmentManager().findFragmentById(community.getContentLayoutId());
    }

    /**
     * Writes a small file in the app's files directory and returns its path for use as a Media
     * row.
     */
    private static String photo(String name) throws Exception {
        File file = new File(BralaRoSDK.getInstance().getActivity().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("photo " + name).getBytes());
        }
        return file.getPath();
    }

    private static void pullToRefresh(View list) throws Exception {
        // The refresh listener is read by reflection from the list's parent, which must be the
        // SwipeRefreshLayout, and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
        settle();
    }

    @Test
    public void opensOnlyWhenLoggedInOnItsTabsAndBackWalksBackBeforeClosing() throws Exception {
        // Before anyone is logged in, opening the community starts nothing.
        sdk.popCommunityView();
        assertNull(shadowOf(game).getNextStartedActivity());
        role("r1", "Hero", 500, 50);
        CommunityFragment community = openCommunity();
        View root = community.getView();
        // Three tabs, with the rank page first.
        assertEquals(3, community.pagerAdapter.getCount());
        assertTrue(community.pagerAdapter.getItem(0) instanceof RankFragment);

        click(root, "radio_topic");
        assertEquals(1, community.viewPager.getCurrentItem());
        CommunityTopicFragment topic = (CommunityTopicFragment) community.pagerAdapter.getItem(1);
        // While the forum WebView can go back, a back press goes back in it instead of closing the
        // page.
        shadowOf(topic.webView).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(topic.webView).getGoBackInvocations());
        shadowOf(topic.webView).setCanGoBack(false);

        click(root, "radio_interest");
        CommunityInterestFragment mine = (CommunityInterestFragment) community.pagerAdapter.getItem(2);
        waitFor(() -> !mine.loading);
        click(mine.getView(), "all_topic");
        assertTrue(child(community) instanceof TopicListFragment);
        assertEquals(View.VISIBLE, view(root, "back_btn").getVisibility());
        // With a child page shown, back pops only that page and hides back_btn; the next back
        // press finishes the page.
        page.onBackPressed();
        settle();
        assertNull(child(community));
        assertEquals(View.GONE, view(root, "back_btn").getVisibility());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void forumLoadsSignedAnswersItsScriptsRefreshesAndUploadsPickedImages() throws Exception {
        MobUser me = role("r1", "Hero One", 500, 50);
        CommunityFragment community = openCommunity();
        CommunityTopicFragment topic = (CommunityTopicFragment) community.pagerAdapter.getItem(1);
        ShadowWebView web = shadowOf(topic.webView);
        String forum = web.getLastLoadedUrl();
        // The forum URL carries the user and role with spaces encoded as "+", then the token, the
        // client id given to initSDK and the platform.
        assertTrue(forum, forum.startsWith(ApiConfig.getCommunityUrl() + "?user_id=" + me.getUserid()
                + "&role_id=r1&role_name=Hero+One&server_id=s1&server_name=Server+1"));
        assertTrue(forum, forum.contains("&token=" + me.getToken() + "&client_id=client-7&platform=android&flag="));

        web.performSuccessfulPageLoadClientCallbacks();
        // maxImageCount is zeroed so the refresh can be seen to set it again, to 4.
        topic.maxImageCount = 0;
        pullToRefresh(topic.webView);
        assertTrue(topic.pageFinished);
        assertEquals(4, topic.maxImageCount);
        // A link inside the forum opens a child CommunityTopicFragment that loads that URL.
        web.getWebViewClient().shouldOverrideUrlLoading(topic.webView, server.getBaseUrl() + "/forum/post/9");
        settle();
        CommunityTopicFragment post = (CommunityTopicFragment) child(community);
        assertEquals(server.getBaseUrl() + "/forum/post/9", shadowOf(post.webView).getLastLoadedUrl());
        topic.maxImageCount = 0;
        ((WebHomeInterface) shadowOf(post.webView).getJavascriptInterface("bralaRoGo")).home();
        settle();
        assertNull(child(community));
        assertEquals(4, topic.maxImageCount);

        Media.photos = new String[] {photo("a.png"), photo("b.png")};
        Robolectric.setupContentProvider(Media.class, "media");
        ((ImageUploadInterface) web.getJavascriptInterface("bralaRoImage")).alreadyUpload(3);
        Object service = web.getJavascriptInterface("bralaRoService");
        // pickImage is called through reflection on the interface object's runtime class.
        Method pick = service.getClass().getMethod("pickImage");
        pick.setAccessible(true);
        pick.invoke(service);
        settle();
        PickerDialog picker = (PickerDialog) ShadowDialog.getLatestDialog();
        GridView grid = (GridView) picker.findViewById(ResUtil.getViewId("gridView"));
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals("You can choose at most 1 photos.", ShadowToast.getTextOfLatestToast());
        // Done uploads the one accepted photo, a.png, and the result is passed back to the page as
        // a javascript:onUploadResult call.
        picker.findViewById(ResUtil.getViewId("done_btn")).performClick();
        waitFor(() -> server.calls("/user/upload").size() == 1);
        waitFor(() -> String.valueOf(web.getLastLoadedUrl()).startsWith("javascript:onUploadResult("));
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:onUploadResult(1,") && web.getLastLoadedUrl().contains("a.png"));
    }

    @Test
    public void interestPageShowsProfileFollowsAndUploadsACroppedAvatar() throws Exception {
        // The rival is created first so that "me" is the current user when the community opens.
        MobUser rival = role("r2", "Rival", 900, 10);
        MobUser me = role("r1", "Hero", 500, 50);
        int myTopic = CommunityEndpoints.addTopic(me.getUserid(), "r1", "s1", "My build");
        int guide = CommunityEndpoints.addTopic(rival.getUserid(), "r2", "s1", "Rival guide");
        CommunityEndpoints.followTopic(me.getUserid(), "r1", "s1", guide);
        CommunityEndpoints.replyTopic(rival.getUserid(), "r2", "s1", myTopic);
        CommunityFragment community = openCommunity();

        RankFragment ranks = (RankFragment) community.pagerAdapter.getItem(0);
        // Two roles are ranked; Rival (combat 900) is above Hero (500), so row 0 is Rival.
        waitFor(() -> ranks.battleAdapter.items.size() == 2);
        ranks.battleAdapter.getView(0, null, null).performClick();
        settle();
        CommunityInterestFragment other = (CommunityInterestFragment) child(community);
        waitFor(() -> !other.loading);
        View otherRoot = other.getView();
        assertEquals("Rival", text(otherRoot, "role_name"));
        // Follow toggles: the count goes to 1, back to 0, then to 1 again, so the interest page
        // later lists one followed role.
        click(otherRoot, "follow_btn");
        waitFor(() -> other.following);
        assertEquals("Unfollow", text(otherRoot, "follow_text"));
        assertEquals("(1Follow)", text(otherRoot, "follow_count"));
        click(otherRoot, "follow_btn");
        waitFor(() -> !other.following);
        assertEquals("(0Follow)", text(otherRoot, "follow_count"));
        click(otherRoot, "follow_btn");
        waitFor(() -> other.following);
        page.onBackPressed();

        click(community.getView(), "radio_interest");
        CommunityInterestFragment mine = (CommunityInterestFragment) community.pagerAdapter.getItem(2);
        waitFor(() -> !mine.loading);
        View root = mine.getView();
        // Hero is second in the battle rank, behind Rival.
        assertEquals("Battle : 2", text(root, "self_battle_rank"));
        assertEquals("Roles I follow(1)", text(root, "follow_rank"));
        assertEquals("Rival", text(view(root, "follow_rank_0"), "role_name"));
        // No up arrow is shown for Rival's rank change.
        assertFalse(text(view(root, "follow_rank_0"), "rank_change_0").contains("\u2191"));
        assertEquals("My topics(1)", text(root, "follow_topic"));
        assertEquals("Rival guide", text(view(root, "topic_view0"), "topic_title"));
        assertEquals("Messages(1)", text(root, "my_message"));
        assertEquals("Rival replied to your topic", text(view(root, "msg_view_0"), "message_title"));

        // The avatar flow: picking a photo starts a crop intent whose EXTRA_OUTPUT file the test
        // fills, then returns RESULT_OK.
        Media.photos = new String[] {photo("me.png")};
        Robolectric.setupContentProvider(Media.class, "media");
        click(root, "user_photo");
        PickerDialog picker = (PickerDialog) ShadowDialog.getLatestDialog();
        GridView grid = (GridView) picker.findViewById(ResUtil.getViewId("gridView"));
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(cropped.getPath())) {
            out.write("cropped".getBytes());
        }
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Once the upload ends, the avatar URL is stored per user, role and server and points
        // under the server's /files/.
        waitFor(() -> AvatarStore.getAvatarUrl(page, me.getUserid(), "r1", "s1") != null);
        assertEquals(1, server.calls("/user/avatar").size());
        assertTrue(AvatarStore.getAvatarUrl(page, me.getUserid(), "r1", "s1").startsWith(server.getBaseUrl() + "/files/"));
    }

    @Test
    public void messagesListUnreadBecomeReadWhenOpenedAndSelectedAreDeleted() throws Exception {
        MobUser rival = role("r2", "Rival", 900, 10);
        MobUser me = role("r1", "Hero", 500, 50);
        // My topic, followed and replied to by the rival, gives two personal messages; one system
        // message is added besides.
        int mine = CommunityEndpoints.addTopic(me.getUserid(), "r1", "s1", "My build");
        CommunityEndpoints.followTopic(rival.getUserid(), "r2", "s1", mine);
        CommunityEndpoints.replyTopic(rival.getUserid(), "r2", "s1", mine);
        CommunityEndpoints.addSystemMessage("Maintenance", "Servers restart at 2:00");
        CommunityFragment community = openCommunity();
        click(community.getView(), "radio_interest");
        CommunityInterestFragment interest = (CommunityInterestFragment) community.pagerAdapter.getItem(2);
        waitFor(() -> !interest.loading);
        click(interest.getView(), "all_message");
        MessageFragment messages = (MessageFragment) child(community);
        waitFor(() -> messages.personalAdapter.total == 2 && messages.systemAdapter.total == 1);
        // The tab shows unread/total, so 2/2 before anything is opened.
        assertEquals("Personal(2/2)", messages.personalTab.getText().toString());

        View reply = messages.personalAdapter.getView(0, null, null);
        assertEquals(View.VISIBLE, view(reply, "unread_point").getVisibility());
        assertEquals("replied to your topic", text(reply, "message_content"));
        // Opening a reply marks it read on the server (1/2 unread) and opens its topic as a child
        // page.
        reply.performClick();
        waitFor(() -> server.calls("/message/activity_set_read").size() == 1);
        assertEquals("Personal(1/2)", messages.personalTab.getText().toString());
        assertEquals(mine, ((CommunityTopicFragment) child(community)).getArguments().getInt("post_id"));
        page.onBackPressed();
        settle();

        // Selecting the second message and deleting it leaves one item and resets the selection
        // count to 0.
        click(messages.personalAdapter.getView(1, null, null), "select_click_view");
        click(messages.getView(), "delete_btn");
        waitFor(() -> messages.personalAdapter.items.size() == 1);
        assertEquals("Selected(0)", text(messages.getView(), "select_text"));
        // A refresh checks that the deletion reached the server: the total is 1.
        messages.personalAdapter.refresh();
        waitFor(() -> messages.personalAdapter.total == 1);

        // system messages are read on this device: a refresh does not count them twice
        Object listed = messages.systemAdapter.items.get(0);
        messages.systemAdapter.refresh();
        // Waits for the refresh to replace the listed item, so the unread count below is the one
        // from the reloaded list.
        waitFor(() -> messages.systemAdapter.items.get(0) != listed);
        assertEquals(1, messages.systemAdapter.unreadCount);
        // Opening the system message drops the unread count to 0 and records its id as read in
        // AvatarStore.
        messages.systemAdapter.getView(0, null, null).performClick();
        assertEquals(0, messages.systemAdapter.unreadCount);
        assertTrue(AvatarStore.isRead(page, ((MessageInfo) messages.systemAdapter.items.get(0)).id));
    }

    @Test
    public void ranksLoadMoreRefreshShowOwnRankAndNoteAndFollowOrOpenARole() throws Exception {
        // Eleven roles with combat 1000 to 1010 rank above Hero's 500, so Hero is 12th of 12.
        for (int i = 0; i < 11; i++) role("o" + i, "Role " + i, 1000 + i, 100 + i);
        role("r1", "Hero", 500, 0);
        CommunityFragment community = openCommunity();
        RankFragment ranks = (RankFragment) community.pagerAdapter.getItem(0);
        // Each list loads a first page of 10 rows.
        waitFor(() -> ranks.battleAdapter.items.size() == 10 && ranks.wealthAdapter.items.size() == 10);
        assertEquals("Your rank: 12", ranks.selfRankText.getText().toString());
        ListView battle = view(ranks.viewPager.getChildAt(0), "list_view");
        // Asking for the view at position 10, one past the loaded rows, loads the rest: 12 rows,
        // and load-more then turns off.
        ranks.battleAdapter.getView(10, null, battle);
        waitFor(() -> ranks.battleAdapter.items.size() == 12);
        assertFalse(ranks.battleAdapter.isLoadMoreEnabled());
        // A refresh goes back to the first page of 10.
        pullToRefresh(battle);
        waitFor(() -> ranks.battleAdapter.items.size() == 10);

        click(ranks.getView(), "rank_note_btn");
        assertEquals("Battle rank", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "note_title"));
        // Hero's wealth is 0, and after the wealth list refreshes his own rank shows "Not ranked".
        click(ranks.getView(), "tab_wealth");
        assertEquals(1, ranks.viewPager.getCurrentItem());
        pullToRefresh(view(ranks.viewPager.getChildAt(1), "list_view"));
        waitFor(() -> "Not ranked".equals(ranks.selfRankText.getText().toString()));

        // Following the top battle role (Role 10, combat 1010) also marks it in the wealth list,
        // where its wealth of 110 puts it first, with a follow count of 1.
        click(ranks.battleAdapter.getView(0, null, battle), "follow_click_view");
        waitFor(() -> ((RankItem) ranks.battleAdapter.getItem(0)).followed);
        assertEquals("Unfollow", ((Button) view(ranks.battleAdapter.getView(0, null, battle), "follow_btn")).getText().toString());
        RankItem sameInWealth = (RankItem) ranks.wealthAdapter.getItem(0);
        assertEquals("Role 10", sameInWealth.roleName);
        assertTrue(sameInWealth.followed);
        assertEquals(1, sameInWealth.followCount);

        // Row 1 is Role 9, and clicking it opens that role's interest page.
        ranks.battleAdapter.getView(1, null, battle).performClick();
        settle();
        CommunityInterestFragment role = (CommunityInterestFragment) child(community);
        waitFor(() -> !role.loading);
        assertEquals("Role 9", text(role.getView(), "role_name"));
    }
}

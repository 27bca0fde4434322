/*
 * Robolectric tests of the payment flows against a local GameServer. start runs initSDK and then
 * initPayment with one SKU and the listener, followed by onResume. Each listener event is recorded
 * as a string in heard, so tests can compare both the events and their order, and a successful
 * order is kept in paid. Dialog and web page checks read the latest dialog from Robolectric's
 * shadows, after idling the main looper so that posted UI work has run. Which path paymentDefault
 * takes depends on the payMode from the server config: with 2 it shows a chooser, with 3 it goes
 * straight to the web page, and otherwise it uses Google Play billing.
 */
package com.bralaro.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.a.a.b.b;
import com.a.a.b.p;
import com.bralaro.define.AvatarStore;
import com.bralaro.define.GPOrder;
import com.bralaro.define.PaymentParam;
import com.bralaro.net.ApiConfig;
import com.bralaro.payment.purchase.GooglePayManager;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.server.AccountEndpoints;
import com.bralaro.server.GameServer;
import com.bralaro.util.ResUtil;
import com.bralaro.widget.LoadingDialog;
import com.galrodex.xgame.UnityPlayerNativeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private GameServer server;
    private Activity activity;
    /**
     * Holds each listener event as text, in order, such as "start gem_100" or "failed 1".
     */
    private final List<String> heard = new ArrayList<>();
    private GPOrder paid;

    private final BralaRoIABListener game = new BralaRoIABListener() {
        public void setupHelperFailed() {
            heard.add("setup failed");
        }

        public void paymentStart(String sku) {
            heard.add("start " + sku);
        }

        public void paymentSuccess(GPOrder order) {
            paid = order;
            heard.add("success " + order.getOrderId());
        }

        public void paymentFailed(int code) {
            heard.add("failed " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new GameServer();
        ApiConfig.setBaseUrl(server.getBaseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Unguarded because every test here leaves an SDK instance, either through start or
        // through the launcher activity.
        BralaRoSDK.getInstance().destroy();
        server.stop();
    }

    /** The game's start: initSDK, then initPayment, which runs the billing setup, then onResume. */
    private void start() throws Exception {
        BralaRoSDK.initSDK(activity, "client-1", false).initPayment(Arrays.asList("gem_100"), game);
        BralaRoSDK.getInstance().onResume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 2000 rounds of 10 ms. The extra idle after the loop runs work posted by the last reply
     * before the final check.
     */
    private void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 2000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    private static PaymentParam param(String account) {
        PaymentParam param = new PaymentParam();
        param.setServerId("s1");
        param.setRoleId("r1");
        param.setAccount(account);
        param.setSku("gem_100");
        param.setAmount(4.99);
        param.setExtra("x");
        return param;
    }

    /**
     * Uses the account acc2. This is only meaningful when payMode shows a chooser, because it
     * returns whatever alert dialog came last.
     */
    private AlertDialog chooser() throws Exception {
        BralaRoSDK.getInstance().paymentDefault(param("acc2"));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles first so the pay dialog is shown, requires it to be visible, and returns the URL its
     * web view last loaded.
     */
    private String webPayUrl() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        WebView web = (WebView) page.findViewById(ResUtil.getViewId("vsgm_tony_pay_webview"));
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void googlePlayPaymentIsUnpaidUntilAPurchaseIsSet() throws Exception {
        start();
        BralaRoSDK.getInstance().paymentDefault(param("acc1"));
        // Without a purchase set, the payment starts and then fails with code 1, after an order
        // request that carries the account and the platform header.
        await(() -> heard.contains("failed 1"));
        assertEquals(Arrays.asList("start gem_100", "failed 1"), heard);
        GameServer.Call order = server.calls("/order/getId").get(0);
        assertEquals("acc1", order.params.getString("account"));
        assertEquals("android", order.headers.get("games-platform"));

        b.setPurchase(new p().a(new JSONObject().put("orderId", "GPA.1").put("purchaseToken", "tok-1")));
        BralaRoSDK.getInstance().paymentDefault(param("acc1"));
        await(() -> paid != null && server.calls("/statistice/floatButton").size() == 2);
        // The order id begins with the param's server id and role id. The saved order at index 1
        // is this second order, now holding the purchase token.
        assertEquals("s1-r1-2", paid.getOrderId());
        assertEquals("tok-1", paid.getPayToken());
        assertEquals("GPA.1", paid.getGoogleOrderId());
        assertEquals("tok-1", new GPOrder(AvatarStore.getOrders(activity).getJSONObject(1)).getPayToken());
        assertTrue(server.calls("/statistice/floatButton").get(0).params.getString("purchase").contains("tok-1"));
        // After success the purchase is reported twice to /statistice/floatButton, and no purchase
        // stays saved for later.
        assertTrue(GooglePayManager.loadSavedPurchases(activity).isEmpty());
    }

    @Test
    public void chooserOffersEachChannelAndCancel() throws Exception {
        // payMode 2 shows the chooser, and extraPay adds a neutral button with its title and web
        // URL.
        AccountEndpoints.config.put("payMode", 2)
                .put("extraPay", new JSONObject().put("title", "Card").put("url", server.getBaseUrl() + "/order/webPay?channel=card"));
        start();
        // Waits until the config reply is applied, or the chooser would not appear.
        await(() -> PaymentCallbackHolder.getInstance().payMode == 2);

        AlertDialog dialog = chooser();
        assertEquals("Card", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // Negative closes the chooser, and the game hears the start and then failure 1.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> heard.contains("failed 1"));
        assertEquals("start gem_100", heard.get(0));

        chooser().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Positive opens the built-in web pay page, whose query starts with serverId. Neutral
        // opens the extraPay URL with its own query.
        assertTrue(webPayUrl().startsWith(server.getBaseUrl() + "/order/webPay?serverId=s1"));
        chooser().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("card", Uri.parse(webPayUrl()).getQueryParameter("channel"));

        heard.clear();
        // Cancelling reports only failure 1, with no start event.
        chooser().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("failed 1"), heard);
    }

    /** The app's own order: the launcher starts the SDK and resumes before the game's script calls initPayment. */
    @Test
    public void unconsumedPurchaseIsHeardOnceTheGameListens() throws Exception {
        p left = new p().a(new JSONObject().put("orderId", "GPA.3").put("purchaseToken", "tok-3").put("developerPayload", "s1-r1-9"));
        GPOrder order = new GPOrder();
        order.setOrderId("s1-r1-9");
        // The saved order's id matches the purchase's developerPayload "s1-r1-9", so the leftover
        // purchase can be matched to it.
        AvatarStore.saveOrder(order.toJSON(), activity);
        GooglePayManager.savePurchaseToPrefs(activity, left);
        b.addInventory(left);

        Robolectric.buildActivity(UnityPlayerNativeActivity.class).create().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // initPayment comes after launch and resume, so the leftover purchase must still be
        // delivered once the game's listener is set.
        BralaRoSDK.getInstance().initPayment(Arrays.asList("gem_100"), game);
        await(() -> paid != null);
        assertEquals("tok-3", paid.getPayToken());
        assertTrue(GooglePayManager.loadSavedPurchases(activity).isEmpty());
        // The listener hears a single success and no start, and the saved purchase is removed.
        assertEquals(Arrays.asList("success s1-r1-9"), heard);
    }

    @Test
    public void otherChannelOpensAndBillingResultsGoToTheHelper() throws Exception {
        start();
        // paymentOther skips the payMode choice and opens the web page, with the param fields as
        // query values.
        BralaRoSDK.getInstance().paymentOther(param("acc4"));
        Uri page = Uri.parse(webPayUrl());
        assertEquals(server.getBaseUrl() + "/order/webPay", page.buildUpon().clearQuery().build().toString());
        assertEquals("acc4", page.getQueryParameter("account"));
        assertEquals("gem_100", page.getQueryParameter("sku"));

        BralaRoSDK.getInstance().paymentDefault(param("acc4"));
        await(() -> heard.contains("failed 1"));
        // The test expects handlerResult to claim request code 1234 and to return false for any
        // other code.
        assertTrue(BralaRoSDK.getInstance().handlerResult(1234, Activity.RESULT_CANCELED, null));
        assertFalse(BralaRoSDK.getInstance().handlerResult(4321, Activity.RESULT_CANCELED, null));
    }

    @Test
    public void refusedOrderEndsBeforeBilling() throws Exception {
        start();
        // An empty account makes the server refuse the order. The loading dialog then closes and
        // the listener hears nothing at all.
        BralaRoSDK.getInstance().paymentDefault(param(""));
        await(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, server.calls("/order/getId").size());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void anyOtherPayModeGoesToTheWebChannel() throws Exception {
        // A payMode other than 1 or 2 opens the web page at once, and no order id is requested.
        AccountEndpoints.config.put("payMode", 3);
        start();
        await(() -> PaymentCallbackHolder.getInstance().payMode == 3);
        BralaRoSDK.getInstance().paymentDefault(param("acc6"));
        assertEquals("acc6", Uri.parse(webPayUrl()).getQueryParameter("account"));
        assertTrue(server.calls("/order/getId").isEmpty());
    }
}

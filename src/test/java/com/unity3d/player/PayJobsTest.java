/*
 * Exercises the SDK's pay path. A pay call from the game (paySDK with order JSON) or through
 * UGPlatform.pay opens an order on the server. Billing, driven by ShadowBillingClient in tests
 * that configure it, then decides whether the order is completed and the purchase consumed, and
 * the outcome returns to Unity as an OnPay JSON with sdkCode and sdkMessage. ShadowBillingClient's
 * static fields both steer and record billing, so they are reset before each test. Recovery of
 * owned purchases on role submit and resume, SKU currency and role upload are covered too.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.ug.sdk.UGPlatform;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGRoleData;
import com.ug.sdk.service.pay.google.ShadowBillingClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.Map;

/** Jobs 12-15: pay, purchase recovery, SKU currency, role upload. */
public class PayJobsTest extends GameTestBase {
    /**
     * Product gem_100 and amount 99 match the UGOrder that payFromClosingScreen builds; cp-1 is
     * checked on the server as cpOrderID.
     */
    private static final String ORDER = "{\"productId\":\"gem_100\",\"goodName\":\"Gems\",\"goodDesc\":\"100 gems\",\"roleId\":\"r1\","
            + "\"roleName\":\"Hero\",\"roleLevel\":\"3\",\"leVinpLevel\":\"0\",\"serverId\":\"s1\",\"ServerName\":\"One\","
            + "\"amount\":99,\"currency\":\"USD\",\"cpOrderId\":\"cp-1\",\"TransparentTransmissionString\":\"x\"}";

    @Before
    public void resetBilling() {
        // The billing state is static and would carry from one test into the next.
        ShadowBillingClient.reset();
    }

    private JSONObject pay() throws Exception {
        game.paySDK("", ORDER);
        // Returns the first OnPay message, so callers clear sentMessages before paying a second
        // time.
        return new JSONObject(waitMessage("OnPay"));
    }

    private Map<String, String> onlyOrder() {
        // Fails unless exactly one order was opened.
        assertEquals(1, server.orders.size());
        return server.orders.values().iterator().next();
    }

    @Test
    public void payWithoutBillingServiceIsUnpaid() throws Exception {
        launch();
        loginAsVisitor();
        assertEquals(203, pay().getInt("sdkCode"));
        assertEquals("open", onlyOrder().get("state"));
        assertEquals("cp-1", onlyOrder().get("cpOrderID"));
    }

    @Test
    @Config(shadows = ShadowBillingClient.class)
    public void paidPurchaseIsCompletedAndConsumed() throws Exception {
        // With paid set, the purchase succeeds, so the order is completed and its token consumed,
        // leaving nothing owned.
        ShadowBillingClient.paid = true;
        launch();
        loginAsVisitor();
        assertEquals(0, pay().getInt("sdkCode"));
        assertEquals("completed", onlyOrder().get("state"));
        assertTrue(ShadowBillingClient.owned.isEmpty());
        assertEquals(1, ShadowBillingClient.consumedTokens.size());
    }

    @Test
    @Config(shadows = ShadowBillingClient.class)
    public void cancelledPurchaseFails() throws Exception {
        // paid is false after reset, so the purchase ends with the canceled message.
        launch();
        loginAsVisitor();
        JSONObject onPay = pay();
        assertEquals(203, onPay.getInt("sdkCode"));
        assertEquals("sdk pay canceled", onPay.getString("sdkMessage"));
    }

    @Test
    public void payRefusedWhenNotLoggedInOrClosed() throws Exception {
        launch();
        game.logout(""); // the SDK is a singleton: an earlier test's user would still be logged in
        assertEquals("sdk pay failed. user not login", pay().getString("sdkMessage"));
        // The not-logged-in refusal comes before the pay-state check, so no closed tip is shown
        // and no order is opened.
        assertFalse(ShadowToast.showedToast(string(game, "ug_pay_closed")));
        assertTrue(server.orders.isEmpty());
        // The second launch picks up payState "0"; a logged-in pay is then refused with the closed
        // tip and still opens no order.
        server.settings.setProperty("payState", "0");
        launch();
        loginAsVisitor();
        assertEquals(203, pay().getInt("sdkCode"));
        waitToast(string(game, "ug_pay_closed"));
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void badOrderJsonFromGameFailsWithoutOrder() throws Exception {
        launch();
        loginAsVisitor();
        // Order JSON that lacks the other fields is refused with 203 before any order is opened.
        game.paySDK("", "{\"productId\":\"gem_100\"}");
        assertEquals(203, new JSONObject(waitMessage("OnPay")).getInt("sdkCode"));
        assertTrue(server.orders.isEmpty());
    }

    @Test
    @Config(shadows = ShadowBillingClient.class)
    public void payWhoseScreenIsCollectedStillEnds() throws Exception {
        ShadowBillingClient.paid = true;
        launch();
        loginAsVisitor();
        // the purchase is answered after the paying screen is gone
        assertEquals(0, payFromCollectedScreen().getInt("sdkCode"));
        assertEquals("completed", onlyOrder().get("state"));
        // a destroyed pay manager starts anew; the connection it waits on is answered after the screen is gone
        ShadowBillingClient.paid = false;
        UGPlatform.getInstance().onDestroy(game);
        JSONObject onPay = payFromCollectedScreen();
        assertEquals("sdk pay failed.", onPay.getString("sdkMessage"));
        // The failed second pay had still opened its order, so two orders exist.
        assertEquals(2, server.orders.size());
    }

    private JSONObject payFromCollectedScreen() throws Exception {
        // Cleared so that waitMessage waits for this pay's OnPay rather than an earlier one.
        UnityPlayer.sentMessages.clear();
        // With hold set, billing answers are queued in held instead of being delivered.
        ShadowBillingClient.hold = true;
        WeakReference<Activity> screen = payFromClosingScreen();
        waitFor(() -> {
            // Runs garbage collection until the weak reference is cleared, which shows nothing
            // else still holds the screen.
            System.gc();
            return screen.get() == null;
        });
        ShadowBillingClient.hold = false;
        // Releases the held answers in order, only after the screen has been collected.
        ShadowBillingClient.held.forEach(Runnable::run);
        ShadowBillingClient.held.clear();
        return new JSONObject(waitMessage("OnPay"));
    }

    /** Pays from a screen of its own that closes once billing holds its answer; only the returned weak reference keeps it. */
    private static WeakReference<Activity> payFromClosingScreen() throws InterruptedException {
        // A plain Activity, not the game, so no other reference keeps it alive once destroyed.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        UGOrder order = new UGOrder();
        order.setProductID("gem_100");
        order.setPrice(99);
        UGPlatform.getInstance().pay(screen.get(), order);
        waitFor(() -> !ShadowBillingClient.held.isEmpty());
        // The screen is destroyed while billing holds its answer; after return only the weak
        // reference points to it.
        screen.pause().stop().destroy();
        return new WeakReference<>(screen.get());
    }

    @Test
    @Config(shadows = ShadowBillingClient.class)
    public void unconsumedPurchaseOfSameSkuIsOfferedForDelivery() throws Exception {
        launch();
        loginAsVisitor();
        game.paySDK("", ORDER);
        waitMessage("OnPay");
        String earlier = server.orders.keySet().iterator().next();
        // Adds an owned, unconsumed purchase of the same product that carries the earlier order's
        // id.
        ShadowBillingClient.owned.add(ShadowBillingClient.purchase("gem_100", earlier, 0));
        UnityPlayer.sentMessages.clear();
        // The new pay is answered with 203 while a dialog offers the owned purchase instead.
        assertEquals(203, pay().getInt("sdkCode"));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting delivers the earlier order: it is completed on the server and its purchase
        // consumed.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitToast(string(game, "ug_owned_order_checked"));
        assertEquals("completed", server.orders.get(earlier).get("state"));
        assertTrue(ShadowBillingClient.owned.isEmpty());
    }

    @Test
    @Config(shadows = ShadowBillingClient.class)
    public void enterGameAndResumeRecoverPurchases() throws Exception {
        launch();
        loginAsVisitor();
        game.paySDK("", ORDER);
        waitMessage("OnPay");
        game.paySDK("", ORDER);
        // The second OnPay cannot be told apart by waitMessage, so the test waits on the order
        // count instead.
        waitFor(() -> server.orders.size() == 2);
        String[] ids = server.orders.keySet().toArray(new String[0]);
        ShadowBillingClient.owned.add(ShadowBillingClient.purchase("gem_100", ids[0], 0));
        UGRoleData role = role(2);
        // Submitting a role of type 2 is expected to trigger recovery of the owned purchase.
        UGPlatform.getInstance().submit(game, role);
        waitFor(() -> "completed".equals(server.orders.get(ids[0]).get("state")) && ShadowBillingClient.owned.isEmpty());
        ShadowBillingClient.owned.add(ShadowBillingClient.purchase("gem_100", ids[1], 0));
        // onResume triggers the same recovery for the second owned purchase.
        UGPlatform.getInstance().onResume(game);
        waitFor(() -> "completed".equals(server.orders.get(ids[1]).get("state")) && ShadowBillingClient.owned.isEmpty());
    }

    @Test
    @Config(shadows = ShadowBillingClient.class)
    public void skuCurrency() throws Exception {
        // The currency is set before launch, so the first lookup returns EUR.
        ShadowBillingClient.currency = "EUR";
        launch();
        game.skuDetails("gem_100");
        assertEquals("EUR", waitMessage("onSkuCurrency"));
        // With no currency, nothing is sent; the test runs the app for 300 ms and then asserts
        // that no message arrived.
        ShadowBillingClient.currency = null;
        UnityPlayer.sentMessages.clear();
        game.skuDetails("gem_100");
        RunApp.runUntil(() -> false, 300);
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    /**
     * Builds a role on server s1 at level "7"; only the type varies between calls.
     */
    private static UGRoleData role(int type) {
        UGRoleData role = new UGRoleData();
        role.setType(type);
        role.setServerID("s1");
        role.setRoleID("r1");
        role.setRoleName("Hero");
        role.setRoleLevel("7");
        return role;
    }

    @Test
    public void roleUploadKeepsRoleOnServer() throws Exception {
        launch();
        // Before login the upload does not reach the server, checked after 300 ms.
        UGPlatform.getInstance().submit(game, role(1));
        RunApp.runUntil(() -> false, 300);
        assertTrue(server.roles.isEmpty());
        String uid = loginAsVisitor();
        UGPlatform.getInstance().submit(game, role(3));
        waitLog("UGSDK", "submitGameData success");
        // a skipped upload with a level of its own; its outcome is logged whether it is sent or not
        UGRoleData noServer = role(3);
        noServer.setServerID(null);
        noServer.setRoleLevel("8");
        ShadowLog.clear();
        UGPlatform.getInstance().submit(game, noServer);
        waitFor(() -> ShadowLog.getLogsForTag("UGSDK").stream().anyMatch(l -> l.msg.startsWith("submitGameData")));
        // The level is still "7", so the upload without a server id at level "8" did not overwrite
        // the stored role.
        assertEquals("7", server.roles.get(uid).get("roleLevel"));
        assertEquals("3", server.roles.get(uid).get("type"));
        assertNotNull(server.roles.get(uid).get("roleName"));
        // a role without a type is refused like other invalid ones
        UGRoleData noType = role(3);
        // A role whose type is null is refused with the invalid-params log.
        noType.setType(null);
        UGPlatform.getInstance().submit(game, noType);
        waitLog("UGSDK", "submitGameData failed. invalid params.");
    }
}

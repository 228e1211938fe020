package com.ug.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IResponseCallback;
import com.ug.sdk.common.http.HttpClient;
import com.ug.sdk.common.http.IHttpClientListener;
import com.ug.sdk.common.http.entity.IHttpEntity;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGEmailAccount;
import com.ug.sdk.data.UGRoleData;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.plugin.RecordingAnalytics;
import com.ug.sdk.service.pay.google.ShadowBillingClient;
import com.ug.sdk.store.EmailAccountStore;
import com.ug.sdk.store.UserStore;
import com.unity3d.player.GameTestBase;
import com.unity3d.player.RunApp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** The SDK's own rules: signed requests, HTTP client, stores, tips, plugins, update prompt. */
public class SdkCoreTest extends GameTestBase {
    /**
     * Port 1 on loopback, where nothing is expected to listen, so a request there fails at
     * connect; it serves as the failing url in the failover lists.
     */
    private static final String DEAD = "http://127.0.0.1:1/user/init";
    private static final String LIVE = "http://127.0.0.1:18080/user/init";

    /** code and message that ApiRequest hands its callback, or "ok" with the answer. */
    private static String request(ApiRequest request) throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        request.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                answer.complete("ok " + json.optJSONObject("data").optInt("payState"));
            }

            @Override
            public void onFailed(int code, String msg) {
                answer.complete(code + " " + msg);
            }
        });
        return answer.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void apiRequestIsSignedAndReadsTheAnswer() throws Exception {
        launch();
        assertEquals("ok 1", request(new ApiRequest.Builder("user/init").build()));
        // Answers the server rejects come back as code 1 with the server's msg; an unknown path
        // and a sign param set by the caller both end this way.
        assertEquals("1 unknown path /user/nothing", request(new ApiRequest.Builder("/user/nothing").build()));
        assertEquals("1 sign error", request(new ApiRequest.Builder("/user/init").addParam("sign", "forged").build()));
        // With the server stopped the connection fails, and ApiRequest reports code 2 with its own
        // network error text.
        server.stop();
        assertEquals("2 api request failed. network error", request(new ApiRequest.Builder("/user/init").build()));
        // A server bound to the same port answers every path with status 200 and the 4-byte body
        // "oops". The body is not JSON, so ApiRequest reports code 3.
        HttpServer notJson = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        notJson.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("oops".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        notJson.start();
        try {
            assertEquals("3 api response parse failed", request(new ApiRequest.Builder("/user/init").build()));
        } finally {
            // Stops this server at once (delay 0) and restarts the shared one on 18080, even when
            // the assertion failed, so later tests still find it.
            notJson.stop(0);
            server.start(18080);
        }
    }

    /**
     * Sends through the HttpClient singleton and waits up to 15 seconds. An entity is posted as
     * raw bytes; otherwise params are posted as a form; otherwise a GET tagged "tag" goes to the
     * first url only. The result is the response body, or "fail" when no url answered.
     */
    private static String post(List<String> urls, Map<String, String> params, IHttpEntity entity) throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        IHttpClientListener listener = new IHttpClientListener() {
            @Override
            public void onSuccess(String result) {
                answer.complete(result);
            }

            @Override
            public void onFail() {
                answer.complete("fail");
            }
        };
        if (entity != null) {
            HttpClient.getInstance().post(urls, entity, listener);
        } else if (params != null) {
            HttpClient.getInstance().post(urls, params, listener);
        } else {
            HttpClient.getInstance().get("tag", urls.get(0), listener);
        }
        return answer.get(15, TimeUnit.SECONDS);
    }

    @Test
    public void httpClientFailsOverAndReportsNoAnswer() throws Exception {
        RuntimeEnvironment.getApplication();
        // DEAD fails first, so the client moves on to LIVE, whose body is returned unchanged.
        // appID=x carries no sign, so the server answers code 1 sign error; the raw entity below
        // gets the same answer.
        assertEquals("{\"code\":1,\"msg\":\"sign error\"}", post(List.of(DEAD, LIVE), Map.of("appID", "x"), null));
        assertEquals("{\"code\":1,\"msg\":\"sign error\"}", post(List.of(DEAD, LIVE), null, new IHttpEntity() {
            @Override
            public String getContentType() {
                return "application/x-www-form-urlencoded";
            }

            @Override
            public byte[] getContent() {
                return "appID=x".getBytes(StandardCharsets.UTF_8);
            }
        }));
        // The GET goes straight to LIVE and returns the same sign error body.
        assertEquals("{\"code\":1,\"msg\":\"sign error\"}", post(List.of(LIVE), null, null));
        // With only the dead url, both the form post and the GET end in onFail.
        assertEquals("fail", post(List.of(DEAD), Map.of("appID", "x"), null));
        assertEquals("fail", post(List.of(DEAD), null, null));
    }

    @Test
    public void storesKeepTheirValuesForTheNextStart() throws Exception {
        RuntimeEnvironment.getApplication();
        UGUser user = new UGUser();
        user.setUid("9");
        user.setName("n");
        user.setToken("t");
        user.setNewAccount(1);
        user.setAccountType(4);
        // Values are saved through the singletons and read back through newly created store
        // objects, so the checks do not go through the object that saved them.
        UserStore.getInstance().saveLoginedUser(user);
        EmailAccountStore.getInstance().saveEmailAccount(new UGEmailAccount("e@x.y", "p"));
        UGUser kept = new UserStore().getLoginedUser();
        assertEquals("9", kept.getUid());
        assertEquals("t", kept.getToken());
        assertEquals(4, kept.getAccountType());
        // setNewAccount(1) reads back as isNewAccount() true.
        assertTrue(kept.isNewAccount());
        assertEquals("p", new EmailAccountStore().getEmailAccount().getPassword());
        // After the delete, a new store finds no user and returns null.
        UserStore.getInstance().deleteLoginedUser();
        assertNull(new UserStore().getLoginedUser());
    }

    @Test
    public void tipShowsStringResourceOrText() throws Exception {
        RuntimeEnvironment.getApplication();
        // A text starting with "R.string." is looked up by name as a string resource, and the
        // toast shows the resource's value.
        ResourceUtils.showTip(RuntimeEnvironment.getApplication(), "R.string.ug_login_failed");
        assertEquals("Login failed. Please try again.", ShadowToast.getTextOfLatestToast());
        // Any other text is shown as given.
        ResourceUtils.showTip(RuntimeEnvironment.getApplication(), "server says no");
        assertEquals("server says no", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = {RecordingAnalytics.ShadowPluginsAsset.class, ShadowBillingClient.class})
    public void listedAnalyticsPluginIsToldEverySdkEvent() throws Exception {
        // The static event list and billing state are reset first, because they keep entries from
        // earlier tests in the same JVM.
        RecordingAnalytics.events.clear();
        ShadowBillingClient.reset();
        // With paid set, the billing client reports a purchased item, so the payment completes and
        // the game gets OnPay.
        ShadowBillingClient.paid = true;
        launch();
        loginAsVisitor();
        // Role types 1, 2 and 3 produce onCreateRole, onEnterGame and onLevelup, in that order in
        // the expected list.
        for (int type = 1; type <= 3; type++) {
            UGRoleData role = new UGRoleData();
            role.setType(type);
            UGPlatform.getInstance().submit(game, role);
        }
        game.paySDK("", "{\"productId\":\"gem\",\"goodName\":\"\",\"goodDesc\":\"\",\"roleId\":\"r\",\"roleName\":\"\",\"roleLevel\":\"1\","
                + "\"leVinpLevel\":\"0\",\"serverId\":\"s\",\"ServerName\":\"\",\"amount\":1,\"currency\":\"USD\",\"cpOrderId\":\"c\","
                + "\"TransparentTransmissionString\":\"\"}");
        // Waits for the game's OnPay message before reading the events, so onPurchase has already
        // been recorded.
        waitMessage("OnPay");
        // The sequence is init with the params key k1, then init begin and success, login (a
        // visitor registers with account type 1), the three role submits, then purchase begin and
        // end. The first plugin entry, whose class cannot be loaded, adds nothing.
        assertEquals(List.of("init k1", "onInitBegin", "onInitSuc", "onLoginBegin", "onRegister 1", "onLogin", "onCreateRole",
                "onEnterGame", "onLevelup", "onPurchaseBegin", "onPurchase"), RecordingAnalytics.events);
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        // Version code 60 is above the app's own, so launching shows the update dialog, whose
        // message must contain the name 1.0.60.
        server.settings.setProperty("versionCode", "60");
        server.settings.setProperty("versionName", "1.0.60");
        server.settings.setProperty("versionUrl", "https://example.org/rod.apk");
        server.settings.setProperty("forceUpdate", "1");
        launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.0.60"));
        // A forced update is not cancelable, and pressing update opens the url while the dialog
        // keeps showing.
        assertTrue(!shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals("https://example.org/rod.apk", open.getDataString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void optionalUpdateCanBeClosedAndSameVersionShowsNone() throws Exception {
        server.settings.setProperty("versionCode", "60");
        // With forceUpdate 0, the same newer version gives a cancelable dialog.
        server.settings.setProperty("forceUpdate", "0");
        launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        // Clears the latest dialog, so the null check below can only see dialogs from the second
        // launch.
        ShadowAlertDialog.reset();
        // Code 59 matches the app's own version, so no dialog is expected.
        server.settings.setProperty("versionCode", "59");
        launch();
        // The condition never holds, so this just runs the app for the full 300 to give a dialog
        // time to appear before the check.
        RunApp.runUntil(() -> false, 300);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

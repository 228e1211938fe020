/*
 * Checks what the game gets when it calls methods on a launched UnityPlayerActivity: package and
 * config info, the signing hash, opening links and the store page, analytics events, cache
 * clearing, and lifecycle and input forwarding. Each test launches once and then observes the
 * effects through Robolectric shadows, log tags, files in the app's folders, or the call list that
 * UnityPlayer records.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.KeyEvent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.appsflyer.AppsFlyerLib;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Jobs 17-23: what the game calls on the running activity. */
public class GameCallsTest extends GameTestBase {

    @Test
    public void packageInfoAndGameConfig() throws Exception {
        launch();
        JSONObject info = new JSONObject(game.getPackageInfo());
        assertEquals(59, info.getLong("AppVersion"));
        assertEquals("1.0.59", info.getString("VersionName"));
        assertEquals("hlgames", info.getString("Publisher"));
        assertEquals("googleplay", info.getString("Channel"));
        assertEquals("com.hlgames.rod", info.getString("packageName"));
        assertEquals("android", info.getString("OS"));
        assertEquals("googleplay", UnityPlayerActivity.getJsonconfig("Channel"));
        // A key missing from the game config gives an empty string, not null and not an exception.
        assertEquals("", UnityPlayerActivity.getJsonconfig("NoSuchKey"));
    }

    @Test
    public void versionCodeAndSignatureOfTheInstalledPackage() throws Exception {
        launch();
        assertEquals(59, game.getVersionCode(game));
        PackageInfo installed = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        // The signatures are replaced on the shadow package manager's own PackageInfo, so
        // getSHA1Signature hashes known bytes.
        installed.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        // SHA-1 of the bytes 01 02 03
        assertEquals("7037807198C22A7D2B0807371D763779A84FDFCF", game.getSHA1Signature());
    }

    @Test
    public void webviewAndStorePage() throws Exception {
        launch();
        // The link is opened through a chooser that wraps a VIEW intent for the URL.
        game.webview("", "https://example.org/news");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.org/news", view.getDataString());
        game.transferGooglePlay();
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent is checked only by its suffix, so only the package id in it is pinned.
        assertTrue(store.getDataString().endsWith("details?id=com.hlgames.rod"));
    }

    @Test
    public void analyticsEventsReachTheirClients() throws Exception {
        launch();
        game.onEvent("level_up", "12");
        // The event's value reaches ThinkingAnalytics wrapped as a JSON object under "value".
        waitLog("ThinkingAnalytics", "track level_up {\"value\":\"12\"}");
        game.setUserId("u42");
        waitLog("ThinkingAnalytics", "login u42");
        game.adEvent("abc123", "9");
        // Adjust writes its pending packages to this file in the files folder; the test waits
        // until the event token shows up in it.
        File queue = new File(game.getFilesDir(), "AdjustIoPackageQueue");
        waitFor(() -> {
            try {
                // ISO_8859_1 maps every byte to a character, so binary content can be searched
                // without decode errors; a read that fails while the file is being written counts
                // as not yet.
                return queue.exists() && new String(Files.readAllBytes(queue.toPath()), StandardCharsets.ISO_8859_1).contains("abc123");
            } catch (Exception e) {
                return false;
            }
        });
        // Debug logging makes AppsFlyer log the event under its versioned tag, which the next wait
        // matches.
        AppsFlyerLib.getInstance().setDebugLog(true);
        game.afEvent("af_purchase", "9");
        waitLog("AppsFlyer_6.12.2", "sendTrackingWithEvent: af_purchase");
        // No attribution has been received in the test, so the answer is empty.
        assertEquals("", game.getAttribution());
    }

    @Test
    public void clearCacheEmptiesCacheFolders() throws Exception {
        launch();
        File sub = new File(game.getCacheDir(), "images");
        assertTrue(sub.mkdirs());
        Files.write(new File(sub, "a.png").toPath(), new byte[]{1});
        Files.write(new File(game.getCacheDir(), "b.tmp").toPath(), new byte[]{1});
        game.clearCache();
        // Both the nested folder and the loose file are gone, while the cache folder itself still
        // exists, since listFiles returns an array here rather than null.
        assertEquals(0, game.getCacheDir().listFiles().length);
    }

    @Test
    public void lifecycleAndInputGoToUnityPlayer() throws Exception {
        launch();
        // mUnityPlayer records each call it receives as a string in calls.
        UnityPlayer player = game.mUnityPlayer;
        game.onWindowFocusChanged(true);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // A UI_HIDDEN trim does not reach lowMemory; only the RUNNING_CRITICAL trim below does.
        assertFalse(player.calls.contains("lowMemory"));
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        game.onNewIntent(new Intent("x"));
        assertEquals("x", game.getIntent().getAction());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(game);
        // "resume" comes from launch; the rest follow in call order, and key 4 is KEYCODE_BACK.
        assertEquals(List.of("resume", "windowFocusChanged true", "injectEvent key 4", "lowMemory", "newIntent", "pause", "destroy"),
                player.calls);
    }
}

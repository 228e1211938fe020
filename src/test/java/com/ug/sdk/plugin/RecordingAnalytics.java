/*
 * An analytics plugin that adds one string per SDK callback to the static events list. Alongside
 * it sits a Robolectric shadow of ApkHelper that supplies the plugin list naming this class. The
 * SDK creates the plugin from that list and calls init with the entry's params, then passes on
 * each event in turn. Tests clear events beforehand and compare the whole list afterwards.
 */
package com.ug.sdk.plugin;

import android.content.Context;

import com.ug.sdk.common.utils.ApkHelper;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGParams;
import com.ug.sdk.data.UGRoleData;
import com.ug.sdk.plugin.analytics.IAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** A test's own analytics plugin: records every event it is told. */
public class RecordingAnalytics implements IAnalytics {
    /**
     * Static, so the test can read what the instance created by the SDK recorded. A
     * CopyOnWriteArrayList lets SDK threads add while the test reads, without locking. It is never
     * cleared here; tests clear it.
     */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    /** The test's ug_plugins.json: a class that does not exist, then this one. */
    @Implements(value = ApkHelper.class, isInAndroidSdk = false)
    public static class ShadowPluginsAsset {
        @Implementation
        protected static String loadAssetFile(Context context, String name) {
            if (name.equals("ug_plugins.json")) {
                return "[{\"type\":\"analytics\",\"class\":\"com.nowhere.Missing\"},"
                        + "{\"type\":\"analytics\",\"class\":\"" + RecordingAnalytics.class.getName() + "\",\"params\":{\"key\":\"k1\"}}]";
            }
            return Shadow.directlyOn(ApkHelper.class, "loadAssetFile",
                    ClassParameter.from(Context.class, context), ClassParameter.from(String.class, name));
        }
    }

    @Override
    public void init(Context context, UGParams params) {
        // params.getString("key") reads this entry's "params" object, so init records "init k1".
        events.add("init " + params.getString("key"));
    }

    @Override
    public void onCompleteTutorial(int taskSerial, String taskName) {
        events.add("onCompleteTutorial");
    }

    @Override
    public void onCreateRole(UGRoleData roleData) {
        events.add("onCreateRole");
    }

    @Override
    public void onCustomEvent(String eventName, Map<String, Object> eventValues) {
        events.add("onCustomEvent");
    }

    @Override
    public void onEnterGame(UGRoleData roleData) {
        events.add("onEnterGame");
    }

    @Override
    public void onInitBegin() {
        events.add("onInitBegin");
    }

    @Override
    public void onInitSuc() {
        events.add("onInitSuc");
    }

    @Override
    public void onLevelup(UGRoleData roleData) {
        events.add("onLevelup");
    }

    @Override
    public void onLogin() {
        events.add("onLogin");
    }

    @Override
    public void onLoginBegin() {
        events.add("onLoginBegin");
    }

    @Override
    public void onPurchase(UGOrder order) {
        events.add("onPurchase");
    }

    @Override
    public void onPurchaseBegin(UGOrder order) {
        events.add("onPurchaseBegin");
    }

    @Override
    public void onRegister(int accountType) {
        // The account type is kept in the entry; a visitor login gives "onRegister 1".
        events.add("onRegister " + accountType);
    }
}

/*
 * Runs once at process start, in a fixed order: the SDK's application setup, then log output, then
 * Adjust, then AppsFlyer. Adjust's token and environment and the AppsFlyer dev key are read from
 * the game_config.json asset through ToolsActivity. Adjust only sees sessions through the
 * lifecycle callbacks registered here, which forward each activity's resume and pause. The
 * advertising id arrives later through a callback and is stored in the static adid.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnDeviceIdsRead;
import com.appsflyer.AppsFlyerLib;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.ug.sdk.app.UGApplication;

/**
 * The game's application: sets the SDK up (UGApplication), then the attribution clients with the
 * keys from the game's JSON config.
 */
public class MyApplication extends UGApplication {

    /**
     * The device's advertising id, as the attribution client reports it; null until it has.
     */
    public static String adid;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.addLogAdapter(new AndroidLogAdapter());

        // A key missing from the config gives "" for the token or the environment, and Adjust is
        // still created with those values.
        AdjustConfig config = new AdjustConfig(this, ToolsActivity.getJsonconfigKey(this, "AdjustAppToken"),
                ToolsActivity.getJsonconfigKey(this, "AdjustEnvironment"));
        Adjust.onCreate(config);
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        // The id is delivered asynchronously, so adid stays null until this callback has run, and
        // readers must allow for null.
        Adjust.getGoogleAdId(this, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                adid = googleAdId;
            }
        });

        // The second argument, where AppsFlyer takes a conversion listener, is null, so no
        // conversion data is received here; start follows init.
        AppsFlyerLib.getInstance().init(ToolsActivity.getJsonconfigKey(this, "AppsFlyerDevKey"), null, this);
        AppsFlyerLib.getInstance().start(this);
    }

    /** Adjust counts sessions from the activities' resume and pause. */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        /**
         * Adjust needs only resume and pause, so the other lifecycle events are left empty.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}

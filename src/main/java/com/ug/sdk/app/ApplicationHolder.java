/*
 * Static hooks that the host application forwards its lifecycle to. UserStore and
 * EmailAccountStore read their SharedPreferences through the stored application, so it must be set
 * before they are used.
 */
package com.ug.sdk.app;

import android.app.Application;
import android.content.Context;

import com.ug.sdk.common.http.HttpClient;
import com.ug.sdk.plugin.UGPlugins;

/**
 * Sets the SDK up when the application starts, and keeps the application for the SDK's use.
 */
public class ApplicationHolder {
    private static Application currApplication;

    public static void onAttachBaseContext(Application application, Context base) {
        currApplication = application;
    }

    public static void onCreate(Application application) {
        // Set again here too, so lookups still work when onAttachBaseContext was never forwarded.
        currApplication = application;
        GlobalConfig.getInstance().loadLocalParams(application);
        HttpClient.getInstance().init(true);
        UGPlugins.getInstance().initPlugins(application);
    }

    public static void onTerminate(Application application) {
        HttpClient.getInstance().destroy();
    }

    public static Application getCurrApplication() {
        return currApplication;
    }
}

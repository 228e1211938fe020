/*
 * Sends events to ThinkingData. Every method first obtains the SDK through sharedInstance, using
 * the application context, so the config asset is read and parsed twice per call. Event properties
 * are a {"value": ...} object, an empty object, or the caller's own JSON. setUserId takes its
 * context from ApplicationHolder's current application, so it needs no activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;

import com.ug.sdk.app.ApplicationHolder;

import org.json.JSONObject;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

/**
 * Reports the game's and the SDK's events to ThinkingData, with the app id and server url from the
 * game's JSON config.
 */
public class ThinkingAnalyticsTools {

    /**
     * Called on every report rather than cached; the config values are looked up again each time.
     */
    private static ThinkingAnalyticsSDK sdk(Context context) {
        return ThinkingAnalyticsSDK.sharedInstance(context.getApplicationContext(),
                ToolsActivity.getJsonconfigKey(context, "ThinkingAppId"),
                ToolsActivity.getJsonconfigKey(context, "ThinkingServerUrl"));
    }

    /**
     * For example, eventReport(a, "level_done", "5") tracks level_done with {"value":"5"}. Any
     * exception from building the JSON or from tracking is printed and dropped.
     */
    public static void eventReport(Activity activity, String eventName, String value) {
        try {
            sdk(activity).track(eventName, new JSONObject().put("value", value));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void eventReportSDK(Activity activity, String eventName) {
        sdk(activity).track(eventName, new JSONObject());
    }

    public static void eventParamReportSDK(Activity activity, String eventName, JSONObject properties) {
        sdk(activity).track(eventName, properties);
    }

    /**
     * login ties the events tracked after it to this user id.
     */
    public static void setUserId(String userId) {
        sdk(ApplicationHolder.getCurrApplication()).login(userId);
    }
}

package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the ThinkingData analytics client (no registry serves it): the members the game's
 * ThinkingAnalyticsTools calls, logging what they are given under the tag "ThinkingAnalytics".
 */
public class ThinkingAnalyticsSDK {

    private static ThinkingAnalyticsSDK instance;

    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        if (instance == null) {
            Log.i("ThinkingAnalytics", "init appId=" + appId + " serverUrl=" + serverUrl);
            instance = new ThinkingAnalyticsSDK();
        }
        return instance;
    }

    public void track(String eventName, JSONObject properties) {
        Log.i("ThinkingAnalytics", "track " + eventName + " " + properties);
    }

    public void login(String accountId) {
        Log.i("ThinkingAnalytics", "login " + accountId);
    }
}

/*
 * Logs a named AppsFlyer event for the activity, with one "value" entry in its values map.
 */
package com.unity3d.player;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's AppsFlyer events.
 */
public class afTools {

    public static void afEvent(Activity activity, String eventName, String value) {
        // A new map is built on each call; afEvent(a, "purchase", "1") logs purchase with
        // {value=1}.
        Map<String, Object> values = new HashMap<>();
        values.put("value", value);
        AppsFlyerLib.getInstance().logEvent(activity, eventName, values);
    }
}

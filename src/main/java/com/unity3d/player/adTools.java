/*
 * Sends Adjust events carrying one value parameter, and returns Adjust's current attribution as
 * text. Both are static wrappers over Adjust's static API.
 */
package com.unity3d.player;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;

/**
 * The game's Adjust events and attribution.
 */
public class adTools {

    /**
     * eventName is the Adjust event token; value goes with it as a callback parameter.
     */
    public static void adEvent(Activity activity, String eventName, String value) {
        // The token is passed on as given. For example, adEvent(a, "abc123", "9.99") sends event
        // abc123 with value=9.99.
        AdjustEvent event = new AdjustEvent(eventName);
        event.addCallbackParameter("value", value);
        Adjust.trackEvent(event);
    }

    /**
     * Adjust's attribution as text, empty when Adjust has none.
     */
    public static String getAttribution() {
        AdjustAttribution attribution = Adjust.getAttribution();
        // A null attribution means Adjust has none yet; otherwise the object's toString() text is
        // returned.
        return attribution == null ? "" : attribution.toString();
    }
}

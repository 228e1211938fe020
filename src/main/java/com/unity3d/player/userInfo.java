/*
 * Returns the device's Settings.Secure.ANDROID_ID string, read through the context's content
 * resolver.
 */
package com.unity3d.player;

import android.content.Context;
import android.provider.Settings;

public class userInfo {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

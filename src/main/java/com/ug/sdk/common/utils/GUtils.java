/*
 * Keeps a random per-install id in the private ug_device preferences; clearing app data or
 * reinstalling produces a new one.
 */
package com.ug.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GUtils {

    /**
     * The visitor id: made on first use and kept on the device, so every call gives the same one.
     */
    public static synchronized String getTempUID(Context context) {
        // The application context makes the preferences the same whichever activity calls.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("ug_device", Context.MODE_PRIVATE);
        String uid = prefs.getString("temp_uid", null);
        // synchronized makes the check-then-store atomic within the process, so two first calls
        // cannot create different ids. apply writes to disk later, but the in-memory value is
        // visible at once.
        if (uid == null) {
            // 32 lower-case hex characters: the random UUID without its dashes.
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("temp_uid", uid).apply();
        }
        return uid;
    }
}

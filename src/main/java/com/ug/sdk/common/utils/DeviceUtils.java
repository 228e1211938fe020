/*
 * Reads device facts for the SDK: an id that falls back to a per-install id, the model, the Wi-Fi
 * hardware address and the screen density.
 */
package com.ug.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceUtils {

    /**
     * ANDROID_ID, or the id kept for this install when the device gives none.
     */
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls back to GUtils.getTempUID, which stays the same for
        // this install.
        return TextUtils.isEmpty(id) ? GUtils.getTempUID(context) : id;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    /**
     * The wlan0 hardware address, empty when the device hides it.
     */
    public static String getMacAddress(Context context) {
        try {
            // Only the interface named wlan0 is used; every other interface is skipped, and a
            // wlan0 with no address also ends in the empty string.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if ("wlan0".equals(nif.getName()) && mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // Each byte becomes two upper-case hex digits joined by colons, e.g. bytes
                        // 0x0A, 0xFF give "0A:FF".
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getScreenDpi(Activity activity) {
        // densityDpi as a decimal string, e.g. "480".
        return String.valueOf(activity.getResources().getDisplayMetrics().densityDpi);
    }
}

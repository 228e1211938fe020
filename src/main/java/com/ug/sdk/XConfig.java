/*
 * Holds an app ID, an app key and a screen orientation, set only through the constructor, with
 * checks for landscape mode and for missing credentials.
 */
package com.ug.sdk;

import android.text.TextUtils;

public class XConfig {
    public static final int ORIENTATION_PORTRAIT = 0; // 竖屏
    public static final int ORIENTATION_LANDSCAPE = 1; // 横屏

    private String appId;
    private String appKey;

    private int orientation = ORIENTATION_PORTRAIT;

    public XConfig(String appId, String appKey, int orientation) {
        this.appId = appId;
        this.appKey = appKey;
        this.orientation = orientation;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isLandscape(){
        return orientation == ORIENTATION_LANDSCAPE;
    }

    /**
     * True when appId or appKey is null or empty; for example, appKey "" gives true even when
     * appId is valid.
     */
    public boolean initFail() {
        return TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey);
    }
}

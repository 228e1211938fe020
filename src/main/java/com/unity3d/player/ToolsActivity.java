/*
 * Reads game settings from the game_config.json asset, opens this app's store page, and reads the
 * installed version name. getJsonconfigKey and transferGooglePlay are static. getAppVersionName is
 * an instance method, reached through the lazily created getInstance() object.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ug.sdk.common.utils.ApkHelper;

import org.json.JSONObject;

/**
 * The game's helpers: its JSON config asset, the store page, its version name.
 */
public class ToolsActivity {

    /**
     * MyApplication and ThinkingAnalyticsTools take all their keys from this asset through
     * getJsonconfigKey.
     */
    private static final String CONFIG_ASSET = "game_config.json";
    private static ToolsActivity instance;

    /**
     * Created on the first call and reused after that; the class has no instance fields, so every
     * instance behaves the same.
     */
    public static ToolsActivity getInstance() {
        if (instance == null) {
            instance = new ToolsActivity();
        }
        return instance;
    }

    /**
     * The value of key in the game's JSON config, "" when it has none.
     */
    public static String getJsonconfigKey(Context context, String key) {
        try {
            // Loads and parses the asset on every call, with no caching. A missing asset, invalid
            // JSON or a missing key all give "". Non-string values come back as text, so for
            // {"n":5} the key n gives "5".
            return new JSONObject(ApkHelper.loadAssetFile(context, CONFIG_ASSET)).optString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Opens this package's page in the store app, or on the store's site when there is no store app.
     */
    public static void transferGooglePlay(Activity activity) {
        String pkg = activity.getPackageName();
        try {
            // setPackage limits the intent to the store app. If that app is not installed,
            // startActivity throws ActivityNotFoundException and the same details page opens on
            // the web instead; for package a.b both uris end with id=a.b.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)).setPackage("com.android.vending"));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    public String getAppVersionName(Context context) {
        try {
            // Flags 0 ask for no extra package data; any lookup failure gives "" instead of an
            // exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

/*
 * Reads packaged assets and streams as text or key-value maps, and looks up installed package
 * versions. Every method except readText catches its own failures, logs them under the UGSDK tag
 * and returns a fallback (an empty map, null or 0). Callers therefore test the result rather than
 * catch exceptions.
 */
package com.ug.sdk.common.utils;

import android.content.Context;

import androidx.core.content.pm.PackageInfoCompat;

import com.ug.sdk.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ApkHelper {

    /**
     * The .properties asset as a map; empty when the asset can't be read.
     */
    public static Map<String, String> getAssetPropConfig(Context context, String assetName) {
        Map<String, String> map = new HashMap<>();
        try (InputStream in = context.getAssets().open(assetName)) {
            Properties props = new Properties();
            props.load(in);
            // When a key appears more than once in the file, the later line has already replaced
            // the earlier value.
            for (String key : props.stringPropertyNames()) {
                map.put(key, props.getProperty(key));
            }
        } catch (Exception e) {
            Log.e("UGSDK", "load asset config failed:" + assetName, e);
        }
        return map;
    }

    /**
     * The asset's text, or null when it can't be read.
     */
    public static String loadAssetFile(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return readText(in);
        } catch (Exception e) {
            Log.e("UGSDK", "load asset file failed:" + assetName, e);
            return null;
        }
    }

    /**
     * The stream's text (UTF-8), read to its end.
     */
    public static String readText(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Copies in 4 KB chunks until read signals the end of the stream; the caller owns the
        // stream and closes it.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The installed versionCode of the package, 0 when it is not installed.
     */
    public static long getVersionCode(Context context, String packageName) {
        try {
            // PackageInfoCompat gives the full 64-bit version code on every API level. A missing
            // package throws NameNotFoundException, which falls to the catch.
            return PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(packageName, 0));
        } catch (Exception e) {
            Log.e("UGSDK", "get version code failed:" + packageName, e);
            return 0;
        }
    }
}

/*
 * Resolves resources at run time from their names instead of compiled R constants, so the SDK's
 * layouts, ids and strings are found in whatever package hosts it. showTip and runOnUIThread build
 * on this for UI feedback.
 */
package com.ug.sdk.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

/**
 * Finds resources by their name written as "R.type.name", in the app's own package.
 */
public class ResourceUtils {

    public static int getResourceID(Context context, String name) {
        // The name needs at least three dot-separated parts; "R.layout.ug_x" gives type "layout"
        // and entry "ug_x". getIdentifier returns 0 when nothing matches.
        String[] parts = name.split("\\.");
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getString(getResourceID(context, name));
    }

    public static View getViewByParent(View parent, String name) {
        return parent.findViewById(getResourceID(parent.getContext(), name));
    }

    /**
     * A toast of the string resource when text is "R.string.x", else of the text itself.
     */
    public static void showTip(Context context, String text) {
        if (text != null && text.startsWith("R.string.")) {
            // Only names with this prefix are looked up; any other text is shown exactly as
            // passed.
            text = getString(context, text);
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void runOnUIThread(Runnable runnable) {
        // A new main-looper Handler is made on each call; the runnable runs later on the UI
        // thread, even when the caller is already on it.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

package com.android.support;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for an outside loader that no registry serves: it only logs that it was started.
 */
public class Loader {

    public static void Start(Context context) {
        Log.d("Loader", "Start " + context.getPackageName());
    }
}

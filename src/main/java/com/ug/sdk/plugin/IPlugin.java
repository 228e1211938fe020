/*
 * Common base of plugin types such as IAnalytics; init is the one call every plugin receives.
 */
package com.ug.sdk.plugin;

import android.content.Context;

import com.ug.sdk.data.UGParams;

/**
 * A third-party plugin listed in ug_plugins.json; params are the entry's "params" (null when absent).
 */
public interface IPlugin {

    void init(Context context, UGParams params);
}

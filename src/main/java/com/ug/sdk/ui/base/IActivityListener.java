/*
 * The four callbacks BaseFragmentActivity relays from its own lifecycle; onDestroy arrives before
 * the activity's own teardown.
 */
package com.ug.sdk.ui.base;

import android.content.Intent;

/**
 * Host activity events that a login component needs.
 */
public interface IActivityListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume();

    void onPause();

    void onDestroy();
}

/*
 * No-op adapter for IActivityListener, so a listener can override only the callbacks it uses, such
 * as onActivityResult, and leave the rest empty.
 */
package com.ug.sdk.ui.base;

import android.content.Intent;

/**
 * Ignores every event; subclasses override what they need.
 */
public class DefaultActivityListener implements IActivityListener {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }
}

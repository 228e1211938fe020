/*
 * Keeps a list of IActivityListener objects with no duplicates and relays activity result and
 * lifecycle events to each in the order they were added. A listener must not add or remove
 * listeners while a dispatch is running, because the for-each loops over the ArrayList would throw
 * ConcurrentModificationException.
 */
package com.ug.sdk.ui.base;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ActivityListeners {
    private List<IActivityListener> listeners;

    public ActivityListeners() {
        listeners = new ArrayList<>();
    }

    public void addListener(IActivityListener listener) {
        // contains uses equals, so adding the same listener again is ignored and it is notified
        // only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (final IActivityListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        for (final IActivityListener listener : listeners) {
            listener.onDestroy();
        }
    }

    public void onPause() {
        for (final IActivityListener listener : listeners) {
            listener.onPause();
        }
    }

    public void onResume() {
        for (final IActivityListener listener : listeners) {
            listener.onResume();
        }
    }

    public void removeListener(IActivityListener listener) {
        // Removing a listener that is not registered does nothing.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public int size() {
        return this.listeners.size();
    }
}

package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's player view (the engine is not rebuilt). It shows as an empty
 * view, logs every call the activity forwards to it, and logs and records every UnitySendMessage,
 * which is how the game receives the Java side's answers.
 */
public class UnityPlayer extends FrameLayout {

    /** Every UnitySendMessage as {gameObject, method, message}, in order. */
    public static final List<String[]> sentMessages = new CopyOnWriteArrayList<>();

    /** Every call forwarded to the player, by name. */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + ": " + message);
        sentMessages.add(new String[]{gameObject, method, message});
    }

    private boolean record(String call) {
        Log.d("Unity", "UnityPlayer." + call);
        calls.add(call);
        return true;
    }

    public void newIntent(Intent intent) {
        record("newIntent");
    }

    public void destroy() {
        record("destroy");
    }

    public void pause() {
        record("pause");
    }

    public void resume() {
        record("resume");
    }

    public void lowMemory() {
        record("lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        record("configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        record("windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(KeyEvent event) {
        return record("injectEvent key " + event.getKeyCode());
    }

    public boolean injectEvent(MotionEvent event) {
        return record("injectEvent motion " + event.getAction());
    }
}

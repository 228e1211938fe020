package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's native library bootstrap (the engine is not rebuilt): it only logs.
 */
public class Boostrap {

    public static void InitNativeLibBeforeUnityPlay(String filesPath) {
        Log.d("Unity", "InitNativeLibBeforeUnityPlay " + filesPath);
    }
}

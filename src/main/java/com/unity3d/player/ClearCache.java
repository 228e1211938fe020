/*
 * Deletes everything inside the app's internal and external cache folders, keeping the two folders
 * themselves.
 */
package com.unity3d.player;

import android.content.Context;

import java.io.File;

public class ClearCache {

    /**
     * Empties the app's internal and external cache folders.
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * Works depth first, removing each entry's contents before the entry, so a folder is already
     * empty when its delete() runs. listFiles() gives null for a plain file, which ends the
     * recursion. A null external cache dir is skipped the same way, and failed deletes are
     * ignored.
     */
    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }
}

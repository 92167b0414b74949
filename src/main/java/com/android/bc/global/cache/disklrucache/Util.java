/*
 * Small file-system and package helpers for the disk cache: reading the app's version code,
 * deleting a directory's contents or a single file, and closing a stream while ignoring checked
 * failures.
 */
package com.android.bc.global.cache.disklrucache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Helpers of the disk cache.
 */
public final class Util {
    private static final String TAG = "DiskLruCacheUtil";

    private Util() {
    }

    /**
     * The app's version code. The disk cache is opened with it, so a new app version starts with
     * an empty cache.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "(getAppVersion) --- " + e.getMessage());
            return 1;
        }
    }

    /**
     * Deletes everything inside dir (recursively), keeping dir.
     */
    static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("not a readable directory: " + dir);
        }
        // Subdirectories are emptied first because File.delete only removes an empty directory. A
        // failure at any depth stops the walk with an IOException and leaves the rest in place.
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete()) {
                throw new IOException("failed to delete file: " + file);
            }
        }
    }

    static void deleteIfExists(File file) throws IOException {
        // A file that is already absent is not an error; only an existing file that can't be
        // removed throws.
        if (file.exists() && !file.delete()) {
            throw new IOException("failed to delete file: " + file);
        }
    }

    static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception ignored) {
        }
    }
}

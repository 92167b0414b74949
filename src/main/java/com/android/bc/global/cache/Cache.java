package com.android.bc.global.cache;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps objects on disk between runs, one JSON file per key in a folder:
 * {@code Cache.with(context).path(dir).saveCache(key, value)} and
 * {@code getCache(key, Type.class)}. The file name is the MD5 of the key, so any key text works.
 */
public class Cache {
    private static final String TAG = "Cache";
    private static final String FILE_SUFFIX = ".json";
    private static final Object sLock = new Object();
    private static final Gson sGson = new Gson();

    private File mDir;

    private Cache(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mDir = new File(appContext.getCacheDir(), "object_cache");
    }

    public static Cache with(Context context) {
        return new Cache(context);
    }

    /**
     * The folder the objects are kept in; without it they go to "object_cache" in the app's cache
     * folder.
     */
    public Cache path(String dirPath) {
        if (dirPath != null && !dirPath.isEmpty()) {
            mDir = new File(dirPath);
        }
        return this;
    }

    private File getFile(String key) {
        return new File(mDir, hashKey(key) + FILE_SUFFIX);
    }

    /**
     * The object saved under key, or null if there is none or it can't be read as clazz.
     */
    public <T> T getCache(String key, Class<T> clazz) {
        if (key == null || clazz == null) {
            return null;
        }
        synchronized (sLock) {
            File file = getFile(key);
            if (!file.isFile()) {
                return null;
            }
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                return sGson.fromJson(reader, clazz);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "(getCache) --- can't read " + key + ": " + e.getMessage());
                file.delete();
                return null;
            }
        }
    }

    /**
     * Saves value under key, replacing what was there; a null value removes the key.
     */
    public boolean saveCache(String key, Object value) {
        if (key == null) {
            return false;
        }
        if (value == null) {
            return remove(key);
        }
        synchronized (sLock) {
            if (!mDir.isDirectory() && !mDir.mkdirs()) {
                Log.e(TAG, "(saveCache) --- can't create " + mDir);
                return false;
            }
            File file = getFile(key);
            File tmpFile = new File(mDir, file.getName() + ".tmp");
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(tmpFile), StandardCharsets.UTF_8)) {
                sGson.toJson(value, writer);
            } catch (IOException | RuntimeException | StackOverflowError e) {
                Log.e(TAG, "(saveCache) --- can't write " + key + ": " + e);
                tmpFile.delete();
                return false;
            }
            // The old file is replaced only by a complete new one.
            if (file.exists() && !file.delete() || !tmpFile.renameTo(file)) {
                tmpFile.delete();
                Log.e(TAG, "(saveCache) --- can't replace " + file);
                return false;
            }
            return true;
        }
    }

    public boolean remove(String key) {
        if (key == null) {
            return false;
        }
        synchronized (sLock) {
            File file = getFile(key);
            return !file.exists() || file.delete();
        }
    }

    private static String hashKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }
}

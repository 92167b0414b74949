/*
 * Installed by init as the process-wide default uncaught-exception handler, keeping whichever
 * handler was default before; each uncaught exception is first written by saveCrashInfo to a
 * timestamped log, then passed on to that earlier handler when there was one. The single instance
 * is created lazily under a lock, and nothing is written unless init ran first, since mCrashDir
 * stays null until then.
 */
package com.android.bc.global;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the stack trace of an uncaught exception to a file in the app's "crash" folder before
 * the system's handler ends the app, so a crash can be looked at later.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    private static final String CRASH_DIR = "crash";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile CrashHandler sInstance;

    /**
     * Null when no default handler existed before init; the exception is then not passed on.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private File mCrashDir;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (sInstance == null) {
            synchronized (CrashHandler.class) {
                if (sInstance == null) {
                    sInstance = new CrashHandler();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        mCrashDir = new File(context.getFilesDir(), CRASH_DIR);
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // initApplication may run more than once; the handler must not wrap itself.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        saveCrashInfo(thread, throwable);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable throwable) {
        // Gives up when init has not run or the folder cannot be created.
        if (mCrashDir == null || (!mCrashDir.exists() && !mCrashDir.mkdirs())) {
            return;
        }
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        // Names have one-second resolution, so a second crash in the same second overwrites the
        // first file.
        File file = new File(mCrashDir, "crash-" + time + ".log");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println("time: " + time);
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            writer.println("thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            // A failed write is only logged; uncaughtException still passes the crash on.
            Log.e(TAG, "(saveCrashInfo) --- " + e.getMessage());
        }
    }
}

/*
 * Runs one HTTP GET per download call on a new thread. The body streams into a temporary file
 * beside the target, which is renamed once the byte count checks out, and progress, success or
 * failure reach the listener through posts to the main thread. A static URL set, shared by every
 * instance, turns away a second download of a URL until the first thread ends. mIsCanceled,
 * mConnection and mThread let cancelTask reach the running thread: the flag stops the copy loop
 * and silences posted callbacks, while disconnecting and interrupting break a blocked connect or
 * read.
 */
package com.android.bc.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads one file over HTTP(S) on its own thread. The data goes to "name.tmp" first and is
 * renamed when complete, so a file under the final name is always whole. The listener is called
 * on the main thread; after cancelTask it is not called any more.
 */
public class DownloadFileTask {
    private static final String TAG = "DownloadFileTask";
    private static final int CONNECT_TIMEOUT_MS = 15 * 1000;
    private static final int READ_TIMEOUT_MS = 30 * 1000;
    private static final String TEMP_SUFFIX = ".tmp";

    /**
     * URLs being downloaded by any task, so the same file is not fetched twice at once.
     */
    private static final Set<String> sDownloadingUrls = new HashSet<>();

    /**
     * Every listener call is posted through this handler, so the listener only ever runs on the
     * main thread, whichever thread reports.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it is written by the caller of cancelTask and read both by the download
     * thread and by callbacks running on the main thread.
     */
    private volatile boolean mIsCanceled = false;
    /**
     * Non-null only while a request is open, so that cancelTask, running on another thread, can
     * disconnect a blocked connect or read.
     */
    private volatile HttpURLConnection mConnection;
    private Thread mThread;

    public interface OnDownloadListener {
        /**
         * @param savePath the full path of the downloaded file
         */
        void onDownloadSuccess(String savePath);

        /**
         * @param progress percent done, 0 to 100
         */
        void onDownloading(int progress);

        void onDownloadFailed(String message);
    }

    public static boolean isUnderDownloading(String url) {
        synchronized (sDownloadingUrls) {
            return sDownloadingUrls.contains(url);
        }
    }

    /**
     * Starts fetching url into dirPath/fileName (the folder is created if needed).
     */
    public void download(String url, String dirPath, String fileName, OnDownloadListener listener) {
        // A null listener is allowed, because every notify method checks it. Bad parameters are
        // still reported by a post, never by a direct call.
        if (url == null || url.isEmpty() || dirPath == null || fileName == null || fileName.isEmpty()) {
            notifyFailed(listener, "bad download parameters");
            return;
        }
        synchronized (sDownloadingUrls) {
            // Set.add returns false when the URL is already present, so the same URL is refused
            // even when another DownloadFileTask instance is fetching it.
            if (!sDownloadingUrls.add(url)) {
                notifyFailed(listener, "already downloading " + url);
                return;
            }
        }
        // Cleared so that an instance cancelled earlier can start a new download and have its
        // callbacks delivered again.
        mIsCanceled = false;
        mThread = new Thread(() -> {
            try {
                runDownload(url, dirPath, fileName, listener);
            } finally {
                // Runs on success, failure and cancel alike, so the URL can be downloaded again as
                // soon as this thread ends.
                synchronized (sDownloadingUrls) {
                    sDownloadingUrls.remove(url);
                }
            }
        }, TAG);
        mThread.start();
    }

    /**
     * Stops the download; the partly written file is deleted and the listener hears nothing more.
     */
    public void cancelTask() {
        mIsCanceled = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
        if (mThread != null) {
            mThread.interrupt();
        }
    }

    private void runDownload(String url, String dirPath, String fileName, OnDownloadListener listener) {
        File dir = new File(dirPath);
        // mkdirs returns false for a folder that already exists, so isDirectory is tested first to
        // avoid failing on an existing folder.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            notifyFailed(listener, "can't create " + dirPath);
            return;
        }
        File file = new File(dir, fileName);
        File tmpFile = new File(dir, fileName + TEMP_SUFFIX);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            mConnection = connection;
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            // This is -1 when the server sends no length. Progress and the completeness check
            // below then skip, and only the final 100 is reported.
            long total = connection.getContentLengthLong();
            long done = 0;
            int lastProgress = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmpFile)) {
                byte[] buffer = new byte[16 * 1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    // The flag is tested between reads only. A read that is blocked is ended by
                    // the disconnect in cancelTask, which makes it throw.
                    if (mIsCanceled) {
                        throw new IOException("canceled");
                    }
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // The long arithmetic avoids overflow. For example, with total 200000 and
                        // done 16384, 1638400 / 200000 gives 8. A post is made only when the whole
                        // percent changes.
                        int progress = (int) (done * 100 / total);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            notifyProgress(listener, progress);
                        }
                    }
                }
            }
            if (total > 0 && done != total) {
                throw new IOException("incomplete: " + done + " of " + total + " bytes");
            }
            // && binds tighter than ||, so this fails when an existing target can't be deleted, or
            // when the rename fails.
            if (file.exists() && !file.delete() || !tmpFile.renameTo(file)) {
                throw new IOException("can't move the download to " + file);
            }
            // Makes sure 100 is reported even when the length was unknown or the last step never
            // reached it.
            if (lastProgress != 100) {
                notifyProgress(listener, 100);
            }
            String savePath = file.getAbsolutePath();
            mUIHandler.post(() -> {
                if (!mIsCanceled && listener != null) {
                    listener.onDownloadSuccess(savePath);
                }
            });
        } catch (IOException | RuntimeException e) {
            // The partial temporary file is removed on every failure, cancel included. A complete
            // file under the final name is replaced only in the rename step.
            tmpFile.delete();
            Log.e(TAG, "(runDownload) --- " + url + ": " + e.getMessage());
            notifyFailed(listener, e.getMessage() == null ? e.toString() : e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Cleared so that a later cancelTask does not disconnect a connection that has already
            // finished.
            mConnection = null;
        }
    }

    private void notifyProgress(OnDownloadListener listener, int progress) {
        mUIHandler.post(() -> {
            if (!mIsCanceled && listener != null) {
                listener.onDownloading(progress);
            }
        });
    }

    private void notifyFailed(OnDownloadListener listener, String message) {
        mUIHandler.post(() -> {
            if (!mIsCanceled && listener != null) {
                listener.onDownloadFailed(message);
            }
        });
    }
}

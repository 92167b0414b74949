/*
 * Merges several video files into one output file on a background thread and reports the outcome
 * through a two-method callback. The singleton's mergeVideosInBackground builds an
 * Mp4MergeAsyncTask and starts it. The task first clears any existing output file. It then copies
 * a lone input straight across, or hands all paths, the frame rate and a total frame count to a
 * native merge. Callbacks are invoked from doInBackground, so they run on the worker thread rather
 * than the UI thread.
 */
package com.android.bc.util;

import android.os.AsyncTask;
import android.util.Log;

import com.android.bc.api.JniAPI;
import com.android.bc.global.GlobalApplication;

import java.io.File;
import java.util.ArrayList;

public class Mp4ParserHelper {
    private final static String TAG = "Mp4ParserHelper";


    private final static String PREFIX_VIDEO_HANDLER = "vide";
    private final static String PREFIX_AUDIO_HANDLER = "soun";

    private static volatile Mp4ParserHelper instance;


    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static Mp4ParserHelper getInstance() {
        if (instance == null) {
            synchronized (Mp4ParserHelper.class) {
                if (instance == null) {
                    instance = new Mp4ParserHelper();
                }
            }
        }
        return instance;
    }

    public interface Mp4ParserHelperCallback {
        void onMergeFinish();

        void onMergeFailed();
    }

    public void mergeVideosInBackground(ArrayList<String> inputVideos, String outputPath, int duration,
                                        int frameRate, Mp4ParserHelperCallback callback) {
        new Mp4MergeAsyncTask(inputVideos, outputPath, duration, frameRate,
                callback).execute();
    }

    public static class Mp4MergeAsyncTask extends AsyncTask<Void, Void, Void> {
        Mp4ParserHelperCallback mCallback;
        ArrayList<String> mInputVideos;
        String mOutputPath;
        int mDuration;
        int frameRate;

        public Mp4MergeAsyncTask(ArrayList<String> inputVideos, String outputPath, int duration,
                                 int frameRate, Mp4ParserHelperCallback callback) {
            this.mCallback = callback;
            this.mInputVideos = inputVideos;
            this.mOutputPath = outputPath;
            // Example: a duration of 10 with three inputs gives 14, and at a frame rate of 25 the
            // native merge then receives 350 as its frame count.
            this.mDuration = duration + inputVideos.size() + 1; // 每段视频多加一，另再加一
            this.frameRate = frameRate;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            File target = new File(mOutputPath);
            // An old output file that cannot be removed ends the task with onMergeFailed before
            // any copy or merge runs.
            if (target.exists() && !target.delete()) {
                mCallback.onMergeFailed();
                return null;
            }

            String[] inputVideos = new String[mInputVideos.size()];
            // A single input skips the native merge entirely: the file is copied and success is
            // reported directly.
            if (mInputVideos.size() == 1) {
                Utility.copyFile(mInputVideos.get(0), mOutputPath);
                mCallback.onMergeFinish();
                return null;
            }


            Log.d(TAG, "doInBackground: merge start duration = " + mDuration + " savePath = " + mOutputPath);

            boolean result = JniAPI.nativeMp4Merge(mInputVideos.toArray(inputVideos), mInputVideos.size(),
                    mOutputPath, frameRate, mDuration * frameRate);
            // Results of a cancelled task are dropped, so neither callback fires; afterwards the
            // reference is cleared so the finished task no longer holds the listener.
            if (mCallback != null && !isCancelled()) {
                if (result) {
                    GlobalApplication.getInstance().reportEvent("Timelapse", "videoMergeSuccess", null);
                    Log.d(TAG, "doInBackground: merge success");
                    mCallback.onMergeFinish();
                } else {
                    GlobalApplication.getInstance().reportEvent("Timelapse", "videoMergeFailed", null);
                    Log.d(TAG, "doInBackground: merge failed");
                    mCallback.onMergeFailed();
                }
            }
            if (mCallback != null){
                mCallback = null;
            }
            return null;
        }
    }
}

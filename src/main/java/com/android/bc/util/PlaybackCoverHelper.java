/*
 * Queues playback cover loads for remote files so only one runs at a time. addCommand inserts a
 * request in compareTo order and, when idle, starts the queue head via getPlaybackPreviewImages.
 * The loader then calls finishCommandAndStartNextCommand, which removes the item, records it on
 * success, and starts the next head or goes idle. The singleton also owns a four-thread pool that
 * runOnCoverThread hands work to.
 */
package com.android.bc.util;

import android.util.Log;

import com.android.bc.devicemanager.RemoteFileInfo;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlaybackCoverHelper {
    private static String TAG = PlaybackCoverHelper.class.getSimpleName();

    /**
     * volatile makes the double-checked locking in getInstance publish a fully initialized helper.
     */
    private static volatile PlaybackCoverHelper mHelper;
    private static ExecutorService mThreadExecutor;

    //Pending cover requests, ordered by time
    private List<RemoteFileInfo> mRemoteFileInfoLinkedList;
    //Used to hold the items that operation had completed
    private List<RemoteFileInfo> mHadFinishedLinkedList;

    /**
     * True from the moment a head item starts loading until finishCommandAndStartNextCommand finds
     * the queue empty.
     */
    private boolean isLoading = false;

    public static PlaybackCoverHelper getInstance() {
        if(mHelper == null) {
            synchronized (PlaybackCoverHelper.class) {
                if (mThreadExecutor == null) {
                    //four threads can be run parallel
                    mThreadExecutor = Executors.newFixedThreadPool(4);
                }

                if(mHelper == null) {
                    // Both lists are filled in before the helper is assigned to mHelper, so other
                    // threads never see it with null lists.
                    PlaybackCoverHelper helper = new PlaybackCoverHelper();
                    helper.mRemoteFileInfoLinkedList = Collections.synchronizedList(new LinkedList<>());
                    helper.mHadFinishedLinkedList = Collections.synchronizedList(new LinkedList<>());
                    mHelper = helper;
                }
            }
        }

        return mHelper;
    }

    /**
     * Skips duplicates: the same item already pending, an item that already loaded successfully,
     * or a pending item with the same cache file name. If nothing is loading, it starts the head.
     * For example, adding A to an empty queue loads A, while adding B during that load only queues
     * B.
     */
    public void addCommand(RemoteFileInfo remoteFileInfo) {
        if(mRemoteFileInfoLinkedList.contains(remoteFileInfo)) {
            Log.d(TAG, "addCommand: contained in mRemoteFileInfoLinkedList = " + remoteFileInfo.getFileName());
            return;
        }

        if(mHadFinishedLinkedList.contains(remoteFileInfo)) {
            Log.d(TAG, "addCommand: contained in mHadFinishedLinkedList");
            return;
        }

        for (int i = 0; i < mRemoteFileInfoLinkedList.size(); i++) {
            if (mRemoteFileInfoLinkedList.get(i).getCacheFileName().equals(remoteFileInfo.getCacheFileName())) {
                return;
            }
        }

        Log.d(TAG, "addCommand: filename = " + remoteFileInfo.getFileName());

        addCommandAccordingToTime(remoteFileInfo);

        if(!getIsLoading()) {
            setIsLoading(true);
            if(mRemoteFileInfoLinkedList.get(0) == null) {
                return;
            }

            mRemoteFileInfoLinkedList.get(0).getPlaybackPreviewImages();
            Log.d(TAG, "addCommand getPlaybackPreviewImages: filename = " + remoteFileInfo.getFileName());
        }
    }

    private boolean getIsLoading() {
        return isLoading;
    }

    private void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;

        Log.d(TAG, "setIsLoading: " + isLoading);
    }

    /**
     * Inserts before the first item that compares greater, so items that compare equal keep
     * arrival order. For example, [t1, t3] plus t2 gives compareTo(t1) >= 0 and compareTo(t3) < 0,
     * so t2 goes in at index 1.
     */
    private void addCommandAccordingToTime(RemoteFileInfo mRemoteFileInfo) {
        if(mRemoteFileInfoLinkedList == null) {
            return;
        }

        for(int i = 0; i < mRemoteFileInfoLinkedList.size(); i++) {
            if(mRemoteFileInfo.compareTo(mRemoteFileInfoLinkedList.get(i)) < 0) {
                mRemoteFileInfoLinkedList.add(i, mRemoteFileInfo);
                return;
            }
        }

        mRemoteFileInfoLinkedList.add(mRemoteFileInfo);
    }

    /**
     * Failed items are not recorded as finished, so addCommand can queue them again later.
     */
    public void finishCommandAndStartNextCommand(RemoteFileInfo remoteFileInfo, boolean isSuccessWay) {
        if(mRemoteFileInfoLinkedList == null) {
            return;
        }

        if(mRemoteFileInfoLinkedList.contains(remoteFileInfo)) {
            boolean ret = mRemoteFileInfoLinkedList.remove(remoteFileInfo);
            Log.d(TAG, "finishCommandAndStartNextCommand: ret = " + ret);
        }

        if(isSuccessWay && !mHadFinishedLinkedList.contains(remoteFileInfo)) {
            mHadFinishedLinkedList.add(remoteFileInfo);
        }

        if(mRemoteFileInfoLinkedList.size() > 0) {
            mRemoteFileInfoLinkedList.get(0).getPlaybackPreviewImages();
        }else if(mRemoteFileInfoLinkedList.size() == 0){
            setIsLoading(false);
        }
    }

    /**
     * Drops a pending item that has not started. The head is left in place because its load is
     * taken to be running and will end through finishCommandAndStartNextCommand.
     */
    public void removeCommandWhichNotHappened(RemoteFileInfo remoteFileInfo) {
        if(mRemoteFileInfoLinkedList != null && !mRemoteFileInfoLinkedList.isEmpty()) {

            if(!mRemoteFileInfoLinkedList.get(0).equals(remoteFileInfo)) {
                if(mRemoteFileInfoLinkedList.contains(remoteFileInfo)) {
                    boolean ret = mRemoteFileInfoLinkedList.remove(remoteFileInfo);
                    Log.d(TAG, "removeCommandWhichNotHappened: mRemoteFileInfoLinkedList ret = " + ret);
                }
            }
        }
    }

    public void clearTheQueue() {
        // Callbacks are detached before the pending list is cleared, since afterwards those items
        // can no longer be reached.
        removeAllCallback();

        if(mRemoteFileInfoLinkedList != null && mRemoteFileInfoLinkedList.size() > 0) {
            mRemoteFileInfoLinkedList.clear();
        }

        if(mHadFinishedLinkedList != null && mHadFinishedLinkedList.size() > 0) {
            mHadFinishedLinkedList.clear();
        }

        setIsLoading(false);
    }

    /**
     * Does nothing if the singleton was never created. Otherwise it replaces both lists with new
     * empty ones and keeps the thread pool.
     */
    public static void init() {
        if(mHelper == null) {
            return;
        }

        mHelper.setIsLoading(false);
        mHelper.removeAllCallback();
        mHelper.mRemoteFileInfoLinkedList = Collections.synchronizedList(new LinkedList<>());
        mHelper.mHadFinishedLinkedList = Collections.synchronizedList(new LinkedList<>());
    }

    /**
     * Detaches the cover callback of every pending item; finished items are left as they are.
     */
    public void removeAllCallback() {
        if(mRemoteFileInfoLinkedList == null) {
            return;
        }

        Iterator<RemoteFileInfo> iterator = mRemoteFileInfoLinkedList.iterator();
        while (iterator.hasNext()) {
            RemoteFileInfo remoteFileInfo = iterator.next();
            remoteFileInfo.removeCoverCallback();
        }
    }

    /**
     * The pool is created in getInstance, so that must have run before this is called; at most
     * four tasks run at once.
     */
    public void runOnCoverThread(Runnable runnable) {
        mThreadExecutor.execute(runnable);
    }
}

/*
 * Runs picture-download commands one at a time. addCommandToTheQueue drops any waiting command for
 * the same FileInfo object and thumbnail flag, puts the new one at the head, and starts it if
 * nothing is running. mRunningCommand is the single command in flight. Its finish callback clears
 * that slot, and runNext then takes the next head, so the most recent request is served first. All
 * state changes are made under the instance's lock.
 */
package com.android.bc.remoteConfig.Model;

import com.android.bc.remoteConfig.aidl.FileInfo;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Runs time-lapse photo downloads one after another. The newest request runs first, since it is
 * for what the user looks at now; a request for a file already waiting replaces the older one.
 */
public class TimeLapsePictureDownLoadCommandQueue {
    private static final String TAG = "TimeLapsePictureDownLoadCommandQueue";
    private static final TimeLapsePictureDownLoadCommandQueue sInstance = new TimeLapsePictureDownLoadCommandQueue();

    /**
     * Waiting commands, newest first. The running command is not in this list.
     */
    private final LinkedList<TimeLapsePictureDownLoadCommand> mQueue = new LinkedList<>();
    /**
     * Command in flight, or null when idle. While it is set, runNext starts nothing.
     */
    private TimeLapsePictureDownLoadCommand mRunningCommand;

    private TimeLapsePictureDownLoadCommandQueue() {
    }

    public static TimeLapsePictureDownLoadCommandQueue getInstance() {
        return sInstance;
    }

    public synchronized void addCommandToTheQueue(TimeLapsePictureDownLoadCommand command) {
        if (command == null) {
            return;
        }
        Iterator<TimeLapsePictureDownLoadCommand> iterator = mQueue.iterator();
        while (iterator.hasNext()) {
            TimeLapsePictureDownLoadCommand waiting = iterator.next();
            // FileInfo is compared by reference, so only the same object counts as a duplicate. A
            // thumbnail request and a full-size request for one file both stay queued.
            if (waiting.getFileInfo() == command.getFileInfo() && waiting.isThumbnail() == command.isThumbnail()) {
                iterator.remove();
            }
        }
        // Putting the command at the head makes it the next one to run, ahead of older requests.
        mQueue.addFirst(command);
        runNext();
    }

    public synchronized int getQueueSize() {
        return mQueue.size();
    }

    /**
     * Drops the waiting requests of the file; one already running finishes.
     */
    public synchronized void removeCommand(FileInfo fileInfo) {
        Iterator<TimeLapsePictureDownLoadCommand> iterator = mQueue.iterator();
        while (iterator.hasNext()) {
            // The running command is not in mQueue, so it is not affected.
            if (iterator.next().getFileInfo() == fileInfo) {
                iterator.remove();
            }
        }
    }

    public synchronized void clear() {
        // Does not touch mRunningCommand; a download already started still runs to its end.
        mQueue.clear();
    }

    private synchronized void runNext() {
        if (mRunningCommand != null || mQueue.isEmpty()) {
            return;
        }
        mRunningCommand = mQueue.removeFirst();
        mRunningCommand.execute(this::onCommandFinish);
    }

    private void onCommandFinish(TimeLapsePictureDownLoadCommand command) {
        synchronized (this) {
            // Only the command that is running frees the slot. A finish report from any other
            // command leaves the slot as it is.
            if (mRunningCommand == command) {
                mRunningCommand = null;
            }
        }
        // Starts the next waiting command, if there is one.
        runNext();
    }
}

/*
 * Runs the photo searches for one day in strict order. addCommand queues a search by start index,
 * merging callbacks of a repeated start, and runNext starts the head only when none is running. A
 * run first opens the device search when no handle is open or when the open one belongs to another
 * day. The open day is tracked in a static field shared by every queue; otherwise the run searches
 * directly. Each path of a run (success, failure or send error) ends in finish, which reports to
 * all callbacks of that search and starts the next one.
 */
package com.android.bc.remoteConfig.Model;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;

import java.util.LinkedList;

/**
 * Searches the photos of one day of the channel's current time-lapse task, a page at a time, one
 * search after another. The device keeps one photo search open per channel: the first search of
 * the day opens it (which also makes the day's list hold one empty slot per photo), later ones
 * reuse it. Each search fills the slots from its start index on.
 */
public class TimeLapsePhotoSearchQueue {
    private static final String TAG = "TimeLapsePhotoSearchQueue";
    /**
     * Largest number of photos asked for in one search.
     */
    public static final int PAGE_SIZE = 30;

    // The day whose search is open on the device; a search for another day reopens it.
    private static TimeLapseTaskData.CalenderInfo sOpenedCalenderInfo;

    private final TimeLapseTaskData.CalenderInfo mCalenderInfo;
    private final Channel mChannel;
    private final LinkedList<SearchCommand> mCommands = new LinkedList<>();
    /**
     * The search being run; while it is set, runNext starts nothing, which keeps searches one at a
     * time.
     */
    private SearchCommand mRunningCommand;
    /**
     * Kept so removeAllCommand can drop the pending open and search answers.
     */
    private ICallbackDelegate mOpenCallback;
    private ICallbackDelegate mSearchCallback;

    private static class SearchCommand {
        final int start;
        final LinkedList<M2PCallback<Object>> callbacks = new LinkedList<>();

        SearchCommand(int start) {
            this.start = start;
        }
    }

    public TimeLapsePhotoSearchQueue(TimeLapseTaskData.CalenderInfo calenderInfo, Channel channel) {
        mCalenderInfo = calenderInfo;
        mChannel = channel;
    }

    /**
     * Searches a page of photos from start on; a search from the same start already waiting takes
     * this callback too.
     */
    public synchronized void addCommand(int start, M2PCallback<Object> callback) {
        // Callers asking for the same start share one device search; e.g. two addCommand(0, …)
        // calls before the run leave one command with two callbacks. A start already running is no
        // longer in the list, so a repeat of it gets its own search afterwards.
        for (SearchCommand command : mCommands) {
            if (command.start == start) {
                command.callbacks.add(callback);
                return;
            }
        }
        SearchCommand command = new SearchCommand(start);
        command.callbacks.add(callback);
        mCommands.add(command);
        runNext();
    }

    public synchronized void removeAllCommand() {
        // Waiting searches are dropped, and the pending open and search answers are unsubscribed,
        // so their handlers no longer run.
        mCommands.clear();
        CMDSubscriptionCenter.unsubscribe(mOpenCallback);
        CMDSubscriptionCenter.unsubscribe(mSearchCallback);
    }

    private synchronized void runNext() {
        if (mRunningCommand != null || mCommands.isEmpty()) {
            return;
        }
        mRunningCommand = mCommands.removeFirst();
        // Without a current task or a day, the run fails at once and the queue moves on.
        TimeLapseTaskData task = mChannel == null ? null : mChannel.getCurrentTimeLapseTask();
        if (task == null || mCalenderInfo == null) {
            finish(false);
            return;
        }
        // Compared by identity: a different CalenderInfo object, even for the same date, reopens
        // the search.
        if (sOpenedCalenderInfo != mCalenderInfo || mChannel.getTimeLapseData().getSearchHandle() == -1) {
            openSearch(task);
        } else {
            search(task);
        }
    }

    private void openSearch(TimeLapseTaskData task) {
        final int start = mRunningCommand.start;
        mOpenCallback = (sender, code, bundle) -> {
            CMDSubscriptionCenter.unsubscribe(mOpenCallback);
            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                finish(false);
                return;
            }
            // Recorded only after the device accepted the open, so after a failed open the next
            // run tries to open again.
            sOpenedCalenderInfo = mCalenderInfo;
            search(task);
        };
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // An earlier open search is closed first, so the channel holds only the new one.
                if (mChannel.getTimeLapseData().getSearchHandle() != -1) {
                    mChannel.closeTimeLapsePhotoFileSearch();
                }
                return mChannel.openTimeLapsePhotoFileSearch(task, mCalenderInfo.getCalendar(), start);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                CMDSubscriptionCenter.unsubscribe(mOpenCallback);
                finish(false);
            }
        }, BC_CMD_E.E_BC_CMD_TIMELAPSE_JPG_SEARCH_OPEN, mOpenCallback);
    }

    private void search(TimeLapseTaskData task) {
        final int start = mRunningCommand.start;
        // A start at or past the day's photo count needs no device call and counts as success.
        if (start >= mCalenderInfo.getFileTotalSize()) {
            finish(true);
            return;
        }
        // Asks for a full page or only what is left; e.g. 75 photos from start 60 gives min(30,
        // 15) = 15.
        final int count = Math.min(PAGE_SIZE, mCalenderInfo.getFileTotalSize() - start);
        mSearchCallback = (sender, code, bundle) -> {
            CMDSubscriptionCenter.unsubscribe(mSearchCallback);
            finish(BC_RSP_CODE.E_BC_RSP_OK == code);
        };
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mChannel.TimeLapsePhotoFileSearch(task, count, start);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                CMDSubscriptionCenter.unsubscribe(mSearchCallback);
                finish(false);
            }
        }, BC_CMD_E.E_BC_CMD_TIMELAPSE_JPG_SEARCH_ONCE, mSearchCallback);
    }

    private void finish(boolean isSuccess) {
        SearchCommand command;
        synchronized (this) {
            // The running command is taken and cleared under the lock so runNext can start
            // another. Each of its callbacks then gets the day on success or -1 on failure.
            command = mRunningCommand;
            mRunningCommand = null;
        }
        if (command != null) {
            for (M2PCallback<Object> callback : command.callbacks) {
                if (isSuccess) {
                    callback.onSuccess(mCalenderInfo);
                } else {
                    callback.onFailed(-1);
                }
            }
        }
        // Starts the next waiting search, if any.
        runNext();
    }
}

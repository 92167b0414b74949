package com.android.bc.component;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Follows a group of requests that run at once, each known by an id (a command value, a preset
 * index...), and reports when every one of them has ended. Results come in from the callback
 * threads of the device, so every entry point is synchronized.
 */
public class MultiTaskStateMonitor {
    private static final String TAG = "MultiTaskStateMonitor";

    public static final int TASK_STATE_SUCCEEDED = 0;
    public static final int TASK_STATE_RUNNING = 1;
    public static final int TASK_STATE_FAILED = -1;
    public static final int TASK_STATE_TIMEOUT = -2;

    public interface MultiTaskFinishListener {
        /**
         * Called once, when the last task has ended.
         *
         * @param isAllSuccess true only if every task succeeded
         * @param taskResults  each task id with whether it succeeded
         */
        void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskResults);
    }

    public interface MultiTaskUpdateListener extends MultiTaskFinishListener {
        /**
         * Called each time one task ends.
         *
         * @param taskId              the task that ended
         * @param taskState           one of the TASK_STATE_ values
         * @param currentTaskStateMap the state of every task so far
         */
        void onMultiTasksUpdated(int taskId, int taskState, Map<Integer, Integer> currentTaskStateMap);
    }

    private final Map<Integer, Integer> mTaskStates = new LinkedHashMap<>();
    private MultiTaskFinishListener mFinishListener;
    private boolean mIsFinishReported;

    /**
     * Forgets every task and the listener, so the monitor can follow a new group.
     */
    public synchronized void init() {
        mTaskStates.clear();
        mFinishListener = null;
        mIsFinishReported = false;
    }

    public synchronized void setMultiTaskFinishListener(MultiTaskFinishListener listener) {
        mFinishListener = listener;
    }

    public synchronized void setMultiTaskUpdateListener(MultiTaskUpdateListener listener) {
        mFinishListener = listener;
    }

    /**
     * Starts following all the given tasks at once and reports to the listener when they have all
     * ended.
     */
    public synchronized void setMonitorMulTasks(List<Integer> taskIds, MultiTaskFinishListener listener) {
        mFinishListener = listener;
        mIsFinishReported = false;
        if (taskIds == null) {
            return;
        }
        for (Integer taskId : taskIds) {
            if (taskId != null) {
                mTaskStates.put(taskId, TASK_STATE_RUNNING);
            }
        }
    }

    public synchronized void startMonitoringTask(int taskId) {
        mTaskStates.put(taskId, TASK_STATE_RUNNING);
        mIsFinishReported = false;
    }

    public synchronized boolean isContainTaskId(int taskId) {
        return mTaskStates.containsKey(taskId);
    }

    public void taskSucceeded(int taskId) {
        updateTask(taskId, TASK_STATE_SUCCEEDED);
    }

    public void taskFailed(int taskId) {
        updateTask(taskId, TASK_STATE_FAILED);
    }

    public void taskTimeout(int taskId) {
        updateTask(taskId, TASK_STATE_TIMEOUT);
    }

    /**
     * Ends every task that is still running as failed.
     */
    public void failAllTask() {
        Integer[] ids;
        synchronized (this) {
            ids = mTaskStates.keySet().toArray(new Integer[0]);
        }
        for (Integer id : ids) {
            updateTask(id, TASK_STATE_FAILED);
        }
    }

    public synchronized boolean isAllFinish() {
        for (Integer state : mTaskStates.values()) {
            if (state == TASK_STATE_RUNNING) {
                return false;
            }
        }
        return true;
    }

    private void updateTask(int taskId, int state) {
        MultiTaskFinishListener listener;
        Map<Integer, Integer> statesCopy;
        HashMap<Integer, Boolean> results = null;
        boolean isAllSuccess = true;
        synchronized (this) {
            Integer oldState = mTaskStates.get(taskId);
            // A task that is not followed, or that has already ended, keeps its first result.
            if (oldState == null || oldState != TASK_STATE_RUNNING) {
                Log.d(TAG, "(updateTask) --- ignored task " + taskId + " state " + oldState);
                return;
            }
            mTaskStates.put(taskId, state);
            listener = mFinishListener;
            statesCopy = new HashMap<>(mTaskStates);
            if (!mIsFinishReported && isAllFinish()) {
                mIsFinishReported = true;
                results = new HashMap<>();
                for (Map.Entry<Integer, Integer> entry : mTaskStates.entrySet()) {
                    boolean succeeded = entry.getValue() == TASK_STATE_SUCCEEDED;
                    results.put(entry.getKey(), succeeded);
                    isAllSuccess &= succeeded;
                }
            }
        }
        if (listener instanceof MultiTaskUpdateListener) {
            ((MultiTaskUpdateListener) listener).onMultiTasksUpdated(taskId, state, statesCopy);
        }
        if (results != null && listener != null) {
            listener.onMultiTasksAllFinish(isAllSuccess, results);
        }
    }
}

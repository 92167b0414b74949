/*
 * Collects SDK command tasks before start, then subscribes each task's delegate to
 * CMDSubscriptionCenter and runs its action. Every outcome (an answer, a timeout or a send that
 * fails) goes through onTaskFinished. It records the task's first result under the mTasks lock and
 * counts it, then calls the task's callback and the progress listeners, and calls the finish
 * callback once the count reaches the number of tasks. mTasks is also the lock for the started and
 * cancelled flags and for the count. Tasks and listeners must be added before start, since addTask
 * refuses tasks once started, and cancel may follow start.
 */
package com.android.bc.global;

import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs several SDK commands together and reports on the main thread when all of them have
 * answered. Each task sends its command in IMultiTaskAction.start and is finished by the command's
 * result (through CMDSubscriptionCenter), by its timeout, or at once when start returns false.
 */
public class MultiTaskUIHandler {
    private static final String TAG = "MultiTaskUIHandler";

    public enum TASK_RESULT {
        SUCCEED,
        FAILED,
        TIMEOUT
    }

    /**
     * Sends the command of a task. Returns false when the command could not be sent, so no result
     * will come.
     */
    public interface IMultiTaskAction {
        boolean start();
    }

    public interface ITaskResultCallback {
        void onTaskResult(BC_CMD_E cmd, TASK_RESULT result);
    }

    public interface IAllTaskFinishCallback {
        void onAllTaskFinished(boolean isAllSucceed);
    }

    public interface IProgressListener {
        void onProgress(int finishedNum, int allNum);
    }

    /**
     * One queued command; result stays null until its first outcome, and that null check in
     * onTaskFinished is what makes any later outcome for the same task be ignored.
     */
    private class Task {
        final BC_CMD_E cmd;
        /**
         * Chooses which subscribe overload start uses; when false, identity is 0 and is not passed
         * on.
         */
        final boolean hasIdentity;
        final int identity;
        final Object sender;
        final int timeoutSeconds;
        final IMultiTaskAction action;
        final ITaskResultCallback resultCallback;
        TASK_RESULT result;
        /**
         * Maps the response code to a result: OK becomes SUCCEED, TIMEOUT becomes TIMEOUT and any
         * other code becomes FAILED. The field is evaluated once per Task, so each task has its
         * own delegate and unsubscribing it affects no other task.
         */
        final ICallbackDelegate delegate = (publisher, rspCode, bundle) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK == rspCode) {
                onTaskFinished(this, TASK_RESULT.SUCCEED);
            } else if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                onTaskFinished(this, TASK_RESULT.TIMEOUT);
            } else {
                onTaskFinished(this, TASK_RESULT.FAILED);
            }
        };

        Task(BC_CMD_E cmd, boolean hasIdentity, int identity, Object sender, int timeoutSeconds,
             IMultiTaskAction action, ITaskResultCallback resultCallback) {
            this.cmd = cmd;
            this.hasIdentity = hasIdentity;
            this.identity = identity;
            this.sender = sender;
            this.timeoutSeconds = timeoutSeconds;
            this.action = action;
            this.resultCallback = resultCallback;
        }
    }

    private final List<Task> mTasks = new ArrayList<>();
    private final List<IProgressListener> mProgressListeners = new ArrayList<>();
    private IAllTaskFinishCallback mFinishCallback;
    /**
     * Number of tasks that have a result; read and changed only under the mTasks lock.
     */
    private int mFinishedCount;
    private boolean mIsStarted;
    private boolean mIsCancelled;

    public MultiTaskUIHandler() {
    }

    public void addTask(BC_CMD_E cmd, Object sender, int timeoutSeconds, IMultiTaskAction action) {
        addTask(cmd, sender, timeoutSeconds, action, null);
    }

    public void addTask(BC_CMD_E cmd, Object sender, int timeoutSeconds, IMultiTaskAction action,
                        ITaskResultCallback resultCallback) {
        addTask(new Task(cmd, false, 0, sender, timeoutSeconds, action, resultCallback));
    }

    /**
     * For several tasks of the same command on the same sender; the identity tells their results
     * apart.
     */
    public void addTask(BC_CMD_E cmd, int identity, Object sender, int timeoutSeconds, IMultiTaskAction action) {
        addTask(cmd, identity, sender, timeoutSeconds, action, null);
    }

    public void addTask(BC_CMD_E cmd, int identity, Object sender, int timeoutSeconds, IMultiTaskAction action,
                        ITaskResultCallback resultCallback) {
        addTask(new Task(cmd, true, identity, sender, timeoutSeconds, action, resultCallback));
    }

    private void addTask(Task task) {
        // A task dropped here never enters mTasks, so it is not counted in the total that decides
        // when all tasks are finished.
        if (task.cmd == null || task.action == null) {
            Log.e(TAG, "(addTask) --- cmd or action is null");
            return;
        }
        synchronized (mTasks) {
            if (mIsStarted) {
                Log.e(TAG, "(addTask) --- tasks already started");
                return;
            }
            mTasks.add(task);
        }
    }

    public void addProgressListener(IProgressListener listener) {
        if (listener != null) {
            mProgressListeners.add(listener);
        }
    }

    /**
     * Sends every task's command. The callback is called once on the main thread, with true only
     * when every task succeeded.
     */
    public void start(IAllTaskFinishCallback finishCallback) {
        List<Task> tasks;
        synchronized (mTasks) {
            if (mIsStarted) {
                Log.e(TAG, "(start) --- already started");
                return;
            }
            mIsStarted = true;
            mFinishCallback = finishCallback;
            // The copy lets the loop below run each action outside the lock.
            tasks = new ArrayList<>(mTasks);
        }

        if (tasks.isEmpty()) {
            // With no tasks the finish callback is posted with true, because no task can have
            // failed.
            UIHandler.post(() -> {
                if (!mIsCancelled && mFinishCallback != null) {
                    mFinishCallback.onAllTaskFinished(true);
                }
            });
            return;
        }

        for (Task task : tasks) {
            // Subscribed before sending, so a quick answer cannot be missed.
            if (task.hasIdentity) {
                CMDSubscriptionCenter.subscribe(task.cmd, task.identity, task.sender, task.delegate, true,
                        task.timeoutSeconds);
            } else {
                CMDSubscriptionCenter.subscribe(task.cmd, task.sender, task.delegate, true, task.timeoutSeconds);
            }
            if (!task.action.start()) {
                // The subscription is removed so no late answer arrives, and the failure is posted
                // rather than handled directly, so no callback runs inside start itself.
                CMDSubscriptionCenter.unsubscribe(task.delegate);
                UIHandler.post(() -> onTaskFinished(task, TASK_RESULT.FAILED));
            }
        }
    }

    /**
     * Drops all pending results; no callback of this handler is called afterwards.
     */
    public void cancel() {
        List<Task> tasks;
        synchronized (mTasks) {
            // Setting the flag under the lock makes any outcome already on its way return early in
            // onTaskFinished.
            mIsCancelled = true;
            tasks = new ArrayList<>(mTasks);
        }
        for (Task task : tasks) {
            CMDSubscriptionCenter.unsubscribe(task.delegate);
        }
    }

    private void onTaskFinished(Task task, TASK_RESULT result) {
        boolean isAllFinished;
        boolean isAllSucceed = true;
        int finishedCount;
        int allCount;
        synchronized (mTasks) {
            // A task that already has a result, for example one that answered and then also timed
            // out, is counted only once.
            if (mIsCancelled || task.result != null) {
                return;
            }
            task.result = result;
            mFinishedCount++;
            finishedCount = mFinishedCount;
            allCount = mTasks.size();
            // Example: three tasks, two already finished; the third outcome makes the count 3,
            // equal to the size 3, so the finish callback fires once. isAllSucceed is false if any
            // result is FAILED, TIMEOUT or still null.
            isAllFinished = finishedCount == allCount;
            for (Task t : mTasks) {
                if (t.result != TASK_RESULT.SUCCEED) {
                    isAllSucceed = false;
                    break;
                }
            }
        }

        // Callbacks run after the lock is released, so they may call back into this handler
        // without blocking on mTasks.
        if (task.resultCallback != null) {
            task.resultCallback.onTaskResult(task.cmd, result);
        }
        for (IProgressListener listener : mProgressListeners) {
            listener.onProgress(finishedCount, allCount);
        }
        if (isAllFinished && mFinishCallback != null) {
            mFinishCallback.onAllTaskFinished(isAllSucceed);
        }
    }
}

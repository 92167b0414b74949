/*
 * Wraps a subclass's own layout in a shared page template with a navigation bar, a
 * click-swallowing screen mask and a loading/failed view, and runs a small page-mode state machine
 * over them. onCreateView inflates the template and adds the subclass content. onActivityCreated
 * then runs initData, findView, setListener and callGetDataOnEnterPage in that order, so every
 * view exists before the first fetch. Subclasses report progress through setLoadMode: LOADING_MODE
 * shows the loading view and starts a minimum-duration timer and an optional timeout thread. Any
 * other mode waits for that timer before revealing the content or a failure state with a retry
 * button. mCurrentPageMode is read and written from the UI thread, the Timer thread and the
 * timeout thread.
 */
package com.android.bc.component;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This fragment is a template for loading data.
 */
public abstract class TempBaseLoadingFragment extends BCFragment {
    private static final String TAG = "TempBaseLoadingFragment";
    // Current page mode
    protected int mCurrentPageMode;

    /**
     * Assigned in findView, so it is null until onActivityCreated has run; hideNavigatorBar guards
     * against that, other users do not.
     */
    public BCNavigationBar mBCNavigationBar;
    /**
     * Relative to the container part, all the subclasses can directly add some sub views to
     * here, this layout is main_page_container in inflateLayout.
     */
    protected RelativeLayout mContainerLayout;
    /**
     * The original Layout.
     */
    private ViewGroup mInflateLayout;
    /**
     * Created in code in findView rather than inflated. It is attached to the layout by the
     * default branch of the global layout listener, or handed to setLoadViewPos otherwise.
     */
    private LoadDataView mLoadDataView;
    /**
     * The shield view, be screen_mask in inflateLayout.
     */
    protected ViewGroup mScreenMask;
    // Timer and task to ensure the loading time for at lest LOAD_ANIMATION_MIN_TIME
    private Timer mAtLeastLoadingTimer;
    /**
     * Replaced each time loading starts; setLoadMode checks isExecuted on it to decide whether a
     * result can be shown now or must wait.
     */
    private AtLeastLoadingTimerTask mAtLeastLoadingTimerTask;
    /**
     * Created once and reused, so cancelAllTasks can remove a pending post of this same instance
     * from the handler.
     */
    private Runnable mLoadingDelayRunnable;
    // Used to calculate and adjust mLoadingLayout position.
    private ViewTreeObserver.OnGlobalLayoutListener mOnLayoutListener;
    /**
     * Never reset, so positioning and retry wiring happen once per fragment instance; after that
     * the listener is a no-op and is removed.
     */
    private boolean mIsLoadingLayoutAdjusted;
    private ViewTreeObserver mLoadingLayoutObserver;
    // Used to calculate time out for whole loading mode.
    private LoadingTimeoutRunnable mLoadingTimeoutRunnable;
    // ----------------- Only For Special Case Start -------------------------
    // Becomes true once the page has entered loading mode.
    private boolean mIsEverLoading;
    // Special case, the retry method is not the same with call on page mode.
    private Runnable mRetryRunnable;

    // For more accurate positioning of the load view.
    private void addOnLayoutListener() {
        if (mContainerLayout == null) {
            Log.e(TAG, "(addOnLayoutListener) --- mLoadingLayout is null");
            return;
        }
        // The observer is stored so removeOnLayoutListener can later detach the listener from it.
        mLoadingLayoutObserver = mContainerLayout.getViewTreeObserver();
        mOnLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Re-read on every layout pass, so removal targets the container's current
                // observer rather than one that may no longer be alive.
                mLoadingLayoutObserver = mContainerLayout.getViewTreeObserver();
                if (!mIsLoadingLayoutAdjusted) {
                    // A null result means the subclass did not place the view, and the default
                    // placement applies. A non-null result with isDoneSetLoadViewPos false leaves
                    // the listener registered, so setLoadViewPos is called again on the next
                    // layout pass.
                    SetLoadViewPosParams result = setLoadViewPos(mLoadDataView);
                    if (result == null) {
                        if (mInflateLayout instanceof RelativeLayout) {
                            // Put the loading view below the nav bar
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            // Safe to use here because findView, which assigns the navigation bar,
                            // runs before setListener registers this listener.
                            params.addRule(RelativeLayout.BELOW, mBCNavigationBar.getId());
                            mInflateLayout.addView(mLoadDataView, params);
                        }
                        finishLoadViewLayout();
                        return;
                    }
                    if (result.isDoneSetLoadViewPos) {
                        finishLoadViewLayout();
                    }
                }
            }
        };
        mLoadingLayoutObserver.addOnGlobalLayoutListener(mOnLayoutListener);
    }
    private void finishLoadViewLayout() {
        // The retry button only becomes active once positioning is finished. A retry runs the
        // one-shot runnable if one is set, otherwise it repeats the page-entry fetch.
        mLoadDataView.setRetryListener(v -> {
            if (mRetryRunnable != null) {
                // Posted rather than run directly, then cleared, so a second retry falls back to
                // callGetDataOnEnterPage.
                mUIHandler.post(mRetryRunnable);
                // Only retry once
                setRetryRunnable(null);
            } else {
                callGetDataOnEnterPage();
            }
        });
        mIsLoadingLayoutAdjusted = true;
        removeOnLayoutListener();
    }
    private void removeOnLayoutListener() {
        // Calling removal on an observer that is no longer alive throws IllegalStateException,
        // hence the isAlive check.
        if (mLoadingLayoutObserver != null && mOnLayoutListener != null
                && mLoadingLayoutObserver.isAlive()) {
            mLoadingLayoutObserver.removeGlobalOnLayoutListener(mOnLayoutListener);
        }
    }
    public void setNavProgress(boolean isStart) {
        // Title buttons stay disabled for as long as the progress indicator runs, which blocks
        // repeat taps during an operation.
        mBCNavigationBar.setTitleButtonsEnable(!isStart);
        if (isStart) {
            mBCNavigationBar.showProgress();
        } else {
            mBCNavigationBar.stopProgress();
        }
    }
    // Called when entering the page, and on retry when no retry runnable is set.
    protected abstract void callGetDataOnEnterPage();
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findView needs getView(), which exists only after onCreateView, and setListener needs
        // the views found here. The fetch comes last so it can use them all.
        initData();
        findView();
        setListener();
        callGetDataOnEnterPage();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Replace the fragment container view with a temp fragment container in each fragment.
        mInflateLayout = (ViewGroup)inflater.inflate(
                R.layout.temp_base_fragment, container, false);
        mContainerLayout = mInflateLayout.findViewById(R.id.main_page_container);
        if (isHideContainerByDefault()) {
            mContainerLayout.setVisibility(View.GONE);
        }
        // Inflated without a parent, so the match-parent params below decide its size inside the
        // container.
        View childView = inflater.inflate(getContainerLayoutRes(), null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContainerLayout.addView(childView, params);
        return mInflateLayout;
    }
    @Override
    public void onDestroy() {
        // Listener removal comes before the subclass cleanup hook and the superclass teardown.
        removeOnLayoutListener();
        removeCallbacksOnDestroy();
        super.onDestroy();
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onFragmentHiddenChanged(hidden);
    }
    // Cancel all pending loading tasks.
    private void cancelAllTasks() {
        // The timer is only cancelled while its task is still pending. The timer field is always
        // assigned together with the task, so it is non-null here.
        if (mAtLeastLoadingTimerTask != null && !mAtLeastLoadingTimerTask.isExecuted()) {
            mAtLeastLoadingTimer.cancel();
        }
        mUIHandler.removeCallbacks(mLoadingDelayRunnable);
        // Relies on findView having created mLoadDataView.
        mLoadDataView.stopLoading();
        stopCountLoadingTimeoutRunnable();
    }
    @Override
    public void backToLastFragment() {
        cancelAllTasks();
        super.backToLastFragment();
    }
    public void hideNavigatorBar() {
        if (mBCNavigationBar == null) {
            Log.e(TAG, "(hideNavigatorBar) --- mBCNavigationBar is null");
            return;
        }
        mBCNavigationBar.setVisibility(View.GONE);
    }
    // Callback, need override in sub class.
    protected abstract void refreshDataAndItems();
    // Open the device, showing the failure toast when it fails.
    protected boolean openDeviceAndRefreshUIBeforeSet(Device device) {
        return openDeviceAndRefreshUIBeforeSet(device, true);
    }
    // Open the device; on failure stop the progress state and optionally show a toast.
    protected boolean openDeviceAndRefreshUIBeforeSet(Device device, boolean isShowToastWhenFailed) {
        // A null device counts as a failure, but no progress UI is touched in this case.
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }
        // The outcome depends solely on the state read right after openDevice returns.
        device.openDevice();
        if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            return true;
        }
        // Failure UI is posted to the UI thread, so this method can be called from a worker
        // thread.
        runOnUiThread(() -> {
            // Cancel the progress state.
            setNavProgress(false);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (isShowToastWhenFailed) {
                BCToast.showToast(getActivity(), R.string.common_operate_failed);
            }
        });
        return false;
    }
    // Open the device; on failure switch to DEVICE_OPEN_PASSWORD_ERROR_MODE or DEVICE_OPEN_FAIL_MODE.
    protected boolean openDeviceAndRefreshUIBeforeGet(Device device) {
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }
        device.openDevice();
        if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            return true;
        }
        // A detached fragment returns false without switching modes, so no UI update is attempted.
        if (!isAdded()) {
            return false;
        }
        // A password error gets its own mode; every other non-success state becomes
        // DEVICE_OPEN_FAIL_MODE. Both map to the connection-failed text later.
        if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {
            setLoadMode(DEVICE_OPEN_PASSWORD_ERROR_MODE);
        } else {
            setLoadMode(DEVICE_OPEN_FAIL_MODE);
        }
        return false;
    }
    protected void showFailed() {
        runOnUiThread(() -> {
            BCToast.showToast(getContext(), R.string.common_operate_failed);
            setNavProgress(false);
        });
    }
    protected void showFailed(int textId) {
        runOnUiThread(() -> BCToast.showToast(getContext(), textId));
    }
    protected void showFailed(String text) {
        runOnUiThread(() -> BCToast.showToast(getContext(), text));
    }
    protected void showFailedContent(int textId) {
        runOnUiThread(() -> BCToast.showToast(getContext(), textId));
    }
    protected void showSuccessful(int textId) {
        runOnUiThread(() -> BCToast.showToast(getContext(), textId));
    }
    protected void showSuccessful(String text) {
        runOnUiThread(() -> BCToast.showToast(getContext(), text));
    }
    @Override
    public boolean onBackPressed() {
        // While a progress dialog is showing, only the superclass handling runs and the page is
        // not left.
        if (isProgressShowing()) {
            return super.onBackPressed();
        }
        // Its result is ignored here; the page always hides the keyboard and pops back.
        super.onBackPressed();
        // Back to last fragment
        hideSoftInput();
        backToLastFragment();
        return true;
    }
    /**
     * Subclasses return false to have findView hide the navigation bar entirely.
     */
    protected boolean isShowNavigationBar() {
        return true;
    }
    protected void showSaveButton() {
        // The right button starts hidden in findView; this reveals it.
        mBCNavigationBar.getRightButton().setVisibility(View.VISIBLE);
    }
    protected abstract void onTitleRightButtonClick();
    protected void showLoadFailed(Runnable retryRunnable) {
        // The runnable is consumed by the first tap on the retry button; see finishLoadViewLayout.
        setRetryRunnable(retryRunnable);
        setLoadMode(LOAD_FAIL_MODE);
    }
    // LOADING_MODE method. ---------------------------------------------------------------------
    public void setLoadMode(int modeToSet) {
        // A timeout of 0 starts no timeout thread.
        setLoadMode(modeToSet, 0);
    }
    // Show loading layout, hide the container.
    protected void showLoadingMode(boolean isRefresh) {
        showLoadingModeWithTimeout(isRefresh, 0);
    }
    // Show loading layout, hide the container.
    protected void showLoadingModeWithTimeout(boolean isRefresh, int timeoutInSecond) {
        // Set before anything is posted, so the delayed runnable and the timeout thread see
        // LOADING_MODE at once.
        mCurrentPageMode = LOADING_MODE;
        // Only show loading animation on UI.
        if (mLoadingDelayRunnable == null) {
            // Created once and reused. It rechecks the mode when it runs, so a load that ended
            // during the delay never flashes the loading view.
            mLoadingDelayRunnable = () -> {
                // Skip if loading has already ended.
                if (mCurrentPageMode != LOADING_MODE) {
                    return;
                }
                mLoadDataView.setVisibility(View.VISIBLE);
                mLoadDataView.setLoading(R.string.common_loading_info);
            };
        }
        // setLoadMode passes mIsEverLoading as isRefresh. The first load is delayed 400 ms, so
        // fast loads never show the animation; later loads show it at once.
        mUIHandler.postDelayed(mLoadingDelayRunnable, (isRefresh ? 0 : 400));
        // Start timer and task to ensure the loading time for at lest LOAD_ANIMATION_MIN_TIME
        mAtLeastLoadingTimer = new Timer();
        mAtLeastLoadingTimerTask = new AtLeastLoadingTimerTask();
        // After LOAD_ANIMATION_MIN_TIME ms the task marks itself executed and posts any result
        // handed to it.
        mAtLeastLoadingTimer.schedule(mAtLeastLoadingTimerTask, LOAD_ANIMATION_MIN_TIME);
        // Start to check timeout only use timeoutInSecond > 0.
        if (timeoutInSecond > 0) {
            startCountLoadingTimeoutRunnable(timeoutInSecond);
        }
    }
    protected void showLoadSuccess() {
        setLoadMode(LOAD_SUCCESS_MODE);
    }
    // Load end, show the container (succeed) or loadFailed mode.
    protected void setLoadMode(int modeToSet, int timeoutInSecond) {
        // Assigned on the calling thread before the UI work is posted, so getIsLoading reflects
        // the new mode immediately.
        mCurrentPageMode = modeToSet;
        runOnUiThread(() -> {
            if (mCurrentPageMode == LOADING_MODE) {
                // Checks the field rather than modeToSet, so if another setLoadMode lands before
                // this runs, the later mode wins.
                showLoadingModeWithTimeout(mIsEverLoading, timeoutInSecond);
                if (!mIsEverLoading) {
                    mIsEverLoading = true;
                }
            } else {
                // Cancel the loading timeout
                stopCountLoadingTimeoutRunnable();
                // Make sure the loading animation time >= LOAD_ANIMATION_MIN_TIME.
                if (mAtLeastLoadingTimer == null || mAtLeastLoadingTimerTask == null
                        || mAtLeastLoadingTimerTask.isExecuted()) {
                    refreshLoadResultWhenReady();
                } else {
                    mAtLeastLoadingTimerTask.setTask(() -> refreshLoadResultWhenReady());
                }
            }
        });
    }
    public void setRetryRunnable(Runnable retryRunnable) {
        mRetryRunnable = retryRunnable;
    }
    protected boolean getIsLoading() {
        if (mCurrentPageMode == LOADING_MODE) {
            return true;
        }
        return false;
    }
    // Use mLoadingTimeoutRunnable to check the waiting timeout.
    private void startCountLoadingTimeoutRunnable(int timeoutInSecond) {
        // Stops any previous countdown, so only one timeout thread acts per loading run.
        stopCountLoadingTimeoutRunnable();
        mLoadingTimeoutRunnable = new LoadingTimeoutRunnable(timeoutInSecond);
        // A plain thread per run; it polls its stop flag rather than being interrupted.
        new Thread(mLoadingTimeoutRunnable).start();
    }
    private void stopCountLoadingTimeoutRunnable() {
        if (mLoadingTimeoutRunnable != null && !mLoadingTimeoutRunnable.isStop()) {
            mLoadingTimeoutRunnable.stop();
        }
    }
    /**
     * The mode is read when the posted code runs. LOADING_MODE matches neither branch and leaves
     * the view unchanged.
     */
    private void refreshLoadResultWhenReady() {
        runOnUiThread(() -> {
            if (mCurrentPageMode == LOAD_SUCCESS_MODE) {
                // Show page with container and hide loadDataView.
                mContainerLayout.setVisibility(View.VISIBLE);
                mLoadDataView.setVisibility(View.GONE);
                mLoadDataView.loadSuccess();
            } else if (mCurrentPageMode == LOAD_FAIL_MODE
                    || mCurrentPageMode == DEVICE_OPEN_FAIL_MODE
                    || mCurrentPageMode == DEVICE_OPEN_PASSWORD_ERROR_MODE) {
                // Hide container and show loadFailed layout.
                int failedTextId = R.string.common_load_failed;
                // Device-open failures share the connection-failed text; LOAD_FAIL_MODE uses the
                // generic load-failed text.
                if (mCurrentPageMode == DEVICE_OPEN_FAIL_MODE
                        || mCurrentPageMode == DEVICE_OPEN_PASSWORD_ERROR_MODE) {
                    failedTextId = R.string.common_connection_failed;
                }
                mLoadDataView.setVisibility(View.VISIBLE);
                mLoadDataView.setLoadFailedState(failedTextId);
            }
        });
    }
    // ------------------------------------------------------------------------------------------
    // Do the initialization here.
    protected void initData() {
    }
    protected void findView() {
        Log.d(TAG, "(findView) --- " + getClass().getName());
        View rootView = getView();
        mBCNavigationBar = (BCNavigationBar) rootView.findViewById(R.id.base_navigation_bar);
        // Given an opaque white background so content behind it does not show through.
        mLoadDataView = new LoadDataView(getContext());
        mLoadDataView.setBackgroundColor(Utility.getResColor(R.color.white));
        // When the container starts hidden, the loading view keeps its default visibility and
        // covers the page from the start.
        if (!isHideContainerByDefault()) {
            mLoadDataView.setVisibility(View.GONE);
        }
        // A title resource of 0 leaves the template's title untouched.
        if (getTitleTextRes() != 0) {
            mBCNavigationBar.getTitleTextView().setText(getTitleTextRes());
        }
        if (isShowNavigationBar()) {
            mBCNavigationBar.getRightButton().setVisibility(View.GONE);
        } else {
            mBCNavigationBar.setVisibility(View.GONE);
        }
        // An empty click listener makes the mask consume taps, so the views beneath it receive
        // none.
        mScreenMask = (ViewGroup) rootView.findViewById(R.id.screen_mask);
        // Swallow clicks so views under the mask are not touched.
        mScreenMask.setOnClickListener(v -> {
        });
        // Subclass lookups run after the base views are set up, so they can use the navigation bar
        // and mask.
        findContainerChildViews();
    }
    protected void setListener() {
        mBCNavigationBar.getRightButton().setOnClickListener(v -> {
            hideSoftInput();
            onTitleRightButtonClick();
        });
        mBCNavigationBar.getLeftButton().setOnClickListener(v -> onBackPressed());
        // Registered last, because the listener needs mLoadDataView and mBCNavigationBar from
        // findView.
        addOnLayoutListener();
    }
    /**
     * Runs on the Timer thread. Its methods are synchronized, so a result handed over just before
     * or just after the timer fires is posted exactly once: by run if it came first, by setTask if
     * it came after.
     */
    private class AtLeastLoadingTimerTask extends TimerTask {
        private Runnable task;
        private boolean isExecuted = false;
        @Override
        public synchronized void run() {
            // When the fragment is detached, the task returns without marking itself executed or
            // posting anything.
            if (!isAdded()) {
                return;
            }
            isExecuted = true;
            if (mUIHandler != null && task != null) {
                mUIHandler.post(task);
            }
        }
        public synchronized boolean isExecuted() {
            return isExecuted;
        }
        public synchronized void setTask(Runnable task) {
            this.task = task;
            if (isExecuted && mUIHandler != null && task != null) {
                mUIHandler.post(task);
            }
        }
    }
    /**
     * Counts down on its own thread and switches the page to LOAD_FAIL_MODE if loading is still in
     * progress when time runs out, unless stop was called first.
     */
    private class LoadingTimeoutRunnable implements Runnable {
        // Default loading timeout in seconds.
        int DEFAULT_TIMEOUT = 10;
        boolean isStop = false;
        /**
         * The constructor always overwrites this value with its argument.
         */
        int needTimeoutInSecond = DEFAULT_TIMEOUT;
        public LoadingTimeoutRunnable(int timeoutInSecond) {
            this.needTimeoutInSecond = timeoutInSecond;
        }
        @Override
        public void run() {
            // Set sleep with 100ms
            for (int timeInMs = needTimeoutInSecond * 1000 / 100; timeInMs > 0; timeInMs--){
                // Only when isStop not been set
                if (isStop) {
                    break;
                }
                try {
                    // An interrupt is logged and the loop continues, so interrupting does not end
                    // the countdown early.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Only when isStop not been set
            if (isStop) {
                return;
            }
            // Only when LOADING_MODE
            if (mCurrentPageMode == LOADING_MODE) {
                setLoadMode(LOAD_FAIL_MODE);
            }
            isStop = true;
        }
        public boolean isStop() {
            return isStop;
        }
        public void stop() {
            isStop = true;
        }
    }
    /**
     * Default returns null; subclasses may override it to supply a position.
     */
    protected Rect getLoadingLayoutPosition() {
        return null;
    }
    protected abstract boolean onFragmentHiddenChanged(boolean hidden);
    protected abstract void removeCallbacksOnDestroy();
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadPageMode {
    }
    protected abstract int getContainerLayoutRes();
    protected abstract void findContainerChildViews();
    protected abstract int getTitleTextRes();
    protected abstract boolean isHideContainerByDefault();
    /**
     * Null means use the default placement under the navigation bar. Otherwise
     * isDoneSetLoadViewPos tells the listener whether positioning is complete.
     */
    protected abstract SetLoadViewPosParams setLoadViewPos(LoadDataView loadView);
    /**
     * Milliseconds the loading state lasts at minimum before a result is shown.
     */
    public static final int LOAD_ANIMATION_MIN_TIME = 600;
    /**
     * Only LOAD_SUCCESS_MODE reveals the container. The three negative modes show the failed
     * layout, and LOADING_MODE shows the spinner.
     */
    public static final int LOADING_MODE = 0;
    public static final int LOAD_FAIL_MODE = -1;
    public static final int DEVICE_OPEN_FAIL_MODE = -2;
    public static final int DEVICE_OPEN_PASSWORD_ERROR_MODE = -3;
    public static final int LOAD_SUCCESS_MODE = 1;
    /**
     * Non-static inner class, so instances need an enclosing fragment; returned by setLoadViewPos.
     */
    public class SetLoadViewPosParams {
        public boolean isDoneSetLoadViewPos;
    }
}

package com.android.bc.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.deviceList.bean.RemoteBatteryItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * The super class for fragment, it include some common function for
 * fragment.(e.g. switch to other fragment, common dispose such as UI)
 *
 */
public class BCFragment extends Fragment implements BackPressHandler {
    /**
     * Layout of the visibility rule: a fragment counts as visible only while it is resumed, not
     * hidden, and its direct parent is not hidden. onFragmentVisible and onFragmentInVisible fire
     * once per change.
     */
    private static final String TAG = "BCFragment";
    public static final String REMOTE_CONFIG = "RemoteConfig    ";

    public final static int FRAGMENT_TRANSACT_ANIM_VERTICAL = 1;
    public final static int FRAGMENT_TRANSACT_ANIM_HORIZONTAL = 2;
    public final static int ANIMATION_NONE = -1;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whatever the calling
     * thread and whether or not an activity is attached.
     */
    public final Handler mUIHandler = new Handler(Looper.getMainLooper());
    protected ProgressDialog mProgressDialog;
    protected boolean mIsAddedAsTopFragment = true;
    /**
     * True between onFragmentVisible and the next onFragmentInVisible. The lifecycle and
     * hidden-state callbacks check it so that each change is reported once.
     */
    private boolean mIsFragmentVisible = false;
    /**
     * -1 means no container is known. addSubFragment and replaceWithFragment refuse to run until
     * addFragmentToContainer or setContainerId sets it.
     */
    private int mContainerId = -1;
    private HideKeyboardDelegate hideKeyboardDelegate;

    @IntDef({FRAGMENT_TRANSACT_ANIM_VERTICAL, FRAGMENT_TRANSACT_ANIM_HORIZONTAL, ANIMATION_NONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimMode {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.getClass().getSimpleName();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the direct parent's hidden state is checked. The flag stops a second call when
        // onHiddenChanged has already reported visibility.
        if (!isHidden()) {
            if (getParentFragment() == null || !getParentFragment().isHidden()) {
                if (!mIsFragmentVisible) {
                    onFragmentVisible();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // A hidden fragment already reported invisibility through onHiddenChanged, so only a shown
        // one reports it here.
        if (!isHidden()) {
            if (getParentFragment() == null || !getParentFragment().isHidden()) {
                if (mIsFragmentVisible) {
                    onFragmentInVisible();
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Showing counts as visible only while resumed. A fragment shown while stopped waits for
        // onResume.
        if (!hidden) {
            if (isResumed()) {
                if (!mIsFragmentVisible) {
                    onFragmentVisible();
                }
            }
        }

        // Hiding always ends visibility, whether or not the fragment is resumed.
        if (hidden && mIsFragmentVisible) {
            onFragmentInVisible();
        }
    }

    /**
     * Invoke this method means that your fragment is not visible *yet*, so you can
     * stop any of data reading here.
     * Since your activity may disappear or hide by this fragment, this method is also
     * useful for onStop()
     */
    protected void onFragmentInVisible() {
        // Overrides must call super. Clearing the flag here is what lets the next
        // onFragmentVisible fire.
        Log.d(this.getClass().getName(), "onFragmentInVisible ---");
        mIsFragmentVisible = false;
    }

    /**
     * This method is matched with onFragmentInVisible(), but that is not exactly matched with onResume().
     * Since your activity may disappear or hide by this fragment, this method is also
     * useful for onResume()
     */
    protected void onFragmentVisible() {
        // Overrides must call super. Without the flag set, onStop and hiding never report
        // invisibility.
        Log.d(this.getClass().getName(), "onFragmentVisible ---");
        mIsFragmentVisible = true;
    }

    /**
     * Only takes effect when the host is a BaseActivity. Otherwise the listener is dropped without
     * notice.
     */
    protected void registerGoPlayerFromAlarmListener(BaseActivity.GoToAlarmLiveListener listener) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addGoToAlarmLiveListener(listener);
        }
    }

    protected void unregisterGoPlayerFromAlarmListener(BaseActivity.GoToAlarmLiveListener listener) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).removeGoToAlarmLiveListener(listener);
        }
    }

    public int getContainerId() {
        return mContainerId;
    }

    public void setContainerId(int containerId) {
        mContainerId = containerId;
    }

    /**
     * Add(add not replace) a fragment.
     * @param fm Which fragment manager need to add this fragment
     * @param containerViewId You need to indicate the dst {@link android.view.ViewGroup}
     *                         to put this fragment in.
     * @param fragment What fragment you want to add
     */
    public static void addFragmentToContainer(FragmentManager fm,
                                           int containerViewId, BCFragment fragment) {
        if (fragment == null) {
            Log.e(TAG, "(addFragment) --- can not add an null fragment");
            return;
        }

        if (fm == null) {
            Log.e(TAG, "(addFragment) --- fragment manager is null");
            return;
        }

        // Stored before commit so that sub-fragments opened from this fragment later use the same
        // container.
        fragment.setContainerId(containerViewId);

        FragmentTransaction transaction = fm.beginTransaction();
        // The tag is the class name, so two instances of one class share a tag. commit is queued
        // and runs later, not on return.
        transaction.add(containerViewId, fragment, fragment.getClass().getName());
        transaction.commit();
    }

    protected Device getGlobalSelDevice() {
        return GlobalAppManager.getInstance().getCurrentGlDevice();
    }

    protected Channel getGlobalSelChannel() {
        return GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    /**
     * replace fragment to a new fragment
     *
     * @param fragmentAt    replace this fragment
     * @param replacingFragment new fragment
     */
    public static void replaceFragment(BCFragment fragmentAt, BCFragment replacingFragment) {
        if (fragmentAt == null || replacingFragment == null) {
            Log.e(TAG, "(replaceFragment) --- fragment is null");
            return;
        }

        fragmentAt.replaceWithFragment(replacingFragment);
    }

    /**
     * Add a child fragment, it will show this fragment on upper area of current total visible area
     * if not overwritten {@link #addSubFragment(BCFragment, int)} or {@link #goToSubFragment(BCFragment)}
     *
     * @param fragment  fragment need to show
     * @see #addSubFragment(BCFragment, int) to indicate animation type
     * @see #FRAGMENT_TRANSACT_ANIM_HORIZONTAL
     * @see #FRAGMENT_TRANSACT_ANIM_VERTICAL
     * @see #ANIMATION_NONE
     */
    public void addSubFragment(BCFragment fragment, @AnimMode int animMode) {
        if (fragment == null) {
            Log.e(TAG, "(addSubFragment) --- can not add an null fragment");
            return;
        }

        FragmentManager fm = getFragmentManager();

        if (fm == null) {
            Log.e(TAG, "(addFragment) --- fragment manager is null");
            return;
        }

        // A fragment placed any other way keeps -1 and cannot open sub-fragments until it has a
        // container id.
        if (-1 == getContainerId()) {
            Log.e(TAG, "(addSubFragment) --- error container id --- try to use addFragment(int containerViewId, BCFragment fragment)");
            return;
        }

        // The new fragment inherits the container, so it can open sub-fragments of its own.
        fragment.setContainerId(getContainerId());

        FragmentTransaction transaction = fm.beginTransaction();
        // Any mode other than VERTICAL or ANIMATION_NONE gets the horizontal slide animations.
        if (animMode != ANIMATION_NONE) {
            if (FRAGMENT_TRANSACT_ANIM_VERTICAL == animMode) {
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            } else {
                transaction.setCustomAnimations(
                        R.anim.new_fragment_enter_from_right,
                        R.anim.new_fragment_leave_to_left,
                        R.anim.old_fragment_reenter_from_left,
                        android.R.anim.slide_out_right);
            }
        }
        transaction.add(getContainerId(), fragment, fragment.getClass().getName());
        // Hiding rather than removing keeps this fragment's view and state, and onHiddenChanged
        // reports it invisible. Popping the entry undoes both the add and the hide.
        transaction.hide(this);
        // The back-stack entry is named by class name, which is the name backToFragment pops to.
        transaction.addToBackStack(fragment.getClass().getName());

        transaction.commit();
    }

    /**
     * Just replace a fragment(not add).
     *
     * @param fragment what fragment you want to show now.
     */
    public void replaceWithFragment(BCFragment fragment) {
        if (fragment == null) {
            Log.e(TAG, "(replaceWithFragment) --- can not add an null fragment");
            return;
        }

        FragmentManager fm = getFragmentManager();

        if (fm == null) {
            Log.e(TAG, "(replaceFragment) --- fragment manager is null");
            return;
        }

        if (-1 == getContainerId()) {
            Log.e(TAG, "(replaceFragment) --- error container id");
            return;
        }

        fragment.setContainerId(getContainerId());

        FragmentTransaction transaction = fm.beginTransaction();
        // replace removes every fragment in the container, and there is no back-stack entry, so
        // back navigation cannot return to them.
        transaction.replace(mContainerId, fragment, fragment.getClass().getName());

        transaction.commit();
    }

    /**
     * Add a sub fragment "animation always be HORIZONTAL"
     *
     * @param fragment what fragment you want to show now.
     * @see #FRAGMENT_TRANSACT_ANIM_HORIZONTAL
     * @see #goToSubFragment(com.android.bc.component.BCFragment, int) to specific other anim mode
     */
    public void goToSubFragment(BCFragment fragment) {
        goToSubFragment(fragment, FRAGMENT_TRANSACT_ANIM_HORIZONTAL);
    }

    /**
     * Add a sub fragment, animation can be indicate by params
     * @param fragment what fragment you want to show now.
     * @see #FRAGMENT_TRANSACT_ANIM_HORIZONTAL
     * @see #FRAGMENT_TRANSACT_ANIM_VERTICAL
     * @see #ANIMATION_NONE
     */
    public void goToSubFragment(BCFragment fragment, @AnimMode int animMode) {
        /** Let subclasses react before a new fragment is shown */
        onWillGoToSubFragment();
        // Runs even when addSubFragment then returns early for a null fragment or a missing
        // container.
        addSubFragment(fragment, animMode);
    }

    /**
     * return to previous fragment.
     */
    public void backToLastFragment() {
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        }
    }

    public void backToBottomFragment() {
        if (getFragmentManager() != null) {
            int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
            if (backStackEntryCount > 0) {
                // Each popBackStack is queued and pops one entry, so the count is read once before
                // the loop. For example, 3 entries queue 3 pops and leave the bottom fragment.
                for (int i = 0; i < backStackEntryCount; i++) {
                    getFragmentManager().popBackStack();
                }
            }
        }
    }

    /**
     * The name is the class name given in addSubFragment. INCLUSIVE also pops the named entry,
     * while 0 stops just above it. The fragment must be attached, because the manager is used
     * without a null check.
     */
    public void backToFragment(String targetFragmentName, boolean isCurrentRemoved) {
        if (isCurrentRemoved) {
            getFragmentManager().popBackStack(targetFragmentName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            getFragmentManager().popBackStack(targetFragmentName, 0);
        }
    }

    /**
     * go back several fragment before
     *
     * @param fragmentCount return several fragment before
     */
    public void backToMoreFragment(int fragmentCount) {
        // The entry count does not drop until queued pops run, so this only guards an empty stack.
        // Zero or a negative count pops nothing.
        for (int i = 0; i < fragmentCount; i++) {
            if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * run on ui thread for fragment
     *
     * @param run Runnable task for ui thread
     */
    public void runOnUiThread(Runnable run) {
        // With an activity, the task runs at once when already on the UI thread. Without one, it
        // is always posted and runs later.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(run);
        }else {
            mUIHandler.post(run);
        }
    }

    protected void runOnUiThread(Runnable run, int delay) {
        // Always posted, even with no activity, so the runnable must cope with a detached
        // fragment. The delay is in milliseconds.
        mUIHandler.postDelayed(run, delay);
    }

    /**
     * Get progress bar to force user to await some task ends
     *
     * @return Progress bar
     */
    public ProgressDialog getProgressBar() {
        // Created once, from the activity attached at first use, and reused afterwards.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.hideCancelButton();
        }
        return mProgressDialog;
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so that a showing dialog does not outlive the fragment.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    /**
     * Return if the progress dialog is showing or not.
     * @return True means progress dialog is showing
     */
    protected boolean isProgressShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    /**
     * whether fragment has focus
     *
     * @return status
     */
    public boolean isHaveFocus() {
        // All three are needed because hiding the keyboard requires the focused view's window
        // token.
        return getActivity() != null && getActivity().getCurrentFocus() != null
                && getActivity().getCurrentFocus().getWindowToken() != null;
    }

    /**
     * Hide the software keyboard
     */
    public void hideSoftInput() {
        // Focus is checked when the posted task runs, not when hideSoftInput is called.
        mUIHandler.post(() -> {
            if (isHaveFocus()) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    /**
     * Hide the software keyboard
     */
    public void hideSoftInputSync() {
        // Runs at once on the calling thread, which should be the UI thread.
        if (isHaveFocus()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void setIsAddedAsTopFragment(boolean isAddedAsTopFragment) {
        mIsAddedAsTopFragment = isAddedAsTopFragment;
    }

    protected void onWillGoToSubFragment() {
    }

    protected Channel getGlobalEditChannel() {
        return GlobalAppManager.getInstance().getEditChannel();
    }

    /**
     * Get UI handler
     * @return UI handler
     */
    public Handler getUIHandler() {
        return mUIHandler;
    }

    public void reportEvent(String eventKey) {
        // The event name is the module name, which is the full class name unless overridden.
        reportEvent(getModuleName(), eventKey, null);
    }

    protected void reportEvent(String eventName, String key) {
        reportEvent(eventName, key, null);
    }

    /**
     * Report an event through the hosting activity.
     * @param eventName the name of event
     * @param key key of event
     * @param content The event Content
     */
    protected void reportEvent(String eventName, String key, Bundle content) {
        Activity activity = getActivity();
        // Outside a BaseActivity the event is not reported.
        if (!(activity instanceof BaseActivity)) {
            Utility.showErrorTag();
            return;
        }
        BaseActivity baseActivity = (BaseActivity) activity;
        baseActivity.reportEvent(eventName, key, content);
    }

    /**
     * get the task name of this fragment, default name is the full class name.
     * Override this method to use another module name when reporting events.
     * @return module name
     */
    public String getModuleName() {
        return this.getClass().getName();
    }

    public boolean isFragmentVisible() {
        return mIsFragmentVisible;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * 为除了 EditText 外的所有 View 设置一个 TouchOutside Listener，
     * 从而在用户点击 EditText 外的区域时隐藏键盘。
     */
    @SuppressLint("ClickableViewAccessibility")
    @CallSuper
    protected void setHideKeyboardListener(View root) {
        // EditTexts get no listener, so touching them still brings up the keyboard. Any touch
        // listener already set on the other views is replaced.
        if (!(root instanceof EditText)) {
            root.setOnTouchListener((v, event) -> {
                hideSoftInputSync();
                // Moving focus to the touched view takes it off the EditText, but only if that
                // view is focusable.
                root.requestFocus();
                if (hideKeyboardDelegate != null) {
                    hideKeyboardDelegate.onHideKeyboard();
                }
                // Returning false leaves the touch unconsumed, so clicks and scrolling still reach
                // the view.
                return false;
            });
        }

        // Walks the whole tree once. Views added afterwards get no listener.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                setHideKeyboardListener(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    /**
     * 如果 Fragment 内需要处理键盘弹出 事件（这几乎包含所有使用了 EditText 的 Fragment），
     * 就最好给 BCFragment 设置一个从调用者那里获取更多信息的 Delegate.
     */
    protected void setHideKeyboardDelegate(HideKeyboardDelegate hideKeyboardDelegate) {
        this.hideKeyboardDelegate = hideKeyboardDelegate;
    }

    public void hideSystemUI() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // FORCE_NOT_FULLSCREEN overrides FULLSCREEN while set, so both flags are swapped together.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void showSystemUI() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    private void adaptBottomLine(ArrayList<Viewable> data) {
        // Only the last item's bottom line changes. An empty list is left as is, and other item
        // types are ignored.
        if (data.size() == 0) {
            return;
        }
        if (data.get(data.size() - 1) instanceof RemoteSubItem) {
            ((RemoteSubItem) data.get(data.size() - 1)).setBottomLineFill(false);

        } else if (data.get(data.size() - 1) instanceof ToggleItem) {
            ((ToggleItem) data.get(data.size() - 1)).setBottomLineFill(false);

        } else if (data.get(data.size() - 1) instanceof RemoteBatteryItem) {
            ((RemoteBatteryItem) data.get(data.size() - 1)).setBottomLineFill(false);

        }
    }

    protected interface HideKeyboardDelegate {
        void onHideKeyboard();
    }
}

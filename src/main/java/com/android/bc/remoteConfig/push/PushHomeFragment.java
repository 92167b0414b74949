/*
 * Shows the push notification settings as a RecyclerView list. The list is backed by a
 * SortedAdapter, and each row is placed by a fixed index that acts as its sort key. initData
 * creates the presenter, sets up its callbacks and requests data. The presenter answers through
 * getPushEnableInfoSuccess or getPushOnInfoSuccess, which build the title, toggle and schedule
 * rows; the schedule row and the Test button appear only when push is on. Toggle taps check
 * notification permission before going to the presenter, and the presenter's set* callbacks update
 * the toggle, the schedule rows and any error toast on the UI thread.
 */
package com.android.bc.remoteConfig.push;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.android.bc.BuildConfig;
import com.android.bc.R;
import com.android.bc.common.adapter.SortedAdapter;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCToast;
import com.android.bc.component.LoadingDialog;
import com.android.bc.deviceList.OnItemEventListener;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.GroupTitleItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.SortedItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.global.GlobalApplication;
import com.android.bc.remoteConfig.BaseLoadingFragment;
import com.android.bc.remoteConfig.OutputSchedule.NewVersionBaseScheduleFragment;
import com.android.bc.remoteConfig.OutputSchedule.PushNewScheduleFragment;
import com.android.bc.util.NotificationUtil;
import com.android.bc.util.Utility;

public class PushHomeFragment extends BaseLoadingFragment implements PushHomeContract.View, OnItemEventListener {
    private static final String TAG = "PushHomeFragment";
    private static final String TAG_TOGGLE_OPEN_PUSH = "TAG_TOGGLE_OPEN_PUSH";
    private static final String TAG_SUB_SCHEDULE = "TAG_SUB_SCHEDULE";

    /**
     * These indices are the adapter's sort keys, so they fix the row order regardless of the order
     * in which rows are added.
     */
    private static final int INDEX_TITLE_0 = 0;
    private static final int INDEX_TOGGLE = 1;
    private static final int INDEX_TITLE_1 = 2;
    private static final int INDEX_PUSH_INTERVAL = 3;
    private static final int INDEX_TITLE_2 = 4;
    private static final int INDEX_SCHEDULE = 5;

    private PushHomePresenter mPresenter;
    /**
     * Created in the info-success callbacks and null before then. hideScheduleView reads its
     * index, so it depends on one of those callbacks having run.
     */
    private RemoteSubItem mScheduleItem;

    private RecyclerView mRecyclerView;
    private SortedAdapter sortedAdapter;
    private SortedList<SortedItem> list;
    private ToggleItem pushOpenItem;
    private GroupTitleItem groupTitleItem;

    AlertDialog alterDialog = null;
    LoadingDialog mLoadingDialog = null;

    @Override
    public void onItemEvent(String tag, boolean isSwitchOn, Bundle bundle) {
        switch (tag) {
            case TAG_TOGGLE_OPEN_PUSH:
                // The toggle is shown as busy at the requested position straight away, before
                // permission is checked.
                setProcessing(true, isSwitchOn);
                //Check notification permission and guide the user if it is missing
                if (NotificationUtil.checkPermissionAndGuideUser(getContext())) {
                    if (BuildConfig.OVERSEA_VERSION) {
                        GlobalApplication.getInstance().makeGooglePlayServicesAvailable(getActivity());
                    }
                    mPresenter.getPushStateChangeCallback(isSwitchOn);
                }
                else {
                    setProcessing(false, false);
                    if (!isSwitchOn) {
                        mPresenter.getPushStateChangeCallback(isSwitchOn);
                    }
                }
                break;
            case TAG_SUB_SCHEDULE:
                // The schedule sub-page depends on the device's schedule version. The new version
                // gets the generic schedule fragment with the schedule title and 0 as arguments.
                if (mPresenter.getIsNewScheduleVersion()) {
                    goToSubFragment(NewVersionBaseScheduleFragment.newInstance(Utility.getResString(R.string.common_view_schedule), 0));
                } else {
                    goToSubFragment(new PushNewScheduleFragment());
                }
                break;
            default:
        }
    }

    @Override
    public void initView(View view) {
        mRecyclerView = view.findViewById(R.id.rcy_push_home);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mNavigationBar.setTitle(Utility.getResString(R.string.remote_config_page_ipc_push_label));
        mNavigationBar.hideRightTextView();

        sortedAdapter = new SortedAdapter();
        // Rows are added and removed through sortedAdapter, and list holds that adapter's backing
        // sorted list.
        list = sortedAdapter.getSortedList();
        sortedAdapter.setOnItemEventListener(this);
        mRecyclerView.setAdapter(sortedAdapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.remote_new_push_home_fragment_layout;
    }

    @Override
    public void initListener() {
        mNavigationBar.setLeftClickListener(v -> {
            this.onBackPressed();
        });
        mNavigationBar.setRightTextViewListener(v -> {
            mPresenter.getPushTestCallback();
        });
        // Retry restarts the loading state and requests the data again from the start.
        mLoadDataView.setRetryListener(v -> {
            startLoading();
            mPresenter.getData();
        });
    }

    @Override
    public void initData(Bundle data) {
        // initAllCommonCallback must run before the first getData request, which then drives all
        // row creation through the presenter's callbacks.
        mPresenter = new PushHomePresenter(this);
        mPresenter.initAllCommonCallback();
        startLoading();
        mPresenter.getData();
    }

    @Override
    public void showAlterDialog(int error) {
        BCDialogBuilder dialogBuilder = new BCDialogBuilder(getContext());
        // If the activity is gone, finishing, or the fragment is detached, no dialog is shown.
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        // 200 shows the sent-successfully tip. Any other code builds a title from the code and the
        // failed text, with a description from getErrorMessage; for example, 10 gives the title
        // "10 " plus the failed text, with the connection-timeout description.
        if (error == 200) {
            alterDialog = dialogBuilder.setMessage(Utility.getResString(R.string.push_test_send_success_tip))
                    .setMovementMethod(LinkMovementMethod.getInstance())
                    .setPositiveButton(R.string.common_dialog_ok_button, null)
                    .create();
        }
        else {
            alterDialog = dialogBuilder.setTitle(error + " " + Utility.getResString(R.string.ftp_upload_settings_page_test_failed))
                    .setMessage(getErrorMessage(error))
                    .setMovementMethod(LinkMovementMethod.getInstance())
                    .setPositiveButton(R.string.common_dialog_ok_button, null)
                    .create();
        }
        // The dialog can only be closed with its OK button.
        alterDialog.setCanceledOnTouchOutside(false);
        alterDialog.show();
    }

    @Override
    public String getErrorMessage(int error) {
        // Only 9, 10, 12, 13 and 22 have specific descriptions. Every other code, including 0,
        // gets the unknown-error text.
        switch (error) {
            case 9:
                return Utility.getResString(R.string.push_tes_network_failed_description);
            case 10:
                return Utility.getResString(R.string.push_test_connection_timeout_description);
            case 12:
                return Utility.getResString(R.string.push_test_ca_verify_failed_description);
            case 13:
                return Utility.getResString(R.string.push_test_ca_certificate_wrong_description);
            case 22:
                return Utility.getResString(R.string.push_test_push_timeout_description);
            default:
                return Utility.getResString(R.string.push_test_unknown_error_description);
        }
    }

    @Override
    public void removeAllCallback() {
        mPresenter.removeAllCallback();
    }

    @Override
    public boolean onBackPressed() {
        // The fragment steps back to the previous fragment before the base class handles the back
        // press.
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
    }

    @Override
    public String getName() {
        // IPC devices return null. showScheduleView uses this name as a group title only for
        // non-IPC devices.
        if (mPresenter.getIsIPC()) {
            return null;
        }
        return mPresenter.getChannelName();
    }

    @Override
    public void setProcessing(boolean isProcessing, boolean isToggled) {
        // Before an info-success callback creates the toggle, this does nothing.
        if (pushOpenItem != null) {
            pushOpenItem.setIsToggled(isToggled);
            pushOpenItem.setProcessing(isProcessing);
            sortedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showLoadingDialog() {
        // A new dialog is created on each call, and hideLoadingDialog dismisses only the one most
        // recently stored.
        mLoadingDialog = new LoadingDialog(getContext(), true);
        mLoadingDialog.setLoadingText(Utility.getResString(R.string.push_test_sending_tip));
        mLoadingDialog.show();
    }

    @Override
    public void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void showRightTextView() {
        if (mPresenter == null) {
            return;
        }
        // The Test button needs both test support and a device that is not shared. Hiding it
        // checks only test support.
        if (mPresenter.getIsSupportPushTest() && !mPresenter.getIsShareDevice()) {
            mNavigationBar.showRightTextView(Utility.getResString(R.string.push_test_title));
        }
    }

    @Override
    public void hideRightTextView() {
        if (mPresenter == null) {
            return;
        }

        if (mPresenter.getIsSupportPushTest()) {
            mNavigationBar.hideRightTextView();
        }
    }

    @Override
    public void showScheduleView() {
        if (mPresenter == null) {
            return;
        }

        // The schedule rows need task support and a device that is not shared. IPC devices get a
        // blank spacer and other devices get a channel-name title, both at INDEX_TITLE_2, so they
        // sort just above the schedule row at INDEX_SCHEDULE.
        if (mPresenter.getIsSupportPushTask() && !mPresenter.getIsShareDevice()) {
            if (mPresenter.getIsIPC()) {
                sortedAdapter.addItem(new BlankItem().setIndex(INDEX_TITLE_2));
            } else {
                sortedAdapter.addItem(new GroupTitleItem(getName()).setIndex(INDEX_TITLE_2));
            }
            sortedAdapter.addItem(mScheduleItem);
        } else {
            hideScheduleView();
        }
    }

    @Override
    public void hideScheduleView() {
        if (mPresenter == null) {
            return;
        }

        Log.d(TAG, "mScheduleItem.getIndex() = " + mScheduleItem.getIndex());
        // Rows are removed by their index keys, the schedule at 5 and then its title at 4. This is
        // the same whether or not they were added.
        sortedAdapter.removeItem(mScheduleItem.getIndex());
        sortedAdapter.removeItem(INDEX_TITLE_2);
    }

    @Override
    public void getPushEnableInfoSuccess(boolean isEnable) {
        // The list is changed only inside runOnUiThread, as in every other presenter callback
        // here.
        runOnUiThread(() -> {
            stopLoading();
            // This is the enable-flag path. New NVRs get the push description text and other
            // devices the non-battery usage tip, and the toggle also carries the action-toggle
            // text.
            groupTitleItem = new GroupTitleItem(mPresenter.getIsNewNvr() ? Utility.getResString(R.string.push_page_describe) :
                    Utility.getResString(R.string.remote_config_page_nonbattery_push_usage_tip));
            sortedAdapter.addItem(groupTitleItem.setIndex(INDEX_TITLE_0));
            pushOpenItem = new ToggleItem(TAG_TOGGLE_OPEN_PUSH, Utility.getResString(R.string.remote_config_page_ipc_push_label), isEnable, true, Utility.getResString(R.string.remote_config_page_nvr_action_toggle));
            sortedAdapter.addItem(pushOpenItem.setIndex(INDEX_TOGGLE));
            mScheduleItem = (RemoteSubItem) new RemoteSubItem(true, TAG_SUB_SCHEDULE, Utility.getResString(R.string.common_view_schedule), "").setIndex(INDEX_SCHEDULE);
            if (mPresenter.getIsSupportAi()) {
                mScheduleItem.setExplain(Utility.getResString(R.string.remote_config_page_schedule_lable_tip));
            }
            // Because the rows are sorted by index, the schedule row and Test button can be added
            // after the toggle and still land in place. They are added only when push starts
            // enabled.
            if (isEnable) {
                showScheduleView();
                showRightTextView();
            }
        });
    }

    @Override
    public void getPushEnableInfoFailed() {
        // The screen changes to its load-failed state, and retry calls getData again.
        loadFailed();
    }

    @Override
    public void getPushOnInfoSuccess(boolean isOn) {
        runOnUiThread(() -> {
            stopLoading();
            // This is the on/off path. The title depends on whether the device is battery-powered,
            // and the toggle is built without the extra action text.
            groupTitleItem = new GroupTitleItem(mPresenter.getIsBatteryDevice() ? Utility.getResString(R.string.remote_config_page_battery_push_usage_tip) :
                    Utility.getResString(R.string.remote_config_page_nonbattery_push_usage_tip));
            sortedAdapter.addItem(groupTitleItem.setIndex(INDEX_TITLE_0));
            pushOpenItem = new ToggleItem(TAG_TOGGLE_OPEN_PUSH, Utility.getResString(R.string.remote_config_page_ipc_push_label), isOn, true);
            sortedAdapter.addItem(pushOpenItem.setIndex(INDEX_TOGGLE));
            mScheduleItem = (RemoteSubItem) new RemoteSubItem(true, TAG_SUB_SCHEDULE, Utility.getResString(R.string.common_view_schedule), "").setIndex(INDEX_SCHEDULE);
            if (mPresenter.getIsSupportAi()) {
                mScheduleItem.setExplain(Utility.getResString(R.string.remote_config_page_schedule_lable_tip));
            }
            if (isOn) {
                showScheduleView();
                showRightTextView();
            }
        });
    }

    @Override
    public void getPushOnInfoFailed(int error) {
        loadFailed();
    }

    @Override
    public void setPushOnSuccess() {
        runOnUiThread(() -> {
            setProcessing(false, true);
            // Shared devices skip the schedule row and Test button after switching on, and
            // showScheduleView checks for a shared device again.
            if (mPresenter != null && !mPresenter.getIsShareDevice()) {
                showScheduleView();
                showRightTextView();
            }
        });
    }

    @Override
    public void setPushOnFailed(int error) {
        runOnUiThread(() -> {
            Log.d(TAG, "setPushOnFailed:responseCode=" + error);
            // A failed switch-on puts the screen into its load-failed state and resets the toggle
            // to off.
            loadFailed();
            setProcessing(false, false);
            // The first failure in the process only sets the global flag and shows no toast. For
            // example, two failures in a row show a toast only for the second.
            if (!GlobalApplication.isAlreadyRequestGoogle) {
                GlobalApplication.isAlreadyRequestGoogle = true;
                return;
            }
            // A code-specific toast is shown only with test support and a code other than 0 or
            // 400. For example, 12 shows the CA-verify description followed by "(12)", while 400
            // shows the generic failed text.
            if (mPresenter.getIsSupportPushTest() && (error != 0) && (error != 400)) {
                BCToast.showToast(getContext(), getErrorMessage(error) + "(" + error + ")");
            } else {
                BCToast.showToast(getContext(), Utility.getResString(R.string.common_operate_failed));
            }
        });
    }

    @Override
    public void setPushOffSuccess() {
        runOnUiThread(() -> {
            // A successful switch-off resets the toggle and removes the schedule rows and the Test
            // button.
            setProcessing(false, false);
            hideScheduleView();
            hideRightTextView();
        });
    }

    @Override
    public void setPushOffFailed() {
        runOnUiThread(() -> {
            // A failed switch-off puts the toggle back on and leaves the schedule rows as they
            // are.
            setProcessing(false, true);
            BCToast.showToast(getContext(), Utility.getResString(R.string.common_operate_failed));
        });
    }

    @Override
    public void setPushEnableSuccess(boolean isEnable) {
        runOnUiThread(() -> {
            // isEnable is the new state, so the toggle and the rows follow it.
            setProcessing(false, isEnable);
            if (isEnable) {
                showScheduleView();
                showRightTextView();
            } else {
                hideScheduleView();
                hideRightTextView();
            }
        });
    }

    @Override
    public void setPushEnableFailed(boolean isEnable, int error) {
        runOnUiThread(() -> {
            Log.d(TAG, "setPushEnableFailed. enable = " + isEnable);
            // On failure, the toggle and rows are set to match the isEnable value the presenter
            // passes in, before the same first-failure and toast rules used by setPushOnFailed are
            // applied.
            setProcessing(false, isEnable);
            if (isEnable) {
                showScheduleView();
                showRightTextView();
            } else {
                hideScheduleView();
                hideRightTextView();
            }
            if (!GlobalApplication.isAlreadyRequestGoogle) {
                GlobalApplication.isAlreadyRequestGoogle = true;
                return;
            }
            if (mPresenter.getIsSupportPushTest() && (error != 0) && (error != 400)) {
                BCToast.showToast(getContext(), getErrorMessage(error) + "(" + error + ")");
            } else {
                BCToast.showToast(getContext(), Utility.getResString(R.string.common_operate_failed));
            }
        });
    }
}

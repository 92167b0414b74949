/*
 * Shows the FTP home screen: a recycler list of toggle, setting and schedule rows, plus a
 * navigation-bar test button. initData creates FTPHomePresenter, which then calls back into this
 * view through the contract. Turning the upload toggle shows the requested state with a spinner,
 * stores it in mToggleValue and asks the presenter to apply it. The success callbacks commit that
 * value to the presenter and load the on-state or off-state list. The failure callbacks invert
 * mToggleValue and show the toggle back in its old position. Most UI updates are wrapped in
 * runOnUiThread, and the toggle methods need FTPToggleItem to have been set through setToggleItem
 * first.
 */
package com.android.bc.remoteConfig.ftp;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.common.listener.SuccessListener;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCSucceedDialogBuilder;
import com.android.bc.component.BCToast;
import com.android.bc.component.LoadingDialog;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.remoteConfig.BaseLoadingFragment;
import com.android.bc.remoteConfig.OutputSchedule.FTPNewScheduleFragment;
import com.android.bc.remoteConfig.OutputSchedule.NewVersionBaseScheduleFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.List;

public class FTPHomeFragment extends BaseLoadingFragment implements FTPHomeContract.View {
    private static final String TAG = "FTPHomeFragment";

    /**
     * Event tags compared against the adapter's item events in initListener.
     */
    public static final String FTP_UPLOAD = "FTP_UPLOAD";
    public static final String FTP_SETTING = "FTP_SETTING";
    public static final String FTP_SCHEDULE = "FTP_SCHEDULE";
    public static final String INPUT_FINISHED = "INPUT_FINISHED";
    FTPHomePresenter mPresenter;

    private RecyclerView mRecyclerView;
    private BCRemoteRecyclerAdapter mRecyclerAdapter;
    private TextView rightTextView;

    private ToggleItem FTPToggleItem = null;
    /**
     * The toggle state last requested. Success handlers send it to the presenter, and failure
     * handlers invert it to get the state to restore.
     */
    private boolean mToggleValue;
    private LoadingDialog mLoadingDialog = null;
    private AlertDialog alterDialog = null;

    @Override
    public int getLayoutRes() {
        return R.layout.ftp_config_fragment;
    }

    @Override
    public void initView(View contentView) {
        mRecyclerView = getView().findViewById(R.id.rcy_ftp_home);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerAdapter = new BCRemoteRecyclerAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mNavigationBar.getTitleTextView().setText(R.string.ftp_upload_settings_page_upload_button);

        rightTextView = mNavigationBar.getRightTextView();
        rightTextView.setText(R.string.FTP_TEST); // FTP Test

        // Hidden until onFragmentVisible or a success callback decides, through getIsShowTest,
        // whether testing applies.
        mNavigationBar.hideRightTextView();
    }

    @Override
    public void initListener() {
        rightTextView.setOnClickListener(v -> testConfig());

        mRecyclerAdapter.setOnItemEventListener((eventTag, value, bundle) -> {
            switch (eventTag) {
                case FTP_SCHEDULE:
                    // Go To Ftp Schedule Fragment
                    if (mPresenter.getIsNewScheduleVersion()) {
                        // New-schedule-version devices use the generic schedule screen; others use
                        // FTPNewScheduleFragment.
                        NewVersionBaseScheduleFragment schedule = NewVersionBaseScheduleFragment.newInstance(Utility.getResString(R.string.common_view_schedule), 3);
                        goToSubFragment(schedule);
                    } else {
                        // Uses Old Schedule
                        FTPNewScheduleFragment schedule = new FTPNewScheduleFragment();
                        goToSubFragment(schedule);
                    }
                    break;
                case FTP_UPLOAD:
                    // Update UI
                    startLoading(value);
                    // Stored before the presenter call so the success or failure callback reads
                    // the value that was requested.
                    mToggleValue = value;
                    mPresenter.changeToggleValue(value);
                    break;
                // Passing false means a successful setting does not force the toggle on.
                case FTP_SETTING:
                    // Go To FTP Setting Fragment
                    goSetFragment(false);
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The no-argument startLoading is the inherited loading screen, not the toggle spinner.
        // The presenter must exist before the toggle state is read and data is requested.
        startLoading();
        mPresenter = new FTPHomePresenter(this);
        mToggleValue = mPresenter.getIsFTPOn();
        mPresenter.getData();
    }

    @Override
    public void removeAllCallback() {
        mPresenter.removeAllCallback();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Skipped until the first data load has filled the list, so the test button is not shown
        // on an empty screen.
        if (null == mRecyclerAdapter || mRecyclerAdapter.getData() == null || mRecyclerAdapter.getData().size() == 0) {
            return;
        }

        if (mPresenter.getIsShowTest())
            setRightTextView(true);
        else
            setRightTextView(false);
    }

    @Override
    protected void onFragmentInVisible() {
        Utility.logProcess(TAG);
        super.onFragmentInVisible();
    }

    /**
     * Opens the device before a set command; on failure stops the progress and optionally shows a toast.
     *
     * @param device        device to open
     * @param toastOnFailed whether to show a toast when the device could not be opened
     * @return true if the device is open
     */
    public boolean openDeviceAndRefreshUIBeforeSet(Device device, boolean toastOnFailed) {
        Utility.logProcess(TAG);
        if (null == device) {
            Utility.showErrorTag();
            return false;
        }

        // Any state other than OPEN_SUCCEED after openDevice counts as a failure.
        device.openDevice();
        if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            return true;
        }

        // Cleanup is posted to the UI thread: the nav progress stops and the progress dialog, if
        // any, is dismissed.
        runOnUiThread(() -> {
            setNavProgress(false);

            if (null != mProgressDialog) {
                mProgressDialog.dismiss();
            }

            if (toastOnFailed) {
                BCToast.showToast(getActivity(), R.string.common_connection_failed);
            }
        });

        return false;
    }

    protected void setNavProgress(boolean isShowProgress) {
        Utility.logProcess(TAG);
        // Title buttons are disabled exactly while the progress indicator is shown.
        mNavigationBar.setTitleButtonsEnable(!isShowProgress);
        // Set navigation progress.
        if (isShowProgress) {
            mNavigationBar.showProgress();
        } else {
            mNavigationBar.stopProgress();
        }
    }

    /**
     * open the FTP setting fragment
     *
     * @param isFromUpload whether the toggle is switched on once the setting succeeds
     */
    public void goSetFragment(boolean isFromUpload) {
        goToSubFragment(new FTPSettingFragment().setSuccessListener(new SuccessListener() {
            @Override
            public void success() {
                // Sets mToggleValue first so the success handler below commits the toggle as on.
                if (isFromUpload) {
                    mToggleValue = true;
                }

                // Update rightTextView
                setRightTextView(mPresenter.getIsShowTest());

                // New NVRs commit through the device-level enable, and everything else through the
                // channel enable.
                if (mPresenter.getIsNewNvr()) {
                    setFtpEnableSuccess();
                } else {
                    setFtpSuccess();
                }
            }
        }));
    }

    /**
     * open the Loading Progress and send command to test FTP configurations
     */
    private void testConfig() {
        // A new cancelable dialog is made for each test. showAlterDialog dismisses it when the
        // result arrives.
        mLoadingDialog = new LoadingDialog(getContext(), true);
        mLoadingDialog.show();
        mLoadingDialog.setLoadingText(Utility.getResString(R.string.ftp_upload_settings_page_test_dialog_msg));
        mPresenter.getFTPTestData();
    }

    @Override
    public void showAlterDialog(int testResultCode) {
        Utility.logProcess(TAG);
        // The result can arrive after the screen is gone; in that case no dialog is built.
        if (null == getActivity() || getActivity().isFinishing() || this.isDetached()) {
            return;
        }
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // 200 means success. Codes 450 to 454 get their own messages, and any other code falls
        // back to the 450 text. For example, code 999 gives the title "999 " plus the failed text,
        // with the 450 message.
        if (testResultCode == 200) {
            AlertDialog dialog = new BCSucceedDialogBuilder(getContext()).setPositiveButton(null).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            String errorMsg;
            switch (testResultCode) {
                case 451:
                    errorMsg = Utility.getResString(R.string.ftp_test_error_451);
                    break;
                case 452:
                    errorMsg = Utility.getResString(R.string.ftp_test_error_452);
                    break;
                case 453:
                    errorMsg = Utility.getResString(R.string.ftp_test_error_453);
                    break;
                case 454:
                    errorMsg = Utility.getResString(R.string.ftp_test_error_454);
                    break;
                case 450:
                default:
                    errorMsg = Utility.getResString(R.string.ftp_test_error_450);
                    break;
            }
            // BCDialogBuilder - for test ftp
            alterDialog = new BCDialogBuilder(getContext())
                    .setTitle(testResultCode + " " + Utility.getResString(R.string.ftp_upload_settings_page_test_failed))
                    .setMessage(errorMsg)
                    .setMovementMethod(LinkMovementMethod.getInstance())
                    .setPositiveButton(R.string.common_dialog_ok_button, null)
                    .create();
            alterDialog.setCanceledOnTouchOutside(false);
            alterDialog.show();
        }
    }

    @Override
    public void setToggleItem(ToggleItem item) {
        FTPToggleItem = item;
    }

    @Override
    public void setFtpSuccess() {
        Utility.logProcess(TAG);
        runOnUiThread(() -> {
            // Clears the spinner before committing the requested value as the channel enable, then
            // reloads the list matching that value.
            stopLoading(mToggleValue);
            mPresenter.setChannelEnable(mToggleValue);

            if (mToggleValue) {
                // toggle open and set success
                Log.d(TAG, "toggle open success");
                mRecyclerAdapter.loadData(mPresenter.getListItems());
            } else {
                // toggle close and set success
                Log.d(TAG, "toggle close success");
                mRecyclerAdapter.loadData(mPresenter.getListItemsClose());
            }
        });

        // Runs on the caller's thread, outside the posted block. For anything but old NVRs it
        // updates the test button visibility.
        if (!mPresenter.getIsOldNvr()) {
            if (mPresenter.getIsShowTest())
                setRightTextView(true);
            else
                setRightTextView(false);
        }
    }

    @Override
    public void setFtpFailed(boolean toastOnFailed) {
        runOnUiThread(() -> {
            // Inverting restores the previous state. For example, a failed attempt to turn on
            // turns true into false, so the toggle is shown off again. After the inversion, true
            // means a close attempt failed.
            mToggleValue = !mToggleValue;
            stopLoading(mToggleValue);
            if (mToggleValue) {
                Log.d(TAG, "toggle close failed.");
            } else {
                Log.d(TAG, "toggle open failed.");
            }
            setProcessing(false);
            FTPToggleItem.setIsToggled(mToggleValue);
            if (toastOnFailed) {
                BCToast.showToast(getContext(), Utility.getResString(R.string.common_operate_failed));
            }
            mRecyclerAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void setFtpEnableSuccess() {
        Utility.logProcess(TAG);
        runOnUiThread(() -> {
            stopLoading(mToggleValue);
            // Same flow as setFtpSuccess, but commits through the device-level FTP enable and
            // always updates the test button inside the posted block.
            mPresenter.setDeviceEnable(mToggleValue);

            if (mToggleValue) {
                // toggle open and set success
                Log.d(TAG, "toggle open success");
                mRecyclerAdapter.loadData(mPresenter.getListItems());
            } else {
                // toggle close and set success
                Log.d(TAG, "toggle close success");
                mRecyclerAdapter.loadData(mPresenter.getListItemsClose());
            }

            if (mPresenter.getIsShowTest())
                setRightTextView(true);
            else
                setRightTextView(false);
        });
    }

    @Override
    public void setFtpEnableFailed() {
        runOnUiThread(() -> {
            // Same rollback as setFtpFailed, but the failure toast is always shown.
            mToggleValue = !mToggleValue;
            stopLoading(mToggleValue);

            if (mToggleValue) {
                Log.d(TAG, "toggle close failed.");
            } else {
                Log.d(TAG, "toggle open failed.");
            }
            setProcessing(false);
            FTPToggleItem.setIsToggled(mToggleValue);
            BCToast.showToast(getContext(), Utility.getResString(R.string.common_operate_failed));
            mRecyclerAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public boolean onBackPressed() {
        // The back press is always consumed here by returning to the previous fragment.
        backToLastFragment();
        return true;
    }

    @Override
    public void loadData(List<Viewable> result) {
        mRecyclerAdapter.loadData(result);
    }

    @Override
    public void startLoading(boolean value) {
        // Shows the spinner on the toggle row and the value being applied, then refreshes the
        // list.
        runOnUiThread(() -> {
            setProcessing(true);
            setIsToggled(value);
            mRecyclerAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void stopLoading(boolean value) {
        runOnUiThread(() -> {
            setProcessing(false);
            setIsToggled(value);
            mRecyclerAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void setProcessing(boolean isProcessing) {
        runOnUiThread(() -> {
            // Needs FTPToggleItem to be non-null, so setToggleItem must have run before any toggle
            // activity.
            FTPToggleItem.setProcessing(isProcessing);
            mRecyclerAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void setIsToggled(boolean isToggled) {
        // Not posted and does not refresh the list; callers such as startLoading and stopLoading
        // call notifyDataSetChanged themselves.
        FTPToggleItem.setIsToggled(isToggled);
    }

    @Override
    public void setRightTextView(boolean isShow) {
        if (isShow)
            rightTextView.setVisibility(View.VISIBLE);
        else
            rightTextView.setVisibility(View.GONE);
    }
}

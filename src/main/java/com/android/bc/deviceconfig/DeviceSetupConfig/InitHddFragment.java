/*
 * Shows the device's disks as a selectable list, asks the user to confirm formatting the selected
 * ones, sends the init command and then moves to the next setup step. init copies the device's
 * disk list into mUiHddList, which the adapter and every later step read and change. initHddList
 * preselects the disks flagged as needing format and writes the warning tip. The Next button runs
 * formatClicked, which either skips the step when nothing is selected or shows a dialog whose OK
 * runs initHdd. initHdd sends the selected disks and subscribes a callback that writes the
 * formatted state back to the device and advances, or shows the failure state.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCLoadButton;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class InitHddFragment extends InitStepBaseFragment {

    private ListView mListView;
    private InitHddAdapter mHDDAdapter;
    /**
     * Clones of the device's disks. The user's ticks live here and reach the device only after a
     * successful init.
     */
    private ArrayList<HDDInfo> mUiHddList;
    private TextView mNotFormatTipText;
    private BCLoadButton mNextBtn;
    /**
     * Callback for the init command's response. It is kept so it can be unsubscribed on a retry
     * and in onDestroy.
     */
    private ICallbackDelegate mInitHDDCallback;
    private TextView mStepTv;

    /**
     * Held so onDestroy can dismiss the confirmation if it is still showing.
     */
    private AlertDialog mAlertDialog;

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.init_hdd_page_layout;
    }

    @Override
    protected void init() {
        View view = getView();
        mListView = view.findViewById(R.id.hdd_listview);
        // Everything below, including the tip and button views, is set up only when the device and
        // its disk list exist. Otherwise those fields stay null.
        if (mSelDevice != null && mSelDevice.getHDDList() != null) {
            mUiHddList = new ArrayList<HDDInfo>();
            ArrayList<HDDInfo> sdkHddList = mSelDevice.getHDDList();
            if (sdkHddList != null) {
                for (int i = 0; i < sdkHddList.size(); i++) {
                    // Each entry is cloned so that ticking disks in the list leaves the device's
                    // own HDDInfo objects unchanged.
                    HDDInfo hddInfo = (HDDInfo) sdkHddList.get(i).clone();
                    mUiHddList.add(hddInfo);
                }
            }

            mHDDAdapter = new InitHddAdapter(getContext(), mUiHddList,
                    mSelDevice.getIsIPCDevice());
            mListView.setAdapter(mHDDAdapter);
            mNotFormatTipText = view.findViewById(R.id.tip);
            mStepTv = view.findViewById(R.id.step_tv);
            mStepTv.setText(getCurrentStepString());
            mNextBtn = view.findViewById(R.id.next_btn);

            // Runs after the adapter and tip view are assigned, because it edits mUiHddList, sets
            // the tip and refreshes the adapter.
            initHddList();

            setListener();

        }
    }

    private void setListener() {
        mNextBtn.setOnClickListener((View v) -> {
            formatClicked();
        });
    }

    /**
     * Decides between skipping formatting and asking for confirmation, and picks the confirmation
     * text from what is selected.
     */
    private void formatClicked() {
        if (mSelDevice == null) {
            Utility.showErrorTag();
            return;
        }

        Boolean isSelectNone = false;
        Boolean isSelectHDD = false;

        // isSelectNone ends up true when at least one disk is selected. isSelectHDD is set only by
        // a selected disk.
        for (int i = 0; i < mUiHddList.size(); i++) {
            if (((HDDInfo) mUiHddList.get(i)).getIsSel()) {
                isSelectNone = true;
            }
            // A selected disk with storage type 1 chooses the hard-disk message below. Selections
            // of any other type fall through to the sd-card messages.
            if (mUiHddList.get(i).getIsSel() && 2 != mUiHddList.get(i).getStorageType() && 1 == mUiHddList.get(i).getStorageType()) {
                isSelectHDD = true;
            }
        }

        // With no disk selected there is nothing to format, so the step is skipped without a
        // dialog.
        if (!isSelectNone) {
            goNextPage();
            return;
        }

        AlertDialog.Builder dlgBuilder = new BCDialogBuilder(getContext());
        String messageString = "";

        if (isSelectHDD) {
            messageString = getContext().getResources().getString(
                    R.string.hdd_config_page_make_sure_init_hdd);
        } else {
            // Base stations get a message that includes the device name.
            if (mSelDevice.getIsBaseStationDevice()) {
                messageString = String.format(getContext().getResources()
                        .getString(R.string.hdd_config_page_make_sure_init_sd_card_for_base),
                        mSelDevice.getName());
            } else {
                messageString = getContext().getResources().getString(
                        R.string.hdd_config_page_make_sure_init_sd_card);
            }
        }

        // Only OK starts the format. Cancel just closes the dialog and leaves the selection as it
        // is.
        mAlertDialog = dlgBuilder
                .setTitle(R.string.common_Format)
                .setMessage(messageString)
                .setNegativeButton(R.string.common_dialog_cancel_button, null)
                .setPositiveButton(R.string.common_dialog_ok_button, (DialogInterface dialog, int which) -> initHdd(BC_CMD_E.E_BC_CMD_INIT_HDD))
                .show();
    }

    /**
     * Runs on the device's post queue. It opens the device, packs the selected disks into two
     * parallel arrays, sends them, and waits for the command's response through a subscription.
     */
    private void initHdd(BC_CMD_E initType) {
        if (mSelDevice == null) {
            Utility.showErrorTag();
            return;
        }

        // Touches are blocked so the selection cannot change while the command is pending.
        setLoading(true);
        mSelDevice.post(() -> {
            mSelDevice.openDevice();
            // If the device did not reach the open state, nothing is sent and the failure screen
            // is shown.
            if (mSelDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                onInitFailed();
                return;
            }
            // The first pass counts the selections so both arrays can be sized exactly.
            int selectHddCount = 0;
            for (int i = 0; i < mUiHddList.size(); i++) {
                if (mUiHddList.get(i).getIsSel()) {
                    selectHddCount++;
                }
            }
            int[] hddNumbers = new int[selectHddCount];
            int[] hddStStorageTypes = new int[selectHddCount];
            // Starts at -1 because it is incremented before each write. For example, with disks 0
            // and 2 of three selected, their numbers land at indexes 0 and 1.
            int index = -1;

            for (int i = 0; i < mUiHddList.size(); i++) {
                if (mUiHddList.get(i).getIsSel()) {
                    index++;
                    hddNumbers[index] = mUiHddList.get(i).getINumber();
                    hddStStorageTypes[index] = mUiHddList.get(i).getStorageType();
                }
            }

            int rtn = mSelDevice.remoteInitHddJni(hddNumbers, selectHddCount, hddStStorageTypes);

            // A failure reported here means no response callback will come, so the failure is
            // shown directly.
            if (BC_RSP_CODE.isFailedNoCallback(rtn)) {
                onInitFailed();
                return;
            }

            // Drops the callback of an earlier attempt so a retry does not leave two callbacks
            // registered.
            if (mInitHDDCallback != null)
                CMDSubscriptionCenter.unsubscribe(mSelDevice, mInitHDDCallback);

            mInitHDDCallback = (sender, err, pFrame) -> {
                if (BC_RSP_CODE.E_BC_RSP_OK == err) {
                    if (mSelDevice == null) {
                        Utility.showErrorTag();
                        return;
                    }

                    // On success each selected disk is marked formatted and mounted, and every
                    // selection is cleared, so the copy pushed back has nothing ticked.
                    for (int i = 0; i < mUiHddList.size(); i++) {
                        if (mUiHddList.get(i).getIsSel()) {
                            mUiHddList.get(i).setHDDFormat(true);
                            mUiHddList.get(i).setHDDMount(true);
                        }
                        mUiHddList.get(i).setIsSel(false);
                    }

                    // The device gets fresh clones, which keeps mUiHddList separate from the
                    // device's list, as in init.
                    ArrayList<HDDInfo> sdkHDDList = new ArrayList<>();
                    for (HDDInfo hddinfo : mUiHddList) {
                        sdkHDDList.add((HDDInfo) hddinfo.clone());
                    }
                    mSelDevice.setHDDInfoList(sdkHDDList);
                    mSelDevice.setPlaybackHddState(0);

                    setLoading(false);
                    InitHddFragment.this.goNextPage();
                } else {
                    onInitFailed();
                }
            };

            // Subscribed after the command is sent. The callback handles both OK and error
            // responses for initType.
            CMDSubscriptionCenter.subscribe(initType, mSelDevice, mInitHDDCallback, true,
                    50);
        });
    }

    /**
     * Switches to the UI thread because it is called from the posted task and from the response
     * callback.
     */
    private void onInitFailed() {
        runOnUiThread(() -> {
            setLoading(false);
            showSetupFailed();
        });
    }

    /**
     * Shows the button spinner and blocks touches while busy. Both are undone together.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            mNextBtn.showLoading();
            setIsBlockTouchEvent(true);
        } else {
            mNextBtn.stopLoading();
            setIsBlockTouchEvent(false);
        }
    }

    /**
     * Preselects the disks the device flags as needing format and builds the warning tip from
     * their labels.
     */
    private void initHddList() {
        // The adapter is refreshed even when there is no data to show.
        if (mSelDevice == null || mSelDevice.getHDDList() == null) {
            mHDDAdapter.notifyDataSetChanged();
            return;
        }

        for (HDDInfo hddInfo : mUiHddList) {
            if (hddInfo.getIsShouldFormat()) {
                hddInfo.setIsSel(true);
            }
        }

        // Labels are read from the device's list, which holds the same disks as mUiHddList because
        // mUiHddList was cloned from it.
        ArrayList<HDDInfo> _HDDList = mSelDevice.getHDDList();
        // With an empty list, the tip's visibility is left as the layout sets it.
        if (_HDDList.size() > 0) {
            ArrayList<String> NeedFormatHDDLabelList = new ArrayList<>();
            for (int i = 0; i < _HDDList.size(); i++) {
                if (_HDDList.get(i).getIsShouldFormat()) {
                    NeedFormatHDDLabelList.add(_HDDList.get(i).getHDDLabel());
                }
            }

            if (NeedFormatHDDLabelList.size() == 0) {
                mNotFormatTipText.setVisibility(View.INVISIBLE);
            } else {
                String expText = "";

                // IPC devices get a fixed sd-card warning that lists no labels.
                if (mSelDevice.getIsIPCDevice()) {
                    expText = String.format(Utility
                            .getResString(R.string.hdd_config_page_sdcard_not_formatted_warning));
                } else {
                    String labelText = "";
                    // Joins the labels with commas. For example, labels 1 and 3 give "[HDD(1)],
                    // [HDD(3)]", and two or more labels select the plural warning string.
                    for (int i = 0; i < NeedFormatHDDLabelList.size(); i++) {
                        if (i > 0) {
                            labelText = labelText + ", [HDD(" + NeedFormatHDDLabelList.get(i) + ")]";
                        } else {
                            labelText = labelText + "[HDD(" + NeedFormatHDDLabelList.get(i) + ")]";
                        }
                    }

                    if (NeedFormatHDDLabelList.size() <= 1) {
                        // one
                        expText = String
                                .format(Utility
                                                .getResString(R.string.hdd_config_page_not_formatted_warning),
                                        labelText);
                    } else {
                        // more than one
                        expText = String
                                .format(Utility
                                                .getResString(R.string.hdd_config_page_two_or_more_devices_not_formatted_warning),
                                        labelText);
                    }
                }

                mNotFormatTipText.setVisibility(View.VISIBLE);
                mNotFormatTipText.setText(expText);
            }
        }

        mHDDAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Dismisses an open dialog so it does not outlive the fragment. Unsubscribing stops the
        // response callback from firing after the fragment is gone.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        CMDSubscriptionCenter.unsubscribe(mSelDevice, mInitHDDCallback);
        super.onDestroy();
    }
}

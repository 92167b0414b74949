/*
 * Loads the current device's disk list, draws one selectable row per disk and lets an
 * administrator format the chosen disks. loadData asks the device for the disk configuration, and
 * refreshItems draws the answer, which arrives off the UI thread; a failed answer instead shows a
 * retryable failure. Selection is kept on the HDDInfo objects of the device's own list.
 * onFormatClick reads those objects back, and formatHdd sends their numbers and types.
 * mIsFormatting is set when a format is sent and cleared when it ends, and while set it blocks
 * both row toggling and a second format. Every finished format reloads the list.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * Storage page of a device: each hard disk or SD card with its state and space, and formatting
 * of the chosen ones (administrators only). Opened from the settings, the device list or the
 * player when the storage must be formatted first.
 */
public class HDDFragment extends BCFragment {
    private static final String TAG = "HDDFragment";
    /**
     * Argument key under which newInstance stores whether the page was opened from the player.
     */
    private static final String KEY_IS_FROM_PLAYER = "IS_FROM_PLAYER";
    // Formatting a disk can take a while on the device.
    private static final int FORMAT_TIMEOUT_SECONDS = 60;

    private Device mDevice;
    private BCNavigationBar mNavigationBar;
    private LinearLayout mItemContainer;
    private LoadDataView mLoadDataView;
    /**
     * True from sending a format until its answer or failure is handled; every read and write of
     * it here happens on the UI thread.
     */
    private boolean mIsFormatting;

    public static HDDFragment newInstance(boolean isFromPlayer) {
        HDDFragment fragment = new HDDFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_FROM_PLAYER, isFromPlayer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view references are taken here, before onViewCreated uses them, and the page's root
        // is what the fragment shows.
        SettingsListPage page = new SettingsListPage(inflater.getContext());
        mNavigationBar = page.navigationBar;
        mItemContainer = page.itemContainer;
        mLoadDataView = page.loadDataView;
        return page.root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The device is whichever is globally current at view creation; if none is set, loadData
        // shows a failure, and a retry meets the same check.
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mNavigationBar.setTitle(R.string.remote_config_storage_title);
        mNavigationBar.setLeftClickListener(v -> onBackPressed());
        mNavigationBar.hideRightButton();
        // Retry repeats the whole request.
        mLoadDataView.setRetryListener(v -> loadData());
        loadData();
    }

    private void loadData() {
        if (mDevice == null) {
            Utility.showErrorTag();
            mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            return;
        }
        mLoadDataView.setVisibility(View.VISIBLE);
        mLoadDataView.setLoading();
        // A send failure goes to onFail, and the answer to E_BC_CMD_GET_HDD_CFG goes to the
        // lambda, where any code but OK counts as a failure. On OK, refreshItems reads
        // mDevice.getHDDList().
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.remoteGetHddJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int error) {
                showLoadFailed();
            }
        }, BC_CMD_E.E_BC_CMD_GET_HDD_CFG, (sender, rspCode, bundle) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                showLoadFailed();
                return;
            }
            refreshItems();
        });
    }

    private void showLoadFailed() {
        // Answers arrive off the UI thread, so the view is changed on it, and not at all once the
        // fragment has left its activity.
        runOnUiThread(() -> {
            if (!isAdded()) {
                return;
            }
            mLoadDataView.setVisibility(View.VISIBLE);
            mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
        });
    }

    private void refreshItems() {
        runOnUiThread(() -> {
            if (!isAdded()) {
                return;
            }
            mLoadDataView.loadSuccess();
            mLoadDataView.setVisibility(View.GONE);
            // Rows are rebuilt from scratch on each load, so a reload after formatting shows the
            // new state and drops stale rows.
            mItemContainer.removeAllViews();
            ArrayList<HDDInfo> hddList = mDevice.getHDDList();
            // With no disk, one plain row says so and the format action is hidden.
            if (hddList.isEmpty()) {
                RemoteItemLayout emptyItem = new RemoteItemLayout(getContext());
                emptyItem.setSysInfoModeWithParams(0, Utility.getResString(R.string.remote_config_storage_none), "");
                emptyItem.setDiverMode(RemoteItemLayout.DIVER_MODE_BOTTOM);
                mItemContainer.addView(emptyItem);
                mNavigationBar.hideRightTextView();
                return;
            }
            for (int i = 0; i < hddList.size(); i++) {
                HDDInfo hddInfo = hddList.get(i);
                RemoteItemLayout item = new RemoteItemLayout(getContext());
                String name = hddInfo.getStorageType() == HDDInfo.STORAGE_TYPE_SD_CARD
                        ? Utility.getResString(R.string.remote_config_storage_sd_card)
                        : Utility.getResString(R.string.remote_config_storage_hdd);
                // The resource text numbers disks from one, e.g. getINumber() 0 gives disk 1.
                name = String.format(name, hddInfo.getINumber() + 1);
                String state;
                if (hddInfo.getIsShouldFormat()) {
                    state = Utility.getResString(R.string.remote_config_storage_need_format);
                } else {
                    // Done in long so the multiplication by 1024 below cannot overflow; e.g.
                    // capacity 1000 and free 400 give used 600, shown as convertCapacity(614400) +
                    // "/" + convertCapacity(1024000).
                    long used = (long) hddInfo.getHDDCapacity() - hddInfo.getHDDFreeSpace();
                    state = Utility.convertCapacity(used * 1024L) + "/"
                            + Utility.convertCapacity(hddInfo.getHDDCapacity() * 1024L);
                }
                // The check mark starts from the disk's own selection flag rather than being reset
                // on each load.
                item.setSelModeWithParams(name + "  " + state, hddInfo.getIsSel());
                // Only the last row gets the bottom divider.
                item.setDiverMode(i == hddList.size() - 1 ? RemoteItemLayout.DIVER_MODE_BOTTOM
                        : RemoteItemLayout.DIVER_MODE_MIDDLE);
                item.setOnClickListener(v -> {
                    if (mIsFormatting) {
                        return;
                    }
                    // Toggles the flag on the device's HDDInfo and the check mark together;
                    // onFormatClick later reads only the flag.
                    hddInfo.setIsSel(!hddInfo.getIsSel());
                    item.getSelView().setVisibility(hddInfo.getIsSel() ? View.VISIBLE : View.INVISIBLE);
                });
                mItemContainer.addView(item);
            }
            // Only administrators get the Format action.
            if (mDevice.getHasAdminPermission()) {
                mNavigationBar.showRightTextView(Utility.getResString(R.string.remote_config_storage_format),
                        v -> onFormatClick());
            }
        });
    }

    private void onFormatClick() {
        // Blocks a second format while one is running.
        if (mIsFormatting) {
            return;
        }
        ArrayList<HDDInfo> selected = new ArrayList<>();
        // The choice is read from the device's list at click time, i.e. from the flags toggled on
        // the rows.
        for (HDDInfo hddInfo : mDevice.getHDDList()) {
            if (hddInfo.getIsSel()) {
                selected.add(hddInfo);
            }
        }
        // Nothing chosen, nothing to format.
        if (selected.isEmpty()) {
            BCToast.showToast(getContext(), R.string.remote_config_storage_choose_tip);
            return;
        }
        // Nothing is sent until the user confirms; No only closes the dialog.
        new BCDialogBuilder(getContext())
                .setTitle(R.string.remote_config_storage_format)
                .setMessage(R.string.remote_config_storage_format_dialog_message)
                .setPositiveButton(R.string.common_dialog_yes_button, (dialog, which) -> formatHdd(selected))
                .setNegativeButton(R.string.common_dialog_no_button, null)
                .show();
    }

    private void formatHdd(ArrayList<HDDInfo> selected) {
        // Builds index-aligned arrays for the native call. E.g. chosen disks 0 (hard disk) and 2
        // (SD card) give numbers [0, 2], types [hard disk, SD card] and count 2.
        int count = selected.size();
        int[] numbers = new int[count];
        int[] types = new int[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = selected.get(i).getINumber();
            types[i] = selected.get(i).getStorageType();
        }
        // Set before posting, so rows and the Format action stay locked until onFormatFinished
        // runs.
        mIsFormatting = true;
        mNavigationBar.showProgress();
        // The answer is awaited up to FORMAT_TIMEOUT_SECONDS; a send failure and any non-OK answer
        // both end as a failed format.
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.remoteInitHddJni(numbers, count, types);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int error) {
                onFormatFinished(false);
            }
        }, BC_CMD_E.E_BC_CMD_INIT_HDD, (sender, rspCode, bundle) ->
                onFormatFinished(BC_RSP_CODE.E_BC_RSP_OK == rspCode), FORMAT_TIMEOUT_SECONDS);
    }

    private void onFormatFinished(boolean isSuccess) {
        runOnUiThread(() -> {
            // Cleared before the isAdded check, so the flag is reset even when the page is gone.
            mIsFormatting = false;
            if (!isAdded()) {
                return;
            }
            mNavigationBar.stopProgress();
            BCToast.showToast(getContext(), isSuccess ? R.string.remote_config_storage_format_succeeded
                    : R.string.common_operate_failed);
            // The device reports the disks again after a format, with their new state.
            loadData();
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returns true so the back press is consumed here.
        backToLastFragment();
        return true;
    }
}

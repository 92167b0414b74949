/*
 * Shows a two-choice screen for a device's video standard, NTSC or PAL, and writes the choice back
 * to the device. On entering, it copies the global device's general system settings into the edit
 * device, first fetching them with an asynchronous get command if none are cached, then marks
 * whichever option matches. Tapping the option already in effect just returns to the previous
 * page. Tapping the other one sends an asynchronous set command, after a confirmation dialog
 * unless the device reports itself as an NVR. The shared mCallback stores the chosen value on
 * success and is unsubscribed when the fragment is destroyed.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;
import com.android.bc.util.Utility;

public class VideoStandardFragment extends BaseRemoteLoadFragment {

    private final static String TAG = "VideoStandardFragment";

    private RemoteItemLayout mNTSCItem;
    private RemoteItemLayout mPalItem;

    /**
     * Value passed to the latest set request; mCallback copies it into the edit device's settings
     * only when the device answers OK, so the local copy changes only after a successful set.
     */
    private BCSYSGeneral.BC_TVSYSTEM_E mSettingValue;

    @Override
    protected void findContainerChildViews() {

        mNTSCItem = getView().findViewById(R.id.ntsc_item);
        mPalItem = getView().findViewById(R.id.pal_item);

        mNTSCItem.setDiverMode(0);
        mPalItem.setDiverMode(2);

        reportEvent("RemoteConfig    ", "enterVideoStandardPage");
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Starts in load mode 1; only the fetch path in configVideoStandard switches to 0 while
        // waiting.
        setLoadMode(1);
        if (mEditDevice == null || mSelGlobalDevice == null) {
            Utility.showErrorTag();
            return;
        }
        // Cloning gives the edit device its own settings object, so later writes to the edit copy
        // leave the global device's object unchanged.
        final BCSYSGeneral bcsysGeneral = mSelGlobalDevice.getDeviceRemoteManager().getSysGeneral();
        if (bcsysGeneral == null){
            Log.e(TAG, "(iniData) --- bcsysGeneral is null");
            // No cached settings yet, so fetch them from the device; a successful reply fills both
            // copies and refreshes the rows.
            configVideoStandard();
        } else {
            mEditDevice.getDeviceRemoteManager().setSysGeneral((BCSYSGeneral) bcsysGeneral.clone());
            refreshDataAndItems();
        }
    }

    @Override
    protected void refreshDataAndItems() {
        if (mEditDevice == null || mSelGlobalDevice == null) {
            Utility.showErrorTag();
            return;
        }

        // This is the global device's object, not the clone held by the edit device. Each row is
        // selected when its standard's numeric value equals the stored one, so at most one row is
        // marked, and none for any other standard.
        final BCSYSGeneral cloneSysGeneral = mSelGlobalDevice.getDeviceRemoteManager().getSysGeneral();

        mNTSCItem.setSelModeWithParams(
                BCSYSGeneral.getVideoStandardString(BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_NTSC.getValue()),
                cloneSysGeneral.mVideStandard.getValue() == BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_NTSC.getValue());
        mPalItem.setSelModeWithParams(
                BCSYSGeneral.getVideoStandardString(BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_PAL.getValue()),
                cloneSysGeneral.mVideStandard.getValue() == BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_PAL.getValue());
    }

    private void configVideoStandard(){
        // Load mode 0 is shown while the get request is in flight; a send failure or a non-OK
        // reply switches to -1, and success switches to 1.
        setLoadMode(0);
        Device.DeviceCommand command = new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mSelGlobalDevice.remoteGetSysGeneralCfgJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int status) {
                setLoadMode(-1);
            }
        };
        mSelGlobalDevice.postAsync(command, BC_CMD_E.E_BC_CMD_GET_SYS, (sender, rspCode, data) -> {
            if(BC_RSP_CODE.E_BC_RSP_OK != rspCode){
                setLoadMode(-1);
                return;
            }
            // Reaching here means the get succeeded, so the global device now holds the settings;
            // a clone is given to the edit device, as on page entry.
            final BCSYSGeneral mSysGeneral = mSelGlobalDevice.getDeviceRemoteManager().getSysGeneral();
            mEditDevice.getDeviceRemoteManager().setSysGeneral((BCSYSGeneral) mSysGeneral.clone());
            refreshDataAndItems();
            setLoadMode(1);
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
        if (mEditDevice == null) {
            Utility.showErrorTag();
            return;
        }

        // Choosing the standard already stored in the edit copy needs no command, so the page just
        // closes.
        mNTSCItem.setOnClickListener(v -> {
            reportEvent("RemoteConfig    ", "remoteStandardNTSC");
            if (mEditDevice.getDeviceRemoteManager().getSysGeneral().mVideStandard ==
                    BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_NTSC) {
                backToLastFragment();
            } else {
                // NVR devices skip the warning dialog and are set at once; other devices must
                // confirm first, and Cancel leaves everything as it is.
                if (mSelGlobalDevice.getDeviceTypeFromSDK() == BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_NVR.getValue()) {
                    setToBoard(BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_NTSC);
                    return;
                }
                final String message = Utility.getResString(R.string.video_standard_page_warning);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.config_views_no_available_devices_dialog_title);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.common_dialog_ok_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                setToBoard(BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_NTSC);
                            }
                        });
                builder.setNegativeButton(R.string.common_dialog_cancel_button, null);
                builder.create().show();
            }
        });

        // Same flow as the NTSC row, with PAL as the target.
        mPalItem.setOnClickListener(v -> {
            reportEvent("RemoteConfig    ", "remoteStandardPAL");
            if (mEditDevice.getDeviceRemoteManager().getSysGeneral().mVideStandard ==
                    BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_PAL) {
                backToLastFragment();
            } else {
                if (mSelGlobalDevice.getDeviceTypeFromSDK() == BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_NVR.getValue()) {
                    setToBoard(BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_PAL);
                    return;
                }
                final String message = Utility.getResString(R.string.video_standard_page_warning);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.config_views_no_available_devices_dialog_title);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.common_dialog_ok_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                setToBoard(BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_PAL);
                            }
                        });
                builder.setNegativeButton(R.string.common_dialog_cancel_button, null);
                builder.create().show();
            }
        });
    }

    /**
     * Shows progress, then posts the set command on the edit device. A send failure calls
     * setFailed directly, while the device's reply goes to mCallback.
     */
    final void setToBoard(final BCSYSGeneral.BC_TVSYSTEM_E value) {
        mSettingValue = value;
        mBCNavigationBar.showProgress();

        final BC_CMD_E command = BC_CMD_E.E_BC_CMD_SET_SYS;
        mEditDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mEditDevice.setStandard(value.getValue());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int status) {
                setFailed();
            }
        }, command, mCallback);
    }

    private void setFailed(){
        mBCNavigationBar.stopProgress();
        Utility.showToast(R.string.common_setting_info_failed);
    }

    /**
     * Shared reply handler for set commands. A non-OK code stops the progress and shows a toast;
     * an OK code records mSettingValue in the edit copy and leaves the page.
     */
    ICallbackDelegate mCallback = new ICallbackDelegate() {
        @Override
        public void resultCallback(Object sender, BC_RSP_CODE rspCode, Bundle data) {
            if(BC_RSP_CODE.E_BC_RSP_OK != rspCode){
                setFailed();
                return;
            }

            // Renew data
            BCSYSGeneral generalInfo = mEditDevice.getDeviceRemoteManager().getSysGeneral();
            generalInfo.mVideStandard = mSettingValue;
            mBCNavigationBar.stopProgress();
            backToLastFragment();
        }
    };

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.video_standard_layout;
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.remote_config_page_system_section_video_standard_item_label;
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Removes mCallback from the edit device's command subscriptions, so a reply arriving
        // after destroy is not delivered to this fragment.
        CMDSubscriptionCenter.unsubscribe(mEditDevice, mCallback);
    }
}

/*
 * Shows and edits the remote (RF) alarm settings of the selected device: an enable toggle, a
 * sensitivity row and a schedule row above a description text. Each time the page becomes visible,
 * a get request is posted to the device thread and a callback is subscribed; that callback clones
 * the device's RFDetector into the edit device, copies its enable flag into mIsUiOn and redraws
 * the rows. Flipping the toggle posts a set request built from the device's current detector with
 * only the enable flag replaced. A successful save updates the global device and its database
 * record, while any failure restores mIsUiOn from the device and redraws. Both callbacks are
 * unsubscribed when the fragment is destroyed.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCToast;
import com.android.bc.component.RemoteSubItemView;
import com.android.bc.component.RemoteToggleView;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.remoteConfig.OutputSchedule.PirNewScheduleFragment;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.util.Utility;

public class RFFragment extends BaseRemoteLoadFragment {
    private static final String TAG = "RFFragment";

    // Views
    private RemoteToggleView mEnableRFItem;
    private RemoteSubItemView mScheduleItem;
    private TextView mRfDescriptionTv;
    private RemoteSubItemView mSensitivityValueItem;

    /**
     * Enable state the page displays: taken from the device on load, from the toggle before a
     * save, and restored from the device's detector whenever a save fails.
     */
    private boolean mIsUiOn = false;

    // callbacks
    private ICallbackDelegate mRfGetCallback;
    /**
     * Replaced on every save, with the previous instance unsubscribed first.
     */
    private BaseSaveCallback mSetRfCallback;

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.remote_rf_fragment_layout;
    }

    @Override
    public String getModuleName() {
        return "RemoteConfig    ";
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.remote_config_page_alarm_section_rf_settings_item_label;
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean isHidden) {
        return false;
    }

    @Override
    protected void findContainerChildViews() {
        //Find views by FindViewsById.
        mEnableRFItem = getView().findViewById(R.id.enable_rf_item);
        mScheduleItem = getView().findViewById(R.id.rf_schedule_item);
        mSensitivityValueItem = getView().findViewById(R.id.sensitivity_value_item);
        mRfDescriptionTv = getView().findViewById(R.id.rf_description_tv);

        mBCNavigationBar.hideRightButton();
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Every load asks for the detector at index 0.
        getRFData(0);
    }

    @Override
    protected void onFragmentVisible() {
        // Reloading on each return lets changes made on the schedule or sensitivity sub-pages show
        // up here.
        callGetDataOnEnterPage();
        super.onFragmentVisible();
    }

    @Override
    protected void refreshDataAndItems() {
        // Callbacks can arrive after the fragment is detached, and then there are no views to
        // update.
        if (!isAdded()) {
            return;
        }
        if (mSelGlobalDevice == null) {
            Utility.showErrorTag();
            return;
        }
        RFDetector selRf = mSelGlobalDevice.getRFDetector();
        // When the SDK reports more than one RF detector, this returns before any view is touched,
        // so the rows keep their layout defaults.
        if (mSelGlobalDevice.getRfNumbersFromSDK() > 1) {
            return;
        }


        mEnableRFItem.setVisibility(View.VISIBLE);
        mEnableRFItem.setData(R.string.remote_config_page_alarm_section_rf_settings_item_label, mIsUiOn, false);
        boolean sumMod = mSelGlobalDevice.isSupportEmailTask();
        boolean isSupportMotionAlarmVoice = mSelGlobalChannel != null &&
                (mSelGlobalChannel.isSupportAudioAlarmToggle()
                        || mSelGlobalChannel.getIsSupportCustomRingtone());
        if (isSupportMotionAlarmVoice) {
            mRfDescriptionTv.setText(R.string.remote_config_pir_settings_describe_with_siren);
        } else {
            mRfDescriptionTv.setText(R.string.remote_config_pir_settings_describe_no_siren);
        }
        // The sensitivity row appears only while the alarm is on and the detector supports
        // sensitivity.
        if (mIsUiOn && selRf.isSupportSensitivity()) {
            mSensitivityValueItem.setVisibility(View.VISIBLE);
            String value = "";
            // Only RF version 4 gets a text value; other versions show the row with an empty
            // value.
            if (mSelGlobalDevice.getRfVersion() == 4) {
                // The stored value is inverted on a 1–100 scale: a stored 1 shows as 100 (high)
                // and a stored 100 shows as 1 (low).
                value = getValueTv(100 - selRf.getSensitivityValue() + 1);
            }

            mSensitivityValueItem.setData(R.string.common_Sensitivity, value, true);
        } else {
            mSensitivityValueItem.setVisibility(View.GONE);
        }
        // The schedule row is shown only while the alarm is on and the device does not support
        // email tasks.
        if (mIsUiOn && !sumMod) {
            mScheduleItem.setVisibility(View.VISIBLE);
            mScheduleItem.setData(R.string.common_view_schedule, "", !selRf.isSupportSensitivity());
        } else {
            mScheduleItem.setVisibility(View.GONE);
        }
    }
    /**
     * Picks a template by threshold and formats the number into it: below 33 gives low (20 → low),
     * above 66 gives high (67 → high), and 33 to 66 inclusive gives mid (50 → mid). The number is
     * passed as a string, so each template's placeholder receives text.
     */
    private String getValueTv(int powerLevel) {
        String result;
        String sensitivityMid = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_mid);
        String sensitivityHigh = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_high);
        String sensitivityLow = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_low);
        result = sensitivityMid;
        if (powerLevel < 33) {
            result = sensitivityLow;
        } else if (powerLevel > 66) {
            result = sensitivityHigh;
        }

        return String.format(result, "" + powerLevel);
    }
    @Override
    protected void removeCallbacksOnDestroy() {
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mRfGetCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mSetRfCallback);
    }

    /**
     * Posts the get request to the device thread; the shared callback then fills the edit device
     * and redraws. Load modes used here are 0 while loading, -1 on failure and 1 once loaded.
     */
    private void getRFData(final int index) {
        if (mSelGlobalDevice == null) {
            return;
        }
        setLoadMode(0);
        final BC_CMD_E cmdCode = BC_CMD_E.E_BC_CMD_GET_RF_CFG;
        mSelGlobalDevice.post(() -> {
            if (!openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice)) {
                return;
            }

            // If the request cannot be sent, no response will ever arrive, so the page switches
            // straight to failure mode.
            if (BC_RSP_CODE.isFailedNoCallback(mSelGlobalDevice.remoteGetRfAlarmCfgJni(index))) {
                setLoadMode(-1);
                return;
            }

            if (mRfGetCallback == null) {
                mRfGetCallback = (sender, rspCode, extraData) -> {
                    if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                        setLoadMode(-1);
                        return;
                    }
                    //update edit device and UI of this page
                    RFDetector rfDetector = (RFDetector) mSelGlobalDevice.getRFDetector().clone();
                    // The edit device receives a clone of the detector just loaded, and the
                    // displayed enable state is taken from that clone before the redraw.
                    mEditDevice.setRFDetector(rfDetector);
                    mIsUiOn = rfDetector.getIsEnable();

                    refreshDataAndItems();
                    setLoadMode(1);
                };
            }
            // The callback is subscribed after the request is sent, inside the same posted task on
            // the device thread.
            CMDSubscriptionCenter.subscribe(cmdCode, mSelGlobalDevice, mRfGetCallback);
        });
    }

    @Override
    protected void setListener() {
        super.setListener();

        mEnableRFItem.setOnToggleItemClickListener((view, isOn) -> {
            // mIsUiOn changes before the save starts, so a redraw during saving already shows the
            // new state; the failure paths set it back from the device.
            mIsUiOn = isOn;
            reportEvent(isOn ? "remoteAlarmEnable" : "remoteAlarmDisable");
            setRfInfo(isOn);

        });
        mScheduleItem.setOnClickListener(view -> {
            reportEvent("remoteAlarmSchedule");
            goToSubFragment(new PirNewScheduleFragment());
        });
        mSensitivityValueItem.setOnClickListener(view -> {
            reportEvent("remoteAlarmSensitivity");
            // RF version 4 edits a numeric value, while every other version edits a sensitivity
            // mode.
            if (mSelGlobalDevice.getRfVersion() == 4) {
                goToSubFragment(new PirSensitivityValueAdjustFragment());
            } else {
                goToSubFragment(new PirSensitivityModeFragment());
            }
        });
    }

    /**
     * Saves only the enable flag: all other detector fields are sent back as the device currently
     * holds them. The response is handled by a fresh save callback.
     */
    public void setRfInfo(boolean isOn) {
        if (mSelGlobalDevice == null) {
            Utility.showErrorTag();
            return;
        }
        if (!mSelGlobalDevice.getHasAdminPermission()) {
            BCToast.showToast(getContext(), R.string.common_no_admin_permission_message);
            return;
        }
        final BC_CMD_E cmdCode = BC_CMD_E.E_BC_CMD_SET_RF_CFG;
        setNavProgress(true);

        mSelGlobalDevice.post(() -> {
            // If the device cannot be opened, the toggle is reverted to the device's stored state,
            // and the redraw runs on the UI thread because this code runs on the device thread.
            if (!openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice)) {
                mIsUiOn = getGlobalSelDevice().getRFDetector().getIsEnable();
                runOnUiThread(this::refreshDataAndItems);
                return;
            }
            RFDetector rf = mSelGlobalDevice.getRFDetector();

            if (BC_RSP_CODE.isFailedNoCallback(mSelGlobalDevice.remoteSetRfAlarmCfgJni(rf.isCopyTo(), rf.getRfId(),
                    isOn, rf.getInvalid(), rf.getIsAudioWarning(), rf.getIsSendPush(), rf.getIsSendEmail(),
                    rf.getIsRecord(), rf.getTimeTable(),
                    rf.getSensitivityMode(), rf.getSensitivityValue(), rf.isReduceFalseAlarm()))) {
                showFailed();
                return;
            }

            // Removing the previous save callback means only the latest save handles the response.
            if (mSetRfCallback != null) {
                CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mSetRfCallback);
            }
            mSetRfCallback = new BaseSaveCallback() {
                @Override
                public void resultCallback(Object sender, BC_RSP_CODE rspCode, Bundle extraData) {
                    if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                        RFFragment.this.showFailed();
                        return;
                    }
                    //update global device and UI of this page
                    mSelGlobalDevice.getRFDetector().setIsEnable(isOn);
                    // On success, both the in-memory detector and the device record take the new
                    // state, and then the record is written to the database.
                    mSelGlobalDevice.getDBDeviceInfo().setIsRfAlarmOpen(isOn);
                    GlobalAppManager.getInstance().updateDeviceInDB(mSelGlobalDevice);
                    RFFragment.this.setNavProgress(false);
                    RFFragment.this.refreshDataAndItems();
                }
            };
            CMDSubscriptionCenter.subscribe(cmdCode, mSelGlobalDevice, mSetRfCallback);
        });
    }

    @Override
    protected void showFailed() {
        // Resets the displayed state from the global device's detector. The redraw is pushed to
        // the UI thread because this is also called from the device thread.
        mIsUiOn = getGlobalSelDevice().getRFDetector().getIsEnable();
        runOnUiThread(this::refreshDataAndItems);
        super.showFailed();
    }
}

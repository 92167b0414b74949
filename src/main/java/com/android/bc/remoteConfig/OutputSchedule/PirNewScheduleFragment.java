/*
 * Edits the PIR alarm hours on a clone of the device's RFDetector. A saved copy of the table taken
 * at load decides whether Save sends anything. Every field of the clone is sent in one call, and
 * the device takes the clone as its config only after an OK answer. The PIR config lives on the
 * Device, not on the Channel.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.ALARM_DEF;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.util.Utility;

import java.util.Arrays;

/**
 * The hours in which the PIR sensor raises alarms. The device's PIR config is cloned, the clone's
 * hours edited and the whole config sent; the clone becomes the device's config once accepted.
 */
public class PirNewScheduleFragment extends BaseScheduleFragment {
    private static final String TAG = "PirNewScheduleFragment";

    /**
     * Device of the current channel; it holds the PIR config and receives the command.
     */
    private Device mDevice;
    /**
     * Clone being edited; null until initScheduleData succeeds.
     */
    private RFDetector mEditDetector;
    /**
     * Table as loaded, kept as the baseline for isScheduleChanged.
     */
    private int[] mOriginTimeTable;
    /**
     * Callback of the latest save, kept so that it can be unsubscribed.
     */
    private ICallbackDelegate mSaveCallback;

    @Override
    protected String getTitleText() {
        return Utility.getResString(R.string.common_view_schedule);
    }

    @Override
    protected boolean initScheduleData() {
        mDevice = mChannel.getDevice();
        // A channel without a device counts as having no data, so initScheduleData returns false.
        RFDetector detector = mDevice == null ? null : mDevice.getRFDetector();
        if (detector == null || detector.getTimeTable() == null) {
            return false;
        }
        // The clone keeps grid edits away from the device's config until the device accepts them.
        mEditDetector = (RFDetector) detector.clone();
        // An array copy, so later edits to the clone's table do not also change the baseline.
        mOriginTimeTable = mEditDetector.getTimeTable().clone();
        return true;
    }

    @Override
    public boolean isCellOn(int index) {
        // Any nonzero value counts as an active hour.
        return mEditDetector.getTimeTable()[index] != 0;
    }

    @Override
    public void setCellOn(int index, boolean isOn) {
        // An active hour holds the PIR alarm flag; an inactive hour holds 0.
        mEditDetector.getTimeTable()[index] = isOn ? ALARM_DEF.BC_ALARM_IN_PIR : 0;
    }

    @Override
    public int getCellColor(int index) {
        return isCellOn(index) ? ALARM_ZONE_COLOR : EMPTY_COLOR;
    }

    @Override
    protected boolean isScheduleChanged() {
        // Before the data is loaded this reports no change, so Save just leaves the page.
        return mEditDetector != null && !Arrays.equals(mOriginTimeTable, mEditDetector.getTimeTable());
    }

    @Override
    protected void saveSchedule() {
        // Captures the object being sent, so the callback stores exactly what the device accepted.
        final RFDetector rf = mEditDetector;
        // Replaces any callback left from an earlier Save.
        CMDSubscriptionCenter.unsubscribe(mSaveCallback);
        mSaveCallback = (sender, code, data) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                onSaveResult(false);
                return;
            }
            // Only an OK answer hands the clone to the device. Any other code keeps the old
            // config.
            mDevice.setRFDetector(rf);
            onSaveResult(true);
        };
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // The whole config is sent, with every field taken from the clone. Only the hour
                // table can differ from what was loaded.
                return mDevice.remoteSetRfAlarmCfgJni(rf.isCopyTo(), rf.getRfId(), rf.getIsEnable(), rf.getInvalid(),
                        rf.getIsAudioWarning(), rf.getIsSendPush(), rf.getIsSendEmail(), rf.getIsRecord(),
                        rf.getTimeTable(), rf.getSensitivityMode(), rf.getSensitivityValue(), rf.isReduceFalseAlarm());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                // The command could not be sent, so the save is reported as failed.
                onSaveResult(false);
            }
        }, BC_CMD_E.E_BC_CMD_SET_RF_CFG, mSaveCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the save callback together with the page.
        CMDSubscriptionCenter.unsubscribe(mSaveCallback);
    }
}

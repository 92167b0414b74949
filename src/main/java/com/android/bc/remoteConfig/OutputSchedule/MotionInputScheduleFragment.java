/*
 * Edits the motion-detection hour grid on a clone of the channel's MDetector. A saved copy of the
 * table taken at load decides whether Save sends anything. The whole clone is sent, and the
 * channel takes it as its config only when the device answers OK.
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
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.Utility;

import java.util.Arrays;

/**
 * The hours in which motion detection raises alarms. The page edits a clone of the channel's motion
 * config and sends all of it with the new hours; the clone replaces the channel's config once the
 * device accepted it.
 */
public class MotionInputScheduleFragment extends BaseScheduleFragment {
    private static final String TAG = "MotionInputScheduleFragment";

    /**
     * Clone being edited; null until initScheduleData succeeds.
     */
    private MDetector mEditDetector;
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
        MDetector detector = mChannel.getChannelRemoteManager().getMDDetector();
        if (detector == null || detector.getTimeTable() == null) {
            return false;
        }
        // The clone keeps grid edits away from the channel's config until the device accepts them.
        mEditDetector = (MDetector) detector.clone();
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
        // An active hour holds the motion alarm flag; an inactive hour holds 0.
        mEditDetector.getTimeTable()[index] = isOn ? ALARM_DEF.BC_ALARM_IN_MD : 0;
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
        final MDetector detector = mEditDetector;
        // Replaces any callback left from an earlier Save.
        CMDSubscriptionCenter.unsubscribe(mSaveCallback);
        mSaveCallback = (sender, code, data) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                onSaveResult(false);
                return;
            }
            // Only an OK answer hands the clone to the channel. Any other code keeps the old
            // config.
            mChannel.getChannelRemoteManager().setMDDetector(detector);
            onSaveResult(true);
        };
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mChannel.remoteSetMotionJni(detector);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                // The command could not be sent, so the save is reported as failed.
                onSaveResult(false);
            }
        }, BC_CMD_E.E_BC_CMD_SET_MOTION, mSaveCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the save callback together with the page.
        CMDSubscriptionCenter.unsubscribe(mSaveCallback);
    }
}

/*
 * Loads, edits, reverts and saves one channel's alarm-output schedule, choosing push, FTP, audio
 * or buzzer by the type fixed at construction. Most methods re-read the live task from the channel
 * cache by that type, so the cached object is what gets compared, converted and sent. The clone
 * taken at construction is the baseline for checkDataHaveChanged and restoreData, and it moves to
 * the sent state after a save the device accepts. convertData writes the selected motion types
 * into the hourly table, and saveData runs it before sending.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.devicemanager.ALARM_DEF;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.playback.SelectedTypeModel;
import com.android.bc.remoteConfig.Contract.RemoteNewVersionScheduleContract;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AlarmOutTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BuzzerTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.FtpTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;

/**
 * Schedule model of the push, FTP, siren and buzzer tasks in the new schedule format (each hour a
 * mask of alarm-in types). Like the e-mail model it edits the channel's live task, keeps a clone
 * taken at construction to tell edits and to restore them, and sends the live task.
 */
public class RemoteNewVersionTaskScheduleModel implements RemoteNewVersionScheduleContract.Model {
    private static final String TAG = "RemoteNewVersionTaskScheduleModel";

    /**
     * Fixed for the model's life; every switch below dispatches on it.
     */
    private final int mType;
    private final Channel mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
    /**
     * Baseline snapshot, a separate clone, so edits to the live task never reach it. Stays null
     * when no task could be read.
     */
    private AlarmOutTaskInfo mOriginTaskInfo;
    /**
     * Holds the motion types the user picked, limited to what the task supports; null whenever the
     * baseline is null.
     */
    private SelectedTypeModel mSelectedMotionTypeModel;
    /**
     * The listener of the latest save; kept so the next save or removeAllCallback can unsubscribe
     * it.
     */
    private ICallbackDelegate mSaveDataCallback;

    /**
     * @param type one of the task types of {@link NewVersionBaseScheduleFragment}
     */
    public RemoteNewVersionTaskScheduleModel(int type) {
        mType = type;
        // With no channel or an unknown type there is no task, so the baseline and selection model
        // stay null. selectMotionType and convertData then do nothing, and checkDataHaveChanged
        // returns false.
        AlarmOutTaskInfo info = getScheduleData();
        if (info == null) {
            return;
        }
        mOriginTaskInfo = (AlarmOutTaskInfo) info.clone();
        mSelectedMotionTypeModel = new SelectedTypeModel(mOriginTaskInfo.getSupportAlarmInTypes());
    }

    @Override
    public boolean isSupportAi() {
        // False when there is no current channel.
        return mChannel != null && mChannel.getIsSupportAi();
    }

    @Override
    public AlarmOutTaskInfo getScheduleData() {
        if (mChannel == null) {
            return null;
        }
        switch (mType) {
            case NewVersionBaseScheduleFragment.TYPE_PUSH:
                return mChannel.getChannelRemoteManager().getPushTaskInfo();
            case NewVersionBaseScheduleFragment.TYPE_FTP:
                return mChannel.getChannelRemoteManager().getFtpTaskInfo();
            case NewVersionBaseScheduleFragment.TYPE_AUDIO:
                return mChannel.getChannelRemoteManager().getAudioTaskInfo();
            case NewVersionBaseScheduleFragment.TYPE_BUZZER:
                return mChannel.getChannelRemoteManager().getBuzzerTaskInfo();
            default:
                return null;
        }
    }

    private void setScheduleData(AlarmOutTaskInfo info) {
        switch (mType) {
            case NewVersionBaseScheduleFragment.TYPE_PUSH:
                mChannel.getChannelRemoteManager().setPushTaskInfo((PushTaskInfo) info);
                break;
            case NewVersionBaseScheduleFragment.TYPE_FTP:
                mChannel.getChannelRemoteManager().setFtpTaskInfo((FtpTaskInfo) info);
                break;
            case NewVersionBaseScheduleFragment.TYPE_AUDIO:
                mChannel.getChannelRemoteManager().setAudioTaskInfo((AudioTaskInfo) info);
                break;
            case NewVersionBaseScheduleFragment.TYPE_BUZZER:
                mChannel.getChannelRemoteManager().setBuzzerTaskInfo((BuzzerTaskInfo) info);
                break;
            default:
                break;
        }
    }

    private int sendScheduleData(AlarmOutTaskInfo info) {
        switch (mType) {
            case NewVersionBaseScheduleFragment.TYPE_PUSH:
                return mChannel.remoteSetPushTaskInfoJni(info.getIsEnable(), info.getTimeTable());
            case NewVersionBaseScheduleFragment.TYPE_FTP:
                return mChannel.remoteSetFtpTaskInfoJni(info.getIsEnable(), info.getTimeTable());
            case NewVersionBaseScheduleFragment.TYPE_AUDIO:
                return mChannel.remoteSetAudioTaskInfoJni(info.getIsEnable(), info.getTimeTable());
            case NewVersionBaseScheduleFragment.TYPE_BUZZER:
                return mChannel.remoteSetBuzzerTaskInfoJni(info.getIsEnable(), info.getTimeTable());
            default:
                // -1 stands for an unknown type, which has no send call.
                return -1;
        }
    }

    /**
     * Any type other than push, FTP or audio maps to the buzzer set command.
     */
    private BC_CMD_E getSetCommand() {
        switch (mType) {
            case NewVersionBaseScheduleFragment.TYPE_PUSH:
                return BC_CMD_E.E_BC_CMD_SET_PUSH_TASK;
            case NewVersionBaseScheduleFragment.TYPE_FTP:
                return BC_CMD_E.E_BC_CMD_SET_FTPTASK;
            case NewVersionBaseScheduleFragment.TYPE_AUDIO:
                return BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK;
            default:
                return BC_CMD_E.E_BC_CMD_SET_BUZZER_TASK;
        }
    }

    @Override
    public void selectMotionType(int motionType) {
        if (mSelectedMotionTypeModel == null) {
            return;
        }
        // Requested bits the task does not support are dropped. For example, asking for two types
        // when only one of them is supported stores just that one.
        mSelectedMotionTypeModel.setValue(motionType & mOriginTaskInfo.getSupportAlarmInTypes());
    }

    @Override
    public boolean canUseAiDogCat() {
        return mChannel != null && mChannel.getCanUseAiDogCat();
    }

    @Override
    public SelectedTypeModel getSelectMotionInfo() {
        return mSelectedMotionTypeModel;
    }

    @Override
    public boolean checkDataHaveChanged() {
        // Compares the live task with the baseline using the task's own equals. It is false when
        // either is missing.
        AlarmOutTaskInfo info = getScheduleData();
        if (info == null || mOriginTaskInfo == null) {
            return false;
        }
        return !info.equals(mOriginTaskInfo);
    }

    @Override
    public void saveData(M2PCallback<Integer> callback) {
        AlarmOutTaskInfo info = getScheduleData();
        if (info == null) {
            if (callback != null) {
                // No task to send, so failure is reported at once with -1 and nothing is posted.
                callback.onFailed(-1);
            }
            return;
        }
        // Rewrites the live table in place before sending, so the converted hours stay in the
        // cache whatever the device replies.
        convertData(info);
        // Drops the previous save's listener so only the latest save hears a reply.
        CMDSubscriptionCenter.unsubscribe(mSaveDataCallback);
        mSaveDataCallback = (sender, code, tag) -> {
            // The baseline only moves forward when a callback was given and the reply is OK.
            if (callback == null) {
                return;
            }
            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                callback.onFailed(code.getValue());
                return;
            }
            // The sent state is the new starting point for "changed" and "restore".
            mOriginTaskInfo = (AlarmOutTaskInfo) info.clone();
            callback.onSuccess(code.getValue());
        };
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return sendScheduleData(info);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int error) {
                // Posting failed before any reply. The device state is not passed on, only the
                // error code.
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        }, getSetCommand(), mSaveDataCallback);
    }

    /**
     * Puts the selected motion types into every hour that has any motion type, keeping the timing
     * bit as it is.
     */
    private void convertData(AlarmOutTaskInfo info) {
        if (mSelectedMotionTypeModel == null) {
            return;
        }
        int[] timeTable = info.getTimeTable();
        // 168 hours, 7 days times 24, the length of a week's table.
        for (int i = 0; i < 168; i++) {
            int originType = timeTable[i];
            boolean hasMotion = (originType & (~ALARM_DEF.BC_ALARM_IN_TIMING)) != 0;
            int newValue = originType & ALARM_DEF.BC_ALARM_IN_TIMING;
            if (hasMotion) {
                newValue |= (mSelectedMotionTypeModel.getValue() & (~ALARM_DEF.BC_ALARM_IN_TIMING));
            }
            timeTable[i] = newValue;
        }
    }

    @Override
    public void removeAllCallback() {
        // Stops a reply to a pending save from reaching the callback after the page is gone.
        CMDSubscriptionCenter.unsubscribe(mSaveDataCallback);
    }

    @Override
    public void restoreData() {
        if (mOriginTaskInfo != null) {
            // A fresh clone is installed so later edits to the cache cannot change the baseline,
            // and restoring twice still works.
            setScheduleData((AlarmOutTaskInfo) mOriginTaskInfo.clone());
        }
    }

    @Override
    public void convertData() {
        // Same conversion as during save, but on the cache only; nothing is sent.
        AlarmOutTaskInfo info = getScheduleData();
        if (info != null) {
            convertData(info);
        }
    }
}

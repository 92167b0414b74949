/*
 * Backs the email-alarm schedule screen for the current channel. The constructor clones the
 * channel's email task info as a baseline and seeds a motion-type selection from its supported
 * alarm-in types. The screen edits the live info held by the channel remote manager.
 * checkDataHaveChanged compares that live info against the baseline, and restoreData puts the
 * baseline back. saveData reports an analytics event, rewrites the live time table with the
 * selected motion bits and posts an async set-email-task command. Its response listener is kept in
 * a field so removeAllCallback can unsubscribe it.
 */
package com.android.bc.remoteConfig.email;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.devicemanager.ALARM_DEF;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.playback.SelectedTypeModel;
import com.android.bc.remoteConfig.Contract.RemoteNewVersionScheduleContract;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;

public class RemoteNewVersionEmailScheduleModel implements RemoteNewVersionScheduleContract.Model {

    /**
     * Read once when the object is built, so a later change of the global current device or
     * channel is not seen here.
     */
    private Device mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
    private Channel mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();

    private ICallbackDelegate mSaveDataCallback;
    /**
     * Baseline for checkDataHaveChanged and restoreData. It is taken with clone(), so it is a
     * separate object from the live info.
     */
    private EmailTaskInfo mOriginEmailTaskInfo;
    //被选中的动检类型
    private SelectedTypeModel mSelectedMotionTypeModel;

    public RemoteNewVersionEmailScheduleModel() {
        if (mDevice == null || mChannel == null) {
            return;
        }

        // The cast is needed because clone() is declared to return Object.
        mOriginEmailTaskInfo = (EmailTaskInfo) mChannel.getChannelRemoteManager().getEmailTaskInfo().clone();
        mSelectedMotionTypeModel = new SelectedTypeModel(mOriginEmailTaskInfo.getSupportAlarmInTypes());
    }

    @Override
    public boolean isSupportAi() {
        return mChannel.getIsSupportAi();
    }

    @Override
    public EmailTaskInfo getScheduleData() {
        if (mDevice == null || mChannel == null) {
            return null;
        }

        return mChannel.getChannelRemoteManager().getEmailTaskInfo();
    }

    @Override
    public void selectMotionType(int motionType) {
        // Keeps only the bits the channel supports. For example, with supported 0b0110 and
        // requested 0b0011, the stored value is 0b0010.
        mSelectedMotionTypeModel.setValue(motionType & mOriginEmailTaskInfo.getSupportAlarmInTypes());
    }

    @Override
    public boolean canUseAiDogCat() {
        return (null != mChannel) && mChannel.getCanUseAiDogCat();
    }

    @Override
    public SelectedTypeModel getSelectMotionInfo() {
        return mSelectedMotionTypeModel;
    }

    @Override
    public boolean checkDataHaveChanged() {
        // A missing device, channel or info counts as "no change", so callers see nothing to save
        // or discard.
        if (mDevice == null || mChannel == null || mChannel.getChannelRemoteManager().getEmailTaskInfo() == null || mOriginEmailTaskInfo == null) {
            return false;
        }

        return !mChannel.getChannelRemoteManager().getEmailTaskInfo().equals(mOriginEmailTaskInfo);
    }

    @Override
    public void saveData(M2PCallback<Integer> callback) {
        if (mChannel == null || mChannel.getChannelRemoteManager().getEmailTaskInfo() == null) {
            if (callback != null) {
                callback.onFailed(-1);
            }

            return;
        }

        EmailTaskInfo info = mChannel.getChannelRemoteManager().getEmailTaskInfo();

        // Checked in order and only the first match is reported. If none of the combinations
        // matches, no event is sent.
        if (mSelectedMotionTypeModel.isSelectedType(ALARM_DEF.BC_ALARM_IN_MD | ALARM_DEF.BC_ALARM_IN_PEOPLE | ALARM_DEF.BC_ALARM_IN_VEHICLE | ALARM_DEF.BC_ALARM_IN_AI_OTHER)) {
            report("remoteEmailDetectionHumanCarMotion");
        } else if (mSelectedMotionTypeModel.isSelectedType(ALARM_DEF.BC_ALARM_IN_PEOPLE | ALARM_DEF.BC_ALARM_IN_VEHICLE)) {
            report("remoteEmailDetectionOnlyHumanAndCar");
        } else if (mSelectedMotionTypeModel.isSelectedType(ALARM_DEF.BC_ALARM_IN_PEOPLE)) {
            report("remoteEmailDetectionOnlyHuman");
        } else if (mSelectedMotionTypeModel.isSelectedType(ALARM_DEF.BC_ALARM_IN_VEHICLE)) {
            report("remoteEmailDetectionOnlyCar");
        }

        //转换逻辑数据结构为设备指令格式的数据
        convertData(info);

        // Created on the first save and reused afterwards. The lambda keeps the callback from that
        // first call, and this same instance is what removeAllCallback unsubscribes.
        if (mSaveDataCallback == null) {
            mSaveDataCallback = (sender, rspCode, bundle) -> {
                if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                    if (callback != null) {
                        callback.onFailed(rspCode.getValue());
                    }
                    return;
                }

                if (callback != null) {
                    callback.onSuccess(rspCode.getValue());
                }
            };
        }

        // sendCommand sends the enable flag and the already-converted time table. onFail covers
        // device-state failures, while the device response goes to mSaveDataCallback under
        // E_BC_CMD_SET_EMAIL_TASK.
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mChannel.remoteSetEmailTaskInfoJni(info.getIsEnable(), info.getTimeTable());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        }, BC_CMD_E.E_BC_CMD_SET_EMAIL_TASK, mSaveDataCallback);
    }

    /**
     * All events go under the "RemoteConfig" category with no extra parameters.
     */
    private void report(String event) {
        GlobalApplication.getInstance().reportEvent("RemoteConfig", event, null);
    }

    /**
     * 根据当前勾选的模块，将逻辑UI数据结构{@link #mSelectedMotionTypeModel}转化为设备指令对应的数据结构{@link EmailTaskInfo#getTimeTable()}
     *
     * @param emailInfo 设备指令对应的数据结构
     */
    private void convertData(EmailTaskInfo emailInfo) {
        for (int i = 0; i < 168; i++) {
            int originType = emailInfo.getTimeTable()[i];
            // A slot "has motion" if any bit other than the timing bit is set. Such a slot keeps
            // its timing bit, and its other bits are replaced by the current selection. A slot
            // holding only the timing bit, or 0, is left as it was, so empty slots never gain
            // motion bits.
            boolean hasMotion = (originType & (~ALARM_DEF.BC_ALARM_IN_TIMING)) != 0;
            int newValue = (originType & ALARM_DEF.BC_ALARM_IN_TIMING);
            if (hasMotion) {
                //除了定时录像外，其他的位都是动检
                newValue |= (mSelectedMotionTypeModel.getValue() & (~ALARM_DEF.BC_ALARM_IN_TIMING));
            }
            emailInfo.getTimeTable()[i] = newValue;
        }
    }

    @Override
    public void removeAllCallback() {
        CMDSubscriptionCenter.unsubscribe(mSaveDataCallback);
    }

    @Override
    public void restoreData() {
        try {
            // Puts the construction-time snapshot back as the channel's email info, dropping any
            // edits. Exceptions are printed and swallowed.
            mChannel.getChannelRemoteManager().setEmailTaskInfo(mOriginEmailTaskInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void convertData() {
        try {
            convertData(mChannel.getChannelRemoteManager().getEmailTaskInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

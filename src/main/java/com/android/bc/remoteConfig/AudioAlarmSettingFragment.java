/*
 * Settings page for a channel's alarm sound. It shows a main on/off toggle, a siren entry, a
 * pre-alarm toggle with a test button and a schedule entry, and writes changes to the device. On
 * entry it opens the device and queues reads on a MultiTaskUIHandler; once they succeed,
 * refreshDataAndItems sets every item from the channel and device caches. The main toggle is
 * backed by one of three sources, chosen in the same order in callGetDataOnEnterPage,
 * refreshDataAndItems and onSwitch: the audio task, the motion detector, or the RF alarm config.
 * Each setting write updates the cache only after the device replies OK, then calls
 * refreshDataAndItems; failures revert the toggle and show a toast. Subscriptions and the task
 * queue held in fields are released in removeCallbacksOnDestroy.
 */
package com.android.bc.remoteConfig;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCToast;
import com.android.bc.component.RemoteSubItemView;
import com.android.bc.component.RemoteToggleView;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.MultiTaskUIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.OutputSchedule.AudioNewScheduleFragment;
import com.android.bc.remoteConfig.OutputSchedule.NewVersionBaseScheduleFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneCfg;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.Utility;

/**
 * Display sound alarm switches and schedules config page.
 */
public class AudioAlarmSettingFragment extends TempBaseLoadingFragment {
    /**
     * Views are looked up in findContainerChildViews; refreshDataAndItems and setListener then use
     * them without null checks.
     */
    private TextView mAudioAlarmDescriptionTv;
    private RemoteToggleView mAudioEnableItem;
    private RemoteSubItemView mSirenItem;
    private LinearLayout mPreAlarmLayout;
    private RemoteToggleView mPreAlarmItem;
    private ImageView mTestSoundButton;
    private RemoteSubItemView mAudioScheduleItem;
    private PirNotOpenTipsView mNotOpenPirTips;

    /**
     * Each write delegate is kept so the next request of the same kind, and
     * removeCallbacksOnDestroy, can unsubscribe it.
     */
    private ICallbackDelegate mSetPirSoundCallback;
    private ICallbackDelegate mSetMotionCallback;
    private ICallbackDelegate mSetPreAlarmCallback;
    private ICallbackDelegate mSetTestSoundCallback;
    /**
     * Latest task queue, created either on page entry or by a schedule toggle; it is cancelled and
     * cleared on destroy.
     */
    private MultiTaskUIHandler mMultiTaskUIHandler;

    @Override
    protected boolean onFragmentHiddenChanged(boolean isHidden) {
        // Coming back into view only re-reads the caches; no new device read is queued here.
        if (!isHidden) {
            refreshDataAndItems();
        }
        return false;
    }

    @Override
    protected void findContainerChildViews() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        mAudioAlarmDescriptionTv =
                rootView.findViewById(R.id.sound_alarm_description_tv);
        mAudioEnableItem = rootView.findViewById(R.id.enable_item);
        mSirenItem = rootView.findViewById(R.id.siren_config_item);
        mPreAlarmLayout = rootView.findViewById(R.id.pre_alarm_layout);
        mPreAlarmItem = rootView.findViewById(R.id.pre_alarm_sound_item);
        mTestSoundButton = rootView.findViewById(R.id.test_sound_button);
        mAudioScheduleItem = rootView.findViewById(R.id.audio_schedule_item);
        mNotOpenPirTips = rootView.findViewById(R.id.audio_alarm_not_open_pir_tips_view);
    }

    @Override
    protected int getTitleTextRes() {
        // Without a selected device the generic alarm sound label is used, the same one IPC
        // devices get; other devices get the buzzer label.
        if (getGlobalSelDevice() == null) {
            return R.string.remote_config_page_notification_section_alarm_sound_item_label;
        }

        if (getGlobalSelDevice().getIsIPCDevice()) {
            return R.string.remote_config_page_notification_section_alarm_sound_item_label;
        } else {
            return R.string.remote_config_page_notification_section_alarm_sound_buzzer_item_label;
        }
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.audio_alarm_setting_layout;
    }

    @Override
    protected TempBaseLoadingFragment.SetLoadViewPosParams setLoadViewPos(LoadDataView view) {
        return null;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        Device device = getGlobalSelDevice();
        Channel channel = getGlobalSelChannel();

        // With no selected device or channel nothing is read and setLoadMode is never called.
        if (channel == null || device == null) {
            return;
        }

        // The description text is set before the device is opened, so it is filled in whether or
        // not the reads later succeed.
        if (device.getIsIPCDevice()) {
            mAudioAlarmDescriptionTv.setText(R.string.remote_config_siren_describe);
        } else {
            mAudioAlarmDescriptionTv.setText(R.string.remote_config_buzzer_describe);
        }

        // Load mode codes used here: 0 before the reads, 1 after a successful refresh, -1 when the
        // queued reads fail, -2 when opening the device fails and -3 on a wrong password.
        setLoadMode(0);
        // A fresh queue for each entry. The local copy lets the callbacks keep using this queue
        // even if setAudioScheduleEnable later reassigns the field or destroy clears it.
        mMultiTaskUIHandler = new MultiTaskUIHandler();
        final MultiTaskUIHandler taskHandler = mMultiTaskUIHandler;
        device.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                // Only one read for the main toggle is queued, in this order of precedence: audio
                // task (needs both schedule and task-enable support), then motion, then PIR (RF
                // config of alarm 0). refreshDataAndItems reads the matching cache.
                if (channel.getIsSupportAudioAlarmSchedule() && channel.getIsSupportAudioTaskEnable()) {
                    taskHandler.addTask(BC_CMD_E.E_BC_CMD_GET_AUDIO_TASK, channel, 8, () -> !BC_RSP_CODE.isFailedNoCallback(channel.remoteGetAudioTaskInfoJni()));
                } else if (channel.isSupportMdAudio()) {
                    taskHandler.addTask(BC_CMD_E.E_BC_CMD_GET_MOTION, channel, 8, () -> !BC_RSP_CODE.isFailedNoCallback(channel.remoteGetMotionJni()));
                } else if (channel.getIsSupportPirAudioToggle()) {
                    taskHandler.addTask(BC_CMD_E.E_BC_CMD_GET_RF_CFG, device, 8, () -> !BC_RSP_CODE.isFailedNoCallback(device.remoteGetRfAlarmCfgJni(0)));
                }

                // The ringtone config read does not depend on the toggle source, since
                // refreshDataAndItems needs it for the pre-alarm row and setAudioScheduleEnable
                // reads its preAlarm value.
                if (channel.getSupportPreAudioAlarm()) {
                    taskHandler.addTask(BC_CMD_E.E_BC_CMD_GET_RINGTONE_CFG, channel, 8, () -> !BC_RSP_CODE.isFailedNoCallback(channel.getRingtoneCfgJni()));
                }

                // The queue is started through device.post only after all tasks are added.
                // refreshDataAndItems runs before setLoadMode(1), so the items are filled before
                // the load mode changes.
                device.post(() -> taskHandler.start(isSuccess -> {
                    if (isSuccess) {
                        refreshDataAndItems();
                        setLoadMode(1);
                    } else {
                        setLoadMode(-1);
                    }
                }));
            }

            @Override
            public void onError(int rspCode) {
                setLoadMode(-2);
            }

            @Override
            public void onWrongPassword() {
                setLoadMode(-3);
            }
        });
    }

    @Override
    protected void refreshDataAndItems() {
        try{
            // alarmToggle stays false when the toggle is unsupported, which also hides the
            // pre-alarm row below; the siren row then depends only on custom ringtone support.
            boolean alarmToggle = false;
            Channel channel = getGlobalSelChannel();
            boolean supportAudioAlarmToggle = channel.isSupportAudioAlarmToggle();
            if (supportAudioAlarmToggle) {
                // Same source order as callGetDataOnEnterPage and onSwitch. The schedule row is
                // shown only for the audio task source, and only while the task is enabled.
                if (channel.getIsSupportAudioAlarmSchedule() && channel.getIsSupportAudioTaskEnable()) {
                    alarmToggle = channel.getChannelRemoteManager().getAudioTaskInfo().getIsEnable();
                    if (alarmToggle) {
                        mAudioScheduleItem.setVisibility(View.VISIBLE);
                        // AI-capable channels get an extra tip line on the schedule row.
                        if (channel.getIsSupportAi()) {
                            mAudioScheduleItem.setData(
                                    Utility.getResString(R.string.common_view_schedule),
                                    "", true,
                                    Utility.getResString(R.string.remote_config_page_schedule_lable_tip));
                        } else {
                            mAudioScheduleItem.setData(R.string.common_view_schedule, "", true);
                        }
                    } else {
                        mAudioScheduleItem.setVisibility(View.GONE);
                    }
                } else {
                    mAudioScheduleItem.setVisibility(View.GONE);
                    if (channel.isSupportMdAudio()) {
                        alarmToggle = channel.getChannelRemoteManager().getMDDetector().getIsAudioWarning();
                    } else if (channel.getIsSupportPirAudioToggle()) {
                        alarmToggle = getGlobalSelDevice().getRFDetector().getIsAudioWarning();
                        mNotOpenPirTips.setVisibleByState(getGlobalSelDevice().getRFDetector().getIsEnable());
                        mNotOpenPirTips.setMessage(Utility.getResString(R.string.remote_config_no_alerts_when_pir_off));
                    }
                }
                // If the toggle is supported but none of the three source branches matched, the
                // item is still shown, set to off.
                mAudioEnableItem.setVisibility(View.VISIBLE);

                if (getGlobalSelDevice().getIsIPCDevice()) {
                    mAudioEnableItem.setData(R.string.remote_config_page_notification_section_alarm_sound_item_label, alarmToggle, true);
                } else {
                    mAudioEnableItem.setData(R.string.remote_config_page_notification_section_alarm_sound_buzzer_item_label, alarmToggle, true);
                }
            } else {
                mAudioScheduleItem.setVisibility(View.GONE);
                mAudioEnableItem.setVisibility(View.GONE);
                mPreAlarmLayout.setVisibility(View.GONE);
            }

            // The pre-alarm row needs all three: the main toggle on, channel support, and a cached
            // ringtone config. For example, the toggle on with no config read yet keeps the row
            // hidden.
            RingtoneCfg ringtoneCfg = channel.getChannelRemoteManager().getRingtoneCfg();
            if (alarmToggle && channel.getSupportPreAudioAlarm() && ringtoneCfg != null) {
                mPreAlarmLayout.setVisibility(View.VISIBLE);
                mPreAlarmItem.setData(Utility.getResString(R.string.remote_setting_pre_alarm_title),
                        ringtoneCfg.preAlarm == 1, false,
                        Utility.getResString(R.string.remote_setting_pre_alarm_description));
            } else {
                mPreAlarmLayout.setVisibility(View.GONE);
            }

            // Siren item is hidden only when the toggle is supported and switched off
            if (!(supportAudioAlarmToggle && !alarmToggle)) {
                // setIsBottomItem reads the pre-alarm layout visibility, so this block must run
                // after the pre-alarm row has been shown or hidden above. For example, toggle on
                // with the pre-alarm row shown gives setIsBottomItem(true).
                if (channel.getIsSupportCustomRingtone()) {
                    mSirenItem.setData(R.string.alarm_sound_page_title, "", true);
                    mSirenItem.setVisibility(View.VISIBLE);
                    mSirenItem.setIsBottomItem(mPreAlarmLayout.getVisibility() != View.GONE);
                } else {
                    mSirenItem.setVisibility(View.GONE);
                }
            } else {
                mSirenItem.setVisibility(View.GONE);
            }
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Unsubscribes all four write delegates, passing null for any write that was never made,
        // then cancels and drops the latest task queue.
        CMDSubscriptionCenter
                .unsubscribe(getGlobalSelDevice(), mSetPirSoundCallback);
        CMDSubscriptionCenter
                .unsubscribe(getGlobalSelChannel(), mSetMotionCallback);
        CMDSubscriptionCenter
                .unsubscribe(getGlobalSelChannel(), mSetPreAlarmCallback);
        CMDSubscriptionCenter
                .unsubscribe(getGlobalSelChannel(), mSetTestSoundCallback);
        if (mMultiTaskUIHandler != null) {
            mMultiTaskUIHandler.cancel();
            mMultiTaskUIHandler = null;
        }
    }

    @Override
    protected void setListener() {
        super.setListener();

        // Alarm schedules
        mAudioScheduleItem.setOnClickListener(v -> {
            reportEvent("remoteSoundSchedule");
            try{
                // A non-zero XML version in the cached audio task info opens the newer schedule
                // page. Zero, or any exception such as missing task info, falls back to
                // AudioNewScheduleFragment.
                if(GlobalAppManager.getInstance().getCurrentGlobalChannel()
                        .getChannelRemoteManager().getAudioTaskInfo().getXmlVer() != 0){
                    goToSubFragment(NewVersionBaseScheduleFragment
                            .newInstance(Utility
                                    .getResString(R.string.common_view_schedule),
                                    4));
                }else{
                    goToSubFragment(new AudioNewScheduleFragment());
                }
            }catch (Exception e){
                goToSubFragment(new AudioNewScheduleFragment());
                e.printStackTrace();
            }
        });

        mSirenItem.setOnClickListener(
                view -> {
                    reportEvent("remoteSoundremoteEnterSiren");
                    goToSubFragment(new RingtoneModeFragment());
                });

        // Sound alarm toggle listener
        mAudioEnableItem.setOnToggleItemClickListener((buttonView, isChecked) -> {
            reportEvent(isChecked ? "remoteSoundEnable" : "remoteSoundDisable");
            // The new state is sent at once; if the write fails, showSwitchFailed puts the toggle
            // back.
            onSwitch(isChecked);
        });

        mPreAlarmItem.setOnToggleItemClickListener((buttonView, isChecked) -> {
            reportEvent("remote siren pre alarm");
            setPreAlarmItem(isChecked);
        });

        mTestSoundButton.setOnClickListener(v -> {
            reportEvent("remote siren test sound");
            setTestSound();
        });
    }

    // <editor-fold defaultstate="collapsed" desc="Sound alarm Methods">
    private void onSwitch(boolean isChecked) {
        // Dispatches to the writer for the same source refreshDataAndItems read. When no source
        // matches, nothing is sent and the toggle keeps the user's new position.
        Log.d(getClass().getName(), "fortest (onSwitch) --- isOn = " + isChecked);
        if (getGlobalSelChannel().getIsSupportAudioAlarmSchedule() && getGlobalSelChannel().getIsSupportAudioTaskEnable()) {
            setAudioScheduleEnable(isChecked);
        } else if (getGlobalSelChannel().isSupportMdAudio()) {
            setMotionSound(isChecked);
        } else if (getGlobalSelChannel().getIsSupportPirAudioToggle()) {
            setPirSound(isChecked);
        }
    }

    private void setPirSound(boolean isRfAudioEnable) {
        Device device = getGlobalSelDevice();
        // Returns before the loading state is set, so nothing is sent and no spinner is left
        // showing.
        if (device.getRFDetector() == null) {
            return;
        }

        mAudioEnableItem.setIsLoading(true);

        // The previous delegate is unsubscribed first, so a repeated tap does not leave an older
        // delegate from this fragment registered for the reply.
        if (mSetPirSoundCallback != null) {
            CMDSubscriptionCenter.unsubscribe(device, mSetPirSoundCallback);
        }
        mSetPirSoundCallback = (sender, rspCode, bundle) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                showSwitchFailed(isRfAudioEnable);
                return;
            }
            // The cached RF flag changes only after an OK reply; refreshDataAndItems then redraws
            // from that cache.
            getGlobalSelDevice().getRFDetector().setIsAudioWarning(isRfAudioEnable);
            mAudioEnableItem.setIsLoading(false);

            refreshDataAndItems();
        };
        device.postAsync(new Device.DeviceCommand() {
                             @Override
                             public int sendCommand() {
                                 return getGlobalSelDevice().remoteSetRfAudioJni(isRfAudioEnable);
                             }

                             @Override
                             public void onFail(BC_DEVICE_STATE_E state, int reason) {
                                 showSwitchFailed(isRfAudioEnable);
                             }
                         }, BC_CMD_E.E_BC_CMD_SET_RF_CFG,
                this.mSetPirSoundCallback);
    }

    private void setMotionSound(boolean isWantOn) {
        Log.d(getClass().getName(), "fortest (setMotionSound) --- isWantOn = " + isWantOn);
        // Without a cached motion detector there is nothing to build the write from, so it returns
        // before setting the loading state.
        if (getGlobalSelChannel().getChannelRemoteManager().getMDDetector() == null) {
            Log.e(getClass().getName(), "(setMotionSound) --- editMDetector is null");
            return;
        }
        mAudioEnableItem.setIsLoading(true);

        Channel channel = getGlobalSelChannel();

        if (mSetMotionCallback != null) {
            CMDSubscriptionCenter.unsubscribe(getGlobalSelChannel(), mSetMotionCallback);
        }
        mSetMotionCallback = (sender, rspCode, bundle) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                showSwitchFailed(isWantOn);
                return;
            }

            getGlobalSelChannel().getChannelRemoteManager().getMDDetector().setIsAudioWarning(isWantOn);
            mAudioEnableItem.setIsLoading(false);

            refreshDataAndItems();

            Log.d(getClass().getName(), "fortest (successCallback) ---isWantOn =  " + isWantOn);
        };

        channel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // The write is built from the object returned by clone(), with only the audio flag
                // changed. The cached detector itself is updated in the delegate once the reply is
                // OK.
                MDetector detector = (MDetector) channel.getChannelRemoteManager().getMDDetector().clone();
                detector.setIsAudioWarning(isWantOn);
                return channel.remoteSetMotionJni(detector);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int reason) {
                showSwitchFailed(isWantOn);
            }
        }, BC_CMD_E.E_BC_CMD_SET_MOTION, mSetMotionCallback);
    }

    private void setPreAlarmItem(final boolean preAlarm) {
        mPreAlarmItem.setIsLoading(true);

        Channel channel = getGlobalSelChannel();

        if (mSetPreAlarmCallback != null) {
            CMDSubscriptionCenter.unsubscribe(getGlobalSelChannel(), mSetPreAlarmCallback);
        }
        // A failed reply reverts the pre-alarm toggle; on success the cache is set to 1 or 0 to
        // match the value sent.
        mSetPreAlarmCallback = (sender, rspCode, bundle) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                showPreAlarmSwitchFailed(preAlarm);
                return;
            }

            channel.getChannelRemoteManager().getRingtoneCfg().preAlarm = preAlarm ? 1 : 0;
            mPreAlarmItem.setIsLoading(false);

            refreshDataAndItems();
        };
        channel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Timeout, ringtone selection and volume are resent from the cache, so only the
                // pre-alarm field changes on the device.
                RingtoneCfg ringtoneCfg = channel.getChannelRemoteManager().getRingtoneCfg();
                return channel.setRingtoneCfgJni(
                        ringtoneCfg.iTimeout, ringtoneCfg.iRingtoneSelect,
                        ringtoneCfg.iVolume, preAlarm ? 1 : 0);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int reason) {
                showPreAlarmSwitchFailed(preAlarm);
            }
        }, BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG, mSetPreAlarmCallback);
    }

    /**
     * No loading state and no cache change. Success shows a long bottom toast, and both failure
     * paths show the audition-failed toast.
     */
    private void setTestSound() {
        Channel channel = getGlobalSelChannel();
        if (mSetTestSoundCallback != null) {
            CMDSubscriptionCenter.unsubscribe(getGlobalSelChannel(), mSetTestSoundCallback);
        }
        mSetTestSoundCallback = (sender, rspCode, bundle) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                Utility.showToast(R.string.alarm_siren_custom_settings_page_audition_failed);
                return;
            }
            BCToast.showBottomToast(getContext(),
                    Utility.getResString(R.string.remote_setting_pre_alarm_sound_test_tip), Toast.LENGTH_LONG, true);
        };
        channel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.manualTestPreAlarmJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int reason) {
                Utility.showToast(R.string.alarm_siren_custom_settings_page_audition_failed);
            }
        }, BC_CMD_E.E_BC_CMD_MANUAL_RING_DOWN, mSetTestSoundCallback);
    }

    /**
     * Reverts the toggle to the opposite of the requested state: a failed attempt to turn it on
     * (isOn true) leaves it off.
     */
    private void showSwitchFailed(boolean isOn) {
        mAudioEnableItem.setIsLoading(false);
        mAudioEnableItem.setIsToggleOn(!isOn);
        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }

    /**
     * Same revert for the pre-alarm toggle, with its own loading state cleared.
     */
    private void showPreAlarmSwitchFailed(boolean isOn) {
        mPreAlarmItem.setIsLoading(false);
        mPreAlarmItem.setIsToggleOn(!isOn);
        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }

    /**
     * Unlike the other writers, this one uses a task queue, because switching the audio task may
     * also need a ringtone write that sets pre-alarm to the same state.
     */
    private void setAudioScheduleEnable(boolean newState){
        if(getGlobalSelChannel().getChannelRemoteManager().getAudioTaskInfo() == null){
            Log.e(getClass().getName(), "setAudioScheduleEnable is null");
            return;
        }
        mAudioEnableItem.setIsLoading(true);

        Channel channel = getGlobalSelChannel();
        // Replaces the field, so removeCallbacksOnDestroy cancels this queue rather than the one
        // from page entry.
        mMultiTaskUIHandler = new MultiTaskUIHandler();
        final MultiTaskUIHandler taskHandler = mMultiTaskUIHandler;
        // The cached time table is sent unchanged along with the new enable flag.
        mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK, channel, 8, () ->!BC_RSP_CODE.isFailedNoCallback(channel.remoteSetAudioTaskInfoJni(
                newState,
                channel.getChannelRemoteManager()
                        .getAudioTaskInfo().getTimeTable())));
        // The ringtone write is queued only when the cached pre-alarm value differs from the new
        // state, to avoid a write that changes nothing.
        if (channel.getSupportPreAudioAlarm() && (channel.getChannelRemoteManager().getRingtoneCfg().preAlarm == 1) != newState) {
            // Example: cached preAlarm 1 and newState false gives true != false, so a write with 0
            // is queued; cached 0 and newState false queues nothing.
            mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG, channel, 8, () -> {
                RingtoneCfg ringtoneCfg = channel.getChannelRemoteManager().getRingtoneCfg();
                return !BC_RSP_CODE.isFailedNoCallback(channel.setRingtoneCfgJni(ringtoneCfg.iTimeout, ringtoneCfg.iRingtoneSelect,
                        ringtoneCfg.iVolume, newState ? 1 : 0));
            });
        }

        getGlobalSelDevice().post(() -> taskHandler.start(isSuccess -> {
            if (isSuccess) {
                // On success the caches take the new state. With pre-alarm support, preAlarm
                // follows newState even when no ringtone write was queued, since in that case the
                // cache already held that value.
                getGlobalSelChannel().getChannelRemoteManager().getAudioTaskInfo().setIsEnable(
                        newState);
                mAudioEnableItem.setIsLoading(false);
                if (channel.getSupportPreAudioAlarm()) {
                    RingtoneCfg ringtoneCfg = channel.getChannelRemoteManager().getRingtoneCfg();
                    if (newState) {
                        ringtoneCfg.preAlarm = 1;
                    } else {
                        ringtoneCfg.preAlarm = 0;
                    }
                }
                refreshDataAndItems();
            } else {
                // A failure of either queued write reverts the main toggle, and the caches stay
                // unchanged.
                showSwitchFailed(newState);
            }
        }));
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    public String getModuleName() {
        return "RemoteConfig";
    }

    // </editor-fold>
}

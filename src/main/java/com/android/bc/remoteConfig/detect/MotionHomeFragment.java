/*
 * Builds the motion-alarm settings screen for the channel that is globally current. On entry it
 * opens the device and runs queued GET tasks: AI config when the channel supports AI, and motion
 * config for every channel of a binocular device or for this channel otherwise.
 * refreshDataAndItems then turns the cached MDetector and AiCfgInfo into the row list. Row taps
 * arrive in onItemEvent by tag and either open a sub-fragment or send a SET command. Motion
 * changes post SET_MOTION rebuilt from the cached detector, while AI-tracking changes run
 * SET_AI_CFG after opening the device and update the cache and the rows only when the device
 * accepts them.
 */
package com.android.bc.remoteConfig.detect;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.OnItemEventListener;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.GroupTitleItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.ALARM_DEF;
import com.android.bc.devicemanager.AiCfgInfo;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.MultiTaskUIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.OutputSchedule.MotionInputScheduleFragment;
import com.android.bc.remoteConfig.RemoteDisplayDialog;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * Serves as the item listener for its own adapter and as the listener for the track-type dialog it
 * creates, so both row taps and dialog buttons are handled here.
 */
public class MotionHomeFragment extends TempBaseLoadingFragment implements OnItemEventListener, RemoteDetectDialog.DetectDialogListener {

    private static final String TAG = "MotionHomeFragment";

    /**
     * Row tags: each row carries one of these strings, and onItemEvent compares them to decide
     * which action a tap or toggle triggers.
     */
    private static final String ALARM_ZONE = "ALARM_ZONE";
    private static final String ENABLE_ALARM = "ENABLE_ALARM";
    private static final String TRIGGER_ALARM = "TRIGGER_ALARM";
    private static final String SCHEDULE = "SCHEDULE";

    private static final String SENSITIVITY = "SENSITIVITY";

    /**
     * Tags for rows that exist only on AI-capable channels: AI sensitivity, stay tolerance, target
     * size, tracking toggle and tracking type.
     */
    private static final String AI_SENSITIVITY = "AI_SENSITIVITY";
    private static final String TARGET_SIZE = "TARGET_SIZE";
    private static final String TOLERANCE = "TOLERANCE";
    private static final String AI_TRACK = "AI_TRACK";
    private static final String AI_TRACK_TYPE = "AI_TRACK_TYPE";

    private RecyclerView mRcyMd;

    private BCRemoteRecyclerAdapter mRecyclerAdapter;
    private Channel mChannel;
    private Device mDevice;

    private TextView mDescriptionTv;

    /**
     * Kept as fields so removeCallbacksOnDestroy can unsubscribe the last SET_MOTION callbacks
     * registered through postAsync.
     */
    private ICallbackDelegate mSetMotionCallback;
    private ICallbackDelegate mSetTriggerCallback;
    /**
     * Replaced with a fresh handler before every batch of tasks, so each load or save starts with
     * only its own tasks queued.
     */
    private MultiTaskUIHandler mMultiTaskHandler;
    /**
     * Working selection in the track-type dialog, seeded from the cached AiCfgInfo when the dialog
     * opens and combined into a bitmask in onConfirm.
     */
    private boolean isSelectHuman;
    private boolean isSelectCar;
    private RemoteDetectDialog mDetectDialog;
    /**
     * The AI tracking toggle row from the latest rebuild, which refreshTrackToggle updates in
     * place without rebuilding the list.
     */
    private ToggleItem mToggleItem;

    @Override
    protected void findContainerChildViews() {

        Log.d(TAG, "findContainerChildViews");

        mRcyMd = getView().findViewById(R.id.rcy_md);
        mDescriptionTv = getView().findViewById(R.id.md_description_tv);

        mRcyMd.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with no data; refreshDataAndItems fills it through loadData once the detector is
        // cached.
        mRecyclerAdapter = new BCRemoteRecyclerAdapter(null);
        mRecyclerAdapter.setOnItemEventListener(this);
        mRcyMd.setAdapter(mRecyclerAdapter);
    }

    @Override
    protected void callGetDataOnEnterPage() {

        Log.d(TAG, "callGetDataOnEnterPage");

        GlobalAppManager globalAppManager = GlobalAppManager.getInstance();
        // Channel and device are captured here, before any other method runs, and every later path
        // reads them from these fields.
        this.mChannel = globalAppManager.getCurrentGlobalChannel();
        this.mDevice = mChannel.getDevice();

        getMotionData();
    }

    @Override
    protected void onFragmentVisible() {

        Log.d(TAG, "onFragmentVisible");

        super.onFragmentVisible();
        // Redraws from cached data whenever the page becomes visible again, so values saved on
        // sub-pages show up without a new fetch.
        refreshDataAndItems();
    }

    private void getMotionData() {
        if (mDevice == null || mChannel == null) {
            return;
        }
        // Load mode 0 is set here before the tasks run, 1 after all tasks succeed, and -1 on any
        // failure, including login failure.
        mMultiTaskHandler = new MultiTaskUIHandler();
        setLoadMode(0);

        // The AI config is fetched only when the channel supports AI, because the AI rows and the
        // tracking row read getAiCfg from the cache.
        if (mChannel.getIsSupportAi()) {
            Log.d(TAG, "getMotionData support AI");
            mMultiTaskHandler.addTask(BC_CMD_E.E_BC_CMD_GET_AI_CFG, mChannel, 8,
                () -> !BC_RSP_CODE.isFailedNoCallback(mChannel.remoteGetAiCfg()));
        }

        // A binocular device needs motion data for every channel it has, so one GET_MOTION task is
        // queued per channel; other devices fetch only the current channel.
        if (mDevice.getIsBinocularDevice()) {
            for (Channel channel : mDevice.getChannelListUnsorted()) {
                mMultiTaskHandler.addTask(BC_CMD_E.E_BC_CMD_GET_MOTION, channel, 8,
                        () -> !BC_RSP_CODE.isFailedNoCallback(channel.remoteGetMotionJni()));
            }
        } else {
            mMultiTaskHandler.addTask(BC_CMD_E.E_BC_CMD_GET_MOTION, mChannel, 8,
                    () -> !BC_RSP_CODE.isFailedNoCallback(mChannel.remoteGetMotionJni()));
        }

        // The queued tasks start only after the device opens, and each task counts as done when
        // its immediate return code is not a failure.
        mDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                // Rows are built only when every task succeeds; any failure leaves the list empty
                // and shows the error state.
                mMultiTaskHandler.start(isOk -> {
                    if (isOk) {
                        Log.d(TAG, "getMotionData successCallback");
                        refreshDataAndItems();
                        setLoadMode(1);
                    } else {
                        Log.d(TAG, "getMotionData failed");
                        setLoadMode(-1);
                    }
                });
            }

            @Override
            public void onError(int error) {
                Log.e(TAG, "getMotionData login failed");
                setLoadMode(-1);
            }

            @Override
            public void onWrongPassword() {
                Log.e(TAG, "getMotionData password error");
                setLoadMode(-1);
            }
        });
    }

    @Override
    protected void refreshDataAndItems() {

        // Nothing is drawn until the motion detector is cached; a null detector leaves the adapter
        // and description unchanged.
        final MDetector detector = mChannel.getChannelRemoteManager().getMDDetector();
        if (detector == null) {
            Log.d(TAG, "detector is null");
            return;
        }

        final boolean isAiDetectVisible = mChannel.getIsSupportAiDetect();
        final boolean isSupportAIDetectArea = mChannel.getIsSupportAIDetectArea();
        final ArrayList<Viewable> viewList = new ArrayList<>();

        // The master enable toggle appears only on devices that are not IPCs and do not support
        // email tasks, followed by a spacer.
        if (!mDevice.getIsIPCDevice() && !mDevice.isSupportEmailTask()) {
            final ToggleItem enableToggleItem = new ToggleItem(ENABLE_ALARM,
                    Utility.getResString(R.string.remote_config_page_alarm_section_md_settings_item_label),
                    detector.getIsEnable(), true);
            viewList.add(enableToggleItem);
            viewList.add(new BlankItem());
        }
        // The trigger-alarm row needs motion enabled and MD-with-PIR SDK support.
        if (detector.getIsEnable() && mChannel.getSupportMDWithPIRSDK()) {
            RemoteSubItem triggerSubItem = new RemoteSubItem(true,
                    TRIGGER_ALARM,
                    Utility.getResString(R.string.motion_config_page_trigger_alarm), "");
            viewList.add(triggerSubItem);
        }

        // The detection-area row also appears while motion is disabled when the channel supports
        // an AI detection area; adaptBottomLine first cuts the full bottom line of the row above.
        if (detector.getIsEnable() || isSupportAIDetectArea) {
            adaptBottomLine(viewList);
            RemoteSubItem alarmZoneItem = new RemoteSubItem(true,
                    ALARM_ZONE,
                    Utility.getResString(R.string.alarm_settings_detection_area_page_title), "");
            viewList.add(alarmZoneItem);
        }

        // Group - AI alarm settings
        if (isAiDetectVisible) {
            // Group Title
            if (mChannel.getIsSupportAISensitivity() || mChannel.getIsSupportAIStayTime() || mChannel.getIsSupportAITargetSize()) {
                // The AI group title appears only when at least one of the three AI rows below
                // will follow it.
                viewList.add(new GroupTitleItem(Utility.getResString(
                        R.string.remote_config_page_alarm_section_alarm_tip)));
            }

            if (mChannel.getIsSupportAISensitivity()) {
                viewList.add(new RemoteSubItem(false, AI_SENSITIVITY,
                        Utility.getResString(R.string.common_Sensitivity), ""));
            }

            if (mChannel.getIsSupportAIStayTime()) {
                viewList.add(new RemoteSubItem(false, TOLERANCE,
                        Utility.getResString(R.string.alarm_tolerance_page_titile), "", false,
                        Utility.getResString(R.string.alarm_tolerance_page_description)));
            }

            // Target Size
            if (mChannel.getIsSupportAITargetSize()) {
                viewList.add(new RemoteSubItem(true, TARGET_SIZE,
                        Utility.getResString(R.string.alarm_object_size_page_title), "",
                        false,
                        Utility.getResString(R.string.alarm_object_size_page_description)));
            }
        } else if (detector.getIsEnable()) {
            adaptBottomLine(viewList);
            viewList.add(new RemoteSubItem(true, SENSITIVITY,
                    Utility.getResString(R.string.common_Sensitivity), getSensitivity()));
        }

        // Group - AI tracking settings
        if (mChannel.getIsSupportAiTrack()) {
            // A missing AI config returns before loadData, so the tracking and schedule rows are
            // not built and the adapter keeps its previous rows.
            AiCfgInfo aiCfgInfo = mChannel.getChannelRemoteManager().getAiCfg();
            if (aiCfgInfo == null) {
                Log.d(TAG, "AiCfgInfo is null");
                return;
            }

            String aiTrackTypeSubTitle = "";

            // Subtitle lists the tracked types: human only, vehicle only, or both joined by "、",
            // for example human then vehicle when both flags are set.
            if (aiCfgInfo.isTrackHumanType()) {
                aiTrackTypeSubTitle = Utility.getResString(R.string.common_ai_human_option);
            }
            if (aiCfgInfo.isTrackCarType()) {
                if (TextUtils.isEmpty(aiTrackTypeSubTitle)) {
                    aiTrackTypeSubTitle = Utility.getResString(R.string.common_ai_vehicle_option);
                } else {
                    aiTrackTypeSubTitle += "、" + Utility.getResString(R.string.common_ai_vehicle_option);
                }
            }

            viewList.add(new BlankItem());
            // The toggle shows as on when the cached smart-track value equals 1; its first
            // argument comes from a check on the device model name.
            mToggleItem = new ToggleItem(mDevice.getModelName().contains("423"),
                    AI_TRACK, Utility.getResString(R.string.ptz_ai_track_title),
                    aiCfgInfo.getSmartTrack() == 1, true);
            viewList.add(mToggleItem);
            // The track-type row is shown only when the device lets the user pick types and
            // tracking is currently on, and then the toggle's bottom line is cut so the two rows
            // join.
            if (aiCfgInfo.isSupportTrackType() && aiCfgInfo.getSmartTrack() == 1) {
                mToggleItem.setBottomLineFill(false);
                RemoteSubItem aiTrackTypeItem = new RemoteSubItem(
                        true,
                        AI_TRACK_TYPE,
                        Utility.getResString(R.string.ai_track_type_title),
                        aiTrackTypeSubTitle);
                viewList.add(aiTrackTypeItem);
            }
        }

        // The schedule row follows the same email-task rule as the enable toggle and also needs
        // motion enabled.
        if (!mDevice.isSupportEmailTask() && detector.getIsEnable()) {
            adaptBottomLine(viewList);
            RemoteSubItem scheduleItem = new RemoteSubItem(true,
                    SCHEDULE,
                    Utility.getResString(R.string.common_view_schedule), "");
            viewList.add(scheduleItem);
        }

        // The whole list is replaced on every call, so rows that disappear, such as the type row
        // after tracking turns off, come from rebuilding rather than removal.
        mRecyclerAdapter.loadData(viewList);

        boolean isDeviceSupportSiren;
        // Siren support here means either the audio alarm toggle or a custom ringtone, and it only
        // decides which description text non-AI channels show.
        if (mChannel != null && (mChannel.isSupportAudioAlarmToggle() || mChannel.getIsSupportCustomRingtone())) {
            isDeviceSupportSiren = true;
        } else {
            isDeviceSupportSiren = false;
        }

        //AI设备不显示描述内容
        if (isAiDetectVisible) {
            mDescriptionTv.setVisibility(View.GONE);
        } else {
            mDescriptionTv.setVisibility(View.VISIBLE);

            if (isDeviceSupportSiren) {
                mDescriptionTv.setText(R.string.remote_config_md_describe_with_siren);
            } else {
                mDescriptionTv.setText(R.string.remote_config_md_describe_no_siren);
            }
        }

    }

    /**
     * Cuts the full bottom line of the current last row when it is a RemoteSubItem; other row
     * types and an empty list are left alone.
     */
    private void adaptBottomLine(ArrayList<Viewable> viewList) {
        // 将前一个item的bottomline设为false
        if (viewList == null || viewList.size() == 0) {
            return;
        }

        if (viewList.get(viewList.size() - 1) instanceof RemoteSubItem) {
            RemoteSubItem previousItem = (RemoteSubItem) viewList.get(viewList.size() - 1);
            previousItem.setBottomLineFill(false);
        }
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Removes the SET_MOTION callbacks from the subscription center so a late response cannot
        // touch this fragment after it is destroyed.
        CMDSubscriptionCenter.unsubscribe(mChannel, mSetMotionCallback);
        CMDSubscriptionCenter.unsubscribe(mChannel, mSetTriggerCallback);
    }

    @Override
    public void onItemEvent(String tag, boolean state, Bundle bundle) {

        // Enable Alarm Toggle ON/OFF
        if (ENABLE_ALARM.equals(tag)) {
            // Each tag is tested in its own if block; the tags are distinct strings, so at most
            // one branch handles a given event.
            reportEvent("RemoteConfig    ", state ? "remoteAlarmEnable" : "remoteAlarmDisable");
            mdEnableMdItemClick(state);
        }

        // Trigger Alarm
        if (TRIGGER_ALARM.equals(tag)) {
            reportEvent("RemoteConfig    ", "remoteAlarmRecordAction");
            onTriggerAlarmClick();
        }

        // Sensitivity
        if (SENSITIVITY.equals(tag)) {
            reportEvent("RemoteConfig    ", "remoteAlarmSensitivity");
            // Reads the detector with no null check, which relies on the sensitivity row existing
            // only after refreshDataAndItems found a detector.
            final MDetector detector = mChannel.getChannelRemoteManager().getMDDetector();
            final ArrayList<Sensitivity> sensitivityList = detector.getSensitivities();
            // New-version detectors use NewMultiSensitivityFragment's equality check, older ones
            // SensitivityMultiFragment's; when all slots are equal the single-value page opens,
            // for example four slots all set to 25.
            if (detector.getIsNewVersion()) {
                BCFragment fragment;
                if (NewMultiSensitivityFragment.isAllSensitivitiesEqual(sensitivityList)) {
                    fragment = new SingleSensitivityFragment();
                } else {
                    fragment = new NewMultiSensitivityFragment();
                }
                goToSubFragment(fragment);
                return;
            }

            BCFragment fragment;
            if (SensitivityMultiFragment.isAllSensitivitiesEqual(sensitivityList)) {
                fragment = new SingleSensitivityFragment();
            } else {
                fragment = new SensitivityMultiFragment();
            }
            goToSubFragment(fragment);
        }

        // Schedule
        if (SCHEDULE.equals(tag)) {
            reportEvent("RemoteConfig    ", "remoteAlarmSchedule");
            BCFragment scheduleFragment = new MotionInputScheduleFragment();
            goToSubFragment(scheduleFragment);
        }

        // Alarm Zone
        if (ALARM_ZONE.equals(tag)) {
            reportEvent("RemoteConfig    ", "remoteAlarmCustomArea");
            // Motion-capable channels open the zone editor in MD alarm mode; other channels reach
            // this row through AI detection-area support and get the AI zone page.
            if (mChannel.getIsSupportMotion()) {
                Bundle args = new Bundle();
                args.putInt(AlarmZoneSettingFragment.ALARM_ZONE_SET_MODE, ALARM_DEF.BC_ALARM_IN_MD);
                AlarmZoneSettingFragment fragment = new AlarmZoneSettingFragment();
                fragment.setArguments(args);
                goToSubFragment(fragment);
            } else {
                AiAlarmZoneFragment fragment = new AiAlarmZoneFragment();
                goToSubFragment(fragment);
            }
        }

        if (AI_SENSITIVITY.equals(tag)) {
            Log.d(TAG, "on item click ai sensitivity");
            BCFragment fragment = new SensitivityOptionFragment();
            goToSubFragment(fragment);
        }

        if (TOLERANCE.equals(tag)) {
            Log.d(TAG, "on item click ai tolerance");
            BCFragment fragment = new ToleranceFragment();
            goToSubFragment(fragment);
        }

        if (TARGET_SIZE.equals(tag)) {
            Log.d(TAG, "on item click ai target size");
            BCFragment fragment = new TargetSizeFragment();
            goToSubFragment(fragment);
        }

        if (AI_TRACK.equals(tag)) {
            // Turning the toggle off sends the close command right away, and the toggle is reset
            // from the cache afterwards whatever the result.
            if (!state) {
                Log.d(TAG, "on item click close ai track");
                closeAiTrack();
            } else {
                Log.d(TAG, "on item click open ai track");
                AiCfgInfo aiCfgInfo = mChannel.getChannelRemoteManager().getAiCfg();
                if (aiCfgInfo == null) {
                    return;
                }
                // When types can be chosen, switching on only opens the dialog; tracking is
                // enabled by saveDialogData after Confirm, and Cancel restores the toggle from the
                // cache.
                if (aiCfgInfo.isSupportTrackType()) {
                    showTrackTypeDialog();
                } else {
                    openAiTrack();
                }
            }
        }

        // Tapping the type row reopens the same dialog, seeded with the currently cached types.
        if (AI_TRACK_TYPE.equals(tag)) {
            Log.d(TAG, "on item click ai track type");
            showTrackTypeDialog();
        }
    }

    private void onTriggerAlarmClick() {
        // The alarm-type page is told whether the detector uses PIR, with getUsePIR equal to 1
        // meaning yes.
        MDetector detector = mChannel.getChannelRemoteManager().getMDDetector();

        AlarmTypeSelFragment typeSelFragment = new AlarmTypeSelFragment();
        typeSelFragment.setIsMdWithPir(detector.getUsePIR() == 1);
        goToSubFragment(typeSelFragment);
    }

    /**
     * Public entry point for the enable toggle, kept separate from setEnable, which holds the
     * checks.
     */
    public void mdEnableMdItemClick(final boolean enable) {
        setEnable(enable);
    }

    private void setEnable(final boolean enable) {
        // Users without admin permission get a failure message and no command is sent.
        if (!mDevice.getHasAdminPermission()) {
            showFailed(R.string.common_no_admin_permission_message);
            return;
        }

        // With no cached detector the command cannot be built, so the rows are redrawn instead,
        // which also resets the toggle.
        if (mChannel.getChannelRemoteManager().getMDDetector() == null) {
            refreshDataAndItems();
            return;
        }

        // The cache is updated only on an OK response, and the rows are redrawn either way, so a
        // rejected change snaps the toggle back.
        mSetMotionCallback = (sender, rspCode, bundle) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK == rspCode) {
                MDetector detector = mChannel.getChannelRemoteManager().getMDDetector();
                detector.setIsEnable(enable);
            }
            // 不管设置成功与否，都刷新状态
            refreshDataAndItems();
        };

        // 发送SET命令到设备；
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Rebuilds the whole motion config from the cache because remoteSetMotionJni takes
                // every field; only the enable flag differs from the cached values.
                final MDetector detector = mChannel.getChannelRemoteManager().getMDDetector();
                // Four slots per array, filled in order from the detector's sensitivity list;
                // slots past the list's length stay 0.
                int[] startHour = new int[4];
                int[] startMinute = new int[4];
                int[] endHour = new int[4];
                int[] endMinute = new int[4];
                int[] sensitivity = new int[4];

                for (int i = 0; i < detector.getSensitivities().size(); i++) {
                    startHour[i] = detector.getSensitivities().get(i).getStartHour();
                    startMinute[i] = detector.getSensitivities().get(i).getStartMin();
                    endHour[i] = detector.getSensitivities().get(i).getEndHour();
                    endMinute[i] = detector.getSensitivities().get(i).getEndMin();
                    sensitivity[i] = detector.getSensitivities().get(i).getSensitivity();
                }

                return mChannel.remoteSetMotionJni(enable,
                        startHour,
                        startMinute,
                        endHour,
                        endMinute,
                        sensitivity,
                        detector.getTimeTable(),
                        detector.getRecordChannels(),
                        detector.getIsSendEmail(),
                        detector.getIsAudioWarning(),
                        detector.getIsSendPush(),
                        detector.getUsePIR());
            }

            @Override
            public void onFail(final BC_DEVICE_STATE_E deviceState, final int errorId) {
                // A send failure redraws from the unchanged cache, which undoes the optimistic
                // toggle state.
                refreshDataAndItems();
            }
        }, BC_CMD_E.E_BC_CMD_SET_MOTION, mSetMotionCallback);
    }

    /**
     * Changes one entry of the record-channel array to value while sending every other motion
     * field unchanged from the cache.
     */
    private void setTrigger(int index, byte value) {

        mBCNavigationBar.showProgress();

        if (mChannel.getChannelRemoteManager().getMDDetector() == null) {
            refreshDataAndItems();
            return;
        }

        // The cache is written only after the device confirms; on failure the rows are redrawn
        // from the old cache and a toast is shown.
        mSetTriggerCallback = (sender, rspCode, bundle) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK == rspCode) {
                mBCNavigationBar.stopProgress();
                MDetector detector = mChannel.getChannelRemoteManager().getMDDetector();
                // Writes into the array returned by getRecordChannels, so the cached detector now
                // holds the confirmed value at that index.
                detector.getRecordChannels()[index] = value;
            } else {
                mBCNavigationBar.stopProgress();
                refreshDataAndItems();
                Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
            }
        };

        // 发送SET命令到设备；
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                MDetector detector = mChannel.getChannelRemoteManager().getMDDetector();
                int[] startHour = new int[4];
                int[] startMinute = new int[4];
                int[] endHour = new int[4];
                int[] endMinute = new int[4];
                int[] sensitivity = new int[4];

                for (int i = 0; i < detector.getSensitivities().size(); i++) {
                    startHour[i] = detector.getSensitivities().get(i).getStartHour();
                    startMinute[i] = detector.getSensitivities().get(i).getStartMin();
                    endHour[i] = detector.getSensitivities().get(i).getEndHour();
                    endMinute[i] = detector.getSensitivities().get(i).getEndMin();
                    sensitivity[i] = detector.getSensitivities().get(i).getSensitivity();
                }
                byte[] channels = detector.getRecordChannels().clone(); // Clone so the cached data stays unchanged until the device confirms
                channels[index] = value; // Replace the value

                // Keeps the cached enable flag, so this command changes only the record channels.
                return mChannel.remoteSetMotionJni(detector.getIsEnable(),
                        startHour,
                        startMinute,
                        endHour,
                        endMinute,
                        sensitivity,
                        detector.getTimeTable(),
                        channels,
                        detector.getIsSendEmail(),
                        detector.getIsAudioWarning(),
                        detector.getIsSendPush(),
                        detector.getUsePIR());
            }

            @Override
            public void onFail(final BC_DEVICE_STATE_E deviceState, final int errorId) {
                // A send failure redraws from the untouched cache and tells the user the setting
                // failed.
                refreshDataAndItems();
                Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
            }
        }, BC_CMD_E.E_BC_CMD_SET_MOTION, mSetTriggerCallback);
    }

    private void showTrackTypeDialog() {

        // No dialog is shown without a cached AI config, because the initial selection and the
        // save both depend on it.
        AiCfgInfo aiCfgInfo = mChannel.getChannelRemoteManager().getAiCfg();
        if (aiCfgInfo == null) {
            return;
        }
        // Selections start from the cached types so the dialog opens showing the current state.
        isSelectHuman = aiCfgInfo.isTrackHumanType();
        isSelectCar = aiCfgInfo.isTrackCarType();

        ArrayList<RemoteDisplayDialog.DialogAdapter.DialogModel> dialogList = new ArrayList<>();
        dialogList.add(new RemoteDisplayDialog.DialogAdapter.DialogModel(
                true,
                Utility.getResString(R.string.common_ai_human_option),
                "",
                aiCfgInfo.isTrackHumanType(),
                0,
                v -> {
                    // Each row flips its own flag, and Confirm stays enabled only while at least
                    // one type is selected, so an empty choice cannot be saved.
                    isSelectHuman = !isSelectHuman;
                    mDetectDialog.setConfirmButtonState(isSelectHuman || isSelectCar);
                    refreshTrackTypeList(dialogList);
                }
        ));
        dialogList.add(new RemoteDisplayDialog.DialogAdapter.DialogModel(
                true,
                Utility.getResString(R.string.common_ai_vehicle_option),
                "",
                aiCfgInfo.isTrackCarType(),
                1,
                v -> {
                    isSelectCar = !isSelectCar;
                    mDetectDialog.setConfirmButtonState(isSelectHuman || isSelectCar);
                    refreshTrackTypeList(dialogList);
                }
        ));

        // The dialog is held in a field because the row click lambdas and refreshTrackTypeList
        // reach it after this method returns.
        mDetectDialog = new RemoteDetectDialog.Builder(getContext())
                .setTitle(Utility.getResString(R.string.ai_track_type_title))
                .setDescription(Utility.getResString(R.string.ai_track_type_description))
                .setRecyclerViewAdapter(dialogList)
                .create();

        mDetectDialog.setConfirmButtonState(isSelectHuman || isSelectCar);
        mDetectDialog.show();
        // The listener is attached after show, which routes the dialog's Confirm and Cancel
        // buttons to onConfirm and onCancel below.
        mDetectDialog.setDetectDialogListener(this);
    }

    /**
     * Copies the working flags back into the dialog rows by mode index, 0 for human and 1 for
     * vehicle, then redraws the dialog.
     */
    private void refreshTrackTypeList(ArrayList<RemoteDisplayDialog.DialogAdapter.DialogModel> dialogList) {
        if (dialogList == null || dialogList.size() == 0) {
            return;
        }
        for (int i = 0; i < dialogList.size(); i++) {
            RemoteDisplayDialog.DialogAdapter.DialogModel model = dialogList.get(i);
            if (model.getModeIndex() == 0) {
                model.setIsSelected(isSelectHuman);
            }
            if (model.getModeIndex() == 1) {
                model.setIsSelected(isSelectCar);
            }
        }
        mDetectDialog.notifyDataSetChanged();
    }

    /**
     * Interface for positive button
     */
    @Override
    public void onConfirm() {
        Log.d(TAG, "onConfirm");
        // Builds a bitmask, human 1 and vehicle 2: both selected gives 3 and vehicle alone gives
        // 2.
        int smartTrackType = (isSelectHuman ? 1 : 0) + (isSelectCar ? 2 : 0);
        saveDialogData(smartTrackType);
    }

    /**
     * Interface for negative button
     */
    @Override
    public void onCancel() {
        Log.d(TAG, "onCancel");
        // Cancel sends nothing and only puts the toggle back to the cached tracking state, undoing
        // an "on" the user never confirmed.
        refreshTrackToggle();
    }

    /**
     * Sets the toggle from the cached smart-track value, 0 for off and 1 for on; any other value
     * leaves the toggle as it is.
     */
    private void refreshTrackToggle() {
        AiCfgInfo aiCfgInfo = mChannel.getChannelRemoteManager().getAiCfg();
        if (aiCfgInfo == null) {
            return;
        }
        if (mToggleItem != null) {
            if (aiCfgInfo.getSmartTrack() == 0) {
                mToggleItem.setIsToggled(false);
                mRecyclerAdapter.notifyDataSetChanged();
            }
            if (aiCfgInfo.getSmartTrack() == 1) {
                mToggleItem.setIsToggled(true);
                mRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    private void hideTrackTypeItem() {
        // The network callback can arrive after the fragment has been detached, so nothing is
        // touched then.
        if (isDetached()) {
            return;
        }
        // Removes type rows from the adapter in place, with no full rebuild, after tracking turns
        // off.
        for (int i = 0; i < mRecyclerAdapter.getData().size(); i++) {
            if (mRecyclerAdapter.getData().get(i) instanceof RemoteSubItem) {
                if (((RemoteSubItem) mRecyclerAdapter.getData().get(i)).getTag().equals(AI_TRACK_TYPE)) {
                    mRecyclerAdapter.removeItem(i);
                }
            }
        }
    }

    /**
     * Turns tracking on while keeping the cached track type; used when the device does not let the
     * user choose types.
     */
    private void openAiTrack() {
        if (mDevice == null || mChannel == null) {
            return;
        }
        AiCfgInfo aiCfgInfo = mChannel.getChannelRemoteManager().getAiCfg();
        if (aiCfgInfo == null) {
            return;
        }
        // setValidField names the two fields this SET carries, tracking state and type, so the
        // command is limited to them.
        mMultiTaskHandler = new MultiTaskUIHandler();
        mMultiTaskHandler.addTask(BC_CMD_E.E_BC_CMD_SET_AI_CFG, mChannel, 8,
                () -> {
                    aiCfgInfo.setValidField("<iSmartTrack><iSmartTrackType>");
                    return !BC_RSP_CODE.isFailedNoCallback(
                            mChannel.remoteSetAiCfg(aiCfgInfo.getDetectType(), 1, aiCfgInfo.getSmartTrackType()));
                });

        mDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                mMultiTaskHandler.start(isOk -> {
                    if (isOk) {
                        Log.d(TAG, "openAiTrack successCallback");
                        // The cache changes only after the device accepts the command; the toggle
                        // is then redrawn from it on both success and failure.
                        aiCfgInfo.setSmartTrack(1);
                        refreshTrackToggle();
                    } else {
                        Log.e(TAG, "openAiTrack failed");
                        Utility.showToast(R.string.common_setting_info_failed);
                        refreshTrackToggle();
                    }
                });
            }

            @Override
            public void onError(int error) {
                Log.e(TAG, "openAiTrack login failed");
                Utility.showToast(R.string.common_setting_info_failed);
                refreshTrackToggle();
            }

            @Override
            public void onWrongPassword() {
                Log.e(TAG, "openAiTrack password error");
                Utility.showToast(R.string.common_setting_info_failed);
                refreshTrackToggle();
            }
        });
    }

    /**
     * Turns tracking off while sending the cached type along with it, so the type stays as it was.
     */
    private void closeAiTrack() {
        if (mDevice == null || mChannel == null) {
            return;
        }
        AiCfgInfo aiCfgInfo = mChannel.getChannelRemoteManager().getAiCfg();
        if (aiCfgInfo == null) {
            return;
        }
        mMultiTaskHandler = new MultiTaskUIHandler();
        mMultiTaskHandler.addTask(BC_CMD_E.E_BC_CMD_SET_AI_CFG, mChannel, 8,
                () -> {
                    aiCfgInfo.setValidField("<iSmartTrack><iSmartTrackType>");
                    return !BC_RSP_CODE.isFailedNoCallback(
                            mChannel.remoteSetAiCfg(aiCfgInfo.getDetectType(), 0, aiCfgInfo.getSmartTrackType()));
                });

        mDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                mMultiTaskHandler.start(isOk -> {
                    if (isOk) {
                        Log.d(TAG, "closeAiTrack successCallback");
                        // On success the cache is set to off, the toggle follows, and the type row
                        // is removed because it is shown only while tracking is on.
                        aiCfgInfo.setSmartTrack(0);
                        refreshTrackToggle();
                        hideTrackTypeItem();
                    } else {
                        Log.e(TAG, "closeAiTrack failed");
                        Utility.showToast(R.string.common_setting_info_failed);
                        refreshTrackToggle();
                    }
                });
            }

            @Override
            public void onError(int error) {
                Log.e(TAG, "closeAiTrack login failed");
                Utility.showToast(R.string.common_setting_info_failed);
                refreshTrackToggle();
            }

            @Override
            public void onWrongPassword() {
                Log.e(TAG, "closeAiTrack password error");
                Utility.showToast(R.string.common_setting_info_failed);
                refreshTrackToggle();
            }
        });
    }

    /**
     * Sends tracking on together with the bitmask from onConfirm, for example 3 for human and
     * vehicle.
     */
    private void saveDialogData(final int smartTrackType) {
        if (mDevice == null || mChannel == null) {
            return;
        }
        AiCfgInfo aiCfgInfo = mChannel.getChannelRemoteManager().getAiCfg();
        if (aiCfgInfo == null) {
            return;
        }
        mMultiTaskHandler = new MultiTaskUIHandler();
        mMultiTaskHandler.addTask(BC_CMD_E.E_BC_CMD_SET_AI_CFG, mChannel, 8,
                new MultiTaskUIHandler.IMultiTaskAction() {
                    @Override
                    public boolean start() {
                        aiCfgInfo.setValidField("<iSmartTrack><iSmartTrackType>");
                        return !BC_RSP_CODE.isFailedNoCallback(
                                mChannel.remoteSetAiCfg(aiCfgInfo.getDetectType(), 1, smartTrackType));
                    }
                });
        mDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                mMultiTaskHandler.start(isOk -> {
                    if (isOk) {
                        Log.d(TAG, "saveDialogData successCallback");
                        // On success both the tracking flag and the type are cached and the full
                        // list is rebuilt, so the type row appears with its new subtitle.
                        aiCfgInfo.setSmartTrack(1);
                        aiCfgInfo.setSmartTrackType(smartTrackType);
                        refreshDataAndItems();
                    } else {
                        Log.e(TAG, "saveDialogData failed");
                        Utility.showToast(R.string.common_setting_info_failed);
                        // On failure the toggle is reset from the unchanged cache, which turns it
                        // back off if tracking was off before.
                        refreshTrackToggle();
                    }
                });
            }

            @Override
            public void onError(int error) {
                Log.e(TAG, "saveDialogData login failed");
                Utility.showToast(R.string.common_setting_info_failed);
                refreshTrackToggle();
            }

            @Override
            public void onWrongPassword() {
                Log.e(TAG, "saveDialogData password error");
                Utility.showToast(R.string.common_setting_info_failed);
                refreshTrackToggle();
            }
        });
    }

    /**
     * Returns the text for the sensitivity row, or an empty string when there is no channel, no
     * detector, or the time slots differ in sensitivity.
     */
    private String getSensitivity() {
        if (mChannel == null) {
            return "";
        }
        MDetector pirDetector = mChannel.getChannelRemoteManager().getMDDetector();
        if (pirDetector == null) {
            return "";
        }
        final ArrayList<Sensitivity> sensitivityList = pirDetector.getSensitivities();
        String sensitivitySubtitle = "";
        // New-version detectors show their default value; older ones show the first slot, which
        // equals all the others when this branch runs.
        if (pirDetector.getIsNewVersion()) {
            if (NewMultiSensitivityFragment.isAllSensitivitiesEqual(sensitivityList)) {
                sensitivitySubtitle = getSensitivityStr(pirDetector.getDefaultValue());
            }
        } else {
            if (SensitivityMultiFragment.isAllSensitivitiesEqual(sensitivityList)) {
                sensitivitySubtitle = getSensitivityStr(sensitivityList.get(0).getSensitivity());
            }
        }
        return sensitivitySubtitle;
    }

    private String getSensitivityStr(int curSensitivity) {
        String mid = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_mid);
        String high = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_high);
        String low = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_low);

        String sensitivity;

        // Inverts the stored value against 51: a stored 40 gives 11, shown as low, 25 gives 26,
        // shown as mid, and 10 gives 41, shown as high.
        int modifySensitivity = 51 - curSensitivity;

        // Bands: below 17 is low, above 34 is high, and 17 to 34 inclusive is mid.
        if (modifySensitivity < 17) {
            sensitivity = low;
        } else if (modifySensitivity > 34) {
            sensitivity = high;
        } else {
            sensitivity = mid;
        }

        // The chosen resource string is a format pattern that receives the inverted value.
        return String.format(sensitivity, modifySensitivity);
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.motion_home_fragment;
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.alarm_settings_alarm_title;
    }

    @Override
    protected TempBaseLoadingFragment.SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        // Returning null passes no position for the loading view, leaving its placement to the
        // base class.
        return null;
    }

    @Override
    protected boolean onFragmentHiddenChanged(final boolean isHidden) {
        return false;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        // The container starts hidden, and getMotionData moves the page through its load modes as
        // the fetch progresses.
        return true;
    }

    @Override
    protected void onTitleRightButtonClick() {
    }
}

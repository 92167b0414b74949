package com.android.bc.devicemanager;
import static com.android.bc.api.BC_CMD_E.*;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.bc.R;
import com.android.bc.api.JniApiUtility;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.Model.TimeLapseInfoData;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.sdkdata.live.crop.CropInfo;
import com.android.bc.sdkdata.remoteConfig.PTZ.CruiseInfo;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.talk.TalkAbility;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;
import java.util.ArrayList;

/**
 * This class describes one channel of a device and holds many
 * methods to operate the channel.
 *
 */
public class Channel implements OnlineMonitored, Parcelable, Cloneable {
    // A parcel carries only the device id and the channel index; the channel is looked up again.
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        public Channel[] newArray(int size) {
            return new Channel[size];
        }

        public Channel createFromParcel(Parcel source) {
            // The device id is read before the channel index. writeToParcel must write them in
            // this same order, or the two ints are swapped.
            int deviceId = source.readInt();
            int channelIndex = source.readInt();
            // The existing Channel instance is returned rather than a new copy. The index is
            // applied to the unsorted channel list, so it is the channel's position in the
            // device's original order.
            return GlobalAppManager.getInstance().getDeviceByDeviceID(deviceId).getChannelAtIndexUnsorted(channelIndex);
        }
    };

    private final String TAG = "Channel";
    private final Object mLock = new Object();
    /**
     * Created with id 0. init replaces it with the channel index before the constructor returns.
     */
    private DBChannelInfo mDBChannelInfo = new DBChannelInfo(0L);

    // Preview
    private int mPreviewStatus = -7;
    /**
     * This is held as a field so callers pass the same Runnable each time. Each evaluation of
     * this::stopLive creates a new object, so it would not match one passed earlier.
     */
    public final Runnable stopLiveRunnable = this::stopLive;
    /**
     * Preview and playback each get separate locks for frames and audio, and talk has its own.
     * This way one stream's data path does not block another's.
     */
    private final Object mPreviewFrameLock = new Object();
    private final Object mPlaybackFrameLock = new Object();
    private final Object mPreviewAudioLock = new Object();
    private final Object mPlaybackAudioLock = new Object();
    private final Object mTalkLockObject = new Object();
    private ChannelPreviewObservable mPreviewObservable;

    // Playback
    private int mPlaybackStatus = 3;
    private PlaybackSearchInfo mPlaybackSearchInfo = new PlaybackSearchInfo();
    private ChannelPlaybackObservable mPlaybackObservable;

    private Boolean mIsPreviewRecord = false;
    private Boolean mIsPlaybackRecord = false;

    private ChannelSnapObservable mSnapObservable;
    private ChannelRemoteManager mChannelRemoteManager = new ChannelRemoteManager();
    private ChannelTalkStateObservable mTalkStateObservable;
    private TalkAbility mTalkAbilityInfo = new TalkAbility();
    /**
     * This and the other final holders are kept as one object for the channel's lifetime, so
     * updates fill them in place.
     */
    private final ChannelAbilityInfo mChannelAbilityInfo = new ChannelAbilityInfo();
    private ArrayList<EncodeProfile> mEncodeProfiles = new ArrayList<>();
    private final CropInfo mCropInfo = new CropInfo();
    private ArrayList<String> mPTZPresetInfoList = new ArrayList<>();
    private CruiseInfo mCruiseInfo = new CruiseInfo();
    private boolean mIsMotion = false;
    private int mMotionAiType = 0;
    private boolean mIsFloodlightOpen = false;
    private boolean mIsPreviewOnPictureInPicture = false;                    // pip switch channel flag
    private int mLastSteamType = -1;                                         // last clarity
    private final AlarmFilesSearchInfo mAlarmBuffer = new AlarmFilesSearchInfo();
    private final TimeLapseInfoData mTimeLapseInfo = new TimeLapseInfoData();

    private final Device mDevice;

    /**
     * The device must not be null, because its id is read here. mDevice is assigned before init
     * runs, so the observables created there can reach the device.
     */
    public Channel(Device device, int channelIndex) {
        mDevice = device;
        init(device.getDeviceId(), channelIndex);
    }

    static {
        // Runs once when the class is loaded, before any Channel exists. Each command is bound to
        // a method of this class by its name as a string, so renaming or removing one of these
        // methods is not caught at compile time.
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_REALPLAY, Channel.class, "liveStateCallBack");
        // Commands that only report success or failure share commonNotifyCallback, so a change
        // there affects every command bound to it.
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_STOP_REALPLAY, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_LIVE_DIRECT_BUF, Channel.class, "previewDirectBufferCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_LIVE_VIDEO_DATA, Channel.class, "previewFrameCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_LIVE_AUDIO_DATA, Channel.class, "previewAudioCallback");

        // By-name and by-time playback both report through the same state callback.
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_PLAYBACKBYNAME, Channel.class, "playbackStateCallBack");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_PLAYBACKBYTIME, Channel.class, "playbackStateCallBack");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_PLAYBACK_DIRECT_BUF, Channel.class, "playbackDirectBufferCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_PLAYBACK_VIDEO_DATA, Channel.class, "playbackFrameCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_PLAYBACK_AUDIO_DATA, Channel.class, "playbackAudioCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_CHANNEL_ENCODE_TABLE, Channel.class, "channelAbilityCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TALK_OPEN, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TALK_CLOSE, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_TALK_ABILITY, Channel.class, "talkAbilityCallBack");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_COMPRESS, Channel.class, "currentEncodeCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_COMPRESS, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_OSD, Channel.class, "OSDCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_OSD, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_CAMERA_CFG, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_MOTION, Channel.class, "mdCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_MOTION, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_PRESET, Channel.class, "presetGetCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_PRESET, Channel.class, "presetChangeCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GOTO_PRESET, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_LED_STATE, Channel.class, "getLedCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_LED_STATE, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SNAP, Channel.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_CAMERA_CFG, Channel.class, "getCameraModeCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_COVER, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_COVER, Channel.class, "getShelterCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_CAMERA, Channel.class, "cameraIspCallback");
        // Current and default camera settings arrive through the same callback.
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_DEFAULT_CAMERA, Channel.class, "cameraIspCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_CAMERA, Channel.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_CROP_CFG, Channel.class, "getCropCfgCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_CROP_CFG, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_CROP_SNAP, Channel.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SEARCH_RECFILES, Channel.class, "playbackRFSCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SEARCH_ALARM_VIDEOS, Channel.class, "playbackAlarmFSCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_STOPPLAYBACKBYTIME, Channel.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_RECORD_INFO, Channel.class, "recordInfoCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_EMAIL_TASK, Channel.class, "getEmailTaskCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_FTPTASK, Channel.class, "getFtpTaskCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_EMAIL_TASK, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_FTPTASK, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_PUSH_TASK, Channel.class, "getPushTaskCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_PUSH_TASK, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_AUDIO_TASK, Channel.class, "getAudioTaskCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_AUDIO_TASK, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_BUZZER_TASK, Channel.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_RECORDSCHED, Channel.class, "getRecordScheduleCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_RECORDSCHED, Channel.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_BASE_GET_RF_CFG, Channel.class, "getBaseChannelRfCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_BASE_SET_RF_CFG, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_BASE_SET_RF_ALARM_STATUS, Channel.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_BATTERY_INFO, Channel.class, "batteryChargeInfoCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_ISP_DAY_NIGHT_MODE, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_BATTERY_ANALYSIS, Channel.class, "getBatteryAnalysisCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_RINGTONE_FILE_INFO, Channel.class, "getRingtoneFileInfoCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_RINGTONE_CFG, Channel.class, "getRingtoneCfgCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_RINGTONE_ABILITY, Channel.class, "getRingtoneAbilityCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_IMPORT_RINGTONE, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SAVE_RINGTONE, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_MANUAL_RING_DOWN, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_RINGTONE_CFG, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_MUTE_ALARM_AUDIO, Channel.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_CRUISE, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_CRUISE, Channel.class, "getCruiseCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_FLOODLIGHT_TASK, Channel.class, "getFloodlightCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_FLOODLIGHT_TASK, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_FLOODLIGHT_MANUAL, Channel.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_DAY_NIGHT_THRESHOLD, Channel.class, "getDayNightThresholdCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_ZOOM_FOCUS_INFO, Channel.class, "getZoomAndFocusInfoCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_DAY_NIGHT_THRESHOLD, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_START_ZOOM_FOCUS, Channel.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_TIMELAPSE_CFG, Channel.class, "timeLapseCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_CHN_VERSION, Channel.class, "getChannelVersionCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_TIMELAPSE_CFG, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_TASK_SEARCH, Channel.class, "timeLapseTaskCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_AI_CFG, Channel.class, "remoteGetAiCfgCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_AI_CFG, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_BUZZER_TASK, Channel.class, "getBuzzerTaskCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_DATE_SEARCH, Channel.class, "timeLapseDateSearchCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_MP4_SEARCH, Channel.class, "timeLapseFileSearchCallback");
        // MP4 search and one-shot JPG search share one result callback, while opened JPG searches
        // have their own.
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_JPG_SEARCH_ONCE, Channel.class, "timeLapseFileSearchCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_JPG_SEARCH_OPEN, Channel.class, "timeLapseFileSearchOpenCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_JPG_SEARCH_CLOSE, Channel.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_AI_DETECT_CFG, Channel.class, "getAiDetectConfigCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_AI_DETECT_CFG, Channel.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_ALARM_ARAES_CFG, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_GUARD, Channel.class, "getGuardPointCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_GUARD, Channel.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_PT_SELF_TEST_CFG, Channel.class, "getPTSelfTestCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_START_PT_SELF_TEST, Channel.class, "commonNotifyCallback");
    }

    /**
     * Delegates to the time-lapse info. The result depends on what was last stored there.
     */
    public TimeLapseTaskData getCurrentTimeLapseTask() {
        return mTimeLapseInfo.getCurrentTimeLapseTask();
    }

    /**
     * Fills the database record and creates the observables. Field initializers have already run
     * when this is called, so every field the observables might read is set. Only the preset list
     * is filled after them.
     */
    private void init(int deviceID, int channelIndex) {
        // The record id is the channel index alone, and the device id is stored beside it. For
        // example, channel 0 of device 5 and channel 0 of device 9 both get id 0.
        mDBChannelInfo.setId((long) channelIndex);
        mDBChannelInfo.setDeviceID((long) deviceID);
        mDBChannelInfo.setChannelIndex(channelIndex);
        // Reads an app string resource, so resources must be available whenever a Channel is
        // constructed.
        mDBChannelInfo.setClearStreamRes(Utility.getResString(R.string.common_clarity_stream_clear));

        // Observables for preview, playback, snapshot and talk state
        mPreviewObservable = new ChannelPreviewObservable(this);
        // All four observables are built here and never reassigned in this class, so they are
        // non-null after construction.
        mPlaybackObservable = new ChannelPlaybackObservable(this);
        mSnapObservable = new ChannelSnapObservable(this);
        mTalkStateObservable = new ChannelTalkStateObservable(this);

        // This runs last, after the observables exist.
        initPresetInfoList();
    }

}

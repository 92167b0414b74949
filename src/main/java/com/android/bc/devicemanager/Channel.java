/*
 * Represents one camera channel of a device and connects the UI to the native SDK. Command methods
 * pass the owning device's handle and this channel's index to JniAPI. The static block registers
 * methods of this class as the targets JniApiUtility calls when the SDK answers each BC_CMD_E
 * command. Those callbacks fill DBChannelInfo, the ChannelRemoteManager cache or the search
 * buffers, then report through CMDSubscriptionCenter or through the preview, playback, snapshot
 * and talk observables that init creates. Preview and playback frames and audio are guarded by
 * separate lock objects, and closing live or playback saves the last frame as a snapshot on a
 * small shared thread pool. A record search runs in order: a start method resets mFileBuffer,
 * playbackRFSCallback fills it file by file, and the end-of-search reply hands it over to
 * mPlaybackSearchInfo.
 */
package com.android.bc.devicemanager;

import static com.android.bc.api.BC_CMD_E.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.api.JniAPI;
import com.android.bc.api.JniApiUtility;
import com.android.bc.api.JniRetData;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.database.DBManager;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.playback.PLAYBACK_DEF;
import com.android.bc.remoteConfig.CustomTimeLapseFragment;
import com.android.bc.remoteConfig.Model.TimeLapseInfoData;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.remoteConfig.detect.AiDetectInfo;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.live.crop.CropInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BuzzerTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.FtpTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.RecordTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneAbility;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneCfg;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneFileInfo;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.Battery;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.BatteryAnalysisBean;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.BatteryInfo;
import com.android.bc.sdkdata.remoteConfig.Floodlight.FloodlightInfo;
import com.android.bc.sdkdata.remoteConfig.LED.LedState;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraISPData;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraModeInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.DayNightThresholdInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.OSDData;
import com.android.bc.sdkdata.remoteConfig.OSD.ZoomAndFocusInfo;
import com.android.bc.sdkdata.remoteConfig.PTZ.CruiseInfo;
import com.android.bc.sdkdata.remoteConfig.PTZ.GuardPointInfo;
import com.android.bc.sdkdata.remoteConfig.RF.BaseChannelRFDetector;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;
import com.android.bc.sdkdata.talk.TalkAbility;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class describes one channel of a device and holds many
 * methods to operate the channel.
 *
 * Holds one channel of a device: database info, talk ability, preview and playback frame and audio
 * data, and record search buffers. Each frame and audio field has its own lock object.
 *
 * Per-channel wrapper that forwards talk, ringtone, AI-detect and snapshot requests to JniAPI,
 * using the device handle and this channel's id. Replies from the SDK come back through the
 * callback methods.
 *
 * A single channel of a Device. Methods ending in FromSDK or SDK query the native layer live on
 * each call, using the device handle and channel id. Methods ending in Db read or write the stored
 * channel record.
 *
 * One channel of a Device. Persistent settings live in the DBChannelInfo record and are saved by
 * updating the whole owning device. Most remote calls return -1 at once when no device is
 * attached; otherwise they return what the native call returns. Replies come back through the
 * callback methods, which publish to CMDSubscriptionCenter.
 *
 * Per-channel wrapper over the native API. Most remote methods return -1 and never reach native
 * code when no Device is set; otherwise they pass on the native result code.
 *
 * Channel cmd
 *
 * One camera channel. Native callbacks land here, update the cached remote settings and publish
 * the result through CMDSubscriptionCenter.
 *
 * Per-channel state filled by the callback methods below. Each callback stores what it receives
 * and then publishes (this, cmd, reqID) to CMDSubscriptionCenter, so subscribers read the stored
 * values only after they are in place.
 *
 * BC channel class to store the channel data.
 */
public class Channel implements Parcelable, Cloneable, OnlineMonitored {

    public static final int MAX_CHANNEL_COUNT = 32;

/**
     * 电池上传agent分析区别 测试与正式因为server不同
     */
    public static final String BATTERY_URL_BEGIN_STRING = "https://api.vendor.example/v1.0/devices/";
    /**
     * Used instead of the production prefix when the upper-cased uid starts with the test header;
     * requestBatteryInfo then appends the uid, a statistics path and the date query.
     */
    public static final String BATTERY_TEST_URL_BEGIN_STRING = "http://203.0.113.10:8088/v1.0/devices/";


    /**
     * Static, so every Channel instance shares it; getExecutor creates it on first use with three
     * threads. At most three snapshot saves or deletions therefore run at the same time across all
     * channels, and later tasks wait in the pool's queue.
     */
    private static ExecutorService mSnapFixedThreadPool;

    // A parcel carries only the device id and the channel index; the channel is looked up again.
    /**
     * Android requires a public static CREATOR on every Parcelable.
     */
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        public Channel[] newArray(int size) {
            return new Channel[size];
        }

        // Reads the two ints in the order writeToParcel wrote them. It looks up the Channel object
        // the registered device already holds, so unparceling yields that same instance rather
        // than a copy. The device with that id has to be registered in GlobalAppManager when the
        // parcel is read.
        public Channel createFromParcel(Parcel source) {
            int deviceId = source.readInt();
            int channelIndex = source.readInt();
            return GlobalAppManager.getInstance().getDeviceByDeviceID(deviceId).getChannelAtIndexUnsorted(channelIndex);
        }
    };

    /**
     * Values stored through setIsSelected and returned by getIsSelected; a base-station channel
     * reports IS_NOT_SELECTED whatever its record holds.
     */
    public static final int IS_SELECTED = 1;

    public static final int IS_NOT_SELECTED = 0;

    /**
     * Preview stream codes kept in the low byte of the stored stream selection. startLive
     * translates them into the SDK's live open types: fluent opens with 1, balance with 4, clear
     * with 0 and crop with 2.
     */
    public static final int CHANNEL_STREAM_FLUENT = 0;

    public static final int CHANNEL_STREAM_BALANCE = 1;

    public static final int CHANNEL_STREAM_CLEAR = 2;

    public static final int CHANNEL_STREAM_CUSTOM = 3;

    /**
     * getStreamType reports this code while mIsPreviewCropping is set, whatever the stored
     * selection holds. saveYUVFrameDataToDisk refuses to save frames tagged with this stream type.
     */
    public static final int CHANNEL_STREAM_CROP = 4;

    public static final int RECORD_TYPE_PREVIEW = 0;

    public static final int RECORD_TYPE_PLAYBACK = 1;

    /**
     * Same scheme text that clearImageLoaderSnapCache puts in front of a snapshot path to build
     * the image loader's cache key.
     */
    public static final String FILE_PREFIX = "file://";

    /**
     * Same text that getChannelLastFrameTempPath puts before the ids. The temporary frame and the
     * final snapshot therefore sit in one cache folder under different names.
     */
    public static final String SNAP_TEMP_PREFIX = "temp";

    public static final String SNAP_FORMAT = ".jpg";

    public static final String SNAP_FILE_NAME_SEPARATOR = "_";

    public static final String MSG_VALUE_KEY_SNAP_FILE_NAME_KEY = "MSG_VALUE_KEY_SNAP_FILE_NAME_KEY";

    public static final String DEVICE_LIST_DATA_CHANGE_SNAP_PHOTO = "DEVICE_LIST_DATA_CHANGE_SNAP";

    /**
     * requestBatteryInfo compares the first four characters of the upper-cased uid with this text
     * to choose the test prefix.
     */
    public static final String UID_TEST_HEADER = "TEST";

    /**
     * Shared-preferences key read by getSpAntiFlickerData and written by storeSpAntiFlicker.
     */
    public static final String ANTI_FLICKER_SP_KEY = "ANTI_FLICKER_SP_KEY";

    /**
     * Bundle key under which presetChangeCallback publishes the preset index.
     */
    public static final String CHANNEL_PRESET_ID_KEY = "CHANNEL_PRESET_ID_KEY";

    public static final String EDIT_CHANNEL_KEY = "EDIT_CHANNEL_KEY";

    public static final String EDIT_CHANNEL_ID_KEY = "EDIT_CHANNEL_ID_KEY";

    /**
     * 缓存的遮挡块数据
     */
    private int[] cacheShelters;

    /**
     * These final fields are assigned once, where they are declared.
     */
    private final String TAG = "Channel";

    private final Object mLock = new Object();
    /**
     * Created with id 0. init replaces it with the channel index before the constructor returns.
     */
    // Info get from database.
    private DBChannelInfo mDBChannelInfo = new DBChannelInfo(0L);

    /**
     * Set through setOnlineInfo and returned through the OnlineMonitored interface. close reads
     * its delayCloseTimes field directly, so it must be set before close is called.
     */
    private DeviceOnlineInfo mOnlineInfo;

    // Preview
    /**
     * 预览状态
     */
    private int mPreviewStatus = -7;
    /**
     * 预览帧数据的锁
     */
    private final Object mPreviewFrameLock = new Object();

    /**
     * 预览录像帧数据
     */
    /* Preview data */
    private YUVFrameData mPreviewFrameData;

    /**
     * 回放帧数据的锁
     */
    private final Object mPlaybackFrameLock = new Object();

    /**
     * 回放录像帧数据
     */
    private YUVFrameData mPlaybackFrameData;

    /**
     * 预览音频帧数据的锁
     */
    private final Object mPreviewAudioLock = new Object();

    /**
     * 回放音频帧数据的锁
     */
    private final Object mPlaybackAudioLock = new Object();

    /**
     * 对讲数据的锁
     */
    private final Object mTalkLockObject = new Object();

    /**
     * 预览音频数据
     */
    private BCAudioData mPreviewAudioData;

    /**
     * 回放音频数据
     */
    private BCAudioData mPlaybackAudioData;

    // Playback
    /**
     * 回放状态
     */
    private int mPlaybackStatus = 3;

    /**
     * 预览打开的回调代理
     */
    private ICallbackDelegate mLiveOpenCallbackDelegate;

    /**
     * 回放的回调代理
     */
    //////////////////////////////////////////////////////////////////////////////////////////////////
    private ICallbackDelegate mPlaybackOpenCallbackDelegate;

    /**
     * 录像搜索回调代理
     */
    private ICallbackDelegate mBaseFilesSearchCallbackDelegate;

    /**
     * 报警录像搜索相关数据
     */
    private final AlarmFilesSearchInfo mAlarmBuffer = new AlarmFilesSearchInfo();

    /**
     * 录像搜索的缓存数据
     */
    private PlaybackSearchInfo mFileBuffer;

    /**
     * 是否通知低电量
     */
    private boolean mIsNotifyLowPower;

    /**
     * 回放搜索信息
     */
    private PlaybackSearchInfo mPlaybackSearchInfo = new PlaybackSearchInfo();

    /**
     * 预览观察者对象
     */
    private ChannelPreviewObservable mPreviewObservable;

    /**
     * 回放观察者对象
     */
    /* Playback data */
    private ChannelPlaybackObservable mPlaybackObservable;

    /**
     * Told of a change after talkOpen and talkClose, while the talk lock is held. notifyObservers
     * also informs it when a talk open or close command completes through commonNotifyCallback.
     */
    private ChannelTalkStateObservable mTalkStateObservable;

    /* Snapshot*/
    private ChannelSnapObservable mSnapObservable;

    /**
     * 预览是否正在录像
     */
    private Boolean mIsPreviewRecord = false;

    /**
     * 回放是否正在录像
     */
    private Boolean mIsPlaybackRecord = false;

    /**
     * 预览开启录像的时间（毫秒）
     */
    private long mPreviewRecordStartMillis;

    /**
     * 回放开启录像的时间（毫秒）
     */
    private long mPlaybackRecordStartMillis;

    /**
     * 上一次的码流类型
     */
    private int mLastSteamType = -1;                                         // last clarity

    /**
     * 电池信息
     */
    private BatteryInfo mBatteryInfo;

    /**
     * 电池剩余时间表
     */
    private int[] mBatRemainTimetable;

    /**
     * 电池分析天数
     */
    private int mBatteryAnalysisDays;

    /**
     * 电池分析数据
     */
    //电池相关信息
    private BatteryAnalysisBean mBatteryAnalysisBean;

    /**
     * 是否低电量
     */
    public boolean mIsLowPower;

    /**
     * 是否在充电
     */
    /**
     * Battery Camera status
     */
    public boolean mIsCharging;

    /**
     * 在未充电的情况下是否低电量
     */
    private boolean mIsLowPowerWithoutCharge;

    /**
     * 是否检测到移动
     */
    //the channel status is moving or not in live preview
    private boolean mIsMotion = false;

    //bit mask of the ai types of the motion
    private int mMotionAiType = 0;

    /**
     * 是否打开补光灯
     */
    private boolean mIsFloodlightOpen = false;

    /**
     * 电池是否异常
     */
    private boolean mIsBatteryAbnormal;

    /**
     * 是否正在配置预览裁切
     */
    // true: crop in preview.  false: not crop in preview.
    private boolean mIsPreviewCropping;

    /**
     * 绘制遮挡块的数据
     */
    private List<Shelter> shelters;

    /**
     * 遮挡信息block对象类
     */
    public class Shelter {
        /**
         * Block geometry is stored exactly as getShelterCallback receives it from the SDK;
         * getShelters hands out the live list of these blocks.
         */
        public int x;
        public int y;
        public int width;
        public int height;

        Shelter(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * 预览状态
     */
    public static final int PREVIEW_STATUS_NONE = -1;
    /**
     * The live-open delegate in liveStateCallBack changes the status only while it still equals
     * this value. A late reply therefore cannot overwrite a status that was set in the meantime.
     */
    public static final int PREVIEW_STATUS_OPENING = -2;

    public static final int PREVIEW_STATUS_OPEN_SUCCESS = -3;

    public static final int PREVIEW_STATUS_OPEN_FAILED = -4;

    public static final int PREVIEW_STATUS_RECONNECT = -5;

    /**
     * Set by the live-open delegate when the reply is a timeout while the status is still OPENING.
     */
    public static final int PREVIEW_STATUS_OPEN_TIME_OUT = -6;

    /**
     * Initial value of mPreviewStatus, which is declared as the literal -7.
     */
    public static final int PREVIEW_STATUS_CLOSE = -7;

    /**
     * Set by the live-open delegate when an OK reply arrives while the status is still OPENING.
     */
    public static final int PREVIEW_STATUS_WAITING_STREAM = -8;

    /**
     * setPreviewStatus forces this value whenever getIsHasCamera is false, whatever status was
     * requested.
     */
    public static final int PREVIEW_STATUS_VIDEO_LOST = -9;

    /**
     * setPreviewStatus forces this value, overriding the video-lost value, for a base-station
     * channel that is not bound.
     */
    public static final int PREVIEW_STATUS_CAMERA_UNBIND = -10;

    /**
     * 回放状态
     */
    public static final int PLAYBACK_STATUS_NONE = 1;
    /**
     * playbackStateCallBack's delegate moves the status on only while it equals this value.
     */
    public static final int PLAYBACK_STATUS_OPENING = 2;

    /**
     * Initial value of mPlaybackStatus, which is declared as the literal 3.
     */
    public static final int PLAYBACK_STATUS_CLOSE = 3;

    public static final int PLAYBACK_STATUS_OPEN_TIME_OUT = 4;

    /**
     * Set by openPlayback when the native open or start fails, and by the playback delegate on a
     * non-OK reply received while opening.
     */
    public static final int PLAYBACK_STATUS_OPEN_FAILED = 5;

    /**
     * getIsPlaybackInOpen counts this value, OPENING and WAITING_STREAM as the open states.
     */
    public static final int PLAYBACK_STATUS_OPEN_SUCCESS = 6;
    /**
     * 说明在等待流
     */
    public static final int PLAYBACK_STATUS_WAITING_STREAM = 7;
    /**
     * 说明camera未绑定
     */
    public static final int PLAYBACK_STATUS_CAMERA_UNBNID = 8;
    /**
     * 说明该天没有文件哟
     */
    public static final int PLAYBACK_STATUS_NO_FILE = 9;


    /**
     * 默认超时为10秒
     */
    private static final long DELAY_TIMEOUT = 10000;

    /**
     * Cache of remote settings that the get callbacks fill. getChannelRemoteManager creates a new
     * one if the field becomes null, and clone and copyAbilityInfo replace it with a cloned copy.
     */
    private ChannelRemoteManager mChannelRemoteManager = new ChannelRemoteManager();

    /**
     * 远程对讲能力信息
     */
    /* Talk data */
    private TalkAbility mTalkAbilityInfo = new TalkAbility();
    /**
     * 通道能力
     */
    private final ChannelAbilityInfo mChannelAbilityInfo = new ChannelAbilityInfo();

    /**
     * 编码配置
     */
    private ArrayList<EncodeProfile> mEncodeProfiles = new ArrayList<>();

    /**
     * PTZ预置点信息
     */
    private ArrayList<String> mPTZPresetInfoList = new ArrayList<>();

    /**
     * 巡航信息
     */
    private CruiseInfo mCruiseInfo = new CruiseInfo();

    /**
     * 预览窗口是否为画中画模式
     */
    private boolean mIsPreviewOnPictureInPicture = false;                    // pip switch channel flag

    /**
     * 回放的文件
     */
    private RemoteFileInfo mPlaybackOpenFile;

    /**
     * 实时录像延时摄影
     */
    public TimeLapse mTimeLapse;

    /**
     * 通道类型
     */
    public String mChannelType;

    /**
     * 延时摄影信息
     */
    private final TimeLapseInfoData mTimeLapseInfo = new TimeLapseInfoData();

    /**
     * 缩放裁剪信息
     */
    private final CropInfo mCropInfo = new CropInfo();
    /**
     * 停止预览的任务
     */
    public final Runnable stopLiveRunnable = this::stopLive;

    /**
     * 所属设备
     */
    private final Device mDevice;

    /**
     * mDevice is final, so a Channel stays bound to one device for its whole life. The device id
     * is also written into the stored record through init.
     */
    public Channel(Device device, int channelIndex) {
        mDevice = device;
        // Runs after mDevice is set. The observables built in init receive a reference to this
        // channel while construction is still in progress.
        init(device.getDeviceId(), channelIndex);
    }

    static {
        // Callbacks are registered by method name, so renaming any of these methods or changing
        // its parameter list must be mirrored here. Many set commands share commonNotifyCallback,
        // which tells them apart by the command value in its first argument.
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_REALPLAY, Channel.class, "liveStateCallBack");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_STOP_REALPLAY, Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_LIVE_DIRECT_BUF, Channel.class, "previewDirectBufferCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_LIVE_VIDEO_DATA, Channel.class, "previewFrameCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_LIVE_AUDIO_DATA, Channel.class, "previewAudioCallback");

        // Both playback open commands lead to playbackStateCallBack, which publishes under
        // PLAYBACKBYNAME in either case.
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
        // Current and default ISP replies share cameraIspCallback, so a default reply replaces the
        // cached CameraISPData.
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_CAMERA, Channel.class, "cameraIspCallback");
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
        // The MP4 search and the single JPG search share timeLapseFileSearchCallback; where a
        // reply is stored depends on its bIsFullSearch flag.
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_MP4_SEARCH, Channel.class, "timeLapseFileSearchCallback");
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

    public TimeLapseTaskData getCurrentTimeLapseTask() {
        return mTimeLapseInfo.getCurrentTimeLapseTask();
    }

    /**
     * Fills the fresh DBChannelInfo with ids and a default clear-stream label. setDBChannelInfo or
     * copyAbilityInfo may later replace the whole record.
     */
    private void init(int deviceID, int channelIndex) {
        // The record id equals the channel index, so getId returns the channel index until another
        // record is set.
        mDBChannelInfo.setId((long) channelIndex);
        mDBChannelInfo.setDeviceID((long) deviceID);
        mDBChannelInfo.setChannelIndex(channelIndex);
        // getClearMainStreamResName returns this localised label until currentEncodeCallback or
        // updateClearName stores a resolution name.
        mDBChannelInfo.setClearStreamRes(Utility.getResString(R.string.common_clarity_stream_clear));

        // Observables for preview, playback, snapshot and talk state
        mPreviewObservable = new ChannelPreviewObservable(this);
        mPlaybackObservable = new ChannelPlaybackObservable(this);
        mSnapObservable = new ChannelSnapObservable(this);
        mTalkStateObservable = new ChannelTalkStateObservable(this);

        // Starts with 64 empty names so that presetGetCallback can set any index from 0 to 63 in
        // place.
        initPresetInfoList();
    }

    /**
     * Starts from a shallow field copy, then replaces the talk ability, record, encode profiles,
     * remote manager and preset names with copies. Settings edited on the clone leave this channel
     * untouched, but the device, frame data, audio data and observables stay shared. If any step
     * throws, the stack trace is printed and the result is null or a partly copied channel.
     */
    @Override
    public Object clone()
    {
        Channel cloneChannel = null;
        try
        {
            cloneChannel = (Channel)super.clone();
            if (mTalkAbilityInfo != null)
            {
                cloneChannel.setTalkAbilityInfo((TalkAbility)mTalkAbilityInfo.clone());
            }
            if (mDBChannelInfo != null)
            {
                cloneChannel.setDBChannelInfo((DBChannelInfo)mDBChannelInfo.clone());
            }
            //Clone the encode profiles
            ArrayList<EncodeProfile> cloneEncodeProfiles = new ArrayList<>();
            for (int	i	= 0; i < getEncodeProfiles().size(); i++)
            {
                cloneEncodeProfiles.add((EncodeProfile)getEncodeProfiles().get(i).clone());
            }
            cloneChannel.setEncodeProfiles(cloneEncodeProfiles);

            if (mChannelRemoteManager != null)
            {
                cloneChannel.setChannelRemoteManager((ChannelRemoteManager)mChannelRemoteManager.clone());
            }
            //Clone the PTZ preset info list
            ArrayList<String> cloneChannelPTZPresetInfoList = new ArrayList<>();
            for (int	i	= 0; i < getPTZPresetInfoList().size(); i++)
            {
                // Strings are immutable, so copying the references is enough to give the clone its
                // own list.
                cloneChannelPTZPresetInfoList.add(getPTZPresetInfoList().get(i));
            }
            cloneChannel.setPTZPresetInfoList(cloneChannelPTZPresetInfoList);
        }
        catch (Exception	e)
        {
            e.printStackTrace();
        }
        return cloneChannel;
    }

    /**
     * Writes only the device id and channel index that CREATOR reads back. Nothing else survives
     * parceling; the receiver gets the registered channel itself.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(getDeviceId());
        dest.writeInt(getChannelId());
    }

    /**
     * Each addObserver and deleteObserver overload picks the observable by observer type and only
     * forwards the call.
     */
    public void addObserver(ChannelPreviewObserver observer)
    {
        mPreviewObservable.addObserver(observer);
    }

    public void addObserver(ChannelPlaybackObserver observer)
    {
        mPlaybackObservable.addObserver(observer);
    }

    public void addObserver(ChannelSnapObserver observer)
    {
        mSnapObservable.addObserver(observer);
    }

    public void addObserver(ChannelTalkStateObserver observer)
    {
        mTalkStateObservable.addObserver(observer);
    }

    public void deleteObserver(ChannelPreviewObserver observer)
    {
        mPreviewObservable.deleteObserver(observer);
    }

    public void deleteObserver(ChannelPlaybackObserver observer)
    {
        mPlaybackObservable.deleteObserver(observer);
    }

    public void deleteObserver(ChannelSnapObserver observer)
    {
        mSnapObservable.deleteObserver(observer);
    }

    public void deleteObserver(ChannelTalkStateObserver observer)
    {
        mTalkStateObservable.deleteObserver(observer);
    }

    /**
     * Clears all four observables at once.
     */
    public void deleteObservers()
    {
        mPreviewObservable.deleteObservers();
        mPlaybackObservable.deleteObservers();
        mSnapObservable.deleteObservers();
        mTalkStateObservable.deleteObservers();
    }

    /**
     * Returns true only when nativeLiveOpen returns 0. Whether the stream really came up is
     * reported later through liveStateCallBack and the preview status.
     */
    public boolean startLive()
    {
        int ret;

        Device device = getDevice();
        if (device == null)
        {
            Utility.showErrorTag();
            return false;
        }
        // The camera check queries the SDK's video-loss flag on every call, so a channel with lost
        // video is not opened.
        if (!this.getIsHasCamera())
        {
            return false;
        }

        // Map the channel stream type to the live open type of the SDK
        int liveType;
        // Maps the stored stream code to the SDK open type: 0 gives 1, 1 gives 4, 2 gives 0, 4
        // gives 2, and 3 or any other code gives 1. For example, a cropping preview reports 4 from
        // getStreamType and opens with type 2.
        switch (this.getStreamType()) {
            case 0:
                liveType = 1;
                break;
            case 1:
                liveType = 4;
                break;
            case 2:
                liveType = 0;
                break;
            case 4:
                liveType = 2;
                break;
            default:
                liveType = 1;
                break;
        }
        ret = JniAPI.nativeLiveOpen(device.getDeviceHandle(), getChannelId(), liveType);
        Log.d("Channel", "(nativeLiveOpen) --- device handle: " + device.getDeviceHandle() + " channel: " + getChannelId() + ",ret = " + ret);
        // A -103 return closes the channel again at once; the method still reports false because
        // the return is not 0.
        if (-103 == ret)
        {
            Log.d("Channel", "(nativeLiveClose) --- device handle: " + device.getDeviceHandle() + " channel: " + getChannelId());
            JniAPI.nativeLiveClose(device.getDeviceHandle(), getChannelId());
        }
        return ret == 0;
    }

    /**
     * Opens with type 1 directly, without the camera check or the stream mapping that startLive
     * applies.
     */
    public boolean startDisplayLive() {
        int ret;

        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        ret = JniAPI.nativeLiveOpen(device.getDeviceHandle(), getChannelId(), 1);
        return ret == 0;
    }

    /**
     * Returns false without a native call when the SDK reports the live stream closed. Otherwise
     * it ends local recording, closes the stream, then saves the last frame and releases the frame
     * and audio buffers.
     */
    public boolean stopLive()
    {
        int ret;

        Device device = getDevice();
        if (device == null)
        {
            Utility.showErrorTag();
            return false;
        }

        if (!this.isLiveOpen()) {
            return false;
        }

        // Stopping the record first also clears mIsPreviewRecord and notifies preview observers.
        if (getIsLiveRecord())
        {
            stopLiveRecord();
        }

        Log.d("Channel", "(nativeLiveClose) --- device handle: " + device.getDeviceHandle() + " channel: " + getChannelId());
        ret = JniAPI.nativeLiveClose(device.getDeviceHandle(), getChannelId());

        // A -104 return is not logged as an error, but only 0 makes the method return true.
        if ((ret != 0)
         && (-104 != ret))
        {
            Utility.showErrorTag();
        }

        // Under the frame lock, the bitmap for the snapshot is taken from the last frame before
        // the reference is dropped and the native side is told to forget the buffer.
        // previewFrameCallback cannot write into the frame during that sequence.
        synchronized (mPreviewFrameLock)
        {
            saveYUVFrameDataToDisk(mPreviewFrameData, getChannelLiveSnapPath());
            mPreviewFrameData = null;
            JniAPI.nativeDeleteChannelPreviewFrameObj(device.getDeviceHandle(), getChannelId());
        }
        synchronized (mPreviewAudioLock)
        {
            mPreviewAudioData = null;
        }

        return ret == 0;
    }

    /**
     * Check the live open or not.
     *
     * @return true if the live is opened, false if it is closed or the query failed.
     */
    public boolean isLiveOpen() {

        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }
        JniRetData outIsOpen = new JniRetData();
        int ret = JniAPI.nativeGetIsLiveOpen(device.getDeviceHandle(), getChannelId(), outIsOpen);
        // A failed query is reported as closed, which makes stopLive return early.
        if (ret < 0) {
            return false;
        }
        return outIsOpen.boolValue();
    }

    public int setLiveMute(Boolean isMute)
    {
        Device device = getDevice();
        if (device == null)
        {
            Utility.showErrorTag();
            return -1;
        }
        // Returns the native code, or -1 when no device is attached.
        return JniAPI.nativeLiveMute(device.getDeviceHandle(), getChannelId(), isMute);
    }

    /**
     * Points the SDK at the record folder first; if that fails the method returns false without
     * touching the device.
     */
    public boolean startLiveRecord()
    {
        int ret;

        boolean isSuc = GlobalApplication.getInstance().setRecordPathSDK();
        if (!isSuc)
        {
            return false;
        }

        Device device = getDevice();
        if (device == null)
        {
            Utility.showErrorTag();
            return false;
        }

        ret = JniAPI.nativeStartLiveRecord(device.getDeviceHandle(), getChannelId());
        // The outcome is stored either way. setIsPreviewRecord also restamps the start time and
        // notifies preview observers, so a failed start still sends a notification.
        setIsPreviewRecord(ret == 0);
        return ret == 0;
    }

    public boolean stopLiveRecord()
    {
        int ret;

        Device device = this.getDevice();
        if (device == null)
        {
            Utility.showErrorTag();
            return false;
        }
        ret = JniAPI.nativeStopLiveRecord(device.getDeviceHandle(), getChannelId());
        // The flag is cleared even when the native stop returns an error.
        setIsPreviewRecord(false);
        return ret == 0;
    }

    /**
     * Opens and starts playback of one remote file. The open result arrives later in
     * playbackStateCallBack, which moves the playback status on.
     */
    public boolean openPlayback(RemoteFileInfo file, Calendar time, float playSpeed) {
        int ret;

        Device device = this.getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        if ((file == null) || (time == null)) {
            Utility.showErrorTag();
            return false;
        }

        // The playback selection 0 is sent as the native main-stream flag; every other selection
        // is sent as false.
        boolean mainStream = this.getPlaybackStreamSel() == 0;
        String fileName = file.getFileName();
        String fileID = file.getID();
        // A file needs a name or an id; either one alone is enough.
        if (TextUtils.isEmpty(fileName) && (TextUtils.isEmpty(fileID))) {
            Utility.showErrorTag();
            return false;
        }

        // If the SDK already has playback open, the call succeeds only when the same file is
        // requested again, judged by RemoteFileInfo.equals. A different file is refused instead of
        // replacing the open one.
        if (getIsPlayBackOpenJNI())
        {
            Utility.showErrorTag(" device: " + this.getDevice().getName() + " - channel: " + this.getChannelId() + " - already opened jni.");
            if (file.equals(mPlaybackOpenFile))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        // The file is remembered before the native open. It is cleared again if the cache folder
        // cannot be created or the native open fails.
        mPlaybackOpenFile = file;

        String playbackCacheDirectory = GlobalApplication.getInstance().getPlaybackCacheFolder();
        if (!Utility.ensureDirectoryExist(playbackCacheDirectory))
        {
            mPlaybackOpenFile = null;
            return false;
        }
        // The cache name combines device id and channel index; for example device 7, channel 2
        // gives cache_7_2 inside the playback cache folder.
        String cacheFileName = "cache_" + device.getDeviceId() + "_" + getChannelId();
        String cachePath = playbackCacheDirectory + cacheFileName;

        // Channels bound to a base station pass the bound camera uid; all others pass an empty
        // string.
        String baseStationChannelUID = getIsBaseBindingChannel() ? getBaseBindingChannelUID() : "";
        ret = JniAPI.nativeBasePlaybackOpen(this.getDevice().getDeviceHandle(),
            this.getChannelId(), baseStationChannelUID, fileID, fileName,
            cachePath, mainStream, playSpeed);
        if (ret < 0)
        {
            // 5 is PLAYBACK_STATUS_OPEN_FAILED.
            this.setPlaybackStatus(5);
            Utility.showErrorTag(" device: " + this.getDevice().getName()
                + " - channel: " + this.getChannelId() + " - file: " + fileName+ " = error: " + ret);
            mPlaybackOpenFile = null;
            return false;
        }
        // A start failure also sets the failed status, but mPlaybackOpenFile keeps the file in
        // that case.
        ret = JniAPI.nativePlaybackStart(this.getDevice().getDeviceHandle(), this.getChannelId());
        if (ret < 0)
        {
            this.setPlaybackStatus(5);
            Utility.showErrorTag();
        }

        return ret == 0;
    }

    /**
     * Clears the open file, stops playback recording, then stops and closes native playback.
     * Native return codes are ignored and the method returns true in every case that does not
     * throw.
     */
    public boolean closePlayBack()
    {
        mPlaybackOpenFile = null;

        if (mIsPlaybackRecord)
        {
            stopPlaybackRecord();
        }

        JniAPI.nativePlaybackStop(this.getDevice().getDeviceHandle(), this.getChannelId());
        JniAPI.nativePlaybackClose(this.getDevice().getDeviceHandle(), this.getChannelId());

        // Same save-then-release order as stopLive, using the playback snapshot path and the
        // native playback frame object.
        synchronized (mPlaybackFrameLock)
        {
            saveYUVFrameDataToDisk(mPlaybackFrameData, getChannelPlaybackSnapPath());
            mPlaybackFrameData = null;
            JniAPI.nativeDeleteChannelPlaybackFrameObj(this.getDevice().getDeviceHandle(), this.getChannelId());
        }

        synchronized (mPlaybackAudioLock)
        {
            mPlaybackAudioData = null;
        }

        return true;
    }

    /**
     * Recording stops before the pause. Observers are told the status changed even though
     * mPlaybackStatus itself is not modified here.
     */
    public boolean pausePlayback()
    {
        if (mIsPlaybackRecord)
        {
            stopPlaybackRecord();
        }

        int ret = JniAPI.nativePlaybackPause(this.getDevice().getDeviceHandle(), this.getChannelId());
        mPlaybackObservable.playbackStatusChanged();
        return ret == 0;
    }

    /**
     * Restarts only from the SDK's paused state; any other state returns false without a native
     * call.
     */
    public boolean resumePlayback()
    {
        //Check state
        if (!(PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED == getPlaybackStateJni()))
        {
            return false;
        }

        int ret = JniAPI.nativePlaybackStart(this.getDevice().getDeviceHandle(), this.getChannelId());
        mPlaybackObservable.playbackStatusChanged();
        return ret == 0;
    }

    /**
     * Ignores the native return code and maps the out value. A value the enum does not know
     * becomes BCSDK_MEDIA_STATE_NONE.
     */
    public PLAYBACK_DEF.PLAYBACK_STATE getPlaybackStateJni()
    {
        PLAYBACK_DEF.PLAYBACK_STATE playbackState;
        JniRetData playstate = new JniRetData();
        JniAPI.nativeGetPlaybackState(this.getDevice().getDeviceHandle(), this.getChannelId(), playstate);
        playbackState = PLAYBACK_DEF.PLAYBACK_STATE.getEnumByValue(playstate.intValue());
        if (playbackState == null)
        {
            playbackState = PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_NONE;
        }
        return playbackState;
    }

    /**
     * Unlike setLiveMute, a null flag is rejected with -1 before the device check.
     */
    public int setPlaybackMute(Boolean isMute)
    {
        if (isMute == null)
        {
            Utility.showErrorTag();
            return -1;
        }
        Device device = getDevice();
        if (device == null)
        {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativePlaybackMute(device.getDeviceHandle(), getChannelId(), isMute);
    }

    public boolean startPlaybackRecord()
    {
        int ret;

        boolean isSuc = GlobalApplication.getInstance().setRecordPathSDK();
        if (!isSuc)
        {
            return false;
        }
        //Check device
        Device device = getDevice();
        if (device == null)
        {
            Utility.showErrorTag();
            return false;
        }

        ret = JniAPI.nativeStartPlaybackRecord(device.getDeviceHandle(), getChannelId());
        // Unlike startLiveRecord, the flag, timestamp and notification change only on success.
        if (ret == 0)
        {
            setIsPlaybackRecord(true);
        }
        return ret == 0;
    }

    public boolean stopPlaybackRecord()
    {
        //Check device
        Device device = getDevice();
        if (device == null)
        {
            Utility.showErrorTag();
            return false;
        }
        // Returns true without a native call when no playback recording is flagged.
        if (!mIsPlaybackRecord)
        {
            return true;
        }
        int ret = JniAPI.nativeStopPlaybackRecord(device.getDeviceHandle(), getChannelId());
        setIsPlaybackRecord(false);
        return ret == 0;
    }

    /**
      * Appends a record file search to the current playback search info (mFileBuffer),
      * using its append search sequence.
      * @param startTime search start time
      * @param endTime search end time
      * @return status code
      */
    public int remoteAppendSearch(Calendar startTime, Calendar endTime)
    {
        if ((startTime == null) || (endTime == null))
        {
            return -1;
        }

        // The end must be strictly after the start; equal times are rejected with -1.
        if (!endTime.after(startTime))
        {
            return -1;
        }

        // Stored selection 0 is searched as source 1 and any other value as 0, the same inversion
        // the fresh search start applies.
        int streamType = getPlaybackStreamSel();
        // Appends into the current result set instead of a new buffer, so new files join those
        // already listed. playbackRFSCallback's end branch checks getIsAppendSequence, so an
        // append that finds nothing does not mark the results NO_FILE.
        mFileBuffer = mPlaybackSearchInfo;
        int searchSuquence = mFileBuffer.getSearchAppendSequence();
        String baseChannelUID = getBaseBindingChannelUID();
        if (TextUtils.isEmpty(baseChannelUID))
        {
            baseChannelUID = "";
        }
        //Search the camera file
        return remoteFileSearchStart(startTime, endTime,
            baseChannelUID,
            streamType == 0 ? 1 : 0,
            searchSuquence);
    }

    /**
      * Search timelapse tasks.
      * @return int
      */
    public int remoteTimelapseTaskSearch()
    {
        // Replies arrive one task at a time in timeLapseTaskCallback. Unlike most remote methods,
        // this one has no device check.
        return JniAPI.nativeTimelapseTaskSearch(getDevice().getDeviceHandle(), getChannelId(), "");
    }

    /**
     * @param startTime search start time
     * @param endTime search end time
     * @param baseID base binding channel UID, or empty
     * @param playbackSrc search stream source
     * @param searchIndex search sequence
     * @return int
     */
    private int remoteFileSearchStart(Calendar startTime, Calendar endTime, String baseID,
        int playbackSrc, int searchIndex)
    {
        final Device device = getDevice();
        final boolean isBaseStation = device == null ? false : device.getIsBaseStationDevice();

        // Base stations begin with selection 0 and native source 0 whatever was requested. The
        // second pass with source 1 is chained from the delegate registered below.
        if (isBaseStation)
        {
            setPlaybackStreamSel(0);
        }

        int ret = JniAPI.nativeRecordFilesSearch(device.getDeviceHandle(),
            getChannelId(), baseID,
            // Base stations search source 0 first, the other stream follows after the callback
            isBaseStation ? 0 : playbackSrc,
            startTime.get(Calendar.YEAR),
            startTime.get(Calendar.MONTH) + 1,
            startTime.get(Calendar.DAY_OF_MONTH),
            startTime.get(Calendar.HOUR_OF_DAY),
            startTime.get(Calendar.MINUTE),
            startTime.get(Calendar.SECOND),
            endTime.get(Calendar.YEAR),
            endTime.get(Calendar.MONTH) + 1,
            endTime.get(Calendar.DAY_OF_MONTH),
            endTime.get(Calendar.HOUR_OF_DAY),
            endTime.get(Calendar.MINUTE),
            endTime.get(Calendar.SECOND),
            searchIndex);
        // On failure the buffer is marked FAILED and dropped, so isSearchFinished returns true.
        if (ret < 0)
        {
            mFileBuffer.setStatus(PlaybackSearchInfo.SEARCH_STATUS.FAILED);
            mFileBuffer = null;
        }
        else
        {
            if (isBaseStation)
            {
                final int deviceHandle = device.getDeviceHandle();
                final int channelId = getChannelId();
                // The previous delegate is removed before a new one is built, so repeated
                // base-station searches keep a single delegate.
                CMDSubscriptionCenter.unsubscribe(mBaseFilesSearchCallbackDelegate);
                mBaseFilesSearchCallbackDelegate = (sender, cmdRespondCode, msgBundle) ->
                {
                    if (BC_RSP_CODE.E_BC_RSP_OK != cmdRespondCode)
                    {
                        return;
                    }
                    // Only when the first pass left the buffer HALF or SUCCEED and the selection
                    // is still 0 is the second search posted. That pass switches the selection to
                    // 2 and searches source 1 with the same times and sequence, so its replies
                    // pass playbackRFSCallback's sequence check.
                    if (mFileBuffer != null &&
                            getPlaybackStreamSel() == 0 &&
                            (mFileBuffer.getStatus() == PlaybackSearchInfo.SEARCH_STATUS.HALF || mFileBuffer.getStatus() == PlaybackSearchInfo.SEARCH_STATUS.SUCCEED))
                    {
                        // Posted through the device instead of running the native call inside the
                        // subscription callback.
                        getDevice().post(() ->
                        {
                            Log.d("Channel", "Base station search sub stream files after main stream files search.");
                            this.setPlaybackStreamSel(2);
                            int inner_ret = JniAPI.nativeRecordFilesSearch(deviceHandle,
                                    channelId, baseID, 1,
                                    startTime.get(Calendar.YEAR),
                                    startTime.get(Calendar.MONTH) + 1,
                                    startTime.get(Calendar.DAY_OF_MONTH),
                                    startTime.get(Calendar.HOUR_OF_DAY),
                                    startTime.get(Calendar.MINUTE),
                                    startTime.get(Calendar.SECOND),
                                    endTime.get(Calendar.YEAR),
                                    endTime.get(Calendar.MONTH) + 1,
                                    endTime.get(Calendar.DAY_OF_MONTH),
                                    endTime.get(Calendar.HOUR_OF_DAY),
                                    endTime.get(Calendar.MINUTE),
                                    endTime.get(Calendar.SECOND),
                                    searchIndex);
                            if (inner_ret < 0)
                            {
                                Utility.showErrorTag("Channel", "Base station search sub stream files failed --- " + inner_ret);
                            }
                        });
                    }
                };

                CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SEARCH_RECFILES,
                        this, mBaseFilesSearchCallbackDelegate, false, -1);
            }
        }
        return ret;
    }

    /**
     * Starts a new record file search of the camera with a fresh search info.
     *
     * @param startTime search start time
     * @param endTime search end time
     * @param baseID base binding channel UID, or empty
     * @return status code
     */
    private int remoteFileSearchStart(Calendar startTime, Calendar endTime, String baseID)
    {
        if ((startTime == null) || (endTime == null))
        {
            return -1;
        }
        if (!endTime.after(startTime))
        {
            return -1;
        }
        // The selection is read before the buffer is built. The buffer records the user's stream
        // choice, while the native search receives the inverted source.
        int playbackSrc = getPlaybackStreamSel();

        //Set status
        mFileBuffer = new PlaybackSearchInfo();
        //Refresh search index
        mFileBuffer.refreshSearchSequence();
        // A fresh buffer in SEARCHING state keeps isSearchFinished false until playbackRFSCallback
        // finishes the search or the start fails.
        mFileBuffer.setStatus(PlaybackSearchInfo.SEARCH_STATUS.SEARCHING); // searching...
        mFileBuffer.clearFiles();
        mFileBuffer.setStreamType(playbackSrc);
        mFileBuffer.setStartCalendar(startTime);
        mFileBuffer.setEndCalendar(endTime);

        // Revert the stream type for the search
        playbackSrc = playbackSrc == 0
                ? 1 // 0 to 1
                : 0; // others to 0

        // This freshly refreshed sequence is what playbackRFSCallback compares replies against, so
        // replies of an older search are dropped.
        int searchIndex = mFileBuffer.getSearchSequence();
        Log.d(getClass().getName(), "remoteFileSearchStart --- search sequence: " + searchIndex);
        return remoteFileSearchStart(startTime, endTime, baseID, playbackSrc, searchIndex);
    }

    public int remoteFileSearchStart(Calendar startTime, Calendar endTime)
    {
        Log.d(getClass().getName(), "remoteFileSearchStart --- ");
        // Channels without a bound base uid send an empty string.
        String baseChannelUID = getBaseBindingChannelUID();
        if (TextUtils.isEmpty(baseChannelUID))
        {
            baseChannelUID = "";
        }
        return remoteFileSearchStart(startTime, endTime, baseChannelUID);
    }

    /**
     * Unlike the record search, there is no check here that the end time comes after the start
     * time.
     */
    public int remoteAlarmFileSearch(Calendar startTime, Calendar endTime)
    {
        int ret;

        //Check arguments
        if ((startTime == null) || (endTime == null))
        {
            return -1;
        }

        //Clear old search sequence data and set the search status be searching
        mAlarmBuffer.clear();
        mAlarmBuffer.setStatus(AlarmFilesSearchInfo.SEARCH_STATUS.SEARCHING);

        int playbackSrc = getPlaybackStreamSel();

        // Revert the stream type for the search
        playbackSrc = (playbackSrc == 0)
                ? 1 // 0 to 1
                : 0; // others to 0

        //Refresh the alarm file search index
        int searchIndex = mAlarmBuffer.refreshAlarmSearchSequence();
        // The native code is passed on; when it fails, the buffer stays in the SEARCHING state.
        ret = JniAPI.nativeAlarmFilesSearch(getDevice().getDeviceHandle(),
            getChannelId(),
            playbackSrc,
            startTime.get(Calendar.YEAR),
            startTime.get(Calendar.MONTH) + 1,
            startTime.get(Calendar.DAY_OF_MONTH),
            startTime.get(Calendar.HOUR_OF_DAY),
            startTime.get(Calendar.MINUTE),
            startTime.get(Calendar.SECOND),
            endTime.get(Calendar.YEAR),
            endTime.get(Calendar.MONTH) + 1,
            endTime.get(Calendar.DAY_OF_MONTH),
            endTime.get(Calendar.HOUR_OF_DAY),
            endTime.get(Calendar.MINUTE),
            endTime.get(Calendar.SECOND),
            searchIndex);
        return ret;
    }

    public boolean talkOpen() {

        int ret;

        // Talk support is read from the stored record, filled by getChannelAbilityJni, and is not
        // queried from the SDK here.
        if (!getIsSupportTalk()) {
            Utility.showErrorTag();
            return false;
        }

        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }

        // The talk lock serialises open, send and close for this channel, so a send cannot overlap
        // a close.
        synchronized (mTalkLockObject) {

            // Uses the first audio configuration, the one talkAbilityCallBack overwrites. Until
            // that callback runs, the values are those of a new TalkAbility.
            TalkAbility.AudioConfig talkAudioConfig = mTalkAbilityInfo.getAudioConfigTable().getAudioConfigs()[0];
            ret = JniAPI.nativeAudioTalkOpen(getDevice().getDeviceHandle(), getChannelId(),
                                             talkAudioConfig.getAudioType(),
                                             talkAudioConfig.getSampleRate(),
                                             talkAudioConfig.getSamplePrecision(),
                                             talkAudioConfig.getLengthPerEncoder(),
                                             talkAudioConfig.getSoundTrack());
            mTalkStateObservable.talkStateChange(this);
        }

        // Any non-negative native result counts as success.
        return ret >= 0;
    }

    /**
     * Returns true for any non-negative native result; data, length and power are passed through
     * unchanged.
     */
    public boolean talkSend(byte[] data, int len, float power) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        synchronized (mTalkLockObject) {
            int result = JniAPI.nativeAudioTalkSendStream(getDevice().getDeviceHandle(), getChannelId(), data, len, power);
            return result >= 0;
        }
    }

    /**
     * Returns the raw native code; observers are told of a change whatever that code is.
     */
    public int talkClose() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        synchronized (mTalkLockObject) {
            int result = JniAPI.nativeAudioTalkClose(getDevice().getDeviceHandle(), getChannelId());
            mTalkStateObservable.talkStateChange(this);
            return result;
        }
    }

    /**
     * Without a device the state is CLOSED, a failed query gives NOTREADY, and otherwise the
     * native value is mapped to the enum.
     */
    public BC_TALK_STATE_E getTalkStateFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return BC_TALK_STATE_E.CLOSED;
        }
        JniRetData talkState = new JniRetData();
        int result = JniAPI.nativeGetAudioTalkState(getDevice().getDeviceHandle(), getChannelId(), talkState);
        if (result < 0) {
            return BC_TALK_STATE_E.NOTREADY;
        }
        return BC_TALK_STATE_E.getEnumByValue(talkState.intValue());
    }

    /**
     * Changes only the in-memory record; nothing is written to the database here.
     */
    public void setSupportDayNightMode(boolean supportDayNightMode) {
        mDBChannelInfo.setSupportDayNightType(supportDayNightMode);
    }

    public boolean isSupportDayNightMode() {
        return mDBChannelInfo.getSupportDayNightType();
    }

    /**
     * Overwrites slot 0 of the audio config table in place. The handle and channel arguments are
     * not checked, and nothing is published.
     */
    public void talkAbilityCallBack(int channelHandle, int channelID, int type, int sampleRate, int samplePrecision, int lengthPerEncoder, int soundTrack) {
        if (mTalkAbilityInfo == null) {
            Utility.showErrorTag();
            return;
        }
        TalkAbility.AudioConfig audioConfig = mTalkAbilityInfo.getAudioConfigTable().getAudioConfigs()[0];
        audioConfig.setAudioType(type);
        audioConfig.setSampleRate(sampleRate);
        audioConfig.setSamplePrecision(samplePrecision);
        audioConfig.setLengthPerEncoder(lengthPerEncoder);
        audioConfig.setSoundTrack(soundTrack);
    }

    public PlaybackSearchInfo getSearchInfo() {
        return mPlaybackSearchInfo;
    }

    /**
     * Returns a new empty list when no search info exists, so callers need no null check.
     */
    public List<RemoteFileInfo> getRemoteFiles() {
        if (mPlaybackSearchInfo != null) {
            return mPlaybackSearchInfo.getRemoteFiles();
        } else {
            return new ArrayList<>();
        }
    }

    public RemoteFileInfo getPlaybackOpenFile() {
        return mPlaybackOpenFile;
    }

    /**
     * Synchronised on this channel, the same lock playbackAlarmFSCallback holds while adding
     * files. The list returned is the buffer's own list, not a copy.
     */
    public synchronized List<RemoteFileInfo> getAlarmFiles() {
        return mAlarmBuffer.getFiles();
    }

    public boolean getIsSearchingFiles() {
        return mPlaybackSearchInfo != null && mPlaybackSearchInfo.isSearching();
    }

    /**
     * Returns a clone, so callers can keep the result while later searches replace the buffer.
     */
    public PlaybackSearchInfo getLastSearchInfo() {
        return (PlaybackSearchInfo) mPlaybackSearchInfo.clone();
    }

    /*####### Sound ########*/
    public int getRingtoneCfgJni() {
        // The reply lands in getRingtoneCfgCallback. The ringtone and sound methods here have no
        // device check.
        return JniAPI.nativeRemoteGetRingtoneCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    /**
     * Sets the shared-preferences sound flag before sending the request, so the flag is set even
     * if the request fails.
     */
    public int setRingtoneCfgJni(int iTimeout, int iRingtoneSelect, int iVolume, int preAlarm) {
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);
        return JniAPI.nativeRemoteSetRingtoneCfg(getDevice().getDeviceHandle(), getChannelId(), iTimeout, iRingtoneSelect, iVolume, preAlarm);
    }

    /**
     * Sets the same sound flag as setRingtoneCfgJni before asking the device to mute or unmute
     * alarm audio.
     */
    public int muteAlarmAudioJni(boolean isMute) {
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);
        return JniAPI.nativeRemoteMuteAlarmAudio(getDevice().getDeviceHandle(), getChannelId(), isMute);
    }

    /**
     * The reply lands in getRingtoneFileInfoCallback.
     */
    public int getRingtoneFileInfoJni() {
        return JniAPI.nativeRemoteGetRingtoneFileInfo(getDevice().getDeviceHandle(), getChannelId());
    }

    /**
     * The reply lands in getRingtoneAbilityCallback.
     */
    public int getRingtoneAbilityJni() {
        return JniAPI.nativeRemoteGetRingtoneAbility(getDevice().getDeviceHandle(), getChannelId());
    }

    /**
     * The reply lands in getChannelVersionCallback, which stores mChannelType.
     */
    public int getChannelVersionInfoJni() {
        return JniAPI.nativeRemoteGetChannelVersionInfo(getDevice().getDeviceHandle(), getChannelId());
    }

    public int importRingtoneJni(String sourceFile, String saveAs) {
        return JniAPI.nativeRemoteImportRingtone(getDevice().getDeviceHandle(), getChannelId(), sourceFile, saveAs);
    }

    /**
     * Also sets the sound flag before the native save.
     */
    public int saveRingtoneJni() {
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);
        return JniAPI.nativeRemoteSaveRingtone(getDevice().getDeviceHandle(), getChannelId());
    }

    public int testManualRingDownJni() {
        return JniAPI.nativeRemoteTestManualRingDown(getDevice().getDeviceHandle(), getChannelId());
    }

    public int manualAlarmJni() {
        return JniAPI.nativeRemoteManualAlarm(getDevice().getDeviceHandle(), getChannelId());
    }

    public int manualTestPreAlarmJni() {
        return JniAPI.nativeRemoteTestPreAlarm(getDevice().getDeviceHandle(), getChannelId());
    }

    /**
     * These private SDK queries feed getChannelAbilityJni, which stores their answers in the
     * record that the public getters read.
     */
    private boolean getSupportCustomRingtoneSDK() {
        Device device = getDevice();
        if (device == null) {
            return false;
        }
        return JniAPI.nativeGetSupportCustomRingtone(device.getDeviceHandle(), getChannelId());
    }

    private boolean getSupportAudioVolumeCfgSDK() {
        Device device = getDevice();
        if (device == null) {
            return false;
        }
        return JniAPI.nativeGetSupportAudioVolumeCfg(device.getDeviceHandle(), getChannelId());
    }

    private boolean getSupportPreAudioAlarmSDK() {
        Device device = getDevice();
        if (device == null) {
            return false;
        }
        return JniAPI.nativeGetSupportPreAudioAlarm(device.getDeviceHandle(), getChannelId());
    }

    private boolean getSupportManualRingDownSDK() {
        Device device = getDevice();
        if (device == null) {
            return false;
        }
        return JniAPI.nativeGetSupportManualRingDown(device.getDeviceHandle(), getChannelId());
    }

    /**
     * Read from the record; getChannelAbilityJni fills it from the manual ring-down query.
     */
    public boolean getSupportManualAlarm() {
        if (mDBChannelInfo == null) {
            return false;
        }
        return mDBChannelInfo.getIsSupportManualAlarm();
    }

    /*######### Call back #############*/
    public void getRingtoneFileInfoCallback(int iFrameNo, int iRet, int iChn, int iCapacity, String soureFileName, String targetFileName) {
        // A reply for another channel index is logged and dropped without publishing, so waiters
        // get no result for it.
        if (iChn != getChannelId()) {
            Log.e(getClass().getName(), "(getRingtoneFileInfoCallback) --- illegal channel");
            return;
        }
        // Creates the holder on the first reply; later replies overwrite the same object.
        if (null == getChannelRemoteManager().mRingtoneFileInfo) {
            getChannelRemoteManager().mRingtoneFileInfo = new RingtoneFileInfo();
        }
        getChannelRemoteManager().mRingtoneFileInfo.fileSize = iCapacity;
        getChannelRemoteManager().mRingtoneFileInfo.sourceFileName = soureFileName;
        getChannelRemoteManager().mRingtoneFileInfo.adpcmFileName = targetFileName;
        CMDSubscriptionCenter.publish(this, iFrameNo, iRet);
    }

    public void remoteGetAiCfgCallback(int iFrameNo, int iRet, String sValidField, int iDetectType, int iSmartTrackVersion, int iSmartTrack, int iSmartTrackType, int iSmartTrackPTType) {
        // Unlike the ringtone callbacks, no channel check is made; the fields are stored and then
        // published.
        if (getChannelRemoteManager().mAiCfgInfo == null) {
            getChannelRemoteManager().mAiCfgInfo = new AiCfgInfo();
        }
        getChannelRemoteManager().mAiCfgInfo.setValidField(sValidField);
        getChannelRemoteManager().mAiCfgInfo.setDetectType(iDetectType);
        getChannelRemoteManager().mAiCfgInfo.setSmartTrackVersion(iSmartTrackVersion);
        getChannelRemoteManager().mAiCfgInfo.setSmartTrack(iSmartTrack);
        getChannelRemoteManager().mAiCfgInfo.setSmartTrackType(iSmartTrackType);
        getChannelRemoteManager().mAiCfgInfo.setSmartTrackPT(iSmartTrackPTType);
        CMDSubscriptionCenter.publish(this, iFrameNo, iRet);
    }

    public void getAiDetectConfigCallback(int iFrameNo, int iRet, int iChn, int iDetectType, int iSensitivity, int iStayTime, float fMinTargetWidth, float fMinTargetHeight, float fMaxTargetWidth, float fMaxTargetHeight, int iWidth, int iHeight, boolean[] bArrayArea) {
        Log.d("Channel", "getAiDetectConfigCallback --- ");
        // Each detect type has its own info object: 1 fills the human slot, 2 the car slot, 4 the
        // animal slot and 5 the other slot. Any other type stores nothing but is still published.
        if (iDetectType == 1) {
            if (getChannelRemoteManager().mHumanDetectInfo == null) {
                getChannelRemoteManager().mHumanDetectInfo = new AiDetectInfo();
            }
            getChannelRemoteManager().mHumanDetectInfo.setChannelIndex(iChn);
            getChannelRemoteManager().mHumanDetectInfo.setDetectType(iDetectType);
            getChannelRemoteManager().mHumanDetectInfo.setSensitivity(iSensitivity);
            getChannelRemoteManager().mHumanDetectInfo.setStayTime(iStayTime);
            getChannelRemoteManager().mHumanDetectInfo.setMinTargetWidth(fMinTargetWidth);
            getChannelRemoteManager().mHumanDetectInfo.setMinTargetHeight(fMinTargetHeight);
            getChannelRemoteManager().mHumanDetectInfo.setMaxTargetWidth(fMaxTargetWidth);
            getChannelRemoteManager().mHumanDetectInfo.setMaxTargetHeight(fMaxTargetHeight);
            getChannelRemoteManager().mHumanDetectInfo.setWidth(iWidth);
            getChannelRemoteManager().mHumanDetectInfo.setHeight(iHeight);
            getChannelRemoteManager().mHumanDetectInfo.setArea(bArrayArea);
        }
        if (iDetectType == 2) {
            if (getChannelRemoteManager().mCarDetectInfo == null) {
                getChannelRemoteManager().mCarDetectInfo = new AiDetectInfo();
            }
            getChannelRemoteManager().mCarDetectInfo.setChannelIndex(iChn);
            getChannelRemoteManager().mCarDetectInfo.setDetectType(iDetectType);
            getChannelRemoteManager().mCarDetectInfo.setSensitivity(iSensitivity);
            getChannelRemoteManager().mCarDetectInfo.setStayTime(iStayTime);
            getChannelRemoteManager().mCarDetectInfo.setMinTargetWidth(fMinTargetWidth);
            getChannelRemoteManager().mCarDetectInfo.setMinTargetHeight(fMinTargetHeight);
            getChannelRemoteManager().mCarDetectInfo.setMaxTargetWidth(fMaxTargetWidth);
            getChannelRemoteManager().mCarDetectInfo.setMaxTargetHeight(fMaxTargetHeight);
            getChannelRemoteManager().mCarDetectInfo.setWidth(iWidth);
            getChannelRemoteManager().mCarDetectInfo.setHeight(iHeight);
            getChannelRemoteManager().mCarDetectInfo.setArea(bArrayArea);
        }
        if (iDetectType == 4) {
            if (getChannelRemoteManager().mAnimalDetectInfo == null) {
                getChannelRemoteManager().mAnimalDetectInfo = new AiDetectInfo();
            }
            getChannelRemoteManager().mAnimalDetectInfo.setChannelIndex(iChn);
            getChannelRemoteManager().mAnimalDetectInfo.setDetectType(iDetectType);
            getChannelRemoteManager().mAnimalDetectInfo.setSensitivity(iSensitivity);
            getChannelRemoteManager().mAnimalDetectInfo.setStayTime(iStayTime);
            getChannelRemoteManager().mAnimalDetectInfo.setMinTargetWidth(fMinTargetWidth);
            getChannelRemoteManager().mAnimalDetectInfo.setMinTargetHeight(fMinTargetHeight);
            getChannelRemoteManager().mAnimalDetectInfo.setMaxTargetWidth(fMaxTargetWidth);
            getChannelRemoteManager().mAnimalDetectInfo.setMaxTargetHeight(fMaxTargetHeight);
            getChannelRemoteManager().mAnimalDetectInfo.setWidth(iWidth);
            getChannelRemoteManager().mAnimalDetectInfo.setHeight(iHeight);
            getChannelRemoteManager().mAnimalDetectInfo.setArea(bArrayArea);
        }
        if (iDetectType == 5) {
            if (getChannelRemoteManager().mOtherDetectInfo == null) {
                getChannelRemoteManager().mOtherDetectInfo = new AiDetectInfo();
            }
            getChannelRemoteManager().mOtherDetectInfo.setChannelIndex(iChn);
            getChannelRemoteManager().mOtherDetectInfo.setDetectType(iDetectType);
            getChannelRemoteManager().mOtherDetectInfo.setSensitivity(iSensitivity);
            getChannelRemoteManager().mOtherDetectInfo.setStayTime(iStayTime);
            getChannelRemoteManager().mOtherDetectInfo.setMinTargetWidth(fMinTargetWidth);
            getChannelRemoteManager().mOtherDetectInfo.setMinTargetHeight(fMinTargetHeight);
            getChannelRemoteManager().mOtherDetectInfo.setMaxTargetWidth(fMaxTargetWidth);
            getChannelRemoteManager().mOtherDetectInfo.setMaxTargetHeight(fMaxTargetHeight);
            getChannelRemoteManager().mOtherDetectInfo.setWidth(iWidth);
            getChannelRemoteManager().mOtherDetectInfo.setHeight(iHeight);
            getChannelRemoteManager().mOtherDetectInfo.setArea(bArrayArea);
        }
        // The detect type is part of the publication, so subscribers can tell which slot was
        // filled.
        CMDSubscriptionCenter.publish(this, iFrameNo, iDetectType, iRet);
    }

    public void getRingtoneCfgCallback(int iFrameNo, int iRet, int iChn, int iTimeout, int iRingtoneSelect, int iVolume, int preAlarm) {
        if (iChn != getChannelId()) {
            Log.e(getClass().getName(), "(getRingtoneCfgCallback) --- illegal channel" + iChn);
            return;
        }
        // Reuses the cached config object, so holders of an earlier reference see the new values
        // too.
        RingtoneCfg ringtoneCfg = getChannelRemoteManager().getRingtoneCfg();
        if (null == ringtoneCfg) {
            ringtoneCfg = new RingtoneCfg();
            getChannelRemoteManager().setRingtoneCfg(ringtoneCfg);
        }
        ringtoneCfg.iTimeout = iTimeout;
        ringtoneCfg.iRingtoneSelect = iRingtoneSelect;
        ringtoneCfg.iVolume = iVolume;
        ringtoneCfg.preAlarm = preAlarm;
        CMDSubscriptionCenter.publish(this, iFrameNo, iRet);
    }

    public void getRingtoneAbilityCallback(int iFrameNo, int iRet, int iChn, int iMaxCapacity, int eAudioType, int iSampleRate, int iSamplePrecision, int iLengthPerEncoder, int eSoundTrack) {
        if (iChn != getChannelId()) {
            Log.e(getClass().getName(), "(getRingtoneAbilityCallback) --- illegal channel");
            return;
        }
        // Creates the ability holder on the first reply and overwrites its fields on each later
        // one.
        if (null == getChannelRemoteManager().mRingtoneAbility) {
            getChannelRemoteManager().mRingtoneAbility = new RingtoneAbility();
        }
        RingtoneAbility ringtoneAbility = getChannelRemoteManager().mRingtoneAbility;
        ringtoneAbility.iMaxCapacity = iMaxCapacity;
        ringtoneAbility.eAudioType = eAudioType;
        ringtoneAbility.iSampleRate = iSampleRate;
        ringtoneAbility.iSamplePrecision = iSamplePrecision;
        ringtoneAbility.iLengthPerEncoder = iLengthPerEncoder;
        ringtoneAbility.eSoundTrack = eSoundTrack;
        CMDSubscriptionCenter.publish(this, iFrameNo, iRet);
    }
    /*####send YUV data to other thread######*/

    /**
     * Saves the frame to disk on a background thread.
     *
     * @return True if the save was scheduled.
     */

    private boolean saveYUVFrameDataToDisk(YUVFrameData frameData, String dstPath) {
        //======check param & data======
        if (frameData == null) {
            return false;
        }
        //frames of stream type 4 are not saved
        if (4 == frameData.getStreamType()) {
            return false;
        }

        // A one-element array lets the background task replace the bitmap with its scaled copy,
        // because a lambda may only capture effectively final locals.
        Bitmap[] tempBitmap = {null};
        try {
            // The bitmap is built on the caller's thread, inside the caller's frame lock, before
            // the frame reference is released. An out-of-memory error leaves it null, and nothing
            // is scheduled.
            tempBitmap[0] = frameData.getBitmap();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (tempBitmap[0] == null) {
            return false;
        }

        getExecutor().execute(() -> {
            //======scale bitmap if needed======
            if (tempBitmap[0].getHeight() > 480) {
                float ratio = ((float) 360) / ((float) tempBitmap[0].getHeight());
                Matrix matrix = new Matrix();
                matrix.postScale(ratio, ratio);
                Bitmap scaleBitmap = Bitmap.createBitmap(tempBitmap[0],
                        0, 0, tempBitmap[0].getWidth(), tempBitmap[0].getHeight(), matrix, true);
                // The full-size bitmap is recycled once the scaled copy exists.
                tempBitmap[0].recycle();
                tempBitmap[0] = scaleBitmap;
            }
            //======save image to disk======
            String channelSnapTempFile = getChannelLastFrameTempPath();
            if (dstPath == null || channelSnapTempFile == null) {
                Utility.showErrorTag();
                return;
            }
            Log.d("Channel", "(saveLiveFrameToDisk) --- channelSnapTempFile = " + channelSnapTempFile);
            FileOutputStream fileOutputStream = null;
            File imageFileTemp = new File(channelSnapTempFile);
            if (imageFileTemp.exists()) {
                imageFileTemp.delete();
            }
            try {
                fileOutputStream = new FileOutputStream(imageFileTemp);
                // Bitmap.compress ignores the quality argument for the PNG format.
                if (tempBitmap[0].compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream)) {
                    fileOutputStream.flush();
                    File dstFile = new File(dstPath);
                    //Delete first, then rename; Renaming will not overwrite the target file
                    if (dstFile.exists()) {
                        dstFile.delete();
                    }
                    if (!imageFileTemp.exists() || !imageFileTemp.renameTo(dstFile)) {
                        Utility.showErrorTag();
                    } else {
                        Log.d("Channel", "(saveLastFrame) --- success");
                        // After a successful rename, the image loader's memory and disk caches for
                        // that path are cleared and snapshot observers are notified, so views load
                        // the new file.
                        clearImageLoaderSnapCache(dstPath);
                        mSnapObservable.snapFileChanged();
                    }
                } else {
                    Utility.showErrorTag();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The bitmap is recycled once the write has been attempted, whether it succeeded
                // or not.
                tempBitmap[0].recycle();
            }
        });
        // The outcome of the write itself shows up only as the snapFileChanged notification.
        return true;
    }



    /**
     * Shared thread pool for the channel's snapshot file work.
     */

    private ExecutorService getExecutor() {
        // Created on first use with three threads and kept, since no code here shuts it down.
        if (mSnapFixedThreadPool == null) {
            mSnapFixedThreadPool = Executors.newFixedThreadPool(3);
        }
        return mSnapFixedThreadPool;
    }

    /**
     * The image loader keys files by file URI, so the same prefix used to show a snapshot is
     * needed to evict it from the memory and disk caches.
     */
    public void clearImageLoaderSnapCache(String dstPath) {
        if (dstPath == null || dstPath.isEmpty()) {
            return;
        }
        String imageUri = "file://" + dstPath;
        MemoryCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getMemoryCache());
        DiskCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getDiskCache());
    }

    /**
     * Deletes the live and playback snapshots on the snapshot pool; the temporary frame file is
     * left in place.
     */
    public void deleteChannelSnapInDisk() {
        getExecutor().execute(() -> {
            String channelLiveSnapPath = getChannelLiveSnapPath();
            File liveImageFile = new File(channelLiveSnapPath);
            if (liveImageFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                liveImageFile.delete();
            }
            String channelPlaybackSnapPath = getChannelPlaybackSnapPath();
            File playbackImageFile = new File(channelPlaybackSnapPath);
            if (playbackImageFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                playbackImageFile.delete();
            }
        });
    }

    /**
     * Builds the bitmap from the current preview frame on the caller's thread. Returns null before
     * the first frame arrives and after stopLive drops the frame.
     */
    public Bitmap getLiveCaptureBitmap() {
        YUVFrameData frameData = getPreviewFrameData();
        if (frameData == null) {
            return null;
        }
        return frameData.getBitmap();
    }

    public Bitmap getPlaybackCaptureBitmap() {
        YUVFrameData frameData = getPlaybackFrameData();
        if (frameData == null) {
            return null;
        }
        return frameData.getBitmap();
    }

    /**
     * The table arrives asynchronously, one profile per channelAbilityCallback call.
     */
    public int getEncodeTableFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return -1;
        }

        return JniAPI.nativeGetEncodeTable(device.getDeviceHandle(), this.getChannelId());
    }

    /**
     * A failed query is reported as not lost.
     */
    public boolean getIsVideoLostFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        JniRetData nRet = new JniRetData();
        if (JniAPI.nativeGetIsVideoLoss(device.getDeviceHandle(), this.getChannelId(), nRet) < 0) {
           return false;
        }
        return nRet.boolValue();
    }

    public boolean getIsVideoLossDb() {
        return mDBChannelInfo != null && mDBChannelInfo.getIsVideoLoss();
    }

    public void setIsVideoLossDb(boolean val) {
        if (mDBChannelInfo == null) {
            return;
        }

        mDBChannelInfo.setIsVideoLoss(val);
    }

    /**
     * The answer comes through a JniRetData out parameter. A failed query is logged and returns
     * false, the same as an unsupported feature.
     */
    public boolean getIsSupportCameraModeFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        JniRetData nRet = new JniRetData();
        if (JniAPI.nativeGetSupportCameraMode(device.getDeviceHandle(),
                this.getChannelId(), nRet) < 0) {
            Utility.showErrorTag();
            return false;
        }

        return nRet.boolValue();
    }

    private boolean getIsSupportExtenStreamFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        JniRetData nRet = new JniRetData();
        if (JniAPI.nativeGetSupportExtenStream(device.getDeviceHandle(),
                this.getChannelId(), nRet) < 0) {
            Utility.showErrorTag();
            return false;
        }

        return nRet.boolValue();
    }

    public boolean getIsSupportLEDControlFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        JniRetData nRet = new JniRetData();
        if (JniAPI.nativeGetSupportLEDControl(device.getDeviceHandle(),
                this.getChannelId(), nRet) < 0) {
            Utility.showErrorTag();
            return false;
        }

        return nRet.boolValue();
    }

    public boolean getIsSupportPTZSpeedFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        JniRetData nRet = new JniRetData();
        if (JniAPI.nativeGetSupportPtzSpeed(device.getDeviceHandle(),
                this.getChannelId(), nRet) < 0) {
            Utility.showErrorTag();
            return false;
        }

        return nRet.boolValue();
    }

    private boolean getIsSupportPTZCruiseFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        JniRetData nRet = new JniRetData();
        if (JniAPI.nativeGetSupportPtzCruise(device.getDeviceHandle(),
                this.getChannelId(), nRet) < 0) {
            Utility.showErrorTag();
            return false;
        }

        return nRet.boolValue();
    }

    /**
     * Read from the record, which getChannelAbilityJni fills from the cruise query.
     */
    public boolean isSupportCruise() {
        if (mDBChannelInfo == null) {
            Log.e(getClass().getName(), "(isSupportCruise) --- mDBChannelInfo is null");
            return false;
        }
        else {
            return (mDBChannelInfo != null && mDBChannelInfo.getIsSupportCruise());
        }
    }

    /**
     * Same native request as getChannelVersionInfoJni; the reply fills mChannelType.
     */
    public int getChannelVersion() {
        return JniAPI.nativeRemoteGetChannelVersionInfo(this.getDevice().getDeviceHandle(), this.getChannelId());
    }

    public boolean getIsSupportPTZPresetFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        JniRetData nRet = new JniRetData();
        if (JniAPI.nativeGetSupportPtzPreset(device.getDeviceHandle(),
                this.getChannelId(), nRet) < 0) {
            Utility.showErrorTag();
            return false;
        }

        return nRet.boolValue();
    }

    private boolean getIsSupportGuardFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        JniRetData nRet = new JniRetData();
        if (JniAPI.nativeGetSupportPtzGuard(device.getDeviceHandle(),
                this.getChannelId(), nRet) < 0) {
            Utility.showErrorTag();
            return false;
        }

        return nRet.boolValue();
    }

    private boolean getIsSupportPTSelfTestCfgFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        JniRetData nRet = new JniRetData();
        if (JniAPI.nativeGetSupportPTSelfTestCfg(device.getDeviceHandle(),
                this.getChannelId(), nRet) < 0) {
            Utility.showErrorTag();
            return false;
        }

        return nRet.boolValue();
    }

    private boolean getIsSupportPTFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        JniRetData nRet = new JniRetData();
        if (JniAPI.nativeGetSupportPt(device.getDeviceHandle(),
                this.getChannelId(), nRet) < 0) {
            Utility.showErrorTag();
            return false;
        }

        return nRet.boolValue();
    }

    /**
     * This query returns its answer directly instead of through a JniRetData.
     */
    private boolean getIsSupportOnly4DirectionsSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        return JniAPI.nativeGetSupportOnly4Directions(
                device.getDeviceHandle(),
                this.getChannelId());
    }

    private boolean getIsSupportPTAutoSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        return JniAPI.nativeGetSupportAutoPt(
                device.getDeviceHandle(),
                this.getChannelId());
    }

    private boolean getIsSupportAudioAlarmEnableFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        return JniAPI.nativeGetSupportAudioAlarmEnable(
                device.getDeviceHandle(),
                this.getChannelId());
    }

    private boolean getIsSupportAudioAlarmScheduleFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        return JniAPI.nativeGetSupportAudioAlarmSchedule(
                device.getDeviceHandle(),
                this.getChannelId());
    }

    public boolean getIsSupportAutoFocusFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        JniRetData nRet = new JniRetData();
        if (JniAPI.nativeGetSupportAutoFocus(device.getDeviceHandle(), this.getChannelId(), nRet) < 0) {
            Utility.showErrorTag();
            return false;
        }

        return nRet.boolValue();
    }

    public boolean getIsSupportCropSnapFromSDK(){
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        return JniAPI.nativeGetSupportCropSnap(device.getDeviceHandle(), this.getChannelId());
    }

    public boolean getIsSupportExtenCfgFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        return JniAPI.nativeGetSupportExtenStreamCfg(device.getDeviceHandle(), this.getChannelId());
    }

    public boolean nativeGetSupportDayNightMode() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportDayNightMode(device.getDeviceHandle(), this.getChannelId());
    }

    public boolean getIsSupportZoomAndFocusFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        JniRetData nRet = new JniRetData();
        if (JniAPI.nativeGetSupportZoomAndFocus(device.getDeviceHandle(), this.getChannelId(), nRet) < 0) {
            Utility.showErrorTag();
            return false;
        }

        return nRet.boolValue();
    }

    public boolean getIsSupportZoomAndFocusSliderFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        JniRetData nRet = new JniRetData();
        if (JniAPI.nativeGetSupportZoomAndFocusSlider(device.getDeviceHandle(), this.getChannelId(), nRet) < 0) {
            Utility.showErrorTag();
            return false;
        }
        Log.d("Channel","channel name = "+this.getChannelName() + " getIsSupportZoomAndFocusSliderFromSDK: isSupport = "+nRet.boolValue());

        return nRet.boolValue();
    }

    /**
     * Unlike its neighbours, a channel without a device returns false without logging.
     */
    public boolean getIsSupportAudioFromSDK(){
        Device device = getDevice();
        if (device == null) {
            return false;
        }

        JniRetData nRet = new JniRetData();
        if (JniAPI.nativeGetSupportAudio(device.getDeviceHandle(), this.getChannelId(), nRet) < 0) {
            Utility.showErrorTag();
            return false;
        }

        return nRet.boolValue();
    }

    public boolean getIsSupportIspFirstFrameStrategyFromSDK(){
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        return JniAPI.nativeGetSupportIspFirstFrameStrategy(device.getDeviceHandle(), this.getChannelId());
    }

    public boolean getIsSupportIspDayNightNewThresholdFromSDK(){
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspDayNightThresholdValueConfig(device.getDeviceHandle(), this.getChannelId());
    }


    private Boolean getSupportMainStreamSnapSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportMainStreamSnap(device.getDeviceHandle(), this.getChannelId());
    }

    public boolean getSupportMotionSDK() {
        Device device = getDevice();
        if (device == null) {
            return false;
        }
        return JniAPI.nativeGetSupportMD(device.getDeviceHandle(),
                this.getChannelId());
    }

    public boolean getSupportChargeSDK() {
        Device device = getDevice();
        if (device == null) {
            return false;
        }

        return JniAPI.nativeGetIsCharge(device.getDeviceHandle(),
                this.getChannelId());
    }

    public boolean getSupportBatAnalysisFromSdk() {
        Device device = getDevice();
        if (device == null) {
            return false;
        }

        return JniAPI.nativeGetIsSupportBatAnalysis(device.getDeviceHandle(),
                this.getChannelId());
    }

    private boolean getIsBatteryCameraSDK() {
        Device device = getDevice();
        if (device == null) {
            return false;
        }

        return JniAPI.nativeGetIsBatteryCamera(device.getDeviceHandle(),
                this.getChannelId());
    }

    public boolean getIsSupportIndicatorLightFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        return JniAPI.nativeGetSupportIndicatorLight(device.getDeviceHandle(), this.getChannelId());
    }

    public boolean getIsSupportFloodlightFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        return JniAPI.nativeGetSupportFloodlight(device.getDeviceHandle(), this.getChannelId());
    }

    public boolean getIsSupportFloodlightIntelligenceModeFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        return JniAPI.nativeGetSupportFloodlightIntelligenceMode(device.getDeviceHandle(), this.getChannelId());
    }

    public boolean getIsSupportFloodlightBrightnessCtrlFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        return JniAPI.nativeGetSupportFloodlightBrightnessCtrl(device.getDeviceHandle(), this.getChannelId());
    }

    public boolean getIsSupportFloodlightAutoByPreviewFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        return JniAPI.nativeGetSupportFloodlightAutoByPreview(device.getDeviceHandle(), this.getChannelId());
    }

    public boolean getIsSupportFloodlightAlwaysOnAtNightFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        return JniAPI.nativeGetSupportFloodlightAlwaysOnAtNight(device.getDeviceHandle(), this.getChannelId());
    }

    public boolean getIsSupportFloodlightScheduleModeFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        return JniAPI.nativeGetSupportFloodlightScheduleMode(device.getDeviceHandle(), this.getChannelId());
    }

    public boolean getIsSupportDayNightThresholdFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        return JniAPI.nativeGetSupportDayNightThreshold(device.getDeviceHandle(),
                this.getChannelId());
    }

    public boolean getIsSupportIspBrightDarkRegulate() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }
        
        return JniAPI.nativeGetSupportIspBrightDarkRegulate(device.getDeviceHandle(), this.getChannelId());
    }

    private Boolean getIsSupportTalkFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        JniRetData nRet = new JniRetData();
        if (JniAPI.nativeGetSupportTalk(device.getDeviceHandle(),
                this.getChannelId(), nRet) < 0) {
            Utility.showErrorTag();
            return false;
        }

        return nRet.boolValue();
    }

    //Is supported water print
    public boolean getSupportOsdWaterMaskSDK(){
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportOsdWaterMark(device.getDeviceHandle(),
                this.getChannelId());
    }

    //Is supported watermark padding
    public boolean getSupportOsdPaddingSDK(){
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportOsdPadding(device.getDeviceHandle(),
                this.getChannelId());
    }

    //Is supported md relay record
    public boolean getSupportMDTriggerRecordSDK(){
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportMDTriggerRecord(device.getDeviceHandle(),
                this.getChannelId());
    }

    //是否支持摄像头遮蔽
    public boolean getSupportShelter(){
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportShelterCfg(device.getDeviceHandle(), this.getChannelId());
    }

    public boolean getSupportMDWithPIRSDK(){
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportMDWithPIR(device.getDeviceHandle(), this.getChannelId());
    }

    //是否支持MD录制音频功能
    public boolean getSupportMDTriggerAudioSDK(){
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportMDTriggerAudio(device.getDeviceHandle(), this.getChannelId());
    }


    /*获取电池信息相关*/

    public BatteryAnalysisBean getBatteryAnalysisBean() {
        return mBatteryAnalysisBean;
    }

    //根据设备类型来区分baseUid还是chnUid
    public String getRequestBatteryUid() {
        // Battery devices use their own uid and base stations use the bound camera uid; any other
        // device gives null, which requestBatteryInfo treats as an error.
        String uid = null;
        if (null == getDevice()) {
            Log.e(getClass().getName(), "(getRequestBatteryUid) --- getDevice() is null");
            return uid;
        }

        if (getDevice().isBatteryDevice()) {
            uid = getDevice().getDeviceUid();
        } else if (getDevice().getIsBaseStationDevice()) {
            uid = getBaseBindingChannelUID();
        }
        return uid;
    }

    //获取今天之前的27天电池信息信息
    public void requestBatteryInfo() {
        // The window runs from midnight 27 days back to 23:59:59 today, 28 calendar days in all.
        // For example, on the 28th of a month it starts on the 1st at 00:00:00.
        Calendar mCurrentCalendar = Calendar.getInstance();
        Calendar mTempCalendar = Calendar.getInstance();
        mTempCalendar.add(Calendar.DAY_OF_YEAR, -27);

        mTempCalendar.set(mTempCalendar.get(Calendar.YEAR), mTempCalendar.get(Calendar.MONTH),
                mTempCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        mCurrentCalendar.set(mCurrentCalendar.get(Calendar.YEAR), mCurrentCalendar.get(Calendar.MONTH),
                mCurrentCalendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);

        Log.d("Channel", "(requestBatteryInfo) --- startTime = " + mTempCalendar.getTimeInMillis());

        // Both ends are seconds since the epoch, joined as begin-end for the date query parameter.
        String currentTimeString = mCurrentCalendar.getTimeInMillis() / 1000 + "";
        String beginTimeString = mTempCalendar.getTimeInMillis() / 1000 + "";
        String timeString = beginTimeString + "-" + currentTimeString;
        Log.d("Channel", "(requestBatteryInfo) --- beginTimeString" + beginTimeString + "; currentTimeString :"
                + currentTimeString + " timeString : " + timeString);

        String uid = getRequestBatteryUid();
        if (uid == null || TextUtils.isEmpty(uid)) {
            Utility.showErrorTag();
            return;
        }

        try {
            // Upper-casing makes the test-header check and the request path independent of the
            // case the uid was stored in.
            uid = uid.toUpperCase();
        } catch (Exception e) {
        }

        // 判断测试服
        String requestTargetUrl = "https://api.vendor.example/v1.0/devices/";
        if ("TEST".equals(uid.substring(0, 4))) {
            requestTargetUrl = "http://203.0.113.10:8088/v1.0/devices/";
        }

        requestTargetUrl += uid;
        requestTargetUrl += "/events/statistics?";
        requestTargetUrl += "date=" + timeString;

        Request.Builder builder = new Request.Builder().url(requestTargetUrl);
        Request request = builder.build();

        // Sent on the shared OkHttp client. Both callbacks run on an OkHttp background thread, not
        // on the caller's thread.
        Call call = GlobalApplication.getInstance().getGlobalOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utility.showErrorTag();
                // A network failure publishes -19 under the battery HTTP command, the same code
                // used for a parse failure below.
                CMDSubscriptionCenter.publish(Channel.this, BC_CMD_E.E_BC_GET_BATTERY_INFO_HTTP.getValue(), -19);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The two flags are read before parsing so that changes can be detected once the
                // new data is applied.
                boolean isOldLowPower = isLowPowerNotCharging();
                boolean isOldShowBatView = isNotifyExcessAlarm();
                String jsonString = response.body().string();
                // Any exception from here on ends the handler. In that case neither the 0 result
                // nor the change notifications below are published. The -19 result is published
                // instead, as for an HTTP-level failure.
                try {
                    Gson gson = new Gson();
                    mBatteryAnalysisBean = gson.fromJson(jsonString, BatteryAnalysisBean.class);
                    getDevice();

                    int percent;
                    int pluginType;
                    int state;

                    if (mBatteryAnalysisBean != null && mBatteryAnalysisBean.getData() != null
                            && mBatteryAnalysisBean.getData().getBattery() != null) {

                        Battery batteryInfo = mBatteryAnalysisBean.getData().getBattery();

                        state = batteryInfo.getState();

                        // Channels of a base station skip every battery update in this block; for
                        // them only the live-duration save and the notification check below run.
                        if (!getIsBaseChannel()){
                            percent = batteryInfo.getPercent();
                            pluginType = batteryInfo.getPluginType();

                            // The percent is saved only when it lies in 0 to 100 and differs in
                            // value or plug type; the whole device is then written to the
                            // database.
                            if (percent >= 0 && percent <= 100 && (percent != getBatteryPercent() || pluginType != getBatteryPluginType())) {
                                setBatteryPercent(percent);
                                setBatteryPluginType(pluginType);
                                GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
                            }

                            // Low values 0 and -1 both mean not low. Charging needs plug type 1
                            // with charge status 1 or 2. For example, low 1, plug 1 and status 2
                            // gives low but charging, so not low-without-charge.
                            boolean isLow = batteryInfo.getLow() != 0 && batteryInfo.getLow() != -1;
                            boolean isCharge = batteryInfo.getPluginType() == 1 && (batteryInfo.getChargeStatus() == 1 || batteryInfo.getChargeStatus() == 2);

                            boolean isLowPowerNotCharging = (isLow && !isCharge);

                            setLowPower(isLow);
                            updateLowPowerWithoutCharge(isLowPowerNotCharging);
                            setIsCharging(isCharge);

                            // Announced on each parsed battery block, even when nothing changed.
                            CMDSubscriptionCenter.publish(BC_CMD_E.BATTERY_INFO_CHANGE.getValue());

                            // state 1: abnormal, 0: normal
                            if (state == 1) {
                                updateIsBatteryAbnormal(true);
                            } else if (state == 0) {
                                updateIsBatteryAbnormal(false);
                            }
                        }
                    }
                    //更新数据库数据
                    updateLiveDurationToDB();

                    boolean isNewLowPower = isLowPowerNotCharging();
                    boolean isNewShowBatView = isNotifyExcessAlarm();

                    boolean isChangeMsgNotificationState = false;
                    // Only a change in the low-without-charge state updates the notify flag.
                    // isNotifyExcessAlarm returns false in this class, so the second comparison
                    // does not change the outcome here.
                    if (isOldLowPower != isNewLowPower) {
                        setIsShowLowPower(isNewLowPower);
                        isChangeMsgNotificationState = true;
                    }

                    if (isChangeMsgNotificationState || isNewShowBatView != isOldShowBatView) {
                        CMDSubscriptionCenter.publish(BC_CMD_E.NOTIFY_BATTERY_MSG_STATE_CHANGE.getValue());
                    }

                    // Success is published after every update above has been applied.
                    CMDSubscriptionCenter.publish(Channel.this, BC_CMD_E.E_BC_GET_BATTERY_INFO_HTTP.getValue(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    CMDSubscriptionCenter.publish(Channel.this, BC_CMD_E.E_BC_GET_BATTERY_INFO_HTTP.getValue(), -19);
                }
            }
        });
    }


    /**
     * Converts the maximum battery life from milliseconds to whole minutes; for example 7,200,000
     * becomes 120. A result of 0, which covers any value below 60,000, is not stored.
     */
    private void updateLiveDurationToDB() {
        int batteryDurationForLive = 0;
        if (mBatteryAnalysisBean != null && mBatteryAnalysisBean.getData() != null
                && mBatteryAnalysisBean.getData().getMaxBatteryLife() != null) {

            // milliseconds to minutes
            int duration = mBatteryAnalysisBean.getData().getMaxBatteryLife().getColor();
            batteryDurationForLive = duration / 1000 / 60;
        }
        if (batteryDurationForLive == 0) {
            return;
        }

        // Battery devices keep the duration on the device; other devices keep it on this channel's
        // record and save the whole device.
        if (isFromBatteryDevice()) {
            Device dev = getDevice();
            if (dev != null)
                dev.saveBatteryLiveDurationToDB(batteryDurationForLive);

        } else {
            mDBChannelInfo.setBatteryDurationForLive(batteryDurationForLive);
            GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
        }
    }

    public boolean isBatteryCamera() {
        if (mDBChannelInfo != null) {
            return mDBChannelInfo.getIsBatteryCamera();
        }
        return false;
    }

    /**
     * @return true when now it is battery camera, not charge and low power.
     */
    public boolean isLowPowerNotCharging() {
        return mIsLowPowerWithoutCharge;
    }

    public void setIsShowLowPower(boolean isShow) {
        mIsNotifyLowPower = isShow;
    }

    public boolean getIsNotifyLowPower() {
        return mIsNotifyLowPower;
    }

    private boolean isFromBatteryDevice() {
        Device dev = getDevice();
        if (dev == null) {
            Utility.showErrorTag();
            return false;
        }
        return dev.isBatteryDevice();
    }

    /**
     * Saves by writing the whole owning device to the database.
     */
    public void setExcessPIRLastReadTimeDB(long timeStamp) {
        mDBChannelInfo.setExcessPIREventLastReadTime(timeStamp);
        GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
    }

    private void setBatteryPercent(int batteryPercent) {
        if (mDBChannelInfo != null) {
            mDBChannelInfo.setBatteryPercent(batteryPercent);
        }
    }

    public int getBatteryPercent() {
        return mDBChannelInfo.getBatteryPercent();
    }

    public void setBatteryPluginType(int batteryPluginType) {
        if (mDBChannelInfo != null) {
            mDBChannelInfo.setBatteryPluginType(batteryPluginType);
        }
    }

    public int getBatteryPluginType() {
        return mDBChannelInfo.getBatteryPluginType();
    }

    private void setIsCharging(boolean isCharging) {
        mIsCharging = isCharging;
    }

    public boolean isBatteryAbnormal() {
        return mIsBatteryAbnormal;
    }

    /**
     * Publishes only on a real change, so repeated reports of the same state send nothing.
     */
    public void updateIsBatteryAbnormal(boolean isAbnormal) {
        if (mIsBatteryAbnormal != isAbnormal) {
            mIsBatteryAbnormal = isAbnormal;
            CMDSubscriptionCenter.publish(this, BC_CMD_E.BATTERY_ABNORMAL_STATE_CHANGE.getValue(), 0);
        }
    }

    /**
     * Publishes the low-power change event only when the combined low-without-charge state flips.
     */
    private void updateLowPowerWithoutCharge(boolean isLowWithoutCharg) {
        Log.d(getClass().getName(), "fortest (updateLowPowerWithoutCharge) --- isLowPowerWithoutCharge ="
                +isLowWithoutCharg);
        if (mIsLowPowerWithoutCharge != isLowWithoutCharg) {
            mIsLowPowerWithoutCharge = isLowWithoutCharg;
            CMDSubscriptionCenter.publish(this, BC_CMD_E.BATTERY_LOW_POWER_STATE_CHANGE.getValue(), 0);
        }
    }

    private void setLowPower(boolean isIot) {
        mIsLowPower = isIot;
    }

    /**
     * The reply lands in getBatteryAnalysisCallback, which fills the table that
     * getBatRemainTimetable copies.
     */
    public int getBatteryRemainTimetableJni() {
        Device dev = getDevice();
        if (dev == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteGetBatteryAnalysis(dev.getDeviceHandle(), getChannelId());
    }

    /**
     * Copies the first mBatteryAnalysisDays entries into a new array. getBatteryAnalysisCallback
     * must have run before this is called.
     */
    public int[] getBatRemainTimetable() {
        int[] timetable = new int[mBatteryAnalysisDays];
        System.arraycopy(mBatRemainTimetable, 0, timetable, 0, mBatteryAnalysisDays);
        return timetable;
    }

    /**
     * Keeps the native array by reference, together with the day count that getBatRemainTimetable
     * uses as the copy length.
     */
    public void getBatteryAnalysisCallback(int result, int msgType, int days, int size, int[] timetable) {
        mBatRemainTimetable = timetable;
        mBatteryAnalysisDays = days;
        CMDSubscriptionCenter.publish(this, result, msgType);
    }

    /**
     * Returns 0 without a device; with getIsSupportChannelRfCfg a 0 reads as unsupported.
     */
    public int getChannelRfVersionFromSDK() {
        Device dev = getDevice();
        if (dev == null) {
            Utility.showErrorTag();
            return 0;
        }
        return JniAPI.nativeGetBaseRfVersion(dev.getDeviceHandle(), getChannelId());
    }

    public int getBaseChannelRfNumSDK() {
        Device dev = getDevice();
        if (dev == null) {
            Utility.showErrorTag();
            return 0;
        }
        return JniAPI.nativeGetBaseRfNumbers(dev.getDeviceHandle(), getChannelId());
    }

    public int getBaseChannelRfCfgJni(int alarmType) {
        Device dev = getDevice();
        if (dev == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeGetBaseRfAlarmCfg(dev.getDeviceHandle(), getChannelId(), alarmType);
    }

    public boolean getIsSupportChannelRfCfg() {
        if (mDBChannelInfo == null){
            Log.e(getClass().getName(),"(getIsSupportChannelRfCfg) --- mDBChannelInfo is null");
            return false;
        }
        // RF config is supported only for RF version 2 with exactly one RF, both values stored by
        // getChannelAbilityJni.
        return mDBChannelInfo.getChannelRfVersion() == 2
                && mDBChannelInfo.getChannelRfNum() == 1;
    }

    public int remoteSetBaseChannelRfCfgJni(boolean isAll, int rfId, boolean enable, int invalid, boolean isItemAudible, boolean isItemPush,
            boolean isItemEmail, boolean isItemRec, int[] schedule, int sensitivity) {
        Device dev = getDevice();
        if (dev == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeSetBaseChannelRfAlarmCfg(dev.getDeviceHandle(), getChannelId(),isAll, rfId, enable, invalid,
                isItemAudible, isItemPush, isItemEmail, isItemRec, schedule, sensitivity);
    }

    public void getBaseChannelRfCallback(int result, int msgType, boolean isAll, int rfId, boolean enable, int invalid, boolean isItemAudible,
            boolean isItemPush, boolean isItemEmail, boolean isItemRec, int[] schedule, int isSupportSensitivity, int sensitivity) {
        Log.d(getClass().getName(), "fortest (getBaseChannelRfCallback) --- ");
        if (getChannelRemoteManager().getBaseChannelRFDetector() == null) {
            getChannelRemoteManager().setBaseChannelRFDetector(new BaseChannelRFDetector());
        }

        // Fills the cached RF detector, mirrors the enable flag into the record and saves the
        // device before publishing.
        BaseChannelRFDetector rfDetector = getChannelRemoteManager().getBaseChannelRFDetector();
        rfDetector.setIsEnable(enable);
        rfDetector.setRfId(rfId);
        rfDetector.setIsCopyTo(isAll);
        rfDetector.setInvalid(invalid);
        rfDetector.setIsAudioWarning(isItemAudible);
        rfDetector.setIsSendPush(isItemPush);
        rfDetector.setIsSendEmail(isItemEmail);
        rfDetector.setIsRecord(isItemRec);
        rfDetector.setTimeTable(schedule);
        // The native layer sends support as an int; any non-zero value means supported.
        rfDetector.setIsSupportSensitivity(isSupportSensitivity != 0);
        rfDetector.setSensitivityMode(sensitivity);

        saveBaseChannelRfOpenStateToDB(enable);

        CMDSubscriptionCenter.publish(this, result, msgType);
    }

    public void saveBaseChannelRfOpenStateToDB(boolean isOpen) {
        mDBChannelInfo.setIsBaseChannelPIROpen(isOpen);
        GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
    }

    /**
     * The reply lands in OSDCallback.
     */
    public int remoteGetOSDJni() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteGetOsdCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteSetOSDJni(byte[] osdData, boolean isShowName, int posName, boolean isShowTime, int posTime,
                               boolean isTimeFormat, boolean is24Hour) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteSetOsdCfg(getDevice().getDeviceHandle(), getChannelId(), osdData, isShowName,
                posName, isShowTime, posTime, isTimeFormat, is24Hour);
    }

    /**
     * The reply lands in getCameraModeCallback.
     */
    public int remoteGetCameraMode() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteGetCameraCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteSetCameraMode(int cameraMode) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteSetCameraCfg(getDevice().getDeviceHandle(), getChannelId(), cameraMode);
    }

    /**
     * The reply lands in currentEncodeCallback; unlike its neighbours, no device check is made.
     */
    public int remoteGetEncodeCfgJni() {
        return JniAPI.nativeRemoteGetEncCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteGetShelter() {
        // Clears the collected blocks first, because getShelterCallback appends one block per
        // reply.
        clearShelters();
        return JniAPI.nativeRemoteGetShelter(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteSetShelter(int[] shelter) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteSetShelter(getDevice().getDeviceHandle(), getChannelId(), shelter);
    }

    public int remoteSetEncodeCfgJni(boolean isEnable, int frameRate, long bitRate, long iFrameInterval,
                                     int resolution, int streamType,
                                     boolean isSub, int subFrameRate, long subBitRate, long subIFrameInterval,
                                     int subResolution, int subStreamType,
                                     boolean isThrird, int thrdFrameRate, long thrdBitRate, long thrdIFrameInterval,
                                     int thrdResolution, int thrdStreamType) {

        Device dev = getDevice();
        if (dev == null) {
            Utility.showErrorTag();
            return -1;
        }

        // Main, sub and third stream settings are passed straight through in that order.
        return JniAPI.nativeRemoteSetEncCfg(dev.getDeviceHandle(),getChannelId(),
                isEnable, frameRate, bitRate, iFrameInterval, resolution, streamType,
                isSub, subFrameRate, subBitRate, subIFrameInterval, subResolution, subStreamType,
                isThrird, thrdFrameRate, thrdBitRate, thrdIFrameInterval, thrdResolution, thrdStreamType);
    }

    public int remoteGetMotionJni() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        // The reply lands in mdCallback.
        return JniAPI.nativeRemoteGetMotionCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteGetAiCfg() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        // The reply lands in remoteGetAiCfgCallback.
        return JniAPI.nativeRemoteGetAiCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteGetAiDetectConfig(int detectType) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        // The reply lands in getAiDetectConfigCallback, which files it under the returned detect
        // type.
        return JniAPI.nativeGetAiDetectConfig(getDevice().getDeviceHandle(), getChannelId(), detectType);
    }

    public int remoteSetAiDetectConfig(int sensitivity, int trigPerc, int delayTime, float areaX, float areaY,
                                       float areaWidth, float areaHeight, int region, int showObj, boolean[] enableChannels) {
        Device dev = getDevice();
        if (dev == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeSetAiDetectConfig(dev.getDeviceHandle(),getChannelId(),
                sensitivity, trigPerc, delayTime, areaX, areaY, areaWidth, areaHeight, region, showObj, enableChannels);
    }

    public int remoteSetAlarmAreas(int areaType, int startFlag, int endFlag, boolean[] areaConfig) {
        Device dev = getDevice();
        if (dev == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeSetAlarmAreas(dev.getDeviceHandle(),getChannelId(),areaType, startFlag, endFlag, areaConfig);
    }

    public int remoteSetMotionZoneJni(boolean[] isZone) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteSetMotionZone(getDevice().getDeviceHandle(), getChannelId(), isZone);
    }

    public int remoteSetMotionJni(boolean isHaveTimeTable, boolean is2GVersionTimeTable, int value7, int[] priority,
                                  int[] enable, int[] startHour, int[] startMin, int[] endHour, int[] endMin,
                                  int[] sensitivity, int[] timeTable, byte[] recordChannels, boolean isSendEmail,
                                  boolean isSoundWarning, boolean isSendFTP, int usePIR) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        // Record that the user has set sound and email

        Utility.setShareFileData(Utility.getApplicationContext(),
                "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);

        Utility.setShareFileData(Utility.getApplicationContext(),
                "SHARE_FILE_KEY_IS_HAVE_SET_EMAIL", true);

        return JniAPI.nativeRemoteSetMotionCfg(getDevice().getDeviceHandle(),
                getChannelId(), isHaveTimeTable, is2GVersionTimeTable, value7, priority, enable, startHour, startMin,
                endHour, endMin, sensitivity, timeTable, recordChannels, isSendEmail, isSoundWarning, isSendFTP, usePIR
        );
    }

    public int remoteSetMotionJni(MDetector tempMDetector) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }

        if (tempMDetector == null) {
            Log.e(getClass().getName(),"(remoteSetMotionJni) --- tempMDetector is null");
            return -1;
        }

        Utility.setShareFileData(Utility.getApplicationContext(),
                "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);

        // The detector's sensitivity periods are flattened into parallel arrays of length 4. Slots
        // without a period stay 0, and the detector must hold at most four periods.
        int[] startHour = new int[4];
        int[] startMin = new int[4];
        int[] endHour = new int[4];
        int[] endMin = new int[4];
        int[] sensitivity = new int[4];
        int[] pri = new int[4];
        int[] enabled = new int[4];
        for (int i = 0; i < tempMDetector.getSensitivities().size(); i++) {
            startHour[i] = tempMDetector.getSensitivities().get(i).getStartHour();
            startMin[i] = tempMDetector.getSensitivities().get(i).getStartMin();
            endHour[i] = tempMDetector.getSensitivities().get(i).getEndHour();
            endMin[i] = tempMDetector.getSensitivities().get(i).getEndMin();
            sensitivity[i] = tempMDetector.getSensitivities().get(i).getSensitivity();
            pri[i] = tempMDetector.getSensitivities().get(i).getPriority();
            enabled[i] = tempMDetector.getSensitivities().get(i).getIsEnable() ? 1 : 0;
        }

        // The detector's enable flag fills the native isHaveTimeTable parameter and its
        // new-version flag fills is2GVersionTimeTable.
        boolean isNewVer = tempMDetector.getIsNewVersion();
        int value7 = tempMDetector.getDefaultValue();
        return remoteSetMotionJni(tempMDetector.getIsEnable(),
                isNewVer, value7, pri, enabled,
                startHour, startMin, endHour, endMin,
                sensitivity, tempMDetector.getTimeTable(),
                tempMDetector.getRecordChannels(),
                tempMDetector.getIsSendEmail(), tempMDetector.getIsAudioWarning(),
                tempMDetector.getIsSendPush(), tempMDetector.getUsePIR());

    }

    public int remoteGetLEDJni() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        // The reply lands in getLedCallback.
        return JniAPI.nativeRemoteGetLedState(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteSetLEDJni(int way, int infrared, int light) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteSetLedState(getDevice().getDeviceHandle(), getChannelId(), way, infrared, light);
    }

    public int remoteGetIspCfgJni() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        // The reply lands in cameraIspCallback.
        return JniAPI.nativeRemoteGetIspCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteGetDefaultIspCfgJni() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        // Uses the same callback as the current config, so the default reply replaces the cached
        // ISP data.
        return JniAPI.nativeRemoteGetDefaultIspCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteSetChannelIspCfgJni(long brightness, int antiFlick, boolean advanceAbility, boolean mirror, boolean flip
            , int eExpType, int gainLvl, int shutterLvl) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteSetIspCfg(getDevice().getDeviceHandle(), getChannelId(),
                brightness, antiFlick, advanceAbility, mirror, flip,
                eExpType, gainLvl, shutterLvl);
    }

    public int remoteSetChannelIspDayNightMode(int dayNightMode) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteSetIspDayNightMode(getDevice().getDeviceHandle(), getChannelId(), dayNightMode);
    }

    public int remoteSetFirstFrameStrategy(int strategy) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteSetFirstFrameStrategy(getDevice().getDeviceHandle(), 0, strategy);
    }


    public int remoteSetChannelIspCfgJni() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }

        // Sends every field of the cached CameraISPData; cameraIspCallback must have filled the
        // cache, otherwise -1 is returned.
        if (this.getChannelRemoteManager().getCameraISPData() == null) {
            Utility.showErrorTag();
            return -1;
        }

        CameraISPData cameraISPData = this.getChannelRemoteManager().getCameraISPData();

        return JniAPI.nativeRemoteSetAllIspCfg(getDevice().getDeviceHandle(), getChannelId(),
                cameraISPData.getBrightness(), cameraISPData.getAntiFlick(),
                cameraISPData.isSupportAdvanced(),
                cameraISPData.isMirror(), cameraISPData.isFlip(),
                cameraISPData.eExpType, cameraISPData.gainCtlCurMax, cameraISPData.gainCtlCurMin,
                cameraISPData.shutterCtlCurMax, cameraISPData.shutterCtlCurMin,
                cameraISPData.eBLCType, cameraISPData.BLCTargetCur, cameraISPData.DRCTargetCur,
                cameraISPData.eDayNightMode,
                cameraISPData.colorModeAuto, cameraISPData.colorLightValueCur, cameraISPData.colorDarkValueCur,
                cameraISPData.blackModeAuto, cameraISPData.blackLightValueCur, cameraISPData.blackDarkValueCur,
                cameraISPData.whiteModeAuto, cameraISPData.whiteLightValueCur, cameraISPData.whiteDarkValueCur
        );


    }

    public int setAntiFlickerJni(int value) {
        return JniAPI.nativeRemoteSetAntiFlicker(getDevice().getDeviceHandle(), getChannelId(), value);
    }

    public int remoteGetCropCfgJni() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        // The reply lands in getCropCfgCallback, which fills mCropInfo.
        return JniAPI.nativeRemoteGetCropCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteSetCropCfgJni(int minX, int minY, int width, int height, int videoWidth, int videoHeight) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteSetCropCfg(getDevice().getDeviceHandle(), getChannelId(),
                minX, minY, width, height, videoWidth, videoHeight);
    }

    public int remoteGetCropSnap(int minX, int minY, String path) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteCropSnap(getDevice().getDeviceHandle(), getChannelId(), minX, minY, path);
    }

    public int remoteGetPushTaskInfoJni() {
        Device dev = getDevice();
        if (dev == null) {
            Utility.showErrorTag();
            return -1;
        }
        // The push, email, FTP, audio and record task queries reply through their own get
        // callbacks, which cache a task object and publish.
        return JniAPI.nativeGetPushTask(dev.getDeviceHandle(), getChannelId());
    }

    public int remoteSetPushTaskInfoJni(boolean enable, int[] tt) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeSetPushTask(getDevice().getDeviceHandle(), getChannelId(), enable, tt);
    }

    public int remoteSetPushTaskOnlySetEnable(boolean enable) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeSetPushTaskOnlySetEnable(getDevice().getDeviceHandle(), getChannelId(), enable);
    }

    public int remoteGetEmailTaskInfoJni() {
        Device dev = getDevice();
        if (dev == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeGetEmailTask(dev.getDeviceHandle(), getChannelId());
    }

    public int remoteSetEmailTaskInfoJni(boolean state, int[] tasks) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }

        // Sets the email flag in shared preferences before sending.
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_EMAIL", true);
        return JniAPI.nativeSetEmailTask(getDevice().getDeviceHandle(), getChannelId(), state, tasks);
    }

    public int remoteGetFtpTaskInfoJni() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return -1;
        }

        return JniAPI.nativeGetFtpTask(device.getDeviceHandle(), getChannelId());
    }

    public int remoteGetFloodlightTaskJni() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return -1;
        }
        // The reply lands in getFloodlightCallback.
        return JniAPI.nativeGetFloodlightTask(device.getDeviceHandle(), getChannelId());
    }

    public int remoteGetDayNightThresholdJni() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return -1;
        }

        // The reply lands in getDayNightThresholdCallback.
        return JniAPI.nativeGetDayNightThreshold(device.getDeviceHandle(), getChannelId());
    }

    public int remoteGetZoomAndFocusInfoJni() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return -1;
        }
        // The reply lands in getZoomAndFocusInfoCallback.
        return JniAPI.nativeGetZoomAndFocusInfo(device.getDeviceHandle(), getChannelId());
    }

    public int remoteSetZoomOrFocusJni(boolean isZoom, int direction) {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return -1;
        }
        // The reply is only a common notification; positions are read again through
        // remoteGetZoomAndFocusInfoJni.
        return JniAPI.nativeStartZoomFocus(device.getDeviceHandle(), getChannelId(), isZoom, direction);
    }

    public int remoteSetFloodlightTaskJni(int isEnabled, int isAllDay, int enableEveryDay, int mon, int tue, int wed, int thu, int fri, int sat, int sun, int duration) {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return -1;
        }

        // The weekday switches are passed one per argument, starting with Monday.
        return JniAPI.nativeSetFloodlightTask(device.getDeviceHandle(), getChannelId(), isEnabled, isAllDay, enableEveryDay, mon, tue, wed, thu, fri, sat, sun, duration);
    }

    public int remoteSetDayNightThresholdJni(int autoMode, int begin, int end) {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return -1;
        }

        return JniAPI.nativeSetDayNightThreshold(device.getDeviceHandle(), getChannelId(), autoMode, begin, end);
    }

    public int remoteSetFloodlightManualJni(boolean isOpen) {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return -1;
        }

        return JniAPI.nativeSetFloodlightManual(device.getDeviceHandle(), getChannelId(), isOpen);
    }

    public int remoteSetFtpTaskInfoJni(boolean state, int[] tasks) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }

        return JniAPI.nativeSetFtpTask(getDevice().getDeviceHandle(), getChannelId(), state, tasks);
    }

    public int remoteGetAudioTaskInfoJni() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return -1;
        }

        return JniAPI.nativeGetAudioTask(device.getDeviceHandle(), getChannelId());
    }

	public int remoteSetAudioTaskInfoJni(boolean state, int[] tasks)
	{
		if (getDevice() == null) {
			Utility.showErrorTag();
			return -1;
		}

        // Sets the sound flag before sending.
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);
		return JniAPI.nativeSetAudioTask(getDevice().getDeviceHandle(), getChannelId(), state, tasks);
	}

    public int remoteSetAudioTaskInfoJni(boolean enable) {
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);
        return JniAPI.nativeRemoteSetAudioTask(getDevice().getDeviceHandle(), getChannelId(), enable);
    }

    public int remoteSetEmailTaskInfoJni(boolean enable)
    {
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_EMAIL", true);
        return JniAPI.nativeRemoteSetEmailTask(getDevice().getDeviceHandle(), getChannelId(), enable);
    }

    public int remoteSetRecordTaskInfoJni(boolean enable) {
        // Sets the record flag before sending; the enable-only task setters make no device check.
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_RECORD", true);
        return JniAPI.nativeRemoteSetRecordSchedule(getDevice().getDeviceHandle(), getChannelId(), enable);
    }

    public int remoteGetRecordTaskInfoJni() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return -1;
        }

        return JniAPI.nativeGetRecordSchedule(device.getDeviceHandle(), getChannelId());
    }

    public int remoteSetRecordSchedule(boolean state, int[] schedules) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }

        // Sets the record flag in shared preferences before the schedule is sent.
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_RECORD", true);

        return JniAPI.nativeSetRecordSchedule(getDevice().getDeviceHandle(), getChannelId(), state, schedules);
    }

    public int remoteSetBuzzerTaskInfoJni(Boolean enable, int[] valueList) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }

        return JniAPI.nativeSetBuzzerSchedule(getDevice().getDeviceHandle(), getChannelId(), enable, valueList);
    }

	public boolean ptzStop() {
		// Each PTZ command returns true only for a native 0 and reads the device handle directly,
		// so a device must be attached.
		return JniAPI.nativePTZStop(getDevice().getDeviceHandle(), getChannelId()) == 0;
	}

	public boolean ptzUp(int speed) {
		return JniAPI.nativePTZUp(getDevice().getDeviceHandle(), getChannelId(), speed) ==0;
	}

	public boolean ptzUpLeft(int speed) {
		return JniAPI.nativePTZUpLeft(getDevice().getDeviceHandle(), getChannelId(), speed) ==0;
	}

	public boolean ptzLeft(int speed) {
		return JniAPI.nativePTZLeft(getDevice().getDeviceHandle(), getChannelId(), speed) ==0;
	}

	public boolean ptzUpRight(int speed) {
		return JniAPI.nativePTZUpRight(getDevice().getDeviceHandle(), getChannelId(), speed) ==0;
	}

	public boolean ptzDown(int speed) {
		return JniAPI.nativePTZDown(getDevice().getDeviceHandle(), getChannelId(), speed) ==0;
	}

	public boolean ptzDownLeft(int speed) {
		return JniAPI.nativePTZDownLeft(getDevice().getDeviceHandle(), getChannelId(), speed) ==0;
	}

	public boolean ptzDownRight(int speed) {
		return JniAPI.nativePTZDownRight(getDevice().getDeviceHandle(), getChannelId(), speed) ==0;
	}

	public boolean ptzRight(int speed) {
		return JniAPI.nativePTZRight(getDevice().getDeviceHandle(), getChannelId(), speed) ==0;
	}

	public boolean ptzFocusFar(int speed) {
		return JniAPI.nativePTZFocusFar(getDevice().getDeviceHandle(), getChannelId(), speed) ==0;
	}

	public boolean ptzFocusNear(int speed) {
		return JniAPI.nativePTZFocusNear(getDevice().getDeviceHandle(), getChannelId(), speed) ==0;
	}

	public boolean ptzIrisOpen(int speed) {
		return JniAPI.nativePTZIrisOpen(getDevice().getDeviceHandle(), getChannelId(), speed) ==0;
	}

	public boolean ptzIrisClose(int speed) {
		return JniAPI.nativePTZIrisClose(getDevice().getDeviceHandle(), getChannelId(), speed) ==0;
	}

	public boolean ptzScanAuto(int speed) {
		return JniAPI.nativePTZScanAuto(getDevice().getDeviceHandle(), getChannelId(), speed) ==0;
	}

	public boolean ptzZoomIn(int speed) {
		return JniAPI.nativePTZZoomIn(getDevice().getDeviceHandle(), getChannelId(), speed) ==0;
	}

	public boolean ptzZoomOut(int speed) {
		return JniAPI.nativePTZZoomOut(getDevice().getDeviceHandle(), getChannelId(), speed) ==0;
	}

	public boolean ptzPresetGet() {
        // Resets the 64 names to empty before asking, so presets the device no longer reports
        // disappear. A -113 return also counts as success.
        initPresetInfoList();

		int result = JniAPI.nativeRemoteGetPresets(getDevice().getDeviceHandle(), getChannelId());
		return result == 0 || -113 == result;
	}

    public int ptzPresetSet(int index, String name)
    {
        // Indices above 63 are rejected with -1 before any native call.
        if(index > 63) {
            return -1;
        }

        return JniAPI.nativeRemoteSetPreset(getDevice().getDeviceHandle(), getChannelId(), index, name);
    }

    public boolean ptzPresetDelete(int index)
    {
        if (index > 63) {
            return false;
        }

        // Names set by this class are strings, possibly empty, so any index from 0 to 63 passes
        // this check.
        if (mPTZPresetInfoList == null || null == mPTZPresetInfoList.get(index)) {
            Utility.showErrorTag();
            return false;
        }

        int result = JniAPI.nativeRemoteRemovePreset(getDevice().getDeviceHandle(), getChannelId(), index);
        // Success means the code is not one that isFailedNoCallback reports as a failure with no
        // callback to follow.
        return !BC_RSP_CODE.isFailedNoCallback(result);
    }

    public boolean ptzPresetInvoke(int index)
    {
        if (index > 63) {
            return false;
        }

        if (mPTZPresetInfoList == null || null == mPTZPresetInfoList.get(index)) {
            Utility.showErrorTag();
            return false;
        }

        return JniAPI.nativeRemotePresetInvoke(getDevice().getDeviceHandle(), getChannelId(), index) == 0;
    }

    public int getCruiseInfoJni() {
        // The reply lands in getCruiseCallback, which fills mCruiseInfo.
        return JniAPI.nativeRemoteGetCruises(getDevice().getDeviceHandle(), getChannelId());
    }

    public int setCruiseInfoJni(int[] cruisePointDelayTimes, int[] cruisePointIndexes, int[] cruisePointSpeeds, String cruiseName, int cruiseIndex) {
        return JniAPI.nativeRemoteSetCruises(getDevice().getDeviceHandle(), getChannelId(), cruisePointDelayTimes, cruisePointIndexes, cruisePointSpeeds, cruiseName, cruiseIndex);
    }

    public int invokeCruiseJni() {
        return JniAPI.nativeRemoteCruiseInvoke(getDevice().getDeviceHandle(), getChannelId());
    }

    public int stopCruiseJni() {
        return JniAPI.nativeRemoteCruiseStop(getDevice().getDeviceHandle(), getChannelId());
    }

    public int getGuardInfoJni() {
        // The reply lands in getGuardPointCallback.
        return JniAPI.nativeRemoteGetGuard(getDevice().getDeviceHandle(), getChannelId());
    }

    public int setGuardInfoJni(int enableTime, int presetIndex, int expTime, int autoLen) {
        return JniAPI.nativeRemoteSetGuard(getDevice().getDeviceHandle(), getChannelId(), enableTime, presetIndex, expTime, autoLen);
    }

    public int getPTSelfTestConfigJni() {
        // The reply lands in getPTSelfTestCallback.
        return JniAPI.nativeRemoteGetPTSelfTestCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    public int startPTSelfTestConfigJni() {
        return JniAPI.nativeRemoteStartPTSelfTestCfg(getDevice().getDeviceHandle(), getChannelId());
    }

	public void liveStateCallBack(int state)
	{
		// Builds and subscribes the live-open delegate once, then publishes the open result to it
		// and to all other subscribers. State 2 publishes 0; any other state publishes -1 and
		// posts stopLive.
		Log.d("Channel", "(liveStateCallBack) --- channel " + getChannelId() + " state: " + state);

		if (null == mLiveOpenCallbackDelegate) {
			mLiveOpenCallbackDelegate = (sender, cmd, o) -> {
				// The subscription is global for the command, so replies for other channels are
				// filtered out by sender.
				if (!sender.equals(Channel.this)) {
					return;
				}

				// Changes apply only while the status is OPENING, -2. A timeout gives
				// OPEN_TIME_OUT (-6), other failures give OPEN_FAILED (-4), and success gives
				// WAITING_STREAM (-8).
				if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == cmd) {
					if (-2 == getPreviewStatus()) {
						setPreviewStatus(-6);
					}
					return;
				}

				if (BC_RSP_CODE.E_BC_RSP_OK != cmd) {
					if (-2 == getPreviewStatus()) {
						setPreviewStatus(-4);
					}
					return;
				}

				if (-2 == getPreviewStatus()) {
					setPreviewStatus(-8);
				}
			};
			CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_REALPLAY, mLiveOpenCallbackDelegate);
		}

		if (2 != state) {
			// A failed open is cleaned up by a task posted through the device rather than inside
			// the native callback.
			getDevice().post(this::stopLive);
		}
		int res = (2 == state) ? 0 : -1;
		CMDSubscriptionCenter.publish(this, BC_CMD_E.E_BC_CMD_REALPLAY.getValue(), res);
	}

	// Hands the native layer a YUVFrameData to write preview frames into, recreated when the size changes
	public void previewDirectBufferCallback(int width, int height)
	{
		// Zero or negative sizes are ignored, so the previous buffer stays in place.
		if (width > 0 && height > 0) {
			// A buffer of the same size is kept, so the native side keeps writing into the same
			// object it was given.
			if (null == mPreviewFrameData || width != mPreviewFrameData.getWidth() || height != mPreviewFrameData.getHeight()) {
				mPreviewFrameData = new YUVFrameData(width, height);
				// Tagged with the current stream type, which saveYUVFrameDataToDisk checks later
				// to skip crop frames.
				mPreviewFrameData.setStreamType(getStreamType());
				JniAPI.nativeSetChannelPreviewFrameObj(getDevice().getDeviceHandle(), getChannelId(), mPreviewFrameData);
			}
		}
	}

	public void previewFrameCallback(boolean isSelf, byte[] RGBData, byte[] YUVData, int iYUVType, int width, int height, long pts, long mills)
	{
		// Data is copied only when isSelf is set and both arrays are present. Type and timestamp
		// are updated whenever a buffer exists, and observers are notified on every call, even
		// when nothing was copied.
		if (isSelf && RGBData != null && YUVData != null) {
			synchronized (mPreviewFrameLock) {
				if (null == mPreviewFrameData || width != mPreviewFrameData.getWidth() || height != mPreviewFrameData.getHeight()) {
					mPreviewFrameData = new YUVFrameData(width, height);
					mPreviewFrameData.setStreamType(getStreamType());
				}
				mPreviewFrameData.putYUVData(RGBData, YUVData);
			}
		}
		synchronized (mPreviewFrameLock) {
			if (null != mPreviewFrameData) {
				mPreviewFrameData.setYUVType(iYUVType);
				mPreviewFrameData.setPts(pts);
			}
		}

		mPreviewObservable.previewVideoDataChanged();
	}

	public void previewAudioCallback(byte[] pcm, int pcmSize, int sampleRate, int channel)
	{
		// Reuses one audio object and replaces its data on each call; getPreviewAudioData hands
		// out clones under the same lock.
		synchronized (mPreviewAudioLock) {
			if (null == mPreviewAudioData) {
				mPreviewAudioData = new BCAudioData();
			}

			mPreviewAudioData.putDataWithByteBuffer(pcm, pcmSize);
			mPreviewAudioData.setSampleRate(sampleRate);
			mPreviewAudioData.setChannels(channel);
		}
		mPreviewObservable.previewAudioDateChanged();
	}

	public boolean isSearchFinished() {
		// A null buffer counts as finished. SEARCHING and HALF buffers count as unfinished, as
		// does FAILED while its buffer is still held.
		if (null == this.mFileBuffer) {
			return true;
		}

		return (PlaybackSearchInfo.SEARCH_STATUS.SUCCEED == mFileBuffer.getStatus() ||
				PlaybackSearchInfo.SEARCH_STATUS.NO_FILE == mFileBuffer.getStatus());
	}

	public boolean isSearching() {
		return !isSearchFinished();
	}

	public void playbackRFSCallback(int iSourceID, int nError, String szFileName, String szDevID, int iChn, String szBeginTime, String szEndTime, int Filesize, int iMediaType, int Sequence) 
	{
		// Receives one file per call and then a last call without file fields that ends the
		// search.
		if (null == mFileBuffer) {
			Utility.showErrorTag();
			return;
		}

		// the sequence may also arrive offset by 1024
		int currentSequence = mFileBuffer.getSearchSequence();
		// Accepts the current sequence or the same value plus 1024; for example sequence 5 accepts
		// 5 and 1029. Replies of older searches are dropped without publishing.
		if (currentSequence != Sequence &&
				(currentSequence + 1024) != Sequence) {
			Utility.showErrorTag();
			return;
		}

		// An error drops the buffer, which makes isSearchFinished true, and publishes the error
		// code.
		if (nError != 0) {
			mFileBuffer = null;
			CMDSubscriptionCenter.publish(this, iSourceID, nError);
			return;
		}

		if (null != szFileName && null != szBeginTime && null != szEndTime){
			// Locked on this channel while the file is built and added, the same lock
			// getAlarmFiles uses.
			synchronized (this) {
				Calendar startTime = Utility.getCalendarByString(szBeginTime);
				Calendar endTime = Utility.getCalendarByString(szEndTime);
				if (null == startTime || null == endTime) {
					return;
				}

				RemoteFileInfo rf = new RemoteFileInfo();
				rf.setFileName(szFileName);
				rf.setID(szDevID);
				// A channel field of 0 is stored as ALARM_DEF.BC_ALARM_IN_MD; the field is kept as
				// the file type.
				if (0 == iChn) {
					iChn = ALARM_DEF.BC_ALARM_IN_MD;
				}
				rf.setFileType(iChn);
				rf.setFileSize(Filesize);
				rf.setFileStartTime(startTime);
				rf.setFileEndTime(endTime);
				rf.setStreamType(iMediaType);
				rf.setChannelId(getChannelId());
				rf.setDeviceId(getDeviceId());
				rf.setIsAiType(getIsSupportAi());
				if (null != mFileBuffer) {
					mFileBuffer.addRemoteFile(rf);
				}
			}

			// While the visible result is empty, the buffer in progress becomes the visible
			// result, so the first files show before the search ends.
			if (0 == mPlaybackSearchInfo.getFilesNumber()) {
				mPlaybackSearchInfo = mFileBuffer;
			}

			CMDSubscriptionCenter.publish(this, iSourceID, nError);
			return;
		}

		Log.d("Channel",  "(playbackRFSCallback) --- search over --- " + getPlaybackStreamSel());
		// On a base station's first pass with selection 0, files give SUCCEED and none gives HALF.
		// The buffer stays in mFileBuffer for the second pass chained in remoteFileSearchStart.
		if (getDevice().getIsBaseStationDevice() && 0 == getPlaybackStreamSel()) {
			if (null != mFileBuffer && mFileBuffer.getFilesNumber() > 0) {
				mFileBuffer.setStatus(PlaybackSearchInfo.SEARCH_STATUS.SUCCEED);
				cachePlaybackFiles();
			} else if (null != mFileBuffer) {
				mFileBuffer.setStatus(PlaybackSearchInfo.SEARCH_STATUS.HALF);
			}
		} else {
			// Otherwise the result is finished: SUCCEED with files, NO_FILE when empty unless this
			// was an append search, and the buffer is then handed to mPlaybackSearchInfo.
			if (null != mFileBuffer && mFileBuffer.getFilesNumber() > 0) {
				mFileBuffer.setStatus(PlaybackSearchInfo.SEARCH_STATUS.SUCCEED);
				cachePlaybackFiles();
			} else if (null != mFileBuffer && !PlaybackSearchInfo.getIsAppendSequence(Sequence)) {
				mFileBuffer.setStatus(PlaybackSearchInfo.SEARCH_STATUS.NO_FILE);
			}
			consumePlaybackBuffer();
		}

		CMDSubscriptionCenter.publish(this, iSourceID, nError);
	}

	public void playbackAlarmFSCallback(int iSourceID, int nError, String szDevID,
										String szFileName, String szBeginTime, String szEndTime,
										int nSequence, int Param, int ifEnd, int iEvent) { 
		synchronized (this) {
			// Errors are published before the sequence check, so an error from an older search
			// still reaches subscribers.
			if (nError != 0) {
				CMDSubscriptionCenter.publish(this, iSourceID, nError);
				return;
			}

			// Replies of an older search are dropped silently, without publishing.
			if (nSequence != mAlarmBuffer.getAlarmSearchSequence()) {
				return;
			}

			if ((szBeginTime != null) && (szEndTime != null) && (szFileName != null)) {
				Calendar startTime = Utility.getCalendarByString(szBeginTime);
				Calendar endTime = Utility.getCalendarByString(szEndTime);
				if (null != startTime && null != endTime) {
					// The stream index uses the same inversion of the selection that
					// remoteAlarmFileSearch applied to the search.
					int streamIndex = (0 == getPlaybackStreamSel()) ? 1 : 0;
					RemoteFileInfo rf = new RemoteFileInfo();
					rf.setFileName(szFileName);
					rf.setID(szDevID);
					rf.setChannelId(getChannelId());
					rf.setDeviceId(getDeviceId());
					rf.setFileStartTime(startTime);
					rf.setFileEndTime(endTime);
					rf.setFileType(iEvent);
					rf.setStreamType(streamIndex);
					rf.setIsAiType(getIsSupportAi());
					mAlarmBuffer.addRemoteAlarmFile(rf);
				}
			}

			// ifEnd closes the search: SUCCEED when files were collected, NO_FILE otherwise.
			if (ifEnd != 0) {
				mAlarmBuffer.setStatus((mAlarmBuffer.getFiles().size() > 0) ? AlarmFilesSearchInfo.SEARCH_STATUS.SUCCEED : AlarmFilesSearchInfo.SEARCH_STATUS.NO_FILE);
			}
		}

		// Published outside the lock for every accepted reply, not only the last one.
		CMDSubscriptionCenter.publish(this, iSourceID, nError);
	}

    public void playbackStateCallBack(int state) {
        // Mirrors liveStateCallBack: one delegate, subscribed once, acts only while the status is
        // OPENING (2). A timeout gives 4 and other failures give 5, both clearing the open file;
        // OK gives 7. Unlike live preview, a failed state does not close anything here.
        if (mPlaybackOpenCallbackDelegate == null) {
            mPlaybackOpenCallbackDelegate = (sender, event, data) -> {
                if (!sender.equals(this)) {
                    return;
                }
                if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == event) {
                    if (2 == getPlaybackStatus()) {
                        setPlaybackStatus(4);
                        mPlaybackOpenFile = null;
                    }
                } else if (BC_RSP_CODE.E_BC_RSP_OK != event) {
                    if (2 == getPlaybackStatus()) {
                        setPlaybackStatus(5);
                        mPlaybackOpenFile = null;
                    }
                } else {
                    if (2 == getPlaybackStatus()) {
                        setPlaybackStatus(7);
                    }
                }
            };
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_PLAYBACKBYNAME, mPlaybackOpenCallbackDelegate);
        }
        if (2 != state) {
            Utility.showErrorTag("playbackStateCallBack --- " + state);
        }
        // State 2 publishes 0 and any other state publishes -1, under PLAYBACKBYNAME for both open
        // commands.
        int code = ((2 == state) ? 0 : -1);
        CMDSubscriptionCenter.publish(this, BC_CMD_E.E_BC_CMD_PLAYBACKBYNAME.getValue(), code);
    }

    public void playbackDirectBufferCallback(int width, int height) {
        if (width > 0 && height > 0) {
            if (mPlaybackFrameData == null || width != mPlaybackFrameData.getWidth() || height != mPlaybackFrameData.getHeight()) {
                mPlaybackFrameData = new YUVFrameData(width, height);
                // Works like the preview buffer, but is tagged with the playback stream selection.
                mPlaybackFrameData.setStreamType(getPlaybackStreamSel());
                JniAPI.nativeSetChannelPlaybackFrameObj(getDevice().getDeviceHandle(), getChannelId(), mPlaybackFrameData);
            }
        }
    }

    public void playbackFrameCallback(final boolean isEmpty,
                                final byte[] bufferY,
                                final byte[] bufferUv,
                                final int videoFrameType,
                                final int width,
                                final int height,
                                final long pts) {
        // isEmpty acts as the copy condition here, as isSelf does in the preview path.
        if (isEmpty && bufferY != null && bufferUv != null) {
            synchronized (mPlaybackFrameLock) {
                if (mPlaybackFrameData == null ||
                        width != mPlaybackFrameData.getWidth() ||
                        height != mPlaybackFrameData.getHeight()) {
                    mPlaybackFrameData = new YUVFrameData(width, height);
                    mPlaybackFrameData.setStreamType(getPlaybackStreamSel());
                }
                mPlaybackFrameData.putYUVData(bufferY, bufferUv);
            }
        }
        synchronized (mPlaybackFrameLock) {
            if (mPlaybackFrameData != null) {
                mPlaybackFrameData.setYUVType(videoFrameType);
                mPlaybackFrameData.setPts(pts);
            }
        }
        mPlaybackObservable.playbackVideoDataChanged();
    }

    public void playbackAudioCallback(byte[] data, int dataLen, int sampleRate, int channels) {
        // Works like previewAudioCallback; getPlaybackAudioData returns clones taken under the
        // same lock.
        synchronized (mPlaybackAudioLock) {
            if (mPlaybackAudioData == null) {
                mPlaybackAudioData = new BCAudioData();
            }
            mPlaybackAudioData.putDataWithByteBuffer(data, dataLen);
            mPlaybackAudioData.setSampleRate(sampleRate);
            mPlaybackAudioData.setChannels(channels);
        }
        mPlaybackObservable.playbackAudioDateChanged();
    }

    /**
     * method notify the osd status
     *
     * @param cmd                  Callback Subscription flag
     * @param param                callback parameters
     * @param bChannelName         OSD channel name data
     * @param bIsDisplayName       Whether to display OSD data at the same time
     * @param iNamePosition        OSD channel name data location
     * @param bIsDisPlayDate       Display date
     * @param iDatePosition        Date display position
     * @param bIsUseBackground     Use background
     * @param bIsWater             Whether to use watermarking
     * @param iWaterMaskPosition   Watermark position
     */
    public void OSDCallback(int cmd, int param, byte[] bChannelName, boolean bIsDisplayName,
                            int iNamePosition, boolean bIsDisPlayDate, int iDatePosition,
                            boolean bIsUseBackground, boolean bIsWater, int iWaterMaskPosition) {
        //set osd name
        String osdName = "";
        try {
            // Bytes are decoded as UTF-8. If decoding throws, the name stays empty and still
            // replaces the stored OSD name.
            osdName = new String(bChannelName, "utf8");
        } catch (Exception ignored) {

        }
        // setOsdName writes the record to the database only when the name changed.
        setOsdName(osdName);
        if (getChannelRemoteManager().getOSDData() == null) {
            getChannelRemoteManager().setOSDData(new OSDData());
        }
        getChannelRemoteManager().getOSDData().setChannelName(osdName);
        getChannelRemoteManager().getOSDData().setIsDisplayName(bIsDisplayName);
        getChannelRemoteManager().getOSDData().setNamePosition(iNamePosition);
        getChannelRemoteManager().getOSDData().setIsDisPlayDate(bIsDisPlayDate);
        getChannelRemoteManager().getOSDData().setDatePosition(iDatePosition);
        getChannelRemoteManager().getOSDData().setIsUseBackground(bIsUseBackground);
        getChannelRemoteManager().getOSDData().setIsWaterMask(bIsWater);
        getChannelRemoteManager().getOSDData().setWaterMaskPosition(iWaterMaskPosition);
        CMDSubscriptionCenter.publish(this, cmd, param);
    }

    private String getOsdName() {
        return mDBChannelInfo.getOsdName();
    }

    private void setOsdName(String osdName) {
        // Database errors are swallowed, leaving the in-memory name updated.
        if (!mDBChannelInfo.getOsdName().equals(osdName)) {
            mDBChannelInfo.setOsdName(osdName);
            try {
                DBManager.getInstance().updateChannelInfo(mDBChannelInfo);
            } catch (Exception ignored) {

            }
        }
    }

    public void getLedCallback(int cmd, int param, int version, int irMode, int irOn) {
        if (getChannelRemoteManager().getLedState() == null) {
            getChannelRemoteManager().setLedState(new LedState());
        }
        LedState ledState = getChannelRemoteManager().getLedState();
        // irMode becomes the infrared light state and irOn the indicator light state.
        ledState.setInfraredLightState(irMode);
        ledState.setVersion(version);
        ledState.setIndicatorLightState(irOn);
        CMDSubscriptionCenter.publish(this, cmd, param);
    }

    public void mdCallback(int cmd, int param,
                           boolean isEnable,
                           boolean isNew,
                           int defaultValue,
                           byte[] isEnables,
                           byte[] priorities,
                           byte[] startHours,
                           byte[] startMins,
                           byte[] endHours,
                           byte[] endMins,
                           byte[] sensitivities,
                           int[] table,
                           byte[] recChn,
                           boolean isSendEmail,
                           boolean isAudioWarning,
                           boolean isSendPush,
                           int mdInvalid,
                           int usePIR,
                           boolean[] chScope,
                           int width,
                           int height) {
        if (getChannelRemoteManager().getMDDetector() == null) {
            getChannelRemoteManager().setMDDetector(new MDetector());
        }
        MDetector mDetector = getChannelRemoteManager().getMDDetector();
        mDetector.setIsEnable(isEnable);
        mDetector.setIsSendEmail(isSendEmail);
        mDetector.setIsAudioWarning(isAudioWarning);
        mDetector.setIsSendPush(isSendPush);

        // Rebuilds the sensitivity list from the parallel byte arrays, one entry per startHours
        // element, so every array needs at least that length.
        mDetector.getSensitivities().clear();
        for (int i = 0; i < startHours.length; i++) {
            Sensitivity sensitivity = new Sensitivity();
            sensitivity.setStartHour(startHours[i]);
            sensitivity.setStartMin(startMins[i]);
            sensitivity.setEndHour(endHours[i]);
            sensitivity.setEndMin(endMins[i]);
            sensitivity.setSensitivity(sensitivities[i]);
            // Only the byte value 1 counts as enabled.
            sensitivity.setIsEnable(isEnables[i] == 0x01);
            sensitivity.setPriority(priorities[i]);
            mDetector.getSensitivities().add(sensitivity);
        }

        mDetector.setIsNewVersion(isNew);
        mDetector.setDefaultValue(defaultValue);
        mDetector.setRecordChannels(recChn);
        mDetector.setTimeTable(table);

        mDetector.setInvalid(mdInvalid);
        mDetector.setUsePIR(usePIR);
        // Detect area mask and size are stored as sent, for the motion area editor to read.
        mDetector.getDetectArea().setScopeMask(chScope);
        mDetector.getDetectArea().setScopeWidth(width);
        mDetector.getDetectArea().setScopeHeight(height);
        CMDSubscriptionCenter.publish(this, cmd, param);
    }

    public void getEmailTaskCallback(int cmd,
                                     int param,
                                     boolean isEnable,
                                     int iXmlVer,
                                     int[] arrayChn,
                                     int iAlarmTimes) {
        if (getChannelRemoteManager().getEmailTaskInfo() == null) {
            getChannelRemoteManager().setEmailTaskInfo(new EmailTaskInfo());
        }
        EmailTaskInfo emailTaskInfo = getChannelRemoteManager().getEmailTaskInfo();
        emailTaskInfo.setXmlVer(iXmlVer);
        emailTaskInfo.setIsEnable(isEnable);
        // Keeps the native array by reference as the task's time table.
        emailTaskInfo.setTimeTable(arrayChn);
        emailTaskInfo.setAlarmInTypes(iAlarmTimes);
        Log.d("Channel", "getEmailTaskCallback: alarmInTypes = " + iAlarmTimes);
        CMDSubscriptionCenter.publish(this, cmd, param);
    }

    public void getBuzzerTaskCallback(int cmd,
                                      int param,
                                      boolean isEnable,
                                      int[] arrayChn,
                                      int iAlarmTimes) {
        if (getChannelRemoteManager().getBuzzerTaskInfo() == null) {
            getChannelRemoteManager().setBuzzerTaskInfo(new BuzzerTaskInfo());
        }
        // The variable name aside, this object is the cached buzzer task.
        BuzzerTaskInfo emailTaskInfo = getChannelRemoteManager().getBuzzerTaskInfo();
        emailTaskInfo.setIsEnable(isEnable);
        emailTaskInfo.setTimeTable(arrayChn);
        emailTaskInfo.setAlarmInTypes(iAlarmTimes);
        CMDSubscriptionCenter.publish(this, cmd, param);
    }

    public void getFtpTaskCallback(int cmd,
                                   int param,
                                   boolean isEnable,
                                   int iXmlVer,
                                   int[] arrayChn,
                                   int iAlarmTimes) {
        if (getChannelRemoteManager().getFtpTaskInfo() == null) {
            getChannelRemoteManager().setFtpTaskInfo(new FtpTaskInfo());
        }
        FtpTaskInfo ftpTaskInfo = getChannelRemoteManager().getFtpTaskInfo();
        ftpTaskInfo.setXmlVer(iXmlVer);
        ftpTaskInfo.setIsEnable(isEnable);
        ftpTaskInfo.setTimeTable(arrayChn);
        ftpTaskInfo.setAlarmInTypes(iAlarmTimes);
        CMDSubscriptionCenter.publish(this, cmd, param);
    }

    public void getPushTaskCallback(int cmd,
                                    int param,
                                    boolean isEnable,
                                    int iXmlVer,
                                    int[] arrayChn,
                                    int iAlarmTimes) {
        if (getChannelRemoteManager().getPushTaskInfo() == null) {
            getChannelRemoteManager().setPushTaskInfo(new PushTaskInfo());
        }
        PushTaskInfo pushTaskInfo = getChannelRemoteManager().getPushTaskInfo();
        pushTaskInfo.setXmlVer(iXmlVer);
        pushTaskInfo.setIsEnable(isEnable);
        pushTaskInfo.setTimeTable(arrayChn);
        pushTaskInfo.setAlarmInTypes(iAlarmTimes);
        CMDSubscriptionCenter.publish(this, cmd, param);
    }

    public void getChannelVersionCallback(int cmd, int param, String type) {
        // Stores the channel type string reported by the device, replacing any earlier value.
        mChannelType = type;
        CMDSubscriptionCenter.publish(this, cmd, param);
    }

    public void timeLapseCallback(int cmd, int param, int config, int number, int taskState, int type,
                                  String taskId, String name, int streamType, int frameRate, int interval,
                                  int isNeverEnd, int startYear, int startMonth, int startDay, int startHour,
                                  int startMinute, int startSec, int endYear, int endMonth, int endDay,
                                  int endHour, int endMinute, int endSec, int[] isValids, int[] sHours,
                                  int[] sMins, int[] sSecs, int[] eHours, int[] eMins, int[] eSecs,
                                  boolean isOverRide, int isMaxCountLimit) {
        Calendar from = Calendar.getInstance();
        // Months arrive 1-based and are shifted to Calendar's 0-based months. The milliseconds
        // keep the current time's value, because Calendar.set leaves them untouched.
        from.set(startYear, startMonth - 1, startDay, startHour, startMinute, startSec);
        Calendar to = Calendar.getInstance();
        to.set(endYear, endMonth - 1, endDay, endHour, endMinute, endSec);
        //save duration
        ArrayList<TimeLapse.Duration> durationList = new ArrayList<>();
        TimeLapse.Duration duration;
        // Each element of isValids yields one duration, valid when equal to 1; the hour, minute
        // and second arrays must be at least as long.
        for (int i = 0; i < isValids.length; i++) {
            duration = new TimeLapse.Duration(sHours[i], sMins[i], sSecs[i], eHours[i], eMins[i], eSecs[i], isValids[i] == 1);
            durationList.add(duration);
        }
        TimeLapse timeLapse = new TimeLapse();
        timeLapse.framRate = frameRate;
        timeLapse.number = number;
        timeLapse.from = from;
        timeLapse.to = to;
        timeLapse.durationList = durationList;
        timeLapse.isEnable = taskState == 1;
        timeLapse.type = type;
        timeLapse.id = taskId;
        timeLapse.property = name;
        timeLapse.streamType = streamType;
        timeLapse.interval = interval;
        timeLapse.isNeverEnd = isNeverEnd == 1;
        timeLapse.overwrite = isOverRide;
        timeLapse.maxFileNum = isMaxCountLimit;
        // A new object replaces mTimeLapse on each reply.
        mTimeLapse = timeLapse;
        CMDSubscriptionCenter.publish(this, cmd, param);
    }

    public void timeLapseTaskCallback(int cmd, int param, String id, String name, int status, int totalIndex) {
        // The task list arrives item by item: index 0 clears it, and a final call with status -1
        // and an empty id reverses the list and publishes. Only that final call publishes.
        if (totalIndex == 0) {
            mTimeLapseInfo.getTimeLapseTaskDataList().clear();
        }
        if (status == -1 && TextUtils.isEmpty(id)) {
            Collections.reverse(mTimeLapseInfo.getTimeLapseTaskDataList());
            CMDSubscriptionCenter.publish(this, cmd, param);
        } else {
            Log.d("Channel", "timeLapseTaskCallback: add TimeLapseTaskData channel = " + this + "&list = " + mTimeLapseInfo.getTimeLapseTaskDataList());
            mTimeLapseInfo.getTimeLapseTaskDataList().add(new TimeLapseTaskData(id, name, status));
        }
    }

    public void timeLapseDateSearchCallback(int cmd, int param, int vidYear, int[] vidArrayMonth, boolean isOver, String taskId) {
        if (mTimeLapseInfo.getTimeLapseTaskDataList() == null) return;
        for (TimeLapseTaskData data : mTimeLapseInfo.getTimeLapseTaskDataList()) {
            if (TextUtils.equals(data.getId(), taskId)) {
                //12 months x 31 days: vidArrayMonth[month * 31 + day - 1] != 0 ==> has video
                for (int i = 0; i < 372; i++) {
                    if (vidArrayMonth[i] != 0) {
                        // For example, index 40 is month 1 and day 10; the month is kept 0-based
                        // as computed.
                        int month = i / 31;
                        int day = i % 31 + 1;
                        data.addDateInfo(new TimeLapseTaskData.CalenderInfo(vidYear, month, day));
                        Log.d("Channel", "timeLapseDateSearchCallback: " + vidYear + "/" + month + "/" + day);
                    }
                }
                // Dates are reversed and published only on the last call for the task.
                if (isOver) {
                    Collections.reverse(data.getCalenderInfoList());
                    CMDSubscriptionCenter.publish(this, cmd, param);
                }
            }
        }
    }

    public void timeLapseFileSearchCallback(int cmd, int param, int iDateIndex, int iSearchIndex,
                                            int iFileSize, boolean bIsOver, String reserved,
                                            String taskId, boolean bIsFullSearch, int iFileType,
                                            int iTotalCount, boolean isLock, int isDel, int is720p,
                                            String szIdentity, String szFileName, String szFilePath,
                                            String fileName, int iIndex, long fileSize) {
        // A date index of -1 or a negative file index is dropped without publishing.
        if (-1 == iDateIndex || iIndex < 0) {
            Utility.showErrorTag();
            return;
        }
        TimeLapseTaskData timeLapseTaskData = null;
        for (TimeLapseTaskData timeLapseTask : mTimeLapseInfo.getTimeLapseTaskDataList()) {
            if (TextUtils.equals(timeLapseTask.getId(), taskId)) {
                timeLapseTaskData = timeLapseTask;
                break;
            }
        }
        if (timeLapseTaskData == null) return;

        ArrayList<FileInfo> fileInfoList = null;
        // Full searches collect into the task's own file list; day searches collect into the list
        // of the day at iDateIndex.
        if (bIsFullSearch) {
            fileInfoList = timeLapseTaskData.getFileInfoList();
        } else {
            if (iDateIndex < timeLapseTaskData.getCalenderInfoList().size()) {
                fileInfoList = ((TimeLapseTaskData.CalenderInfo) timeLapseTaskData.getCalenderInfoList().get(iDateIndex)).getFileInfoList();
            }
        }
        if (fileInfoList == null) return;

        // A file whose identity is already present is ignored, so repeated replies do not
        // duplicate entries.
        for (FileInfo info : fileInfoList) {
            if (info != null && info.getIdentity() != null && info.getIdentity().equals(szIdentity)) {
                return;
            }
        }

        FileInfo info = new FileInfo(isDel, szFileName, szIdentity, is720p, isLock, szFilePath, fileName, iIndex, iFileSize, fileSize);

        // timeLapseFileSearchOpenCallback fills day lists with nulls in advance, so a reply fills
        // slot iIndex; an index beyond the list size is appended.
        if (bIsFullSearch || iIndex >= fileInfoList.size()) {
            fileInfoList.add(info);
        } else {
            fileInfoList.set(iIndex, info);
        }

        // Published only on the reply that ends the search.
        if (bIsOver) {
            CMDSubscriptionCenter.publish(this, cmd, param);
        }
    }

    public void timeLapseFileSearchOpenCallback(int cmd, int param,
                                                String taskId, int handle,
                                                int totalCount, int iDateIndex) {
        TimeLapseTaskData timeLapseTaskData = null;
        for (TimeLapseTaskData timeLapseTask : mTimeLapseInfo.getTimeLapseTaskDataList()) {
            if (TextUtils.equals(timeLapseTask.getId(), taskId)) {
                timeLapseTaskData = timeLapseTask;
                break;
            }
        }
        if (timeLapseTaskData == null) {
            Utility.showErrorTag();
            return;
        }
        // The handle is kept for TimeLapsePhotoFileSearch and closeTimeLapsePhotoFileSearch.
        mTimeLapseInfo.setSearchHandle(handle);
        List<TimeLapseTaskData.CalenderInfo> calenderInfoList = timeLapseTaskData.getCalenderInfoList();
        if (calenderInfoList == null) {
            Utility.showErrorTag();
            return;
        }
        TimeLapseTaskData.CalenderInfo calenderInfo;
        try {
            // An index outside the list is logged and ends the callback without publishing.
            calenderInfo = calenderInfoList.get(iDateIndex);
        } catch (Exception e) {
            Utility.showErrorTag("timeLapseFileSearchOpenCallback --- out bounds - " + iDateIndex + "/" + calenderInfoList.size());
            return;
        }
        if (calenderInfo == null) return;
        calenderInfo.setFileTotalSize(totalCount);
        // reserve one empty slot per file of the day, filled later by index
        if (calenderInfo.getFileInfoList() == null) {
            calenderInfo.setFileInfoList(new ArrayList<FileInfo>(totalCount));
            for (int i = 0; i < totalCount; i++) {
                calenderInfo.getFileInfoList().add(null);
            }
        }
        CMDSubscriptionCenter.publish(this, cmd, param);
    }

    public void timeLapseDownloadProgressCallback(int cmd, int param, boolean bIsOver, String szFileName, long iCurrentSize, long iTotalSize) {
        // Only publishes; the progress values are not stored.
        CMDSubscriptionCenter.publish(this, cmd, param);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    public int getTimeLapseConfig() {
        return JniAPI.nativeGetDeviceTimeLapse(getDevice().getDeviceHandle(), getChannelId());
    }

    public int setTimeLapse(TimeLapse timeLapse, String timeLapseName) {
        Calendar from = timeLapse.from;
        int startYear = from.get(Calendar.YEAR);
        int startMonth = from.get(Calendar.MONTH) + 1;
        int startDay = from.get(Calendar.DAY_OF_MONTH);
        int startHour = from.get(Calendar.HOUR_OF_DAY);
        int startMinute = from.get(Calendar.MINUTE);
        int startSecond = from.get(Calendar.SECOND);
        Calendar to = timeLapse.to;
        int endYear = to.get(Calendar.YEAR);
        int endMonth = to.get(Calendar.MONTH) + 1;
        int endDay = to.get(Calendar.DAY_OF_MONTH);
        int endHour = to.get(Calendar.HOUR_OF_DAY);
        int endMinute = to.get(Calendar.MINUTE);
        int endSecond = to.get(Calendar.SECOND);
        // Converts the Calendars to 1-based date parts and pads the durations to four slots with
        // zeros; the task must hold at most four durations.
        int size = timeLapse.durationList.size();
        int[] isValid = new int[4];
        int[] sHours = new int[4];
        int[] sMins = new int[4];
        int[] sSecs = new int[4];
        int[] eHours = new int[4];
        int[] eMins = new int[4];
        int[] eSecs = new int[4];
        for (int i = 0; i < size; i++) {
            isValid[i] = timeLapse.durationList.get(i).valid ? 1 : 0;
            sHours[i] = timeLapse.durationList.get(i).startHour;
            sMins[i] = timeLapse.durationList.get(i).startMinute;
            sSecs[i] = timeLapse.durationList.get(i).startSecond;
            eHours[i] = timeLapse.durationList.get(i).endHour;
            eMins[i] = timeLapse.durationList.get(i).endMinute;
            eSecs[i] = timeLapse.durationList.get(i).endSecond;
        }
        for (int i = size; i < 4; i++) {
            isValid[i] = 0;
            sHours[i] = 0;
            sMins[i] = 0;
            sSecs[i] = 0;
            eHours[i] = 0;
            eMins[i] = 0;
            eSecs[i] = 0;
        }
        boolean isCheck = false;
        // For stream types other than 1, isCheck is true when the daily frame count stays below
        // the device's maximum photo count; for example 100 frames a day against a maximum of 200
        // sends true.
        if (timeLapse.streamType != 1) {
            int dayCount = CustomTimeLapseFragment.getFrameCountADay(timeLapse);
            int maxCount = timeLapse.getMaxPhotoCount(getDevice());
            isCheck = dayCount < maxCount;
        }
        // A property is made only when a name is given and none is set yet: v1_, the start time in
        // epoch seconds, an underscore, then the converted name.
        if (!TextUtils.isEmpty(timeLapseName) && TextUtils.isEmpty(timeLapse.property)) {
            String reName = TimeLapse.convertName(timeLapseName);
            timeLapse.property = String.format(Locale.US, "v1_%d_%s", from.getTime().getTime() / 1000L, reName);
        }
        return JniAPI.nativeRemoteSetTimelapseCfg(getDevice().getDeviceHandle(),
                getChannelId(),
                timeLapse.number,
                timeLapse.isEnable ? 1 : 0,
                timeLapse.type,
                timeLapse.id,
                timeLapse.property,
                timeLapse.streamType,
                timeLapse.framRate,
                timeLapse.interval,
                timeLapse.isNeverEnd ? 1 : 0,
                startYear,
                startMonth,
                startDay,
                startHour,
                startMinute,
                startSecond,
                endYear,
                endMonth,
                endDay,
                endHour,
                endMinute,
                endSecond,
                isValid,
                sHours,
                sMins,
                sSecs,
                eHours,
                eMins,
                eSecs,
                timeLapse.overwrite ? 1 : 0,
                isCheck);
    }

    public int timeLapseDateSearch(String id, String date, boolean timeZone) {
        // Clears the matching task's old dates before the search, so timeLapseDateSearchCallback
        // rebuilds them from empty.
        if (mTimeLapseInfo != null) {
            for (TimeLapseTaskData data : mTimeLapseInfo.getTimeLapseTaskDataList()) {
                if (TextUtils.equals(data.getId(), id)) {
                    data.clearDateInfo();
                }
            }
        }
        return JniAPI.nativeTimelapseDateSearch(getDevice().getDeviceHandle(), getChannelId(),
                getDevice().getDeviceUid(), id, date, timeZone);
    }

    public void setCurrentTimeLapseTask(TimeLapseTaskData timeLapseTaskData) {
        mTimeLapseInfo.setCurrentLapseTask(timeLapseTaskData);
    }

    ///TimeLapse
    public int getVideoTimeLapseFileInfo(String name, int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond,
                                         int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond, int fileStartNum) {
        // Clears the matching task's full-search list, so the new replies fill it from empty.
        List<TimeLapseTaskData> timeLapseTaskDataList = mTimeLapseInfo.getTimeLapseTaskDataList();
        for (TimeLapseTaskData timeLapseTaskData : timeLapseTaskDataList) {
            if (TextUtils.equals(timeLapseTaskData.getId(), name)) {
                timeLapseTaskData.getFileInfoList().clear();
                break;
            }
        }
        return JniAPI.nativeTimeLapseVideoFileSearch(this.getDevice().getDeviceHandle(), this.getChannelId(), this.getDevice().getDeviceUid(), name,
                startYear, startMonth, startDay, startHour, startMinute, startSecond, endYear, endMonth, endDay, endHour, endMinute, endSecond, fileStartNum);
    }

    public int openTimeLapsePhotoFileSearch(TimeLapseTaskData timeLapseTaskData, Calendar startTime, int fileStartNum) {

        // Searches a single day, from 00:00:00 to 23:59:59 of startTime's date.
        int startY = startTime.get(Calendar.YEAR);
        int startM = startTime.get(Calendar.MONTH) + 1;
        int startD = startTime.get(Calendar.DAY_OF_MONTH);

        int h0 = 0;
        int min0 = 0;
        int s0 = 0;

        int endY = startTime.get(Calendar.YEAR);
        int endM = startTime.get(Calendar.MONTH) + 1;
        int endD = startTime.get(Calendar.DAY_OF_MONTH);

        int endH = 23;
        int endMin = 59;
        int endS = 59;

        return JniAPI.nativeTimeLapsePhotoFileSearchOpen(this.getDevice().getDeviceHandle(), this.getChannelId(), getDevice().getDeviceUid(), timeLapseTaskData.getId(),
                startY, startM, startD, h0, min0, s0, endY, endM, endD, endH, endMin, endS, fileStartNum);
    }

    public int TimeLapsePhotoFileSearch(TimeLapseTaskData timeLapseTaskData, int count, int index) {
        // Uses the handle saved by timeLapseFileSearchOpenCallback.
        int handle = getTimeLapseData().getSearchHandle();
        return JniAPI.nativeTimeLapsePhotoFileSearch(this.getDevice().getDeviceHandle(), this.getChannelId(), getDevice().getDeviceUid(), timeLapseTaskData.getId(), index, handle, count);
    }

    public int closeTimeLapsePhotoFileSearch() {
        // Resets the stored handle to -1 before the close call, so later searches cannot reuse it.
        int handle = getTimeLapseData().getSearchHandle();
        getTimeLapseData().setSearchHandle(-1);
        return JniAPI.nativeCloseTimeLapsePhotoFileSearch(this.getDevice().getDeviceHandle(), this.getChannelId(), getDevice().getDeviceUid(), handle);
    }

    public void getAudioTaskCallback(int result, int channelIndex, boolean isEnable, int scheduleVer, int[] enableTab, int alarmInType) {
        if (getChannelRemoteManager().getAudioTaskInfo() == null) {
            getChannelRemoteManager().setAudioTaskInfo(new AudioTaskInfo());
        }
        AudioTaskInfo audioTaskInfo = getChannelRemoteManager().getAudioTaskInfo();
        audioTaskInfo.setXmlVer(scheduleVer);
        audioTaskInfo.setIsEnable(isEnable);
        audioTaskInfo.setTimeTable(enableTab);
        audioTaskInfo.setAlarmInTypes(alarmInType);
        // The result and channel index are published in the positions the other callbacks use for
        // command and request id.
        CMDSubscriptionCenter.publish(this, result, channelIndex);
    }

    public void getRecordScheduleCallback(int result, int channelIndex, boolean isEnable, int scheduleVer, int[] enableTab, int alarmInType) {
        if (getChannelRemoteManager().getRecordTaskInfo() == null) {
            getChannelRemoteManager().setRecordTaskInfo(new RecordTaskInfo());
        }
        RecordTaskInfo recordScheduleInfo = getChannelRemoteManager().getRecordTaskInfo();
        recordScheduleInfo.setXmlVer(scheduleVer);
        recordScheduleInfo.setIsEnable(isEnable);
        recordScheduleInfo.setTimeTable(enableTab);
        recordScheduleInfo.setAlarmInTypes(alarmInType);
        CMDSubscriptionCenter.publish(this, result, channelIndex);
    }

    public void channelAbilityCallback(int channelIndex, String mainName, String secName, String jpgName, int mainId, int secId, int jpgId, long mainMinFPS, long mainMaxFPS,
                                       long[] mainFrameRate, long[] mainBitRate, int mainWidth, int mainHeight, long secMinFPS, long secMaxFPS, long[] secframeRate,
                                       long[] secBitRate, int secWidth, int secHeight, long jpgMinFPS, long jpgMaxFPS, long[] jpgframeRate, long[] jpgBitRate, int jpgWidth,
                                       int jpgHeight, int totalResolution) {
        // the native layer may hand over null arrays or names
        if (mainFrameRate == null || mainBitRate == null || secframeRate == null || secBitRate == null || mainName == null || secName == null) {
            // Null arrays or names end the call with an error log; the third-stream arrays are not
            // checked.
            Utility.showErrorTag();
            return;
        }

        // Empty main or sub names end the call without storing anything.
        if (TextUtils.isEmpty(mainName) || TextUtils.isEmpty(secName)) {
            return;
        }

        // Each call appends one profile, and a totalResolution of 0 clears the table first.
        if (totalResolution == 0) {
            getEncodeProfiles().clear();
        }

        ArrayList<Long> mainFrameRateList = new ArrayList<>();
        ArrayList<Long> mainBitRateList = new ArrayList<>();
        ArrayList<Long> secFrameRateList = new ArrayList<>();
        ArrayList<Long> secBitRateList = new ArrayList<>();
        ArrayList<Long> jpgFrameRateList = new ArrayList<>();
        ArrayList<Long> jpgBitRateList = new ArrayList<>();

        for (int i = 0; i < mainFrameRate.length; i++) {
            mainFrameRateList.add(mainFrameRate[i]);
        }
        for (int i = 0; i < mainBitRate.length; i++) {
            mainBitRateList.add(mainBitRate[i]);
        }
        for (int i = 0; i < secframeRate.length; i++) {
            secFrameRateList.add(secframeRate[i]);
        }
        for (int i = 0; i < secBitRate.length; i++) {
            secBitRateList.add(secBitRate[i]);
        }
        for (int i = 0; i < jpgframeRate.length; i++) {
            jpgFrameRateList.add(jpgframeRate[i]);
        }
        for (int i = 0; i < jpgBitRate.length; i++) {
            jpgBitRateList.add(jpgBitRate[i]);
        }

        EncodeProfile.ResolutionProfile mainProfile = new EncodeProfile.ResolutionProfile(mainId, mainName, mainMinFPS, mainMaxFPS, mainFrameRateList, mainBitRateList, mainWidth, mainHeight);
        EncodeProfile.ResolutionProfile secProfile = new EncodeProfile.ResolutionProfile(secId, secName, secMinFPS, secMaxFPS, secFrameRateList, secBitRateList, secWidth, secHeight);
        EncodeProfile.ResolutionProfile jpgProfile = new EncodeProfile.ResolutionProfile(jpgId, jpgName, jpgMinFPS, jpgMaxFPS, jpgFrameRateList, jpgBitRateList, jpgWidth, jpgHeight);

        EncodeProfile encodeProfile = new EncodeProfile(mainProfile, secProfile, jpgProfile);
        getEncodeProfiles().add(encodeProfile);
        // After each profile, the current encode settings are fetched through the device, and the
        // AI config as well when dog-cat AI is supported. A table of several profiles therefore
        // triggers several fetches.
        getDevice().post(() -> {
            remoteGetEncodeCfgJni();
            if (getIsSupportAiDogCat()) {
                remoteGetAiCfg();
            }
        });
    }

    public void currentEncodeCallback(int result, int channelIndex, int mainResolutionID, int mainFps, int mainBps, boolean mainHasAudio, int secResolutionID, int secFps, int secBps, boolean secHasAudio,
                                      int jpgResolutionID, int jpgFps, int jpgBps, boolean jpgHasAudio, boolean resChanged) {
        // Finds the profile whose three resolution ids match and stores its main resolution name
        // for getClearMainStreamResName, writing the record only on a change.
        EncodeProfile encodeProfile = Utility.getCurAbility(getEncodeProfiles(), mainResolutionID, secResolutionID, jpgResolutionID);
        if (encodeProfile != null) {
            String resolutionName = encodeProfile.getMainProfile().getResolutionName();
            if (!mDBChannelInfo.getClearStreamRes().equals(resolutionName)) {
                mDBChannelInfo.setClearStreamRes(resolutionName);
                DBManager.getInstance().updateChannelInfo(mDBChannelInfo);
            }
        }
        if (getChannelRemoteManager().getEncodeCurrentSel() == null) {
            getChannelRemoteManager().setEncodeCurrentSel(new EncodeCurrentSel());
        }
        getChannelRemoteManager().getEncodeCurrentSel().getMainEncodeSel().getEncodeCFG().setResolutionID(mainResolutionID);
        getChannelRemoteManager().getEncodeCurrentSel().getMainEncodeSel().getEncodeCFG().setFrameRate(mainFps);
        getChannelRemoteManager().getEncodeCurrentSel().getMainEncodeSel().getEncodeCFG().setBitRate(mainBps);
        getChannelRemoteManager().getEncodeCurrentSel().getMainEncodeSel().getEncodeCFG().setAudio(mainHasAudio);

        getChannelRemoteManager().getEncodeCurrentSel().getSubEncodeSel().getEncodeCFG().setResolutionID(secResolutionID);
        getChannelRemoteManager().getEncodeCurrentSel().getSubEncodeSel().getEncodeCFG().setFrameRate(secFps);
        getChannelRemoteManager().getEncodeCurrentSel().getSubEncodeSel().getEncodeCFG().setBitRate(secBps);
        getChannelRemoteManager().getEncodeCurrentSel().getSubEncodeSel().getEncodeCFG().setAudio(secHasAudio);

        getChannelRemoteManager().getEncodeCurrentSel().getExtendsEncodeSel().getEncodeCFG().setResolutionID(jpgResolutionID);
        getChannelRemoteManager().getEncodeCurrentSel().getExtendsEncodeSel().getEncodeCFG().setFrameRate(jpgFps);
        getChannelRemoteManager().getEncodeCurrentSel().getExtendsEncodeSel().getEncodeCFG().setBitRate(jpgBps);
        getChannelRemoteManager().getEncodeCurrentSel().getExtendsEncodeSel().getEncodeCFG().setAudio(jpgHasAudio);

        getChannelRemoteManager().getEncodeCurrentSel().setRestartWhenResChanged(resChanged);

        // Audio counts as on when main or sub has audio, or when the third stream has audio and
        // extended config is supported; the record is written on every reply.
        boolean encodeAudio = mainHasAudio || secHasAudio || (getIsSupportExtendCfg() && jpgHasAudio);
        mDBChannelInfo.setIsEncodeAudio(encodeAudio);
        DBManager.getInstance().updateChannelInfo(mDBChannelInfo);
        CMDSubscriptionCenter.publish(this, result, channelIndex);
    }

    public void presetGetCallback(int result, int bit, int index, byte[] name, boolean status) {
        // One call per preset: an index outside 0 to 63 is ignored, names are decoded as UTF-8 and
        // trimmed, and only a call with status true publishes.
        String presetName = "";
        if (index >= 0 && index < 64) {
            try {
                presetName = new String(name, "utf8");
                presetName = presetName.trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.getPTZPresetInfoList().set(index, presetName);
        }
        if (status) {
            CMDSubscriptionCenter.publish(this, result, bit);
        }
    }

    public void presetChangeCallback(int CMD, int result, int bit) {
        // The preset index travels in a Bundle; an out-of-range value publishes nothing.
        if (bit >= 0 && bit < 64) {
            Bundle bundle = new Bundle();
            bundle.putInt("CHANNEL_PRESET_ID_KEY", bit);
            CMDSubscriptionCenter.publish(this, CMD, result, bundle);
        }
    }

    public void getGuardPointCallback(int result, int channelIndex, int bEnable, int bSetPoint, int timeout, int action) {
        Log.d("Channel", "getGuardPointCallback");
        if (getChannelRemoteManager().mGuardPointInfo == null) {
            getChannelRemoteManager().mGuardPointInfo = new GuardPointInfo();
        }
        getChannelRemoteManager().mGuardPointInfo.setEnable(bEnable);
        getChannelRemoteManager().mGuardPointInfo.setHasGuardPoint(bSetPoint);
        getChannelRemoteManager().mGuardPointInfo.setTimeout(timeout);
        getChannelRemoteManager().mGuardPointInfo.setAction(action);
        CMDSubscriptionCenter.publish(this, result, channelIndex);
    }

    public void getPTSelfTestCallback(int result, int channelIndex, int state) {
        Log.d("Channel", "getPTSelfTestCallback --- " + state);
        getChannelRemoteManager().setPTSelfTestState(state);
        CMDSubscriptionCenter.publish(this, result, channelIndex);
    }

    public void getCruiseCallback(int CMD, int result, String name, int[] presetID, int[] times, int[] speed, int iStarting, int iValid, int iValidSize) {
        // Stores the cruise reply into mCruiseInfo, creating it if it was null.
        if (mCruiseInfo == null) {
            mCruiseInfo = new CruiseInfo();
        }
        mCruiseInfo.name = name;
        mCruiseInfo.setPresetId(presetID);
        mCruiseInfo.setTime(times);
        mCruiseInfo.setSpeed(speed);
        mCruiseInfo.iStarting = iStarting;
        mCruiseInfo.iValid = iValid;
        mCruiseInfo.iValidSize = iValidSize;
        CMDSubscriptionCenter.publish(this, CMD, result);
    }

    //Camera mode
    public void getCameraModeCallback(int result, int channelIndex, int intCameraMode) {
        // Modes other than 0, 1 and 2 are ignored and not published.
        if (intCameraMode == 0 || intCameraMode == 2 || intCameraMode == 1) {
            if (getChannelRemoteManager().getCameraModeInfo() == null) {
                getChannelRemoteManager().setCameraModeInfo(new CameraModeInfo());
            }
            getChannelRemoteManager().getCameraModeInfo().setCameraMode(intCameraMode);
            CMDSubscriptionCenter.publish(this, result, channelIndex);
        }
    }

    public void commonNotifyCallback(int result, int command, int userdata) {
        // Shared by many commands; the first argument carries the command value. A search command
        // arriving here marks the current search FAILED.
        if (BC_CMD_E.E_BC_CMD_SEARCH_RECFILES.getValue() == result) {
            mPlaybackSearchInfo.setStatus(PlaybackSearchInfo.SEARCH_STATUS.FAILED);
        }

        // A successful snap moves the temp frame into the live snapshot through saveSnap.
        if (BC_CMD_E.E_BC_CMD_SNAP.getValue() == result && command == BC_RSP_CODE.E_BC_RSP_OK.getValue()) {
            saveSnap();
        }

        // On a binocular device, a compression change triggers a fresh encode read on the first
        // other channel of the device.
        if (BC_CMD_E.E_BC_CMD_SET_COMPRESS.getValue() == result && getDevice() != null && getDevice().getIsBinocularDevice()) {
            final List<Channel> channels = getDevice().getChannelListUnsorted();
            Channel anotherChannel = null;
            for (Channel c : channels) {
                if (c != this) {
                    anotherChannel = c;
                    break;
                }
            }
            if (anotherChannel != null) {
                Channel finalAnotherChannel = anotherChannel;
                getDevice().post(finalAnotherChannel::remoteGetEncodeCfgJni);
            }
        }

        // The order differs from the other callbacks: userdata goes before command in the
        // publication.
        CMDSubscriptionCenter.publish(this, result, userdata, command);
        notifyObservers(result);
    }

    public void updateClearName() {
        // Same lookup as currentEncodeCallback, but based on the cached current selection instead
        // of reply arguments.
        if (getChannelRemoteManager().getEncodeCurrentSel() != null && getEncodeProfiles() != null) {
            EncodeProfile encodeProfile = Utility.getCurAbility(getEncodeProfiles(), getChannelRemoteManager().getEncodeCurrentSel());
            if (encodeProfile != null) {
                String resolutionName = encodeProfile.getMainProfile().getResolutionName();
                if (!mDBChannelInfo.getClearStreamRes().equals(resolutionName)) {
                    mDBChannelInfo.setClearStreamRes(resolutionName);
                    DBManager.getInstance().updateChannelInfo(mDBChannelInfo);
                }
            }
        }
    }

    /**
     * Only talk open and close results reach the talk state observers.
     */
    private void notifyObservers(int result) {
        if (BC_CMD_E.E_BC_CMD_TALK_OPEN.getValue() == result || BC_CMD_E.E_BC_CMD_TALK_CLOSE.getValue() == result) {
            mTalkStateObservable.talkStateChange(this);
        }
    }

    public void recordInfoCallback(int result, int command, int userdata, byte[] info) {
        // Only userdata 0 with data publishes. The info text, decoded with the platform default
        // charset, is the sender, and the channel travels in the bundle as a Parcelable.
        if (userdata == 0 && info != null) {
            String infoString = new String(info);
            Bundle b = new Bundle();
            b.putParcelable("CALLBACK_OBJECT_KEY", this);
            CMDSubscriptionCenter.publish(infoString, result, command, b);
        }
    }

    //Floodlight
    public void getFloodlightCallback(int result, int channelIndex, int intNightMode, int intAutoEnable, int autoMode,
                                   int intBrightAutoEnable, int intBrightMin, int intBrightMax, int intBrightCurrent,
                                   int startH, int startM, int endH, int endM){
        if (getChannelRemoteManager().getFloodlightInfo() == null) {
            getChannelRemoteManager().setFloodlightInfo(new FloodlightInfo());
        }
        FloodlightInfo floodlightInfo = getChannelRemoteManager().getFloodlightInfo();
        // autoMode is stored as the duration and intAutoEnable as auto-by-preview.
        floodlightInfo.setNightVisionMode(intNightMode);
        floodlightInfo.setDuration(autoMode);
        floodlightInfo.setAutoByPreview(intAutoEnable);
        floodlightInfo.setAutoBright(intBrightAutoEnable);
        floodlightInfo.setBright(new FloodlightInfo.Bright(intBrightCurrent, intBrightMin, intBrightMax));
        floodlightInfo.setStartHour(startH);
        floodlightInfo.setStartMin(startM);
        floodlightInfo.setEndHour(endH);
        floodlightInfo.setEndMin(endM);
        CMDSubscriptionCenter.publish(this,result,channelIndex);
    }

    //DayNightThreshold
    public void getDayNightThresholdCallback(int result, int channelIndex, int cycle, int dayNightType,
                                      int minLevel, int maxLevel, int currentLevel){
        if (getChannelRemoteManager().getDayNightThresholdInfo() == null) {
            getChannelRemoteManager().setDayNightThresholdInfo(new DayNightThresholdInfo());
        }
        // cycle is stored as the current state and dayNightType as the current mode.
        getChannelRemoteManager().getDayNightThresholdInfo().setCurrentState(cycle);
        getChannelRemoteManager().getDayNightThresholdInfo().setCurrentMode(dayNightType);
        getChannelRemoteManager().getDayNightThresholdInfo().setMinValue(minLevel);
        getChannelRemoteManager().getDayNightThresholdInfo().setMaxValue(maxLevel);
        getChannelRemoteManager().getDayNightThresholdInfo().setCurrentValue(currentLevel);
        CMDSubscriptionCenter.publish(this,result,channelIndex);
    }

    //ZoomAndFocus
    public void getZoomAndFocusInfoCallback(int result, int channelIndex, int zoomCurr, int zoomMin, int zoomMax,
                                             int focusCurr, int focusMin, int focusMax){
        if (getChannelRemoteManager().getZoomAndFocusInfo() == null) {
            getChannelRemoteManager().setZoomAndFocusInfo(new ZoomAndFocusInfo());
        }
        // The current, minimum and maximum zoom and focus positions are stored as reported, for
        // the slider to read.
        getChannelRemoteManager().getZoomAndFocusInfo().setCurrentZoomPos(zoomCurr);
        getChannelRemoteManager().getZoomAndFocusInfo().setMinZoomPos(zoomMin);
        getChannelRemoteManager().getZoomAndFocusInfo().setMaxZoomPos(zoomMax);

        getChannelRemoteManager().getZoomAndFocusInfo().setCurrentFocusPos(focusCurr);
        getChannelRemoteManager().getZoomAndFocusInfo().setMinFocusPos(focusMin);
        getChannelRemoteManager().getZoomAndFocusInfo().setMaxFocusPos(focusMax);

        CMDSubscriptionCenter.publish(this,result,channelIndex);
    }

    public int getDayNightMode() {
        // Day-night mode is kept only in the record; cameraIspCallback sets it on each ISP reply.
        return mDBChannelInfo.getDayNightType();
    }

    public void setDayNightMode(int dayNightMode) {
        mDBChannelInfo.setDayNightType(dayNightMode);
    }

    /**
     * Fills in the sensitivity priorities and switches of the motion detector
     * and forwards everything to the full overload.
     */
    public int remoteSetMotionJni(Boolean isEnable,int[] alarmInEnabledArray, int[] pirAlarmEnabledArray, int[] ioAlarmEnabledArray
            ,int[] videoLostAlarmArray,int[] hddErrorAlarmArray,int[] accessIllegalAlarmArray, byte[] block0,
                                  boolean isSupportSensitivity, Boolean isEnable0, Boolean isEnabledByExternalDevice, int duration )
    {
        // The cached detector must hold at least four sensitivity entries; their priorities and
        // switches are copied into the native arrays.
        int[] alarmInPriorityArray = new int[4];
        int[] alarmInEnableArray = new int[4];
        MDetector mdDetector = getChannelRemoteManager().getMDDetector();
        ArrayList<Sensitivity> sensitivitiesList = mdDetector.getSensitivities();

        for (int i = 0; i < 4; i++) {
            alarmInPriorityArray[i] = sensitivitiesList.get(i).getPriority();
            alarmInEnableArray[i] = sensitivitiesList.get(i).getIsEnable() ? 1 : 0;
        }
        // The remaining arrays and flags are passed on in order to the full overload.
        return remoteSetMotionJni(isEnable.booleanValue(),mdDetector.getIsNewVersion(), mdDetector.getDefaultValue(), alarmInPriorityArray, alarmInEnableArray,
                alarmInEnabledArray, pirAlarmEnabledArray,ioAlarmEnabledArray,videoLostAlarmArray,hddErrorAlarmArray
                ,accessIllegalAlarmArray,block0,isSupportSensitivity, isEnable0.booleanValue(), isEnabledByExternalDevice.booleanValue(), duration );
    }

    public void postAsync(Device.DeviceCommand deviceCommand, BC_CMD_E expectCmd, int timeout, ICallbackDelegate delegate) {
        // Each overload routes through the device with this channel as sender. Without a timeout
        // -1 is passed, and without a count 8 is used.
        this.getDevice().postAsync(deviceCommand, expectCmd, timeout, this, delegate, 8, true);
    }

    public void postAsync(Device.DeviceCommand deviceCommand, BC_CMD_E expectCmd, ICallbackDelegate delegate) {
        this.getDevice().postAsync(deviceCommand, expectCmd, -1, this, delegate, 8, true);
    }

    public void postAsync(Device.DeviceCommand deviceCommand, BC_CMD_E expectCmd, int timeout, ICallbackDelegate delegate, int times) {
        this.getDevice().postAsync(deviceCommand, expectCmd, timeout, this, delegate, times, true);
    }

    public void postAsync(Device.DeviceCommand deviceCommand, BC_CMD_E expectCmd, ICallbackDelegate delegate, int times) {
        this.getDevice().postAsync(deviceCommand, expectCmd, -1, this, delegate, times, true);
    }

    public int remoteSetAiCfg(int oldDogCat, int fall, int baby) {
        // Keeps the cached valid field, track version and PT setting and sends the three new
        // values; getAiCfg must return a config.
        AiCfgInfo aiCfgInfo = getChannelRemoteManager().getAiCfg();
        return JniAPI.nativeRemoteSetAiCfgJni(this.getDevice().getDeviceHandle(), this.getChannelId(), aiCfgInfo.getValidField(), oldDogCat,
                aiCfgInfo.getSmartTrackVersion(), fall, baby, aiCfgInfo.getSmartTrackPT());
    }

    public int remoteGetBuzzerTaskInfo() {
        // Reads the buzzer task; the reply lands in getBuzzerTaskCallback.
        return JniAPI.nativeRemoteGetBuzzerTask(this.getDevice().getDeviceHandle(), this.getChannelId());
    }

    public List<Shelter> getShelters() {
        return shelters;
    }

    public void clearShelters() {
        if (shelters != null) {
            shelters.clear();
        }
    }

    public int[] getCacheShelters() {
        return cacheShelters;
    }

    public void setCacheShelters(int[] cacheShelters) {
        this.cacheShelters = cacheShelters;
    }

    public void getShelterCallback(int cmd, int reqID, int x, int y, int width, int height, boolean isLast) {
        // Appends one block per reply and publishes only on the last one; remoteGetShelter clears
        // the list first.
        if (this.shelters == null) {
            this.shelters = new ArrayList<>();
        }
        shelters.add(new Shelter(x, y, width, height));
        if (isLast) {
            CMDSubscriptionCenter.publish(this, cmd, reqID);
        }
    }

    public void cameraIspCallback(int cmd, int reqID, long brightness, boolean isSupportAdvancedCfg, boolean
            isMirror, boolean isFlip, int antiflick, int eExpType,
                                  long gainCtlDefMax, long gainCtlDefMin, long gainCtlCurMax, long gainCtlCurMin,
                                  long shutterCtlDefMax, long shutterCtlDefMin, long shutterCtlCurMax, long shutterCtlCurMin,
                                  int eBLCType, long BLCTargetMax, long BLCTargetMin, long BLCTargetCur, long DRCTargetMax,
                                  long DRCTargetMin, long DRCTargetCur, int eDayNightMode, int colorModeAvailable, int colorModeAuto, long colorLightValueMin, long colorLightValueMax, long colorLightValueCur,
                                  long colorDarkValueMin, long colorDarkValueMax, long colorDarkValueCur, int blackModeAvailable, int blackModeAuto, long blackLightValueMin,
                                  long blackLightValueMax, long blackLightValueCur, long blackDarkValueMin, long blackDarkValueMax, long blackDarkValueCur,
                                  int whiteModeAvailable, int whiteModeAuto, long whiteLightValueMin, long whiteLightValueMax, long whiteLightValueCur, long whiteDarkValueMin, long whiteDarkValueMax,
                                  long whiteDarkValueCur, int firstFrameStrategy, int hdr, int brightSync) {
        Log.d("Channel", "(cameraIspCallback) --- ");
        // Day-night mode is stored and GET_COLOR_MODE published before the ISP cache is filled, so
        // subscribers of that event run before the cache below is updated.
        this.setDayNightMode(eDayNightMode);
        CMDSubscriptionCenter.publish(this, BC_CMD_E.GET_COLOR_MODE.getValue(), reqID);
        if (this.getChannelRemoteManager().getCameraISPData() == null) {
            this.getChannelRemoteManager().setCameraISPData(new CameraISPData());
        }
        CameraISPData cameraISPData = this.getChannelRemoteManager().getCameraISPData();
        cameraISPData.setBrightness(brightness);
        cameraISPData.setIsSupportAdvanced(isSupportAdvancedCfg);
        cameraISPData.setIsMirror(isMirror);
        cameraISPData.setIsFlip(isFlip);
        cameraISPData.setFirstFrameStrategy(firstFrameStrategy);
        cameraISPData.setHDR(hdr);
        cameraISPData.setBrightSync(brightSync);
        cameraISPData.setAntiFlick(antiflick);
        cameraISPData.eDayNightMode = eDayNightMode;
        cameraISPData.eExpType = eExpType;
        cameraISPData.gainCtlDefMax = gainCtlDefMax;
        cameraISPData.gainCtlDefMin = gainCtlDefMin;
        cameraISPData.gainCtlCurMax = gainCtlCurMax;
        cameraISPData.gainCtlCurMin = gainCtlCurMin;
        cameraISPData.shutterCtlDefMax = shutterCtlDefMax;
        cameraISPData.shutterCtlDefMin = shutterCtlDefMin;
        cameraISPData.shutterCtlCurMax = shutterCtlCurMax;
        cameraISPData.shutterCtlCurMin = shutterCtlCurMin;
        cameraISPData.eBLCType = eBLCType;
        cameraISPData.BLCTargetMax = BLCTargetMax;
        cameraISPData.BLCTargetMin = BLCTargetMin;
        cameraISPData.BLCTargetCur = BLCTargetCur;
        cameraISPData.DRCTargetMax = DRCTargetMax;
        cameraISPData.DRCTargetMin = DRCTargetMin;
        cameraISPData.DRCTargetCur = DRCTargetCur;
        cameraISPData.colorModeAvailable = colorModeAvailable;
        cameraISPData.colorModeAuto = colorModeAuto;
        cameraISPData.colorLightValueMin = colorLightValueMin;
        cameraISPData.colorLightValueMax = colorLightValueMax;
        cameraISPData.colorLightValueCur = colorLightValueCur;
        cameraISPData.colorDarkValueMin = colorDarkValueMin;
        cameraISPData.colorDarkValueMax = colorDarkValueMax;
        cameraISPData.colorDarkValueCur = colorDarkValueCur;
        cameraISPData.blackModeAvailable = blackModeAvailable;
        cameraISPData.blackModeAuto = blackModeAuto;
        cameraISPData.blackLightValueMin = blackLightValueMin;
        cameraISPData.blackLightValueMax = blackLightValueMax;
        cameraISPData.blackLightValueCur = blackLightValueCur;
        cameraISPData.blackDarkValueMin = blackDarkValueMin;
        cameraISPData.blackDarkValueMax = blackDarkValueMax;
        cameraISPData.blackDarkValueCur = blackDarkValueCur;
        cameraISPData.whiteModeAvailable = whiteModeAvailable;
        cameraISPData.whiteModeAuto = whiteModeAuto;
        cameraISPData.whiteLightValueMin = whiteLightValueMin;
        cameraISPData.whiteLightValueMax = whiteLightValueMax;
        cameraISPData.whiteLightValueCur = whiteLightValueCur;
        cameraISPData.whiteDarkValueMin = whiteDarkValueMin;
        cameraISPData.whiteDarkValueMax = whiteDarkValueMax;
        cameraISPData.whiteDarkValueCur = whiteDarkValueCur;
        // Published under the reply command after all fields are stored.
        CMDSubscriptionCenter.publish(this, cmd, reqID);
    }

    public void getCropCfgCallback(int cmd, int reqID, int iTopLeftX, int iTopLeftY, int iCropWidth, int iCropHeight,
                                   int iMainStreamWidth, int iMainStreamHeight, int iSubStreamWidth, int iSubStreamHeight, int iVersion) {
        mCropInfo.topLeftX = iTopLeftX;
        mCropInfo.topLeftY = iTopLeftY;
        mCropInfo.cropWidth = iCropWidth;
        mCropInfo.cropHeight = iCropHeight;
        mCropInfo.mainStreamWidth = iMainStreamWidth;
        mCropInfo.mainStreamHeight = iMainStreamHeight;
        // a sub stream size of 0 falls back to the crop size
        mCropInfo.subStreamWidth = (iSubStreamWidth == 0 ? iCropWidth : iSubStreamWidth);
        mCropInfo.subStreamHeight = (iSubStreamHeight == 0 ? iCropHeight : iSubStreamHeight);
        mCropInfo.iVersion = iVersion;

        CMDSubscriptionCenter.publish(this, cmd, reqID);
    }

    /**
     * Runs every capability query synchronously on the calling thread and stores the answers in
     * the ability info and the in-memory record; nothing here writes to the database.
     */
    public void getChannelAbilityJni() {
        mChannelAbilityInfo.setIsSupportCropSnap(getIsSupportCropSnapFromSDK());
        mChannelAbilityInfo.setIsSupportPtzPreset(getIsSupportPTZPresetFromSDK());
        mChannelAbilityInfo.setIsSupportPt(getIsSupportPTFromSDK());
        mChannelAbilityInfo.setIsSupportAutoFocus(getIsSupportAutoFocusFromSDK());
        mChannelAbilityInfo.setIsOnly4DirectionsPTZ(getIsSupportOnly4DirectionsSDK());
        mChannelAbilityInfo.setIsSupportLedControl(getIsSupportLEDControlFromSDK());
        mChannelAbilityInfo.setIsSupportZoomAndFocus(getIsSupportZoomAndFocusFromSDK());
        mChannelAbilityInfo.setIsSupportExtenCfg(getIsSupportExtenCfgFromSDK());
        mChannelAbilityInfo.setIsSupportCameraMode(getIsSupportCameraModeFromSDK());
        mChannelAbilityInfo.setIsSupportAudio(getIsSupportAudioFromSDK());
        // Clip support reuses the crop snap query.
        mChannelAbilityInfo.setIsSupportClip(getIsSupportCropSnapFromSDK());
        mChannelAbilityInfo.setIsSupportZoomAndFocusSlider(getIsSupportZoomAndFocusSliderFromSDK());
        mChannelAbilityInfo.setIsSupportOsdWaterMask(getSupportOsdWaterMaskSDK());
        mDBChannelInfo.setIsSupportCropSnap(mChannelAbilityInfo.isSupportCropSnap());
        mDBChannelInfo.setIsSupportPtzPreset(mChannelAbilityInfo.isSupportPtzPreset());
        mDBChannelInfo.setIsSupportPt(mChannelAbilityInfo.isSupportPt());
        mDBChannelInfo.setIsSupportLEDCtr(mChannelAbilityInfo.isSupportLedControl());
        mDBChannelInfo.setIsSupportZoomAndFocus(mChannelAbilityInfo.isSupportZoomAndFocus());
        mDBChannelInfo.setIsSupportZoomAndFocusSlider(mChannelAbilityInfo.isIsSupportZoomAndFocusSlider());
        mDBChannelInfo.setIsSupportExtenStream(getIsSupportExtenStreamFromSDK());
        mDBChannelInfo.setIsSupportExtenStreamCfg(mChannelAbilityInfo.isSupportExtenCfg());
        mDBChannelInfo.setIsSupportCameraMode(mChannelAbilityInfo.isSupportCameraMode());
        mDBChannelInfo.setIsSupportAudio(mChannelAbilityInfo.isSupportAudio());
        mDBChannelInfo.setIsSupportClip(mChannelAbilityInfo.isSupportClip());
        mDBChannelInfo.setIsSupportIndicatorLight(getIsSupportIndicatorLightFromSDK());
        mDBChannelInfo.setIsSupportFloodLight(getIsSupportFloodlightFromSDK());
        mDBChannelInfo.setIsSupportFloodLightBrightnessCtrl(getIsSupportFloodlightBrightnessCtrlFromSDK());
        mDBChannelInfo.setIsSupportFloodLightAutoByPreview(getIsSupportFloodlightAutoByPreviewFromSDK());
        mDBChannelInfo.setIsSupportFloodLightAlwaysOnAtNight(getIsSupportFloodlightAlwaysOnAtNightFromSDK());
        mDBChannelInfo.setIsSupportFloodLightScheduleMode(getIsSupportFloodlightScheduleModeFromSDK());
        mDBChannelInfo.setIsSupportDayNightThreshold(getIsSupportDayNightThresholdFromSDK());
        mDBChannelInfo.setIsSupportMainStreamSnap(getSupportMainStreamSnapSDK());
        mDBChannelInfo.setIsSupportFirstFrameStrategy(getIsSupportIspFirstFrameStrategyFromSDK());
        mDBChannelInfo.setIsSupportNewThreshold(getIsSupportIspDayNightNewThresholdFromSDK());
        mDBChannelInfo.setIsSupportTalk(getIsSupportTalkFromSDK());
        mDBChannelInfo.setIsSupportMotion(getSupportMotionSDK());
        mDBChannelInfo.setIsCharge(getSupportChargeSDK());
        mDBChannelInfo.setIsSupportBatAnalysis(getSupportBatAnalysisFromSdk());
        mDBChannelInfo.setChannelRfVersion(getChannelRfVersionFromSDK());
        mDBChannelInfo.setChannelRfNum(getBaseChannelRfNumSDK());
        mDBChannelInfo.setIsBatteryCamera(getIsBatteryCameraSDK());
        mDBChannelInfo.setIsSupportAudioAlarmSchedule(getIsSupportAudioAlarmScheduleFromSDK());
        mDBChannelInfo.setIsSupportAudioAlarmEnable(getIsSupportAudioAlarmEnableFromSDK());

        mDBChannelInfo.setIsSupportPtAuto(getIsSupportPTAutoSDK());
        mDBChannelInfo.setIsSupportManualAlarm(getSupportManualRingDownSDK());
        mDBChannelInfo.setIsSupportCruise(getIsSupportPTZCruiseFromSDK());
        mDBChannelInfo.setSupportMDTriggerAudio(getSupportMDTriggerAudioSDK());
        mDBChannelInfo.setSupportCustomRingtone(getSupportCustomRingtoneSDK());
        mDBChannelInfo.setSupportAudioVolumeCfg(getSupportAudioVolumeCfgSDK());
        mDBChannelInfo.setIsSupportPreAudioAlarm(getSupportPreAudioAlarmSDK());
        mDBChannelInfo.setIsSupportAi(getSupportAiSDK());
        mDBChannelInfo.setIsSupportAiPeople(getSupportAiPeopleSDK());
        mDBChannelInfo.setIsSupportAiVehicle(getSupportAiVehicleSDK());
        mDBChannelInfo.setIsSupportAiFace(getSupportAiFaceSDK());
        mDBChannelInfo.setIsSupportAiDogCat(getSupportAiDogCatSDK());
        mDBChannelInfo.setIsSupportAiOther(getSupportAiOtherSDK());
        mDBChannelInfo.setIsSupportAiDetect(getSupportAiDetectSDK());
        mDBChannelInfo.setIsSupportAiDetectArea(getSupportAIDetectAreaSDK());
        mDBChannelInfo.setIsSupportAiStayTime(getSupportAIStayTimeSDK());
        mDBChannelInfo.setIsSupportAiSensitivity(getSupportAISensitivitySDK());
        mDBChannelInfo.setIsSupportAiTargetSize(getSupportAITargetSizeSDK());
        mDBChannelInfo.setIsSupportAiTrack(getSupportAiTrackFromSDK());
        mDBChannelInfo.setIsSupportGuardPoint(getIsSupportGuardFromSDK());
        mDBChannelInfo.setIsSupportPTSelfTest(getIsSupportPTSelfTestCfgFromSDK());
        mChannelAbilityInfo.setSupportIspAntiFlick(getSupportIspAntiFlickFromSDK());
        mChannelAbilityInfo.setIsSupportIspExposureMode(getSupportIspExposureModeFromSDK());
        mChannelAbilityInfo.setIsSupportIspWhiteBalance(getSupportIspWhiteBalanceFromSDK());
        mChannelAbilityInfo.setIsSupportIspBacklight(getSupportIspBacklightFromSDK());
        mChannelAbilityInfo.setIsSupportIsp3dnr(getSupportIsp3dnrFromSDK());
        mChannelAbilityInfo.setIsSupportIspMirror(getSupportIspMirrorFromSDK());
        mChannelAbilityInfo.setIsSupportIspFlip(getSupportIspFlipFromSDK());
        mChannelAbilityInfo.setIsSupportIspBright(getSupportIspBrightFromSDK());
        mChannelAbilityInfo.setIsSupportIspContrast(getSupportIspContrastFromSDK());
        mChannelAbilityInfo.setIsSupportIspSatruation(getSupportIspSatruationFromSDK());
        mChannelAbilityInfo.setIsSupportIspHue(getSupportIspHueFromSDK());
        mChannelAbilityInfo.setIsSupportIspSharpen(getSupportIspSharpenFromSDK());
        // When day-night mode is supported, the ISP config is fetched through the device
        // afterwards; the AI config is fetched the same way when AI is supported.
        boolean isSupportDayNightMode = nativeGetSupportDayNightMode();
        setSupportDayNightMode(isSupportDayNightMode);

        if (isSupportDayNightMode) {
            Device device = getDevice();
            if (device != null) {
                device.post(this::remoteGetIspCfgJni);
            }
        }

        if (getSupportAiSDK()) {
            Device device = getDevice();
            if (device != null) {
                device.post(this::remoteGetAiCfg);
            }
        }
    }

    /**
     * Each AI and ISP query returns false without a device; the boxed result is unboxed by the
     * setter that receives it.
     */
    private Boolean getSupportAiDogCatSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAiDogCatFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportAiFaceSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAiFaceFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportAiVehicleSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAiVehicleFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportAiPeopleSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAiPeopleFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportAiOtherSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAiOtherFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportAiSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAiFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportAiDetectSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAiDetectConfigFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportAIDetectAreaSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAIDetectAreaFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportAIStayTimeSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAIStayTimeFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportAISensitivitySDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAISensitivityFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportAITargetSizeSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAITargetSizeFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportAiTrackFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAiTrackFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    public ChannelAbilityInfo getmChannelAbilityInfo() {
        return mChannelAbilityInfo;
    }

    private Boolean getSupportIspSharpenFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspSharpenFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportIspHueFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspHueFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportIspSatruationFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspSatruationFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportIspContrastFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspContrastFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportIspBrightFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspBrightFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportIspFlipFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspFlipFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportIspMirrorFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspMirror(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportIsp3dnrFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIsp3dnr(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportIspBacklightFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspBacklight(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportIspWhiteBalanceFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspWhiteBalance(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportIspExposureModeFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspExposureMode(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportIspAntiFlickFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspAntiFlick(getDevice().getDeviceHandle(), getChannelId());
    }

    /**
     * Get whether the ISP first frame strategy is supported, queried from the SDK.
     *
     * @return true if the SDK reports the ISP first frame strategy as supported for this channel
     */
    public boolean getSupportIspFirstFrameStrategySDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        } else {
            return JniAPI.nativeGetSupportIspFirstFrameStrategy(getDevice().getDeviceHandle(), getChannelId());
        }
    }

    private void initPresetInfoList() {
        // Clears the list and adds 64 empty names, one for each preset index from 0 to 63.
        mPTZPresetInfoList.clear();
        for (int index=0; index< 64 ; index++) {
            mPTZPresetInfoList.add("");
        }
    }

    public ArrayList<String> getPTZPresetInfoList() {
        return mPTZPresetInfoList;
    }

    public void setPTZPresetInfoList(ArrayList<String> presetInfoList) {
        this.mPTZPresetInfoList = presetInfoList;
    }

    public CruiseInfo getCruiseInfo() {
        return mCruiseInfo;
    }

    /**
     * Set the channel remote config object. The method is thread safe.
     *
     * @param channelRemoteConfig The new channel remote config object
     */
    public void setChannelRemoteManager(ChannelRemoteManager channelRemoteConfig) {
        // Do block operation to ensure the write is thread-safe to the object
        synchronized (this) {
            this.mChannelRemoteManager = channelRemoteConfig;
        }
    }

    public void initRemoteCfgInfo() {
        setChannelRemoteManager(new ChannelRemoteManager());
    }

    /**
     * Get the channel remote config object, if not init yet, it will be init here.
     * The method is thread safe.
     *
     * @return The {@link ChannelRemoteManager} object, it will not return null
     */
    public ChannelRemoteManager getChannelRemoteManager() {
        if (mChannelRemoteManager == null) {
            synchronized (this) {
                if (mChannelRemoteManager == null) {
                    mChannelRemoteManager = new ChannelRemoteManager();
                }
            }
        }
        return mChannelRemoteManager;
    }

    /***
     * Check whether channel playback open by SDK.
     * @return Channel playback open by SDK or not
     */
    public boolean getIsPlayBackOpenJNI() {
        // The return code is ignored; only the out value decides.
        JniRetData ret = new JniRetData();
        JniAPI.nativeGetIsPlaybackOpen(getDevice().getDeviceHandle(), getChannelId(), ret);
        return ret.boolValue();
    }

    public boolean getIsPlaybackInOpen() {
        // Counts OPENING, WAITING_STREAM and OPEN_SUCCESS as open.
        return mPlaybackStatus == 2
                || mPlaybackStatus == 7
                || mPlaybackStatus == 6;
    }

    public int getDeviceId() {
        return mDBChannelInfo.getDeviceID().intValue();
    }

    public void setDeviceId(int deviceId) {
        mDBChannelInfo.setDeviceID((long) deviceId);
    }

    public Device getDevice() {
        return mDevice;
    }

    /**
     * Get the channel index stored in the {@link DBChannelInfo}.
     *
     * @return The channel id
     */
    public int getChannelId() {
        // Channel index from the record; copyAbilityInfo or setDBChannelInfo can change it by
        // replacing the record.
        return mDBChannelInfo.getChannelIndex();
    }

    /**
     * Get the channel name.<br>
     * If the device is a base station, return the name of the bound device, or the bound channel name if that device is not found,<br>
     * Otherwise return the OSD name, or a default name with the two digit channel number.
     *
     * @return The channel name string
     */
    public String getChannelName() {
        if (getDevice().getIsBaseStationDevice()) {
            Device ipcDevice = DeviceManager.getInstance().getDeviceByUID(getBaseBindingChannelUID());
            if (ipcDevice != null) {
                return ipcDevice.getName();
            }
            return getBaseBindingChannelName();
        } else {
            if (!TextUtils.isEmpty(getOsdName())) {
                return getOsdName();
            }
            // For example, index 0 gives 01 and index 10 gives 11, after the localised channel
            // word.
            String string = String.format("%02d", getChannelId() + 1);
            return GlobalApplication.getInstance().getBaseContext().getResources().getString(R.string.common_channel) + " " + string;
        }
    }

    public BCAudioData getPreviewAudioData() {
        // Returns a clone taken under the audio lock; it needs audio to have arrived and not to
        // have been cleared by stopLive.
        synchronized (mPreviewAudioLock) {
            return (BCAudioData) mPreviewAudioData.clone();
        }
    }

    public YUVFrameData getPreviewFrameData() {
        // Returns the buffer object itself, not a copy, so it may change after the lock is
        // released.
        synchronized (mPreviewFrameLock) {
            return mPreviewFrameData;
        }
    }

    public BCAudioData getPlaybackAudioData() {
        synchronized (mPlaybackAudioLock) {
            return (BCAudioData) mPlaybackAudioData.clone();
        }
    }

    public YUVFrameData getPlaybackFrameData() {
        synchronized (mPlaybackFrameLock) {
            return mPlaybackFrameData;
        }
    }

    public DBChannelInfo getDBChannelInfo() {
        return mDBChannelInfo;
    }

    /**
     * Set the {@link DBChannelInfo} object to this {@link Channel} object, null is ignored.
     *
     * @param dbChannel The {@link DBChannelInfo} data to set
     */
    public void setDBChannelInfo(DBChannelInfo dbChannel) {
        if (dbChannel == null) {
            return;
        }
        this.mDBChannelInfo = dbChannel;
    }

    /**
     * Move the temporary last frame file to the live snap path.
     */
    private void saveSnap() {
        Log.d("Channel", "saveSnap: ");

        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return;
        }
        // Runs as a task posted through the device. The old snapshot is deleted before the rename,
        // so when no temp file exists the channel is left without a live snapshot.
        device.post(() -> {
            String snapPath = getChannelLiveSnapPath();
            String tempPath = getChannelLastFrameTempPath();
            File snapFile = new File(snapPath);
            File tempFile = new File(tempPath);
            if (snapFile.exists()) {
                snapFile.delete();
            }

            boolean renameResult = false;
            if (tempFile.exists()) {
                renameResult = tempFile.renameTo(snapFile);
            }
            if (!renameResult) {
                Utility.showErrorTag();
                return;
            }

            // Clear the cached image so the new snap gets loaded
            clearImageLoaderSnapCache(snapPath);
        });
    }

    /**
     * Reload the extend stream support situation from the SDK to the {@link DBChannelInfo}.
     */
    public void reloadSupportExtenStream() {
        mDBChannelInfo.setIsSupportExtenStream(getIsSupportExtenStreamFromSDK());
    }

    /**
     * Get whether the extend stream is supported.
     *
     * @return The extend stream is supported situation
     */
    public boolean getIsSupportExtenStream() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportExtenStream());
    }

    /**
     * Get whether ptz is supported.
     *
     * @return Ptz is supported
     */
    public boolean getIsSupportPT() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportPt());
    }

    /**
     * Get whether auto scan is supported.
     *
     * @return Auto scan is supported
     */
    public boolean getIsSupportAutoScan() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportPtAuto());
    }

    /**
     * Get whether Zoom and Focus is supported.
     *
     * @return Zoom and Focus is supported
     */
    public boolean getIsSupportZoomAndFocus() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportZoomAndFocus());
    }

    /**
     * Get whether preset is supported.
     *
     * @return Preset is supported
     */
    public boolean getIsSupportPreset() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportPtzPreset());
    }

    /**
     * Get whether clip is supported.
     *
     * @return Clip is supported
     */
    public boolean getIsSupportClip() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportClip());
    }

    /**
     * Get whether audio is supported.
     *
     * @return Audio is supported
     */
    public boolean getIsSupportAudio() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportAudio());
    }

    /**
     * Get whether extend stream configure is supported.
     *
     * @return extend stream configure is supported
     */
    public boolean getIsSupportExtendCfg() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportExtenStreamCfg());
    }

    /**
     * Get whether Floodlight is supported.
     *
     * @return Floodlight is supported
     */
    public boolean getIsSupportFloodlight() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportFloodLight());
    }

    /**
     * Get whether Floodlight Brightness is supported.
     *
     * @return Floodlight Brightness is supported
     */
    public boolean getIsSupportFloodlightBrightnessCtrl() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportFloodLightBrightnessCtrl());
    }

    /**
     * Get whether Floodlight Automatic Turn-on is supported.
     *
     * @return Floodlight Automatic Turn-on is supported
     */
    public boolean getIsSupportFloodlightAutoByPreview() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportFloodLightAutoByPreview());
    }

    /**
     * Get whether Floodlight Always On at Night is supported.
     *
     * @return Floodlight Always On at Night is supported
     */
    public boolean getIsSupportFloodlightAlwaysOnAtNight() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportFloodLightAlwaysOnAtNight());
    }

    /**
     * Get whether Floodlight Schedule is supported.
     *
     * @return Floodlight Schedule is supported
     */
    public boolean getIsSupportFloodlightSchedule() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportFloodLightScheduleMode());
    }

    /**
     * Get whether day/night threshold setting is supported.
     *
     * @return day/night threshold setting is supported
     */
    public boolean getIsSupportDayNightThreshold() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportDayNightThreshold());
    }

    /**
     * Get whether First Frame Strategy is supported.
     *
     * @return First Frame Strategy is supported
     */
    public boolean getIsSupportFirstFrameStrategy() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportFirstFrameStrategy());
    }

    public boolean getIsSupportMainStreamSnap() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportMainStreamSnap());
    }

    /**
     * Get whether the new threshold is supported.
     *
     * @return The new threshold is supported
     */
    public boolean getIsSupportNewThreshold() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportNewThreshold());
    }

    /**
     * Get whether the channel has a camera.
     */
    public boolean getIsHasCamera() {
        // Queries the SDK on every call, so setPreviewStatus and startLive each reach native code
        // through it.
        if (getIsBaseChannel()) {
            /* A base channel has a camera only if it is bound and the video is not lost.
             */
            return getIsBaseBindingChannel() && !getIsVideoLostFromSDK();
        }
        /* if the video is lost, it has no camera.
         */
        return !getIsVideoLostFromSDK();
    }

    /**
     * Get whether Talk is supported.
     */
    public boolean getIsSupportTalk() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportTalk());
    }

    /**
     * Support Camera Mode Setting or not
     */
    public boolean getIsSupportCameraMode() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportCameraMode());
    }

    public boolean getIsSupportAudioTaskEnable() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportAudioAlarmEnable());
    }

    /**
     * Support IPC AudioTask Schedule Setting or not
     */
    public boolean getIsSupportAudioAlarmSchedule() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportAudioAlarmSchedule());
    }

    /**
     * Support Pir Audio Task Toggle or not.
     */
    public boolean getIsSupportPirAudioToggle() {
        //When device is IPC && (device is RF_V2 or device is RF_V4)&& device support pir config
        return ((getDevice() != null) && (getDevice().getIsIPCDevice()) &&
                ((2 == getDevice().getRfVersion()) || (4 == getDevice().getRfVersion()))
                && getDevice().getIsSupportPirCfg());
    }

    public boolean getIsSupportCustomRingtone() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getSupportCustomRingtone());
    }

    public boolean getSupportAudioVolumeCfg() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getSupportAudioVolumeCfg());
    }

    public boolean getSupportPreAudioAlarm() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportPreAudioAlarm());
    }

    public boolean isSupportMdAudio() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getSupportMDTriggerAudio());
    }

    /**
     * Support Audio Alarm task toggle or not(IPC, BaseStation, etc.).
     */
    public boolean isSupportAudioAlarmToggle() {
        // True when any one of the three audio sources can be toggled.
        return getIsSupportAudioTaskEnable() || isSupportMdAudio() || getIsSupportPirAudioToggle();
    }

    public void setIsPreviewRecord(Boolean isPreviewRecord) {
        // Restamps the start time even when recording is switched off, so after a stop the value
        // holds the stop time.
        this.mIsPreviewRecord = isPreviewRecord;
        this.mPreviewRecordStartMillis = System.currentTimeMillis();
        mPreviewObservable.previewRecordStateChanged();
    }

    public boolean getIsLiveRecord() {
        return mIsPreviewRecord;
    }

    public long getPreviewRecordStartMillis() {
        return mPreviewRecordStartMillis;
    }

    public void setIsPlaybackRecord(Boolean isPlaybackRecord) {
        this.mIsPlaybackRecord = isPlaybackRecord;
        this.mPlaybackRecordStartMillis = System.currentTimeMillis();
        mPlaybackObservable.playbackRecordStateChanged();
    }

    public boolean getIsPlaybackRecord() {
        return mIsPlaybackRecord;
    }

    public long getPlaybackRecordStartMillis() {
        return mPlaybackRecordStartMillis;
    }

    /**
     * Set the status of this channel's preview
     *
     * @param previewStatus The new preview status
     */
    public void setPreviewStatus(int previewStatus) {

        // If the status is same, do nothing
        if (previewStatus == mPreviewStatus) {
            // Because the camera checks come after this equality test, a repeated request is
            // dropped even if the camera state changed. Unbound (-10) wins over video lost (-9)
            // because it is checked last.
            return;
        }
        mPreviewStatus = previewStatus;
        // The channel has no camera
        if (!getIsHasCamera()) {
            mPreviewStatus = -9;
        }
        // The base channel is unbound
        if (getIsBaseChannel() && !getIsBaseBindingChannel()) {
            mPreviewStatus = -10;
        }
        mPreviewObservable.previewStatusChanged();
    }

    public int getPreviewStatus() {
        return mPreviewStatus;
    }

    public void setPlaybackStatus(int playbackStatus) {
        // Notifies playback observers only on a change.
        if (mPlaybackStatus == playbackStatus) {
            return;
        }
        mPlaybackStatus = playbackStatus;
        mPlaybackObservable.playbackStatusChanged();
    }

    public int getPlaybackStatus() {
        return mPlaybackStatus;
    }

    public void setIsSelected(int isSelected) {
        mDBChannelInfo.setIsSel(isSelected);
    }

    /**
     * Get this channel is selected in the device page or not.
     *
     * @return Is selected or not
     */
    public int getIsSelected() {
        if (mDBChannelInfo == null) {
            Utility.showErrorTag();
            return 0;
        }

        if (getDevice() != null && getDevice().getIsBaseStationDevice()) {// If is base station, no channel select property
            return 0;
        } else {
            return mDBChannelInfo.getIsSel();
        }
    }

    public boolean getIsSupportIndicatorLight() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportIndicatorLight());
    }

    public boolean getIsSupportInfraredLed() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportLEDCtr());
    }

    public String getClearMainStreamResName() {
        if (mDBChannelInfo == null) {
            Utility.showErrorTag();
            return Utility.getResString(R.string.common_clarity_stream_clear);
        }
        String clearStreamRes = mDBChannelInfo.getClearStreamRes();
        if (TextUtils.isEmpty(clearStreamRes)) {
            return Utility.getResString(R.string.common_clarity_stream_clear);
        }
        // Maps known resolution strings to megapixel labels, for example 2560*1440 gives 4MP and
        // 2048*1536 gives 3MP; other names pass through unchanged.
        switch (clearStreamRes) {
            case "2560*1440":
            case "2512*1520":
                clearStreamRes = "4MP";
                break;
            case "3072*1728":
            case "2592*1944":
            case "2560*1920":
                clearStreamRes = "5MP";
                break;
            case "2304*1296":
            case "2048*1536":
                clearStreamRes = "3MP";
                break;
            default:
                break;
        }
        return clearStreamRes;
    }

    String getChannelLastFrameTempPath() {
        // For device 7 and channel 2 this gives temp7_2.jpg in the snapshot cache, next to 7_2.jpg
        // for live and 7_2_playback.jpg for playback.
        return GlobalApplication.getInstance().getSnapCachePath()
                + "temp" + getDeviceId() + "_" + getChannelId() + ".jpg";
    }

    public String getChannelLiveSnapPath() {
        return GlobalApplication.getInstance().getSnapCachePath()
                + getDeviceId() + "_" + getChannelId() + ".jpg";
    }

    public String getChannelPlaybackSnapPath() {
        return GlobalApplication.getInstance().getSnapCachePath()
                + getDeviceId() + "_" + getChannelId() + "_playback" + ".jpg";
    }

    public CropInfo getCropInfo() {
        return mCropInfo;
    }

    public void setIsAlarmSelected(int isAlarmSelected) {
        mDBChannelInfo.setIsAlarmSel(isAlarmSelected);
    }

    public int getIsAlarmSelected() {
        return mDBChannelInfo == null ? 0 : mDBChannelInfo.getIsAlarmSel();
    }

    /**
     * Get if the user deselected the channel voluntarily.
     *
     * @return The channel is deselected voluntarily or not
     */
    public boolean getIsUserDeselected() {
        return mDBChannelInfo != null && mDBChannelInfo.getIsUserDeselected();
    }

    /**
     * Set if the user deselected the channel voluntarily.
     *
     * @param isDeselected The deselect operation done by the user or not
     */
    public void setIsUserDeselected(boolean isDeselected) {
        mDBChannelInfo.setIsUserDeselected(isDeselected);
    }

    public ArrayList<EncodeProfile> getEncodeProfiles() {
        return mEncodeProfiles;
    }

    public void setEncodeProfiles(ArrayList<EncodeProfile> sizeList) {
        this.mEncodeProfiles = sizeList;
    }

    public boolean isMotion() {
        return mIsMotion;
    }

    public void setIsSomethingMovingInLive(boolean isMoving, int aiType) {
        // Stores the motion flag and AI bit mask and notifies preview observers, even when nothing
        // changed.
        this.mIsMotion = isMoving;
        this.mMotionAiType = aiType;
        mPreviewObservable.previewAlarmReportChanged();
    }

    public boolean isHavePeopleAlarm() {
        // Each AI alarm check tests one bit of the mask from setIsSomethingMovingInLive.
        return (mMotionAiType & AI_DEF.BC_AI_TYPE_PEOPLE) != 0;
    }

    public boolean isHaveVehicleAlarm() {
        return (mMotionAiType & AI_DEF.BC_AI_TYPE_VEHICLE) != 0;
    }

    public boolean isHaveDogCatAlarm() {
        return (mMotionAiType & AI_DEF.BC_AI_TYPE_DOG_CAT) != 0;
    }

    public boolean isFloodlightOpen() {
        return mIsFloodlightOpen;
    }

    public void onFloodlightReport(boolean isLightOpen) {
        // Notifies preview observers only when the light state changes.
        if (mIsFloodlightOpen == isLightOpen) {
            return;
        }
        this.mIsFloodlightOpen = isLightOpen;
        mPreviewObservable.previewFloodlightStateChanged();
    }

    /**
     * Get full screen stream type of channel .
     *
     * @return The full screen stream type;
     */
    public int getFullScreenStreamType() {
        // The stream selection keeps the preview type in bits 0 to 7 and the full-screen type in
        // bits 8 to 15; for example 0x0102 gives full-screen 1 and preview 2.
        return ((mDBChannelInfo.getStreamSel() >> 8) & 0x000000FF);
    }

    public void setFullScreenStreamType(int streamType) {
        int newStreamSel = mDBChannelInfo.getStreamSel();
        // Replaces bits 8 to 15 only and saves the record; for example 0x0102 with type 3 gives
        // 0x0302.
        newStreamSel = (newStreamSel & 0xFFFF00FF) | ((streamType & 0xFF)<<8);

        mDBChannelInfo.setStreamSel(newStreamSel);
        GlobalAppManager.getInstance().updateChannelInfoInDB(mDBChannelInfo);
    }

    public void setStreamType(int streamType) {
        int streamSel = mDBChannelInfo.getStreamSel();
        // Replaces bits 0 to 7 only, without saving, and notifies preview observers; for example
        // 0x0302 with type 0 gives 0x0300.
        streamSel = (streamSel & 0xFFFFFF00) | (streamType & 0xFF);
        mDBChannelInfo.setStreamSel(streamSel);
        mPreviewObservable.previewStreamTypeChanged();
    }

    public int getStreamType() {
        if (mIsPreviewCropping) {
            // Crop stream type
            return 4;
        }

        return mDBChannelInfo.getStreamSel() & 0x000000FF;
    }

    public void setIsPreviewCropping(boolean isCropping) {
        mIsPreviewCropping = isCropping;
    }

    public int getPlaybackStreamSel() {
        return mDBChannelInfo.getPlaybackStreamSel();
    }

    public void setPlaybackStreamSel(int playbackType) {
        mDBChannelInfo.setPlaybackStreamSel(playbackType);
    }

    /**
     * Gets channel Talk capability information.
     *
     * @return the {@link TalkAbility} information of this channel.
     */
    public TalkAbility getTalkAbilityInfo() {
        return mTalkAbilityInfo;
    }

    /**
     * Sets the Talk capability information of channel.
     *
     * @param talkAbilityInfo the TalkAbility to set
     */
    private void setTalkAbilityInfo(TalkAbility talkAbilityInfo) {
        mTalkAbilityInfo = talkAbilityInfo;
    }

    /**
     * Get whether motion is supported.
     *
     * @return Motion is supported
     */
    public boolean getIsSupportMotion() {
        return ((mDBChannelInfo != null) && mDBChannelInfo.getIsSupportMotion());
    }

    private void clearRemoteFiles() {
        if (mPlaybackSearchInfo != null) {
            mPlaybackSearchInfo.clearFiles();
            mAlarmBuffer.clear();
        }
    }

    /**
     * A search cut short is ended by clearing its files and publishing the search command with 0;
     * the motion state is reset in every case.
     */
    public void onDeviceNotConnected() {
        if (getIsSearchingFiles()) {
            clearRemoteFiles();
            CMDSubscriptionCenter.publish(this, BC_CMD_E.E_BC_CMD_SEARCH_RECFILES.getValue(), 0);
        }
        setIsSomethingMovingInLive(false, 0);
    }

    // Calculate file size in selected calendar.
    public float getFileSizeBySelectedTimeRange(Calendar selectedStartDay, Calendar selectedEndDay){
        // Scales each file's size by the share of its duration inside the range. For example, a
        // file of size 100 spanning ten minutes with five minutes inside the range adds 50.
        List<RemoteFileInfo> remoteFileInfoList = getRemoteFiles();
        if (remoteFileInfoList == null || remoteFileInfoList.size() == 0){
            return 0.0f;
        }

        float fileSelectedSize = 0.0f;

        // Sum the part of each file that lies inside the selected range.
        for (RemoteFileInfo fileInfo : remoteFileInfoList){
            if (selectedEndDay.compareTo(fileInfo.getFileStartTime()) > 0 &&
                    selectedStartDay.compareTo(fileInfo.getFileEndTime()) < 0){
                // File overlaps the selected range.
                Calendar fileSelectedStartDay = selectedStartDay.compareTo(fileInfo.getFileStartTime()) >= 0
                        ? selectedStartDay : fileInfo.getFileStartTime();
                Calendar fileSelectedEndDay = selectedEndDay.compareTo(fileInfo.getFileEndTime()) >= 0
                        ? fileInfo.getFileEndTime() : selectedEndDay;

                // Files with zero or negative duration are skipped, which keeps the division safe
                // from zero.
                if (fileSelectedEndDay.compareTo(fileSelectedStartDay) > 0
                        && fileInfo.getFileEndTime().compareTo(fileInfo.getFileStartTime()) > 0){
                    long fileSelectedTimeRange = fileSelectedEndDay.getTimeInMillis() - fileSelectedStartDay.getTimeInMillis();
                    long fileWholeTimeRange = fileInfo.getFileEndTime().getTimeInMillis()
                            - fileInfo.getFileStartTime().getTimeInMillis();
                    float percent = fileSelectedTimeRange / ( fileWholeTimeRange * 1.0f);
                    fileSelectedSize += fileInfo.getFileSize() * percent;
                    Log.d("Channel", "(getFileSizeBySelectedTimeRange) --- fileSelectedTimeRange = " + fileSelectedTimeRange
                            +  ";  fileWholeTimeRange  = " + fileWholeTimeRange
                            + ";  percent = " + percent
                            +  ";  fileInfo.getFileSize() = " + fileInfo.getFileSize()
                            +  "selected file size = " + percent * fileInfo.getFileSize());
                }
            }else {
                // File is outside the selected range.
                fileSelectedSize += 0.0f;
                continue;
            }
        }

        return fileSelectedSize;
    }

    public static Integer getSpAntiFlickerData(Context context) {
        // A stored -1 means unset and is returned as null.
        Integer spRet = (Integer) Utility.getShareFileData(context, "ANTI_FLICKER_SP_KEY", -1);
        return -1 == spRet ? null : spRet;
    }

    public static void storeSpAntiFlicker(Context context, int isAuto) {
        Utility.setShareFileData(context, "ANTI_FLICKER_SP_KEY", isAuto);
    }

    public boolean getIsBaseBindingChannel(){
        return  mDBChannelInfo != null && mDBChannelInfo.getIsOnlineChannelOfBase();
    }

    public void setIsBaseBindingChannel(Boolean mIsBaseBindingChannl) {
        this.mDBChannelInfo.setIsOnlineChannelOfBase(mIsBaseBindingChannl);
    }

    public String getBaseBindingChannelUID() {
        return mDBChannelInfo.getBaseOnlineChannelUID();
    }

    public void setBaseBindingChannelUID(String baseOnlineChannelUID) {
        this.mDBChannelInfo.setBaseOnlineChannelUID(baseOnlineChannelUID);
    }

    public String getBaseBindingChannelName() {
        return mDBChannelInfo.getBaseOnlineChannelName();
    }

    public void setBaseBindingChannelName(String baseOnlineChannelName) {
        this.mDBChannelInfo.setBaseOnlineChannelName(baseOnlineChannelName);
    }

    public boolean getIsBaseChannel(){
        Device device = getDevice();
        return device != null && device.getIsBaseStationDevice();
    }

    public void setOnlineInfo(DeviceOnlineInfo onlineInfo) {
        mOnlineInfo = onlineInfo;
    }

    @Override
    public DeviceOnlineInfo getOnlineInfo() {
        return mOnlineInfo;
    }

    @Override
    public String getName() {
        return getChannelName();
    }

    @Override
    public void close() {
        // Resets the delayed-close counter and asks the device to close asynchronously;
        // setOnlineInfo must have been called first.
        getOnlineInfo().delayCloseTimes = 0;
        Device device = getDevice();
        if(device!=null){
            device.closeDeviceAsync();
        }
    }

    /**
     * Logs when the bound uid is empty and returns false in every case.
     */
    public boolean querySongUidType(){
        String onlineChannelUID = mDBChannelInfo.getBaseOnlineChannelUID();
        if(onlineChannelUID == null || onlineChannelUID.isEmpty()){
            Log.e(getClass().getName() ,"(querySongUidType) --- baseOnlineChannelUID");
        }
        return false;
    }

    public void clearChannelData() {
        // Resets in-memory state and capability flags to defaults without saving; the snapshot
        // cache eviction is posted through the device.
        setPlaybackStreamSel(0);
        setStreamType(0);
        setIsSomethingMovingInLive(false, 0);
        setIsPreviewRecord(false);
        setIsPlaybackRecord(false);
        mTalkAbilityInfo = new TalkAbility();
        mIsLowPowerWithoutCharge = false;

        if (mPlaybackSearchInfo != null) {
            mPlaybackSearchInfo.setStatus(PlaybackSearchInfo.SEARCH_STATUS.NO_FILE);
            // Stream type 2 is set on the visible search info, and alarm results are cleared along
            // with it.
            mPlaybackSearchInfo.setStreamType(2);
            mAlarmBuffer.clear();
        }
        mDBChannelInfo.setChannelRfNum(0);
        mDBChannelInfo.setChannelRfVersion(0);
        mDBChannelInfo.setIsSupportCropSnap(false);
        mDBChannelInfo.setIsSupportPtzPreset(false);
        mDBChannelInfo.setIsSupportPt(false);
        mDBChannelInfo.setIsSupportLEDCtr(false);
        mDBChannelInfo.setIsSupportZoomAndFocus(false);
        mDBChannelInfo.setIsSupportExtenStream(false);
        mDBChannelInfo.setIsSupportExtenStreamCfg(false);
        mDBChannelInfo.setIsSupportCameraMode(false);
        mDBChannelInfo.setIsSupportAudio(false);
        mDBChannelInfo.setIsSupportClip(false);
        mDBChannelInfo.setIsSupportIndicatorLight(false);
        mDBChannelInfo.setIsSupportTalk(false);
        mDBChannelInfo.setIsSupportMotion(false);
        mDBChannelInfo.setIsCharge(false);
        mDBChannelInfo.setIsSupportBatAnalysis(false);
        mDBChannelInfo.setExcessPIREventLastReadTime(0L);
        mDBChannelInfo.setIsBaseChannelPIROpen(false);
        mDBChannelInfo.setIsBatteryCamera(false);
        mDBChannelInfo.setBatteryPercent(100);
        mDBChannelInfo.setBatteryPluginType(0);

        getDevice().post(() -> clearImageLoaderSnapCache(getChannelLiveSnapPath()));
    }

    public BC_SONG_P2P_TYPE_E getSongUidType(){
        Device device = getDevice();
        // Only IPC devices report a P2P type; everything else is UNKNOWN.
        if(device !=null && device.getIsIPCDevice()) {
            return device.getSongP2PType();
        }
        return BC_SONG_P2P_TYPE_E.UNKNOWN;
    }

    public BatteryInfo getBatteryInfo() {
        return mBatteryInfo;
    }

    public void setBatteryInfo(BatteryInfo batteryInfo) {
        mBatteryInfo = batteryInfo;
    }

    public int getBatteryInfoCfgJni(){
        Device device = getDevice();
        if(device == null){
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteGetBatteryInfo(device.getDeviceHandle(),getChannelId());
    }

    public boolean getIsChargeableCamera(){
        return mDBChannelInfo != null && mDBChannelInfo.getIsCharge();
    }

    public boolean getIsSupportBatAnalysis(){
        return mDBChannelInfo != null && mDBChannelInfo.getIsSupportBatAnalysis();
    }

    public void batteryChargeInfoCallback(int bcCmd, int result, int iVoltage, int iCurrent, int iTemperature,
            int iBatteryPercent, int iLowPowerFlag, int eChargeStatus, int eAdapterStatus, int eBatteryType, int iExceptionCode) {
        // Old values are read before the update, so the database is written only when percent or
        // adapter status changed. The adapter status is compared against the stored plug type.
        int batteryPercent = getBatteryPercent();
        int batteryPluginType = getBatteryPluginType();

        updateBatteryChargeSDKInfo(iVoltage, iCurrent, iTemperature, iBatteryPercent, iLowPowerFlag, eChargeStatus,
                eAdapterStatus, eBatteryType, iExceptionCode);

        // Store the new data to database if the data is different.
        if (batteryPercent != iBatteryPercent
                || batteryPluginType != eAdapterStatus) {
            GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
        }

        CMDSubscriptionCenter.publish(this, bcCmd,result);
        CMDSubscriptionCenter.publish(BC_CMD_E.BATTERY_INFO_CHANGE.getValue());
    }

    public void updateBatteryChargeSDKInfo(int iVoltage, int iCurrent, int iTemperature, int iBatteryPercent, int iLowPowerFlag, int eChargeStatus, int eAdapterStatus, int eBatteryType, int iExceptionCode) {
        if (mBatteryInfo == null) {
            mBatteryInfo = new BatteryInfo();
        }
        mBatteryInfo.iVoltage = iVoltage;
        mBatteryInfo.iCurrent = iCurrent;
        mBatteryInfo.iTemperature = iTemperature;
        mBatteryInfo.iBatteryPercent = iBatteryPercent;
        mBatteryInfo.iLowPowerFlag = iLowPowerFlag;
        mBatteryInfo.eChargeStatus = eChargeStatus;
        mBatteryInfo.eAdapterStatus = eAdapterStatus;
        mBatteryInfo.eBatteryType = eBatteryType;
        mBatteryInfo.iExceptionCode = iExceptionCode;

        // Any non-zero exception code marks the battery abnormal, published only on a change.
        updateIsBatteryAbnormal(iExceptionCode != 0); // Check if this channel's battery is abnormal.

        Log.d(getClass().getName(), " (updateBatteryChargeSDKInfo) --- iBatteryPercent = " + iBatteryPercent + ", getRequestBatteryUid = " + getRequestBatteryUid()
                + ",eAdapterStatus = " +eAdapterStatus) ;

        // Record and notice battery status.
        if(iBatteryPercent >= 0 && iBatteryPercent <= 100){
            setBatteryPercent(iBatteryPercent);
        }
        setBatteryPluginType(eAdapterStatus);

        // Battery type 1 with charge status 1 or 2 counts as charging.
        boolean isCharging = eBatteryType == 1
                && (eChargeStatus == 1 || eChargeStatus == 2);
        setIsCharging(isCharging);

        // Any non-zero low flag counts as low. For example, low 1 while charging gives low but not
        // low-without-charge.
        boolean isLowPower = iLowPowerFlag != 0;
        boolean isLowPowerWithoutCharge = isLowPower && ! isCharging;
        setLowPower(isLowPower);
        updateLowPowerWithoutCharge(isLowPowerWithoutCharge);

    }

    public void copyAbilityInfo(Channel channel) {
        if(channel== null){
            Utility.showErrorTag();
            return;
        }

        // Replaces the whole record with a clone, including its device id and channel index, so
        // this channel takes on the other channel's ids.
        setDBChannelInfo((DBChannelInfo)channel.getDBChannelInfo().clone());
        if(channel.getTalkAbilityInfo()!=null){
            setTalkAbilityInfo((TalkAbility)channel.getTalkAbilityInfo().clone());
        }
        ArrayList<EncodeProfile> encodeProfiles = new ArrayList<>();
        for (int i = 0; i < channel.getEncodeProfiles().size() ; i++) {
            encodeProfiles.add((EncodeProfile) channel.getEncodeProfiles().get(i).clone());
        }
        setEncodeProfiles(encodeProfiles);
        setChannelRemoteManager((ChannelRemoteManager) channel.getChannelRemoteManager().clone());
    }

    public void cachePlaybackFiles() {
        // Hands the buffer in progress to PlaybackSearchInfo.cache with the device and this
        // channel.
        if (mFileBuffer != null) {
            mFileBuffer.cache(getDevice(), this);
        }
    }

    public void setPlaybackFiles(PlaybackSearchInfo playbackFiles) {
        this.mPlaybackSearchInfo = playbackFiles;
    }

    private void consumePlaybackBuffer() {
        // Hands the finished buffer over and clears mFileBuffer, which makes isSearchFinished
        // true.
        mPlaybackSearchInfo = mFileBuffer;
        mFileBuffer = null;
    }

    public boolean isAlarmSearchFinished() {
        return mAlarmBuffer.getStatus() == AlarmFilesSearchInfo.SEARCH_STATUS.SUCCEED
                || mAlarmBuffer.getStatus() == AlarmFilesSearchInfo.SEARCH_STATUS.NO_FILE;
    }

    public boolean isPreviewOnPictureInPicture() {
        return mIsPreviewOnPictureInPicture;
    }

    public void setIsPreviewOnPictureInPicture(boolean isPreviewOnPictureInPicture) {
        // The flag is also passed to the device and the application.
        mIsPreviewOnPictureInPicture = isPreviewOnPictureInPicture;
        getDevice().setIsPreviewOnPictureInPicture(isPreviewOnPictureInPicture);
        GlobalApplication.getInstance().setIsHasPipWindow(isPreviewOnPictureInPicture);
    }

    public void setLastSteamType(int lastSteamType) {
        mLastSteamType = lastSteamType;
    }

    public int getLastSteamType() {
        return mLastSteamType;
    }

    public Long getId() {
        return mDBChannelInfo.getId();
    }

    public List<CalendarDay> getRecordFileDayList(){
        List<CalendarDay> recordFileDayList = new ArrayList<>();
        // Index i of the type list is day i+1 of the start month, and positive types mark days
        // with recordings; for example types 0, 2, 0 give only day 2. Null when the device has no
        // info for this channel.
        ChannelRecordFileDayInfo channelRecordFileDayInfo = (ChannelRecordFileDayInfo) getDevice().getRecordFileDayInfo().get(getChannelId());
        if(channelRecordFileDayInfo == null){
            return null;
        }
        ArrayList<Integer> fileList = channelRecordFileDayInfo.getRecordFileTypes();
        Calendar startTimeInfo = channelRecordFileDayInfo.getStartTime();
        for (int i = 0; i < fileList.size(); i++) {
            int type = fileList.get(i);
            if(type > 0){
                Calendar day = (Calendar) startTimeInfo.clone();
                day.set(Calendar.DAY_OF_MONTH, i + 1);
                recordFileDayList.add(CalendarDay.from(day));
            }
        }
        return recordFileDayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isSupportZoomAndFocusSliderDb(){
        return mDBChannelInfo != null && mDBChannelInfo.getIsSupportZoomAndFocusSlider();
    }

    public void setIsHaveReportCruiseDataDB(boolean haveInfo) {
        // Saves by writing the whole owning device.
        mDBChannelInfo.setIsHaveReportCruiseInfo(haveInfo);
        GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
    }

    public boolean getIsHaveReportCruiseDataDB() {
        return mDBChannelInfo != null && mDBChannelInfo.getIsHaveReportCruiseInfo();
    }

    public void setNumberOfUsingCruiseDB(int number) {
        mDBChannelInfo.setNumberOfUsingCruise(number);
        GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
    }

    public boolean getIsHaveCollectedPlaybackFileCountInfo() {
        return mDBChannelInfo != null && mDBChannelInfo.getIsHaveCollectPlaybackFileCountInfo();
    }

    public void setIsHaveCollectedPlaybackFileCountInfo(boolean isCollectedInfo) {
        mDBChannelInfo.setIsHaveCollectPlaybackFileCountInfo(isCollectedInfo);
        GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
    }

    public boolean getIsSupportAi(){
        return mDBChannelInfo != null && mDBChannelInfo.getIsSupportAi();
    }

    public boolean isSupportTimeLapse(){
        // Queried live from the SDK on each call, unlike the record-backed checks around it.
        return JniAPI.nativeGetSupportTimeLapse(getDevice().getDeviceHandle(), getChannelId());
    }

    public boolean getIsSupportAiPeople(){
        return mDBChannelInfo != null && mDBChannelInfo.getIsSupportAiPeople();
    }

    public boolean getIsSupportAiVehicle(){
        return mDBChannelInfo != null && mDBChannelInfo.getIsSupportAiVehicle();
    }

    public boolean getIsSupportAiOther(){
        return mDBChannelInfo != null && mDBChannelInfo.getIsSupportAiOther();
    }

    public boolean getIsSupportAiFace(){
        return mDBChannelInfo != null && mDBChannelInfo.getIsSupportAiFace();
    }

    public boolean getIsSupportAiDogCat(){
        return mDBChannelInfo != null && mDBChannelInfo.getIsSupportAiDogCat();
    }

    public boolean getCanUseAiDogCat(){
        // Needs both stored dog-cat support and a cached AI config that enables that type.
        if(!getIsSupportAiDogCat()){
            return false;
        }
        AiCfgInfo aiCfgInfo = getChannelRemoteManager().getAiCfg();
        if(aiCfgInfo == null){
            return false;
        }
        return aiCfgInfo.isDetectDogCatType();
    }

    public boolean getIsSupportAiDetect(){
        return mDBChannelInfo != null && mDBChannelInfo.getIsSupportAiDetect();
    }

    public boolean getIsSupportAIDetectArea(){
        return mDBChannelInfo != null && mDBChannelInfo.getIsSupportAiDetectArea();
    }

    public boolean getIsSupportAIStayTime(){
        return mDBChannelInfo != null && mDBChannelInfo.getIsSupportAiStayTime();
    }

    public boolean getIsSupportAISensitivity(){
        return mDBChannelInfo != null && mDBChannelInfo.getIsSupportAiSensitivity();
    }

    public boolean getIsSupportAITargetSize(){
        return mDBChannelInfo != null && mDBChannelInfo.getIsSupportAiTargetSize();
    }

    public boolean getIsSupportAiTrack(){
        return mDBChannelInfo != null && mDBChannelInfo.getIsSupportAiTrack();
    }

    public boolean getIsSupportGuardPoint(){
        return mDBChannelInfo != null && mDBChannelInfo.getIsSupportGuardPoint();
    }

    public boolean getIsSupportPTSelfTest(){
        return mDBChannelInfo != null && mDBChannelInfo.getIsSupportPTSelfTest();
    }

    public boolean getIsSupportOnly4DirectionsPTZ(){
        // Read from the ability info filled by getChannelAbilityJni, not from the record.
        return mChannelAbilityInfo != null && mChannelAbilityInfo.isOnly4DirectionsPTZ();
    }

    public int getNumberOfUsingCruiseDB() {
        return mDBChannelInfo.getNumberOfUsingCruise();
    }

    public TimeLapseInfoData getTimeLapseInfo() {
        return mTimeLapseInfo;
    }

    public ArrayList<TimeLapseTaskData> getTimeLapseTaskData() {
        return mTimeLapseInfo.getTimeLapseTaskDataList();
    }

    public void setTimeLapseTaskData(ArrayList<TimeLapseTaskData> mTimeLapseInfoDataList) {
        this.mTimeLapseInfo.setTimeLapseTaskDataList(mTimeLapseInfoDataList);
    }

    public TimeLapseInfoData getTimeLapseData() {
        return  mTimeLapseInfo;
    }

    public boolean isNotifyExcessAlarm() {
        // Returns false in this class, which the battery notification check in requestBatteryInfo
        // reads.
        return false;
    }

    public int setMotionSoundJni(boolean isOpen) {
        return 0;
    }
}

package com.android.bc.devicemanager;

import android.os.Parcelable;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.remoteConfig.Model.TimeLapseInfoData;
import com.android.bc.sdkdata.live.crop.CropInfo;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.BatteryAnalysisBean;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.BatteryInfo;
import com.android.bc.sdkdata.remoteConfig.PTZ.CruiseInfo;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.talk.TalkAbility;
import com.bc.greendao.DBChannelInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class Channel implements Parcelable, Cloneable, OnlineMonitored {

    public static final int MAX_CHANNEL_COUNT = 32;

/**
     * 电池上传agent分析区别 测试与正式因为server不同
     */
    public static final String BATTERY_URL_BEGIN_STRING = "https://api.vendor.example/v1.0/devices/";
    /**
     * Both battery prefixes end in "/v1.0/devices/", so switching between test and production
     * changes only the scheme and host.
     */
    public static final String BATTERY_TEST_URL_BEGIN_STRING = "http://203.0.113.10:8088/v1.0/devices/";


    /**
     * This pool is static, so one pool is shared by every Channel instance.
     */
    private static ExecutorService mSnapFixedThreadPool;

    /**
     * Android requires a public static CREATOR on every Parcelable. Being final and unset here, it
     * must be assigned exactly once in a static initializer.
     */
    public static final Parcelable.Creator<Channel> CREATOR;

    /**
     * 1 marks a selected channel and 0 an unselected one.
     */
    public static final int IS_SELECTED = 1;

    public static final int IS_NOT_SELECTED = 0;

    /**
     * Stream types are the distinct values 0 to 4, and CHANNEL_STREAM_CROP is the highest.
     */
    public static final int CHANNEL_STREAM_FLUENT = 0;

    public static final int CHANNEL_STREAM_BALANCE = 1;

    public static final int CHANNEL_STREAM_CLEAR = 2;

    public static final int CHANNEL_STREAM_CUSTOM = 3;

    public static final int CHANNEL_STREAM_CROP = 4;

    /**
     * 0 is a recording from preview and 1 is a recording from playback.
     */
    public static final int RECORD_TYPE_PREVIEW = 0;

    public static final int RECORD_TYPE_PLAYBACK = 1;

    public static final String FILE_PREFIX = "file://";

    public static final String SNAP_TEMP_PREFIX = "temp";

    /**
     * Snapshot names made from these parts end in ".jpg", with the parts joined by "_".
     */
    public static final String SNAP_FORMAT = ".jpg";

    public static final String SNAP_FILE_NAME_SEPARATOR = "_";

    public static final String MSG_VALUE_KEY_SNAP_FILE_NAME_KEY = "MSG_VALUE_KEY_SNAP_FILE_NAME_KEY";

    /**
     * The string value is "DEVICE_LIST_DATA_CHANGE_SNAP", without the "_PHOTO" of the constant
     * name. Anything that matches this key must use that value.
     */
    public static final String DEVICE_LIST_DATA_CHANGE_SNAP_PHOTO = "DEVICE_LIST_DATA_CHANGE_SNAP";

    public static final String UID_TEST_HEADER = "TEST";

    public static final String ANTI_FLICKER_SP_KEY = "ANTI_FLICKER_SP_KEY";

    public static final String CHANNEL_PRESET_ID_KEY = "CHANNEL_PRESET_ID_KEY";

    public static final String EDIT_CHANNEL_KEY = "EDIT_CHANNEL_KEY";

    public static final String EDIT_CHANNEL_ID_KEY = "EDIT_CHANNEL_ID_KEY";

    /**
     * 缓存的遮挡块数据
     */
    private int[] cacheShelters;

    /**
     * These final fields must be assigned in every constructor, or the class will not compile.
     */
    private final String TAG;

    private final Object mLock;

    private DBChannelInfo mDBChannelInfo;

    private DeviceOnlineInfo mOnlineInfo;

    /**
     * 预览状态
     */
    private int mPreviewStatus;

    /**
     * 预览帧数据的锁
     */
    private final Object mPreviewFrameLock;

    /**
     * 预览录像帧数据
     */
    private YUVFrameData mPreviewFrameData;

    /**
     * 回放帧数据的锁
     */
    private final Object mPlaybackFrameLock;

    /**
     * 回放录像帧数据
     */
    private YUVFrameData mPlaybackFrameData;

    /**
     * 预览音频帧数据的锁
     */
    private final Object mPreviewAudioLock;

    /**
     * 回放音频帧数据的锁
     */
    private final Object mPlaybackAudioLock;

    /**
     * 对讲数据的锁
     */
    private final Object mTalkLockObject;

    /**
     * 预览音频数据
     */
    private BCAudioData mPreviewAudioData;

    /**
     * 回放音频数据
     */
    private BCAudioData mPlaybackAudioData;

    /**
     * 回放状态
     */
    private int mPlaybackStatus;

    /**
     * 预览打开的回调代理
     */
    private ICallbackDelegate mLiveOpenCallbackDelegate;

    /**
     * 回放的回调代理
     */
    private ICallbackDelegate mPlaybackOpenCallbackDelegate;

    /**
     * 录像搜索回调代理
     */
    private ICallbackDelegate mBaseFilesSearchCallbackDelegate;

    /**
     * 报警录像搜索相关数据
     */
    private final AlarmFilesSearchInfo mAlarmBuffer;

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
    private PlaybackSearchInfo mPlaybackSearchInfo;

    /**
     * 预览观察者对象
     */
    private ChannelPreviewObservable mPreviewObservable;

    /**
     * 回放观察者对象
     */
    private ChannelPlaybackObservable mPlaybackObservable;

    private ChannelTalkStateObservable mTalkStateObservable;

    private ChannelSnapObservable mSnapObservable;

    /**
     * 预览是否正在录像
     */
    private Boolean mIsPreviewRecord;

    /**
     * 回放是否正在录像
     */
    private Boolean mIsPlaybackRecord;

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
    private int mLastSteamType;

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
    private BatteryAnalysisBean mBatteryAnalysisBean;

    /**
     * 是否低电量
     */
    public boolean mIsLowPower;

    /**
     * 是否在充电
     */
    public boolean mIsCharging;

    /**
     * 在未充电的情况下是否低电量
     */
    private boolean mIsLowPowerWithoutCharge;

    /**
     * 是否检测到移动
     */
    private boolean mIsMotion;

    private int mMotionAiType;

    /**
     * 是否打开补光灯
     */
    private boolean mIsFloodlightOpen;

    /**
     * 电池是否异常
     */
    private boolean mIsBatteryAbnormal;

    /**
     * 是否正在配置预览裁切
     */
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
         * Shelter is a non-static inner class, so each instance is tied to a Channel. Its
         * constructor is package-private, so only code in this package can create one. The fields
         * are public and mutable.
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
     * Preview states run from -1 down to -10, and playback states run from 1 to 9. The two ranges
     * never overlap, so a status value alone shows which family it belongs to.
     */
    public static final int PREVIEW_STATUS_OPENING = -2;
    public static final int PREVIEW_STATUS_OPEN_SUCCESS = -3;
    public static final int PREVIEW_STATUS_OPEN_FAILED = -4;
    public static final int PREVIEW_STATUS_RECONNECT = -5;
    public static final int PREVIEW_STATUS_OPEN_TIME_OUT = -6;
    public static final int PREVIEW_STATUS_CLOSE = -7;
    public static final int PREVIEW_STATUS_WAITING_STREAM = -8;
    public static final int PREVIEW_STATUS_VIDEO_LOST = -9;
    public static final int PREVIEW_STATUS_CAMERA_UNBIND = -10;

    /**
     * 回放状态
     */
    public static final int PLAYBACK_STATUS_NONE = 1;
    /**
     * Playback states are positive, 1 to 9, kept apart from the negative preview states.
     */
    public static final int PLAYBACK_STATUS_OPENING = 2;
    public static final int PLAYBACK_STATUS_CLOSE = 3;
    public static final int PLAYBACK_STATUS_OPEN_TIME_OUT = 4;
    public static final int PLAYBACK_STATUS_OPEN_FAILED = 5;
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

    private ChannelRemoteManager mChannelRemoteManager;

    /**
     * 远程对讲能力信息
     */
    private TalkAbility mTalkAbilityInfo;

    /**
     * 通道能力
     */
    private final ChannelAbilityInfo mChannelAbilityInfo;

    /**
     * 编码配置
     */
    private ArrayList<EncodeProfile> mEncodeProfiles;

    /**
     * PTZ预置点信息
     */
    private ArrayList<String> mPTZPresetInfoList;

    /**
     * 巡航信息
     */
    private CruiseInfo mCruiseInfo;

    /**
     * 预览窗口是否为画中画模式
     */
    private boolean mIsPreviewOnPictureInPicture;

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
    private final TimeLapseInfoData mTimeLapseInfo;

    /**
     * 缩放裁剪信息
     */
    private final CropInfo mCropInfo;

    /**
     * 停止预览的任务
     */
    public final Runnable stopLiveRunnable;

    /**
     * 所属设备
     */
    private final Device mDevice;

}

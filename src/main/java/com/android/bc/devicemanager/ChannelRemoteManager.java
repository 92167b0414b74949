/*
 * Shared store of one channel's settings as the device last reported them. Each setting is an
 * object held by reference: a getter hands out the live object, and a setter swaps in a new one.
 * The AI detect, ringtone and guard-point holders are public fields that other code assigns
 * directly; only some of them have getters. The PT self-test state is a plain int that starts as
 * unknown. clone copies only the references, so a copy and this manager share every holder until
 * one of them is given a new object.
 */
package com.android.bc.devicemanager;

import android.util.Log;

import com.android.bc.remoteConfig.detect.AiDetectInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BuzzerTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.FtpTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.RecordTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneAbility;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneCfg;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneFileInfo;
import com.android.bc.sdkdata.remoteConfig.Floodlight.FloodlightInfo;
import com.android.bc.sdkdata.remoteConfig.LED.LedState;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraISPData;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraModeInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.DayNightThresholdInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.OSDData;
import com.android.bc.sdkdata.remoteConfig.OSD.ZoomAndFocusInfo;
import com.android.bc.sdkdata.remoteConfig.PTZ.GuardPointInfo;
import com.android.bc.sdkdata.remoteConfig.RF.BaseChannelRFDetector;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;

/**
 * The remote settings of one channel as the device last reported them. Channel's callbacks fill
 * these holders (creating one on its first report), the setting screens read and edit them, and
 * the Channel's remote...Jni methods send them back. A holder stays null until its first report.
 */
public class ChannelRemoteManager implements Cloneable {
    private static final String TAG = "ChannelRemoteManager";

    /** PT self-test state is unknown until the device reports it. */
    public static final int PT_SELF_TEST_STATE_UNKNOWN = -1;

    /**
     * Each private holder below starts null and stays null until a setter stores the device's
     * first report, so readers must check for null before use.
     */
    private MDetector mMDDetector;
    private EncodeCurrentSel mEncodeCurrentSel;
    private ZoomAndFocusInfo mZoomAndFocusInfo;
    private EmailTaskInfo mEmailTaskInfo;
    private FtpTaskInfo mFtpTaskInfo;
    private PushTaskInfo mPushTaskInfo;
    private AudioTaskInfo mAudioTaskInfo;
    private RecordTaskInfo mRecordTaskInfo;
    private BuzzerTaskInfo mBuzzerTaskInfo;
    private RingtoneCfg mRingtoneCfg;
    private LedState mLedState;
    private OSDData mOSDData;
    private DayNightThresholdInfo mDayNightThresholdInfo;
    private CameraISPData mCameraISPData;
    private CameraModeInfo mCameraModeInfo;
    private FloodlightInfo mFloodlightInfo;
    private BaseChannelRFDetector mBaseChannelRFDetector;
    /**
     * Starts at PT_SELF_TEST_STATE_UNKNOWN (-1); setPTSelfTestState accepts any int without
     * checking it.
     */
    private int mPTSelfTestState = PT_SELF_TEST_STATE_UNKNOWN;

    /**
     * Public so the channel's callbacks can assign them directly. mRingtoneFileInfo and
     * mRingtoneAbility have no getter in this class and are read as fields.
     */
    public AiCfgInfo mAiCfgInfo;
    public AiDetectInfo mHumanDetectInfo;
    public AiDetectInfo mCarDetectInfo;
    public AiDetectInfo mAnimalDetectInfo;
    public AiDetectInfo mOtherDetectInfo;
    public RingtoneFileInfo mRingtoneFileInfo;
    public RingtoneAbility mRingtoneAbility;
    public GuardPointInfo mGuardPointInfo;

    /**
     * Every holder starts null and the PT state starts unknown.
     */
    public ChannelRemoteManager() {
    }

    /**
     * Returns the same object the callbacks filled, not a copy, so edits through it change what
     * every other reader sees.
     */
    public MDetector getMDDetector() {
        return mMDDetector;
    }

    /**
     * Replaces the reference; code still holding the old object keeps the old values.
     */
    public void setMDDetector(MDetector mdDetector) {
        mMDDetector = mdDetector;
    }

    public EncodeCurrentSel getEncodeCurrentSel() {
        return mEncodeCurrentSel;
    }

    public void setEncodeCurrentSel(EncodeCurrentSel encodeCurrentSel) {
        mEncodeCurrentSel = encodeCurrentSel;
    }

    public ZoomAndFocusInfo getZoomAndFocusInfo() {
        return mZoomAndFocusInfo;
    }

    public void setZoomAndFocusInfo(ZoomAndFocusInfo zoomAndFocusInfo) {
        mZoomAndFocusInfo = zoomAndFocusInfo;
    }

    public EmailTaskInfo getEmailTaskInfo() {
        return mEmailTaskInfo;
    }

    public void setEmailTaskInfo(EmailTaskInfo emailTaskInfo) {
        mEmailTaskInfo = emailTaskInfo;
    }

    public FtpTaskInfo getFtpTaskInfo() {
        return mFtpTaskInfo;
    }

    public void setFtpTaskInfo(FtpTaskInfo ftpTaskInfo) {
        mFtpTaskInfo = ftpTaskInfo;
    }

    public PushTaskInfo getPushTaskInfo() {
        return mPushTaskInfo;
    }

    public void setPushTaskInfo(PushTaskInfo pushTaskInfo) {
        mPushTaskInfo = pushTaskInfo;
    }

    public AudioTaskInfo getAudioTaskInfo() {
        return mAudioTaskInfo;
    }

    public void setAudioTaskInfo(AudioTaskInfo audioTaskInfo) {
        mAudioTaskInfo = audioTaskInfo;
    }

    public RecordTaskInfo getRecordTaskInfo() {
        return mRecordTaskInfo;
    }

    public void setRecordTaskInfo(RecordTaskInfo recordTaskInfo) {
        mRecordTaskInfo = recordTaskInfo;
    }

    public BuzzerTaskInfo getBuzzerTaskInfo() {
        return mBuzzerTaskInfo;
    }

    public void setBuzzerTaskInfo(BuzzerTaskInfo buzzerTaskInfo) {
        mBuzzerTaskInfo = buzzerTaskInfo;
    }

    public RingtoneCfg getRingtoneCfg() {
        return mRingtoneCfg;
    }

    public void setRingtoneCfg(RingtoneCfg ringtoneCfg) {
        mRingtoneCfg = ringtoneCfg;
    }

    public LedState getLedState() {
        return mLedState;
    }

    public void setLedState(LedState ledState) {
        mLedState = ledState;
    }

    public OSDData getOSDData() {
        return mOSDData;
    }

    public void setOSDData(OSDData osdData) {
        mOSDData = osdData;
    }

    public DayNightThresholdInfo getDayNightThresholdInfo() {
        return mDayNightThresholdInfo;
    }

    public void setDayNightThresholdInfo(DayNightThresholdInfo dayNightThresholdInfo) {
        mDayNightThresholdInfo = dayNightThresholdInfo;
    }

    public CameraISPData getCameraISPData() {
        return mCameraISPData;
    }

    public void setCameraISPData(CameraISPData cameraISPData) {
        mCameraISPData = cameraISPData;
    }

    public CameraModeInfo getCameraModeInfo() {
        return mCameraModeInfo;
    }

    public void setCameraModeInfo(CameraModeInfo cameraModeInfo) {
        mCameraModeInfo = cameraModeInfo;
    }

    public FloodlightInfo getFloodlightInfo() {
        return mFloodlightInfo;
    }

    public void setFloodlightInfo(FloodlightInfo floodlightInfo) {
        mFloodlightInfo = floodlightInfo;
    }

    public BaseChannelRFDetector getBaseChannelRFDetector() {
        return mBaseChannelRFDetector;
    }

    public void setBaseChannelRFDetector(BaseChannelRFDetector baseChannelRFDetector) {
        mBaseChannelRFDetector = baseChannelRFDetector;
    }

    public int getPTSelfTestState() {
        return mPTSelfTestState;
    }

    /**
     * The value is stored as given, so a report of -1 puts the state back to unknown.
     */
    public void setPTSelfTestState(int state) {
        mPTSelfTestState = state;
    }

    /**
     * Reads the public mAiCfgInfo field, which may be null when no AI config has been reported.
     */
    public AiCfgInfo getAiCfg() {
        return mAiCfgInfo;
    }

    /**
     * The four AI detect getters each return their own public field, one per detected kind, null
     * until its report arrives.
     */
    public AiDetectInfo getHumanDetectInfo() {
        return mHumanDetectInfo;
    }

    public AiDetectInfo getCarDetectInfo() {
        return mCarDetectInfo;
    }

    public AiDetectInfo getAnimalDetectInfo() {
        return mAnimalDetectInfo;
    }

    public AiDetectInfo getOtherDetectInfo() {
        return mOtherDetectInfo;
    }

    public GuardPointInfo getGuardPointInfo() {
        return mGuardPointInfo;
    }

    /**
     * Shallow copy: the clone refers to the same holders, which a setting screen replaces through
     * the setters when it keeps an unchanged copy.
     */
    @Override
    public Object clone() {
        // Object.clone copies every field, the holder references included, so the copy and this
        // manager share the same holder objects.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            Log.e(TAG, "(clone) --- " + e.getMessage());
            // The fallback is a fresh manager with every holder null and the PT state unknown.
            // Because the class implements Cloneable, super.clone does not throw here.
            return new ChannelRemoteManager();
        }
    }
}

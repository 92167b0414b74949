package com.android.bc.devicemanager;

import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.JniAPI;
import com.android.bc.api.JniRetData;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.live.crop.CropInfo;
import com.android.bc.sdkdata.remoteConfig.PTZ.CruiseInfo;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.talk.TalkAbility;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * BC channel class to store the channel data.
 */
public class Channel implements Parcelable, Cloneable, OnlineMonitored {

    private int mPreviewStatus;
    private final Object mPreviewFrameLock;
    private final Object mPlaybackFrameLock;
    private final Object mPreviewAudioLock;
    private final Object mPlaybackAudioLock;
    private YUVFrameData mPreviewFrameData;
    private YUVFrameData mPlaybackFrameData;
    private BCAudioData mPreviewAudioData;
    private BCAudioData mPlaybackAudioData;
    private int mPlaybackStatus;
    private Boolean mIsPreviewRecord;
    private long mPreviewRecordStartMillis;
    private Boolean mIsPlaybackRecord;
    private long mPlaybackRecordStartMillis;
    private ChannelPreviewObservable mPreviewObservable;
    private ChannelPlaybackObservable mPlaybackObservable;
    private DBChannelInfo mDBChannelInfo;
    private ChannelRemoteManager mChannelRemoteManager;
    private TalkAbility mTalkAbilityInfo;
    private ArrayList<EncodeProfile> mEncodeProfiles;
    private final CropInfo mCropInfo;
    private ArrayList<String> mPTZPresetInfoList;
    private CruiseInfo mCruiseInfo;
    private boolean mIsMotion;                  //the channel status is moving or not in live preview
    private int mMotionAiType;                  //bit mask of the ai types of the motion
    private boolean mIsFloodlightOpen;

    private boolean mIsPreviewCropping;// true: crop in preview.  false: not crop in preview.

    private final Device mDevice;

    /**
     * Get whether the ISP first frame strategy is supported, queried from the SDK.
     *
     * @return true if the SDK reports the ISP first frame strategy as supported for this channel
     */
    public boolean getSupportIspFirstFrameStrategySDK() {
        // Without a device there is no handle to query, so false is returned.
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        } else {
            return JniAPI.nativeGetSupportIspFirstFrameStrategy(getDevice().getDeviceHandle(), getChannelId());
        }
    }

    private void initPresetInfoList() {
        mPTZPresetInfoList.clear();
        // The list is cleared first so that repeated calls always leave exactly 64 empty entries.
        // Presets can then be set by index 0 to 63 without growing the list.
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
        // The field is created lazily. The second null check inside the lock stops two threads
        // that both passed the first check from each creating an instance.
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
        JniRetData ret = new JniRetData();
        JniAPI.nativeGetIsPlaybackOpen(getDevice().getDeviceHandle(), getChannelId(), ret);
        return ret.boolValue();
    }

    public boolean getIsPlaybackInOpen() {
        // Only these three status values count as playback being open. Every other value counts as
        // closed.
        return mPlaybackStatus == 2
                || mPlaybackStatus == 7
                || mPlaybackStatus == 6;
    }

    public int getDeviceId() {
        // The stored device ID is a Long and is narrowed to an int here.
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
        // A base station channel takes the name of the bound device, found by UID. It falls back
        // to the stored binding name when no such device is known.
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
            // The channel number is one-based and zero-padded to two digits. For example, index 0
            // gives "01" and index 11 gives "12". Index 99 gives "100", since the padding never
            // truncates.
            String string = String.format("%02d", getChannelId() + 1);
            return GlobalApplication.getInstance().getBaseContext().getResources().getString(R.string.common_channel) + " " + string;
        }
    }

    public BCAudioData getPreviewAudioData() {
        synchronized (mPreviewAudioLock) {
            // Audio data is handed out as a clone made under the lock. It must have been set
            // before, since clone is called on the field directly.
            return (BCAudioData) mPreviewAudioData.clone();
        }
    }

    public YUVFrameData getPreviewFrameData() {
        synchronized (mPreviewFrameLock) {
            // Frame data is returned as the same object, not a copy. The lock only covers reading
            // the reference.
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
        // The file work is deferred through the device's post. The paths are computed when that
        // work runs, not when saveSnap is called.
        device.post(() -> {
            String snapPath = getChannelLiveSnapPath();
            String tempPath = getChannelLastFrameTempPath();
            File snapFile = new File(snapPath);
            File tempFile = new File(tempPath);
            // The old snap is deleted before the rename because File.renameTo may fail when the
            // target exists. If the rename then fails, the old snap is already gone and the image
            // cache is not cleared.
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
        // This getter and the capability getters like it return false when no database info has
        // been set.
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
        // A base channel needs both a binding and a video signal. Any other channel only needs the
        // video not to be lost.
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
        return getIsSupportAudioTaskEnable() || isSupportMdAudio() || getIsSupportPirAudioToggle();
    }

    public void setIsPreviewRecord(Boolean isPreviewRecord) {
        this.mIsPreviewRecord = isPreviewRecord;
        // The start time is reset on every call, including when recording stops. It is only
        // meaningful while recording is true.
        this.mPreviewRecordStartMillis = System.currentTimeMillis();
        mPreviewObservable.previewRecordStateChanged();
    }

    public boolean getIsLiveRecord() {
        // Auto-unboxing means setIsPreviewRecord must have been called first. A null value throws
        // here.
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
        // Same as the preview case: setIsPlaybackRecord must have been called before this.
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
            return;
        }
        // The early return compares against the stored value, which may already be an override (-9
        // or -10). After an override, asking for the same status again still runs the checks and
        // notifies observers.
        mPreviewStatus = previewStatus;
        // The channel has no camera
        if (!getIsHasCamera()) {
            mPreviewStatus = -9;
        }
        // The base channel is unbound
        if (getIsBaseChannel() && !getIsBaseBindingChannel()) {
            mPreviewStatus = -10;
        }
        // Observers are notified whenever the requested value differed, even if the override makes
        // the stored value the same as before.
        mPreviewObservable.previewStatusChanged();
    }

    public int getPreviewStatus() {
        return mPreviewStatus;
    }

    public void setPlaybackStatus(int playbackStatus) {
        // Repeated reports of the same playback status do not notify observers.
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
        // Without database info the channel is reported as not selected.
        if (mDBChannelInfo == null) {
            Utility.showErrorTag();
            return 0;
        }

        // Base station channels are never reported as selected, whatever is stored.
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
        // Exact resolution strings are mapped to megapixel labels. For example, 2560*1440 =
        // 3,686,400 pixels is labelled 4MP, and 2304*1296 = 2,985,984 is labelled 3MP. Any other
        // string, such as "1920*1080", is returned unchanged.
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

    /**
     * The temp file shares the live snap name with a "temp" prefix. For example, device 3, channel
     * 0 gives "temp3_0.jpg", which saveSnap moves to "3_0.jpg".
     */
    String getChannelLastFrameTempPath() {
        return GlobalApplication.getInstance().getSnapCachePath()
                + "temp" + getDeviceId() + "_" + getChannelId() + ".jpg";
    }

    public String getChannelLiveSnapPath() {
        return GlobalApplication.getInstance().getSnapCachePath()
                + getDeviceId() + "_" + getChannelId() + ".jpg";
    }

    public String getChannelPlaybackSnapPath() {
        // For example, device 3, channel 0 gives "3_0_playback.jpg", kept apart from the live snap
        // "3_0.jpg".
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
        // Both values are replaced together and observers are always notified, even when nothing
        // changed.
        this.mIsMotion = isMoving;
        this.mMotionAiType = aiType;
        mPreviewObservable.previewAlarmReportChanged();
    }

    public boolean isHavePeopleAlarm() {
        // The AI type is a bit mask, so several of these checks can be true at the same time.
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
        // Only a real change of the floodlight state is passed on to observers.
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
        // The stream selection packs two values. Bits 0-7 hold the live stream type and bits 8-15
        // hold the full screen stream type. For example, 0x0201 gives a full screen type of 2 and
        // a live type of 1.
        return ((mDBChannelInfo.getStreamSel() >> 8) & 0x000000FF);
    }

    public void setFullScreenStreamType(int streamType) {
        int newStreamSel = mDBChannelInfo.getStreamSel();
        // Only bits 8-15 are replaced, and the other bits are kept. For example, 0x0301 with
        // streamType 1 becomes 0x0101. Values above 0xFF are cut to their low byte.
        newStreamSel = (newStreamSel & 0xFFFF00FF) | ((streamType & 0xFF)<<8);

        mDBChannelInfo.setStreamSel(newStreamSel);
        // This setter writes the change to the database. setStreamType does not, so the live type
        // is only changed in memory until something else saves it.
        GlobalAppManager.getInstance().updateChannelInfoInDB(mDBChannelInfo);
    }

    public void setStreamType(int streamType) {
        int streamSel = mDBChannelInfo.getStreamSel();
        // Only bits 0-7 are replaced, so the full screen type in bits 8-15 survives. Observers are
        // told even if the value did not change.
        streamSel = (streamSel & 0xFFFFFF00) | (streamType & 0xFF);
        mDBChannelInfo.setStreamSel(streamSel);
        mPreviewObservable.previewStreamTypeChanged();
    }

    public int getStreamType() {
        // While cropping, 4 is reported no matter what is stored. The stored selection is left
        // alone, so it comes back once cropping is turned off.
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
}

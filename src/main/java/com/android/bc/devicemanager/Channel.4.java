package com.android.bc.devicemanager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Parcelable;
import android.util.Log;
import com.android.bc.api.JniAPI;
import com.android.bc.api.JniRetData;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.remoteConfig.detect.AiDetectInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneAbility;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneCfg;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneFileInfo;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;
import com.android.bc.sdkdata.talk.TalkAbility;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Per-channel wrapper that forwards talk, ringtone, AI-detect and snapshot requests to JniAPI,
 * using the device handle and this channel's id. Replies from the SDK come back through the
 * callback methods.
 */
public class Channel implements Parcelable, Cloneable, OnlineMonitored {

    private static ExecutorService mSnapFixedThreadPool;
    /**
     * Guards talkSend and talkClose so a close never runs in the middle of a native send on the
     * same channel.
     */
    private final Object mTalkLockObject;
    private ChannelSnapObservable mSnapObservable;
    private DBChannelInfo mDBChannelInfo;
    private PlaybackSearchInfo mPlaybackSearchInfo;
    private RemoteFileInfo mPlaybackOpenFile;
    private final AlarmFilesSearchInfo mAlarmBuffer;
    private TalkAbility mTalkAbilityInfo;
    private ChannelTalkStateObservable mTalkStateObservable;

    public boolean talkSend(byte[] data, int len, float power) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        synchronized (mTalkLockObject) {
            int result = JniAPI.nativeAudioTalkSendStream(getDevice().getDeviceHandle(), getChannelId(), data, len, power);
            // Only a non-negative native result counts as sent.
            return result >= 0;
        }
    }

    public int talkClose() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        synchronized (mTalkLockObject) {
            int result = JniAPI.nativeAudioTalkClose(getDevice().getDeviceHandle(), getChannelId());
            // Observers are notified after the native close whatever its result, and while the
            // talk lock is still held.
            mTalkStateObservable.talkStateChange(this);
            return result;
        }
    }

    /**
     * Returns CLOSED when no device is attached and NOTREADY when the native query returns a
     * negative value. Otherwise the state comes from the value the SDK wrote into talkState.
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

    public void setSupportDayNightMode(boolean supportDayNightMode) {
        mDBChannelInfo.setSupportDayNightType(supportDayNightMode);
    }

    public boolean isSupportDayNightMode() {
        return mDBChannelInfo.getSupportDayNightType();
    }

    /**
     * Only the first audio config entry is updated, and channelHandle and channelID are not used.
     * If no TalkAbility has been set yet, the reply is dropped.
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
     * Returns a new empty list when no search has run, so callers can iterate without a null
     * check. Changes made to that list are not stored anywhere.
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

    public synchronized List<RemoteFileInfo> getAlarmFiles() {
        return mAlarmBuffer.getFiles();
    }

    public boolean getIsSearchingFiles() {
        return mPlaybackSearchInfo != null && mPlaybackSearchInfo.isSearching();
    }

    /**
     * Unlike getRemoteFiles, this has no null check, so a search info must have been set before
     * calling it.
     */
    public PlaybackSearchInfo getLastSearchInfo() {
        return (PlaybackSearchInfo) mPlaybackSearchInfo.clone();
    }

    /*####### Sound ########*/
    public int getRingtoneCfgJni() {
        return JniAPI.nativeRemoteGetRingtoneCfg(getDevice().getDeviceHandle(), getChannelId());
    }
    public int setRingtoneCfgJni(int iTimeout, int iRingtoneSelect, int iVolume, int preAlarm) {
        // The shared preference flag is written before the native call, so it is set even when the
        // call then fails.
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);
        return JniAPI.nativeRemoteSetRingtoneCfg(getDevice().getDeviceHandle(), getChannelId(), iTimeout, iRingtoneSelect, iVolume, preAlarm);
    }

    public int muteAlarmAudioJni(boolean isMute) {
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);
        return JniAPI.nativeRemoteMuteAlarmAudio(getDevice().getDeviceHandle(), getChannelId(), isMute);
    }

    public int getRingtoneFileInfoJni() {
        return JniAPI.nativeRemoteGetRingtoneFileInfo(getDevice().getDeviceHandle(), getChannelId());
    }

    public int getRingtoneAbilityJni() {
        return JniAPI.nativeRemoteGetRingtoneAbility(getDevice().getDeviceHandle(), getChannelId());
    }

    public int getChannelVersionInfoJni() {
        return JniAPI.nativeRemoteGetChannelVersionInfo(getDevice().getDeviceHandle(), getChannelId());
    }

    public int importRingtoneJni(String sourceFile, String saveAs) {
        return JniAPI.nativeRemoteImportRingtone(getDevice().getDeviceHandle(), getChannelId(), sourceFile, saveAs);
    }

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
     * The SDK capability queries return false when no device is attached instead of asking the
     * SDK.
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
     * Reads the cached database flag rather than querying the SDK, and reports false when no DB
     * record is attached.
     */
    public boolean getSupportManualAlarm() {
        if (mDBChannelInfo == null) {
            return false;
        }
        return mDBChannelInfo.getIsSupportManualAlarm();
    }

    /*######### Call back #############*/
    public void getRingtoneFileInfoCallback(int iFrameNo, int iRet, int iChn, int iCapacity, String soureFileName, String targetFileName) {
        // Replies for another channel are logged and dropped before anything is published for
        // their frame number.
        if (iChn != getChannelId()) {
            Log.e(getClass().getName(), "(getRingtoneFileInfoCallback) --- illegal channel");
            return;
        }
        // The holder is created on the first reply and then reused, with its fields overwritten on
        // every later reply.
        if (null == getChannelRemoteManager().mRingtoneFileInfo) {
            getChannelRemoteManager().mRingtoneFileInfo = new RingtoneFileInfo();
        }
        getChannelRemoteManager().mRingtoneFileInfo.fileSize = iCapacity;
        getChannelRemoteManager().mRingtoneFileInfo.sourceFileName = soureFileName;
        getChannelRemoteManager().mRingtoneFileInfo.adpcmFileName = targetFileName;
        CMDSubscriptionCenter.publish(this, iFrameNo, iRet);
    }

    /**
     * No channel id is passed in, so every reply overwrites this channel's AI config holder.
     */
    public void remoteGetAiCfgCallback(int iFrameNo, int iRet, String sValidField, int iDetectType, int iSmartTrackVersion, int iSmartTrack, int iSmartTrackType, int iSmartTrackPTType) {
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
        // Detect types 1, 2, 4 and 5 each fill their own holder. Any other type updates nothing,
        // but it is still published.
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
        // The detect type is published together with the frame number, so subscribers can tell
        // which holder changed.
        CMDSubscriptionCenter.publish(this, iFrameNo, iDetectType, iRet);
    }

    public void getRingtoneCfgCallback(int iFrameNo, int iRet, int iChn, int iTimeout, int iRingtoneSelect, int iVolume, int preAlarm) {
        if (iChn != getChannelId()) {
            Log.e(getClass().getName(), "(getRingtoneCfgCallback) --- illegal channel" + iChn);
            return;
        }
        // Missing config is created and registered through the manager's setter before its fields
        // are filled in.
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

    /**
     * Same channel filter and lazy creation as the other ringtone callbacks. Every field is
     * replaced on each reply.
     */
    public void getRingtoneAbilityCallback(int iFrameNo, int iRet, int iChn, int iMaxCapacity, int eAudioType, int iSampleRate, int iSamplePrecision, int iLengthPerEncoder, int eSoundTrack) {
        if (iChn != getChannelId()) {
            Log.e(getClass().getName(), "(getRingtoneAbilityCallback) --- illegal channel");
            return;
        }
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

        // A one-element array lets the background task replace the bitmap with its scaled version,
        // because a lambda can only capture effectively final locals.
        Bitmap[] tempBitmap = {null};
        try {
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
                // The original is recycled as soon as the scaled copy exists. The finally block
                // then recycles whichever bitmap the array holds at that point.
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
            // The PNG is written to a temp file and then renamed onto dstPath, so readers of
            // dstPath never see a half-written image.
            File imageFileTemp = new File(channelSnapTempFile);
            if (imageFileTemp.exists()) {
                imageFileTemp.delete();
            }
            try {
                fileOutputStream = new FileOutputStream(imageFileTemp);
                // PNG is lossless, so Android ignores the quality argument of 90 here.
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
                        // Cache entries are evicted before observers are told, so a listener that
                        // reloads the snapshot gets the new file rather than a cached old image.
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
                tempBitmap[0].recycle();
            }
        });
        return true;
    }



    /**
     * Shared thread pool for the channel's snapshot file work.
     */

    private ExecutorService getExecutor() {
        // The pool is static, so at most three snapshot tasks run at once across all channels.
        // Tasks queued by different calls may finish in any order.
        if (mSnapFixedThreadPool == null) {
            mSnapFixedThreadPool = Executors.newFixedThreadPool(3);
        }
        return mSnapFixedThreadPool;
    }

    public void clearImageLoaderSnapCache(String dstPath) {
        if (dstPath == null || dstPath.isEmpty()) {
            return;
        }
        String imageUri = "file://" + dstPath;
        MemoryCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getMemoryCache());
        DiskCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getDiskCache());
    }

    public void deleteChannelSnapInDisk() {
        // Deletion is queued on the same three-thread pool as saves, so it is not ordered against
        // a save that is already queued or running.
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
     * Decodes on the caller's thread and returns null when there is no preview frame.
     */
    public Bitmap getLiveCaptureBitmap() {
        YUVFrameData frameData = getPreviewFrameData();
        if (frameData == null) {
            return null;
        }
        return frameData.getBitmap();
    }

    /**
     * Decodes on the caller's thread and returns null when there is no playback frame.
     */
    public Bitmap getPlaybackCaptureBitmap() {
        YUVFrameData frameData = getPlaybackFrameData();
        if (frameData == null) {
            return null;
        }
        return frameData.getBitmap();
    }
}

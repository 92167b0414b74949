package com.android.bc.devicemanager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.api.JniRetData;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.playback.PLAYBACK_DEF;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.talk.TalkAbility;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds one channel of a device: database info, talk ability, preview and playback frame and audio
 * data, and record search buffers. Each frame and audio field has its own lock object.
 */
public class Channel implements Parcelable, OnlineMonitored, Cloneable
{
    private DBChannelInfo mDBChannelInfo; // Info get from database.

    /* Talk data */
    private TalkAbility mTalkAbilityInfo;
    private final Object mTalkLockObject;

    private ChannelPreviewObservable mPreviewObservable;
    private ChannelTalkStateObservable mTalkStateObservable;

    /* Preview data */
    private YUVFrameData mPreviewFrameData;

    private final Object mPreviewFrameLock;

    private BCAudioData mPreviewAudioData;

    private final Object mPreviewAudioLock;

    /* Playback data */
    private ChannelPlaybackObservable mPlaybackObservable;

    private YUVFrameData mPlaybackFrameData;

    private final Object mPlaybackFrameLock;

    private BCAudioData mPlaybackAudioData;

    private final Object mPlaybackAudioLock;

    private RemoteFileInfo mPlaybackOpenFile;

    private ICallbackDelegate mBaseFilesSearchCallbackDelegate;
    private Boolean mIsPlaybackRecord;

    /* Snapshot*/
    private ChannelSnapObservable mSnapObservable;
    private final AlarmFilesSearchInfo mAlarmBuffer;
    private PlaybackSearchInfo mFileBuffer;
    private PlaybackSearchInfo mPlaybackSearchInfo;
    private ChannelRemoteManager mChannelRemoteManager;

    @Override
    public Object clone()
    {
        // super.clone copies fields by reference. Talk ability, database info, encode profiles and
        // the remote manager are then replaced with copies. The PTZ list is a new list holding the
        // same strings. Fields not replaced, such as the observables, locks and search buffers,
        // stay shared with the original. If super.clone throws, null is returned. If a later step
        // throws, a partly copied clone is returned.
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

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only the device and channel IDs go into the parcel, so a channel read back can carry
        // only those two values.
        dest.writeInt(getDeviceId());
        dest.writeInt(getChannelId());
    }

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
     * Removes every observer of all four kinds: preview, playback, snapshot and talk state.
     */
    public void deleteObservers()
    {
        mPreviewObservable.deleteObservers();
        mPlaybackObservable.deleteObservers();
        mSnapObservable.deleteObservers();
        mTalkStateObservable.deleteObservers();
    }

    public boolean startLive()
    {
        int ret;

        Device device = getDevice();
        if (device == null)
        {
            Utility.showErrorTag();
            return false;
        }
        if (!this.getIsHasCamera())
        {
            return false;
        }

        // Map the channel stream type to the live open type of the SDK
        int liveType;
        // Stream type maps to the live open type as 0→1, 1→4, 2→0, 4→2, and any other value falls
        // back to 1, so a stream type of 3 opens like 0.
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
        // A -103 open result is undone with a close, and the method still reports failure because
        // ret is not 0.
        if (-103 == ret)
        {
            Log.d("Channel", "(nativeLiveClose) --- device handle: " + device.getDeviceHandle() + " channel: " + getChannelId());
            JniAPI.nativeLiveClose(device.getDeviceHandle(), getChannelId());
        }
        return ret == 0;
    }

    public boolean startDisplayLive() {
        int ret;

        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        // Always opens with live type 1. There is no camera check and no -103 handling as in
        // startLive.
        ret = JniAPI.nativeLiveOpen(device.getDeviceHandle(), getChannelId(), 1);
        return ret == 0;
    }

    public boolean stopLive()
    {
        int ret;

        Device device = getDevice();
        if (device == null)
        {
            Utility.showErrorTag();
            return false;
        }

        // A live stream that is not open is left alone, so recording and frame data stay
        // untouched.
        if (!this.isLiveOpen()) {
            return false;
        }

        // Recording is stopped before the live stream is closed.
        if (getIsLiveRecord())
        {
            stopLiveRecord();
        }

        Log.d("Channel", "(nativeLiveClose) --- device handle: " + device.getDeviceHandle() + " channel: " + getChannelId());
        ret = JniAPI.nativeLiveClose(device.getDeviceHandle(), getChannelId());

        // A -104 close result is not flagged as an error, but it still makes the method return
        // false.
        if ((ret != 0)
         && (-104 != ret))
        {
            Utility.showErrorTag();
        }

        // The last frame is saved to disk before the field is cleared. The native frame object is
        // deleted while the lock is still held.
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
        return JniAPI.nativeLiveMute(device.getDeviceHandle(), getChannelId(), isMute);
    }

    public boolean startLiveRecord()
    {
        int ret;

        // The SDK record path must be set up before recording can start.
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
        // A failed start also clears the preview record flag.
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
        // The flag is cleared even when the native stop fails.
        setIsPreviewRecord(false);
        return ret == 0;
    }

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

        // Only stream selection 0 opens the main stream; every other selection opens the non-main
        // stream.
        boolean mainStream = this.getPlaybackStreamSel() == 0;
        String fileName = file.getFileName();
        String fileID = file.getID();
        // Either a file name or a file ID is enough; the file is only rejected when both are
        // empty.
        if (TextUtils.isEmpty(fileName) && (TextUtils.isEmpty(fileID))) {
            Utility.showErrorTag();
            return false;
        }

        // While playback is already open, asking for the same file (by equals) succeeds without
        // reopening. Any other file fails instead of switching.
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
        // The open file is recorded before the native open, and it is cleared again on the cache
        // directory and open failure paths.
        mPlaybackOpenFile = file;

        String playbackCacheDirectory = GlobalApplication.getInstance().getPlaybackCacheFolder();
        if (!Utility.ensureDirectoryExist(playbackCacheDirectory))
        {
            mPlaybackOpenFile = null;
            return false;
        }
        // For device 3, channel 1 the cache name is "cache_3_1". It is appended to the folder with
        // no separator added.
        String cacheFileName = "cache_" + device.getDeviceId() + "_" + getChannelId();
        String cachePath = playbackCacheDirectory + cacheFileName;

        // Channels without a base binding pass an empty UID.
        String baseStationChannelUID = getIsBaseBindingChannel() ? getBaseBindingChannelUID() : "";
        ret = JniAPI.nativeBasePlaybackOpen(this.getDevice().getDeviceHandle(),
            this.getChannelId(), baseStationChannelUID, fileID, fileName,
            cachePath, mainStream, playSpeed);
        if (ret < 0)
        {
            this.setPlaybackStatus(5);
            Utility.showErrorTag(" device: " + this.getDevice().getName()
                + " - channel: " + this.getChannelId() + " - file: " + fileName+ " = error: " + ret);
            mPlaybackOpenFile = null;
            return false;
        }
        ret = JniAPI.nativePlaybackStart(this.getDevice().getDeviceHandle(), this.getChannelId());
        if (ret < 0)
        {
            this.setPlaybackStatus(5);
            Utility.showErrorTag();
        }

        return ret == 0;
    }

    public boolean closePlayBack()
    {
        mPlaybackOpenFile = null;

        // Recording is stopped before playback is stopped and closed.
        if (mIsPlaybackRecord)
        {
            stopPlaybackRecord();
        }

        JniAPI.nativePlaybackStop(this.getDevice().getDeviceHandle(), this.getChannelId());
        JniAPI.nativePlaybackClose(this.getDevice().getDeviceHandle(), this.getChannelId());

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

        // This always reports true; the native stop and close results are ignored.
        return true;
    }

    public boolean pausePlayback()
    {
        if (mIsPlaybackRecord)
        {
            stopPlaybackRecord();
        }

        int ret = JniAPI.nativePlaybackPause(this.getDevice().getDeviceHandle(), this.getChannelId());
        // Observers are notified whether or not the pause succeeded.
        mPlaybackObservable.playbackStatusChanged();
        return ret == 0;
    }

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

    public PLAYBACK_DEF.PLAYBACK_STATE getPlaybackStateJni()
    {
        PLAYBACK_DEF.PLAYBACK_STATE playbackState;
        JniRetData playstate = new JniRetData();
        JniAPI.nativeGetPlaybackState(this.getDevice().getDeviceHandle(), this.getChannelId(), playstate);
        // The query's return code is not checked. A value getEnumByValue does not recognise is
        // reported as NONE.
        playbackState = PLAYBACK_DEF.PLAYBACK_STATE.getEnumByValue(playstate.intValue());
        if (playbackState == null)
        {
            playbackState = PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_NONE;
        }
        return playbackState;
    }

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
        // The flag changes only on success, so a failed start leaves the previous state.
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
        // Nothing is sent to the device when no playback recording is running; this counts as
        // success.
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

        // The end time must be strictly later than the start time; an equal time is rejected.
        if (!endTime.after(startTime))
        {
            return -1;
        }

        int streamType = getPlaybackStreamSel();
        // mFileBuffer is pointed at the shared playback search info rather than a new object, and
        // its append sequence is used instead of a new one.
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

        // Base stations always search the main selection first, whatever stream the caller chose.
        if (isBaseStation)
        {
            setPlaybackStreamSel(0);
        }

        // Calendar months are zero-based, so March (2) is sent as 3. Base stations ignore
        // playbackSrc here and search source 0.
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
        // On failure the buffer is marked FAILED and then dropped, so a later callback sees a null
        // mFileBuffer and does not start the sub stream search.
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
                // The previous delegate is removed before a new one is made, so repeated searches
                // keep only one subscription per channel.
                CMDSubscriptionCenter.unsubscribe(mBaseFilesSearchCallbackDelegate);
                // After a successful base station search on source 0, a second search on source 1
                // is posted. It only runs while the stream selection is still 0 and the buffer is
                // HALF or SUCCEED. The selection is set to 2 first, so later callbacks do not
                // start it again, and the same search sequence is reused.
                mBaseFilesSearchCallbackDelegate = (sender, cmdRespondCode, msgBundle) ->
                {
                    if (BC_RSP_CODE.E_BC_RSP_OK != cmdRespondCode)
                    {
                        return;
                    }
                    if (mFileBuffer != null &&
                            getPlaybackStreamSel() == 0 &&
                            (mFileBuffer.getStatus() == PlaybackSearchInfo.SEARCH_STATUS.HALF || mFileBuffer.getStatus() == PlaybackSearchInfo.SEARCH_STATUS.SUCCEED))
                    {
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
        int playbackSrc = getPlaybackStreamSel();

        //Set status
        mFileBuffer = new PlaybackSearchInfo();
        //Refresh search index
        mFileBuffer.refreshSearchSequence();
        mFileBuffer.setStatus(PlaybackSearchInfo.SEARCH_STATUS.SEARCHING); // searching...
        mFileBuffer.clearFiles();
        mFileBuffer.setStreamType(playbackSrc);
        mFileBuffer.setStartCalendar(startTime);
        mFileBuffer.setEndCalendar(endTime);

        // Revert the stream type for the search
        playbackSrc = playbackSrc == 0
                ? 1 // 0 to 1
                : 0; // others to 0

        int searchIndex = mFileBuffer.getSearchSequence();
        Log.d(getClass().getName(), "remoteFileSearchStart --- search sequence: " + searchIndex);
        return remoteFileSearchStart(startTime, endTime, baseID, playbackSrc, searchIndex);
    }

    public int remoteFileSearchStart(Calendar startTime, Calendar endTime)
    {
        Log.d(getClass().getName(), "remoteFileSearchStart --- ");
        String baseChannelUID = getBaseBindingChannelUID();
        if (TextUtils.isEmpty(baseChannelUID))
        {
            baseChannelUID = "";
        }
        return remoteFileSearchStart(startTime, endTime, baseChannelUID);
    }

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

        if (!getIsSupportTalk()) {
            Utility.showErrorTag();
            return false;
        }

        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }

        synchronized (mTalkLockObject) {

            // Only the first audio config in the table is used to open talk.
            TalkAbility.AudioConfig talkAudioConfig = mTalkAbilityInfo.getAudioConfigTable().getAudioConfigs()[0];
            ret = JniAPI.nativeAudioTalkOpen(getDevice().getDeviceHandle(), getChannelId(),
                                             talkAudioConfig.getAudioType(),
                                             talkAudioConfig.getSampleRate(),
                                             talkAudioConfig.getSamplePrecision(),
                                             talkAudioConfig.getLengthPerEncoder(),
                                             talkAudioConfig.getSoundTrack());
            // Talk observers are notified whether or not the open succeeded.
            mTalkStateObservable.talkStateChange(this);
        }

        // Unlike the other calls here, any non-negative result counts as success.
        return ret >= 0;
    }

}

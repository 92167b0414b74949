package com.android.bc.devicemanager;

import android.os.Parcelable;
import android.util.Log;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Per-channel wrapper over the native API. Most remote methods return -1 and never reach native
 * code when no Device is set; otherwise they pass on the native result code.
 */
public class Channel implements Parcelable, OnlineMonitored, Cloneable
{
	private ICallbackDelegate mLiveOpenCallbackDelegate;

	private final AlarmFilesSearchInfo mAlarmBuffer;
	private PlaybackSearchInfo mFileBuffer;
	private PlaybackSearchInfo mPlaybackSearchInfo;

	private final Object mPreviewAudioLock;
	private final Object mPreviewFrameLock;

	private YUVFrameData mPreviewFrameData;
	private BCAudioData mPreviewAudioData;
    private ChannelPreviewObservable mPreviewObservable;
    private ArrayList<String> mPTZPresetInfoList;


    public int remoteSetEmailTaskInfoJni(boolean state, int[] tasks) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }

        // The flag is stored before the native call, whatever result that call returns.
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
        return JniAPI.nativeGetFloodlightTask(device.getDeviceHandle(), getChannelId());
    }

    public int remoteGetDayNightThresholdJni() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return -1;
        }

        return JniAPI.nativeGetDayNightThreshold(device.getDeviceHandle(), getChannelId());
    }

    public int remoteGetZoomAndFocusInfoJni() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeGetZoomAndFocusInfo(device.getDeviceHandle(), getChannelId());
    }

    public int remoteSetZoomOrFocusJni(boolean isZoom, int direction) {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeStartZoomFocus(device.getDeviceHandle(), getChannelId(), isZoom, direction);
    }

    public int remoteSetFloodlightTaskJni(int isEnabled, int isAllDay, int enableEveryDay, int mon, int tue, int wed, int thu, int fri, int sat, int sun, int duration) {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return -1;
        }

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

        // The sound flag is likewise stored before the native call.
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

        // The record flag is stored before the schedule is sent.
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
		// Every PTZ move returns true only for a native result of 0.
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
        initPresetInfoList();

		int result = JniAPI.nativeRemoteGetPresets(getDevice().getDeviceHandle(), getChannelId());
		// The preset list is reset before the request. Both 0 and -113 count as success.
		return result == 0 || -113 == result;
	}
    public int ptzPresetSet(int index, String name)
    {
        // Indexes above 63 are rejected without calling native code.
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

        // Deleting needs a preset already cached at that index.
        if (mPTZPresetInfoList == null || null == mPTZPresetInfoList.get(index)) {
            Utility.showErrorTag();
            return false;
        }

        int result = JniAPI.nativeRemoteRemovePreset(getDevice().getDeviceHandle(), getChannelId(), index);
        // Success is judged by BC_RSP_CODE.isFailedNoCallback, not by comparing with 0.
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

        // Invoking also needs a cached preset at that index, and only a native result of 0 counts
        // as success.
        return JniAPI.nativeRemotePresetInvoke(getDevice().getDeviceHandle(), getChannelId(), index) == 0;
    }

    public int getCruiseInfoJni() {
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
        return JniAPI.nativeRemoteGetGuard(getDevice().getDeviceHandle(), getChannelId());
    }

    public int setGuardInfoJni(int enableTime, int presetIndex, int expTime, int autoLen) {
        return JniAPI.nativeRemoteSetGuard(getDevice().getDeviceHandle(), getChannelId(), enableTime, presetIndex, expTime, autoLen);
    }

    public int getPTSelfTestConfigJni() {
        return JniAPI.nativeRemoteGetPTSelfTestCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    public int startPTSelfTestConfigJni() {
        return JniAPI.nativeRemoteStartPTSelfTestCfg(getDevice().getDeviceHandle(), getChannelId());
    }

	public void liveStateCallBack(int state)
	{
		Log.d("Channel", "(liveStateCallBack) --- channel " + getChannelId() + " state: " + state);

		if (null == mLiveOpenCallbackDelegate) {
			// The delegate is built and subscribed once, on the first state callback, and reused
			// after that. It ignores results published by other channels. It changes the preview
			// status only while it is still -2: a timeout sets -6, any other non-OK code sets -4,
			// and OK sets -8. Any other status is left untouched, so a late result cannot
			// overwrite it.
			mLiveOpenCallbackDelegate = (sender, cmd, o) -> {
				if (!sender.equals(Channel.this)) {
					return;
				}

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
			// The subscription is made before the publish below, so the very first callback's
			// result also reaches the delegate.
			CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_REALPLAY, mLiveOpenCallbackDelegate);
		}

		// Any state other than 2 counts as a failure. Live is stopped on the device's thread
		// through post, and -1 is published; state 2 publishes 0.
		if (2 != state) {
			getDevice().post(this::stopLive);
		}
		int res = (2 == state) ? 0 : -1;
		CMDSubscriptionCenter.publish(this, BC_CMD_E.E_BC_CMD_REALPLAY.getValue(), res);
	}

	// Hands the native layer a YUVFrameData to write preview frames into, recreated when the size changes
	public void previewDirectBufferCallback(int width, int height)
	{
		// Non-positive sizes are ignored. The existing object is kept while the size is unchanged.
		if (width > 0 && height > 0) {
			if (null == mPreviewFrameData || width != mPreviewFrameData.getWidth() || height != mPreviewFrameData.getHeight()) {
				mPreviewFrameData = new YUVFrameData(width, height);
				mPreviewFrameData.setStreamType(getStreamType());
				// Native code is told about the frame object only when it is replaced, so it keeps
				// writing into the same instance between size changes.
				JniAPI.nativeSetChannelPreviewFrameObj(getDevice().getDeviceHandle(), getChannelId(), mPreviewFrameData);
			}
		}
	}

	public void previewFrameCallback(boolean isSelf, byte[] RGBData, byte[] YUVData, int iYUVType, int width, int height, long pts, long mills)
	{
		if (isSelf && RGBData != null && YUVData != null) {
			// Replacing and filling the frame happen under one lock. A frame is stored only when
			// it is this channel's own and both buffers are present.
			synchronized (mPreviewFrameLock) {
				if (null == mPreviewFrameData || width != mPreviewFrameData.getWidth() || height != mPreviewFrameData.getHeight()) {
					mPreviewFrameData = new YUVFrameData(width, height);
					mPreviewFrameData.setStreamType(getStreamType());
				}
				mPreviewFrameData.putYUVData(RGBData, YUVData);
			}
		}
		mPreviewFrameData.setYUVType(iYUVType);
		mPreviewFrameData.setPts(pts);

		mPreviewObservable.previewVideoDataChanged();
	}

	public void previewAudioCallback(byte[] pcm, int pcmSize, int sampleRate, int channel)
	{
		// One audio object is created lazily and reused for every chunk. Observers are notified
		// after the lock is released.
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
		// With no search buffer, the search counts as finished. Only SUCCEED and NO_FILE end a
		// search; HALF and any other status still count as searching.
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
		if (null == mFileBuffer) {
			Utility.showErrorTag();
			return;
		}

		// the sequence may also arrive offset by 1024
		int currentSequence = mFileBuffer.getSearchSequence();
		if (currentSequence != Sequence &&
				(currentSequence + 1024) != Sequence) {
			Utility.showErrorTag();
			return;
		}

		// On error the buffer is dropped, so isSearchFinished reports true, and the error is
		// passed on to subscribers.
		if (nError != 0) {
			mFileBuffer = null;
			CMDSubscriptionCenter.publish(this, iSourceID, nError);
			return;
		}

		// A callback carrying a name and both times is one file record. Without them it marks the
		// end of the search.
		if (null != szFileName && null != szBeginTime && null != szEndTime){
			synchronized (this) {
				Calendar startTime = Utility.getCalendarByString(szBeginTime);
				Calendar endTime = Utility.getCalendarByString(szEndTime);
				// A record whose times cannot be parsed is dropped, and nothing is published for
				// it.
				if (null == startTime || null == endTime) {
					return;
				}

				RemoteFileInfo rf = new RemoteFileInfo();
				rf.setFileName(szFileName);
				rf.setID(szDevID);
				// Channel 0 is stored as the BC_ALARM_IN_MD file type.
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
				// Checked again because the error path can set the buffer to null.
				if (null != mFileBuffer) {
					mFileBuffer.addRemoteFile(rf);
				}
			}

			// While the shown search info is still empty, it takes the live buffer, so files
			// appear as they arrive.
			if (0 == mPlaybackSearchInfo.getFilesNumber()) {
				mPlaybackSearchInfo = mFileBuffer;
			}

			CMDSubscriptionCenter.publish(this, iSourceID, nError);
			return;
		}

		Log.d("Channel",  "(playbackRFSCallback) --- search over --- " + getPlaybackStreamSel());
		// A base station with stream selection 0 and no files gets HALF instead of NO_FILE, and
		// its buffer is not consumed. isSearching therefore stays true.
		if (getDevice().getIsBaseStationDevice() && 0 == getPlaybackStreamSel()) {
			if (null != mFileBuffer && mFileBuffer.getFilesNumber() > 0) {
				mFileBuffer.setStatus(PlaybackSearchInfo.SEARCH_STATUS.SUCCEED);
				cachePlaybackFiles();
			} else if (null != mFileBuffer) {
				mFileBuffer.setStatus(PlaybackSearchInfo.SEARCH_STATUS.HALF);
			}
		} else {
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
			// Errors are published without checking the sequence.
			if (nError != 0) {
				CMDSubscriptionCenter.publish(this, iSourceID, nError);
				return;
			}

			// An alarm callback from an older search is dropped silently, with nothing published.
			if (nSequence != mAlarmBuffer.getAlarmSearchSequence()) {
				return;
			}

			if ((szBeginTime != null) && (szEndTime != null) && (szFileName != null)) {
				Calendar startTime = Utility.getCalendarByString(szBeginTime);
				Calendar endTime = Utility.getCalendarByString(szEndTime);
				if (null != startTime && null != endTime) {
					// The stream index is the inverse of the selection: 0 gives 1, and anything
					// else gives 0.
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

			// A non-zero ifEnd closes the search. The result is SUCCEED if any file was collected
			// in this search, otherwise NO_FILE.
			if (ifEnd != 0) {
				mAlarmBuffer.setStatus((mAlarmBuffer.getFiles().size() > 0) ? AlarmFilesSearchInfo.SEARCH_STATUS.SUCCEED : AlarmFilesSearchInfo.SEARCH_STATUS.NO_FILE);
			}
		}

		CMDSubscriptionCenter.publish(this, iSourceID, nError);
	}

}

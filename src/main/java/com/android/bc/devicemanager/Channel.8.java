package com.android.bc.devicemanager;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.database.DBManager;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.remoteConfig.CustomTimeLapseFragment;
import com.android.bc.remoteConfig.Model.TimeLapseInfoData;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BuzzerTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.FtpTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;
import com.android.bc.sdkdata.remoteConfig.LED.LedState;
import com.android.bc.sdkdata.remoteConfig.OSD.OSDData;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Channel cmd
 */
public class Channel implements Parcelable, Cloneable, OnlineMonitored {
    public String mChannelType;
    private DBChannelInfo mDBChannelInfo;
    private RemoteFileInfo mPlaybackOpenFile;
    public TimeLapse mTimeLapse;
//////////////////////////////////////////////////////////////////////////////////////////////////

    private ICallbackDelegate mPlaybackOpenCallbackDelegate;

    public void playbackStateCallBack(int state) {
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
        int code = ((2 == state) ? 0 : -1);
        CMDSubscriptionCenter.publish(this, BC_CMD_E.E_BC_CMD_PLAYBACKBYNAME.getValue(), code);
    }

    private YUVFrameData mPlaybackFrameData;
    private final Object mPlaybackFrameLock;
    private BCAudioData mPlaybackAudioData;
    private final Object mPlaybackAudioLock;
    private ChannelPlaybackObservable mPlaybackObservable;

    public void playbackDirectBufferCallback(int width, int height) {
        if (width > 0 && height > 0) {
            if (mPlaybackFrameData == null || width != mPlaybackFrameData.getWidth() || height != mPlaybackFrameData.getHeight()) {
                mPlaybackFrameData = new YUVFrameData(width, height);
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
        mPlaybackFrameData.setYUVType(videoFrameType);
        mPlaybackFrameData.setPts(pts);
        mPlaybackObservable.playbackVideoDataChanged();
    }

    public void playbackAudioCallback(byte[] data, int dataLen, int sampleRate, int channels) {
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
            osdName = new String(bChannelName, "utf8");
        } catch (Exception ignored) {

        }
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

        mDetector.getSensitivities().clear();
        for (int i = 0; i < startHours.length; i++) {
            Sensitivity sensitivity = new Sensitivity();
            sensitivity.setStartHour(startHours[i]);
            sensitivity.setStartMin(startMins[i]);
            sensitivity.setEndHour(endHours[i]);
            sensitivity.setEndMin(endMins[i]);
            sensitivity.setSensitivity(sensitivities[i]);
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
        mChannelType = type;
        CMDSubscriptionCenter.publish(this, cmd, param);
    }

    private final TimeLapseInfoData mTimeLapseInfo;

    public void timeLapseCallback(int cmd, int param, int config, int number, int taskState, int type,
                                  String taskId, String name, int streamType, int frameRate, int interval,
                                  int isNeverEnd, int startYear, int startMonth, int startDay, int startHour,
                                  int startMinute, int startSec, int endYear, int endMonth, int endDay,
                                  int endHour, int endMinute, int endSec, int[] isValids, int[] sHours,
                                  int[] sMins, int[] sSecs, int[] eHours, int[] eMins, int[] eSecs,
                                  boolean isOverRide, int isMaxCountLimit) {
        Calendar from = Calendar.getInstance();
        from.set(startYear, startMonth - 1, startDay, startHour, startMinute, startSec);
        Calendar to = Calendar.getInstance();
        to.set(endYear, endMonth - 1, endDay, endHour, endMinute, endSec);
        //save duration
        ArrayList<TimeLapse.Duration> durationList = new ArrayList<>();
        TimeLapse.Duration duration;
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
        mTimeLapse = timeLapse;
        CMDSubscriptionCenter.publish(this, cmd, param);
    }

    public void timeLapseTaskCallback(int cmd, int param, String id, String name, int status, int totalIndex) {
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
                        int month = i / 31;
                        int day = i % 31 + 1;
                        data.addDateInfo(new TimeLapseTaskData.CalenderInfo(vidYear, month, day));
                        Log.d("Channel", "timeLapseDateSearchCallback: " + vidYear + "/" + month + "/" + day);
                    }
                }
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
        if (bIsFullSearch) {
            fileInfoList = timeLapseTaskData.getFileInfoList();
        } else {
            if (iDateIndex < timeLapseTaskData.getCalenderInfoList().size()) {
                fileInfoList = ((TimeLapseTaskData.CalenderInfo) timeLapseTaskData.getCalenderInfoList().get(iDateIndex)).getFileInfoList();
            }
        }
        if (fileInfoList == null) return;

        for (FileInfo info : fileInfoList) {
            if (info != null && info.getIdentity() != null && info.getIdentity().equals(szIdentity)) {
                return;
            }
        }

        FileInfo info = new FileInfo(isDel, szFileName, szIdentity, is720p, isLock, szFilePath, fileName, iIndex, iFileSize, fileSize);

        if (bIsFullSearch || iIndex >= fileInfoList.size()) {
            fileInfoList.add(info);
        } else {
            fileInfoList.set(iIndex, info);
        }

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
        mTimeLapseInfo.setSearchHandle(handle);
        List<TimeLapseTaskData.CalenderInfo> calenderInfoList = timeLapseTaskData.getCalenderInfoList();
        if (calenderInfoList == null) {
            Utility.showErrorTag();
            return;
        }
        TimeLapseTaskData.CalenderInfo calenderInfo;
        try {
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
        if (timeLapse.streamType != 1) {
            int dayCount = CustomTimeLapseFragment.getFrameCountADay(timeLapse);
            int maxCount = timeLapse.getMaxPhotoCount(getDevice());
            isCheck = dayCount < maxCount;
        }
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
}

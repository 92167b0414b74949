package com.android.bc.devicemanager;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.api.JniAPI;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.remoteConfig.Model.TimeLapseInfoData;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.BatteryInfo;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.talk.TalkAbility;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Channel implements Parcelable, Cloneable, OnlineMonitored {
    private DeviceOnlineInfo mOnlineInfo;

    private final ChannelAbilityInfo mChannelAbilityInfo;

    private BatteryInfo mBatteryInfo;

    private DBChannelInfo mDBChannelInfo;
    private TalkAbility mTalkAbilityInfo;
    private final TimeLapseInfoData mTimeLapseInfo;

    private PlaybackSearchInfo mPlaybackSearchInfo;
    private PlaybackSearchInfo mFileBuffer;

    private final AlarmFilesSearchInfo mAlarmBuffer;

    private boolean mIsLowPowerWithoutCharge;

    private boolean mIsPreviewOnPictureInPicture;

    private int mLastSteamType;

    private void clearRemoteFiles() {
        // The alarm buffer is cleared only when playback search info exists.
        if (mPlaybackSearchInfo != null) {
            mPlaybackSearchInfo.clearFiles();
            mAlarmBuffer.clear();
        }
    }

    public void onDeviceNotConnected() {
        // Only an in-progress search is aborted. Publishing result 0 for the search command lets
        // listeners waiting on it finish.
        if (getIsSearchingFiles()) {
            clearRemoteFiles();
            CMDSubscriptionCenter.publish(this, BC_CMD_E.E_BC_CMD_SEARCH_RECFILES.getValue(), 0);
        }
        setIsSomethingMovingInLive(false, 0);
    }

    // Calculate file size in selected calendar.
    public float getFileSizeBySelectedTimeRange(Calendar selectedStartDay, Calendar selectedEndDay){
        // A null or empty file list gives 0 without reading either calendar.
        List<RemoteFileInfo> remoteFileInfoList = getRemoteFiles();
        if (remoteFileInfoList == null || remoteFileInfoList.size() == 0){
            return 0.0f;
        }

        float fileSelectedSize = 0.0f;

        // Sum the part of each file that lies inside the selected range.
        for (RemoteFileInfo fileInfo : remoteFileInfoList){
            // The overlap test is strict on both sides, so a file that only touches the range at
            // one instant adds nothing.
            if (selectedEndDay.compareTo(fileInfo.getFileStartTime()) > 0 &&
                    selectedStartDay.compareTo(fileInfo.getFileEndTime()) < 0){
                // File overlaps the selected range.
                Calendar fileSelectedStartDay = selectedStartDay.compareTo(fileInfo.getFileStartTime()) >= 0
                        ? selectedStartDay : fileInfo.getFileStartTime();
                // The end is clamped to the earlier of the range end and the file end. The start
                // above is clamped to the later of the two starts.
                Calendar fileSelectedEndDay = selectedEndDay.compareTo(fileInfo.getFileEndTime()) >= 0
                        ? fileInfo.getFileEndTime() : selectedEndDay;

                // A file whose end is not after its start is skipped, so the division below never
                // has a zero or negative duration.
                if (fileSelectedEndDay.compareTo(fileSelectedStartDay) > 0
                        && fileInfo.getFileEndTime().compareTo(fileInfo.getFileStartTime()) > 0){
                    long fileSelectedTimeRange = fileSelectedEndDay.getTimeInMillis() - fileSelectedStartDay.getTimeInMillis();
                    long fileWholeTimeRange = fileInfo.getFileEndTime().getTimeInMillis()
                            - fileInfo.getFileStartTime().getTimeInMillis();
                    // Prorates the file's size by the fraction of its duration that falls inside
                    // the range. For example, a 100-unit file from 10:00 to 10:10 with the range
                    // starting at 10:05 gives 5 / 10 = 0.5, so 50 is added.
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
        Integer spRet = (Integer) Utility.getShareFileData(context, "ANTI_FLICKER_SP_KEY", -1);
        // -1 is the default when nothing is stored, and it maps to null. A stored -1 is therefore
        // indistinguishable from no value.
        return -1 == spRet ? null : spRet;
    }

    public static void storeSpAntiFlicker(Context context, int isAuto) {
        Utility.setShareFileData(context, "ANTI_FLICKER_SP_KEY", isAuto);
    }

    public boolean getIsBaseBindingChannel(){
        return  mDBChannelInfo != null && mDBChannelInfo.getIsOnlineChannelOfBase();
    }

    /**
     * Unlike the null-safe getters, these setters and getters require mDBChannelInfo to be
     * non-null.
     */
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
        // Resets the delayed-close counter before closing. Online info must be set, or this
        // throws.
        getOnlineInfo().delayCloseTimes = 0;
        Device device = getDevice();
        if(device!=null){
            device.closeDeviceAsync();
        }
    }

    /**
     * Only logs when the base channel UID is missing. The result is always false.
     */
    public boolean querySongUidType(){
        String onlineChannelUID = mDBChannelInfo.getBaseOnlineChannelUID();
        if(onlineChannelUID == null || onlineChannelUID.isEmpty()){
            Log.e(getClass().getName() ,"(querySongUidType) --- baseOnlineChannelUID");
        }
        return false;
    }

    public void clearChannelData() {
        setPlaybackStreamSel(0);
        setStreamType(0);
        setIsSomethingMovingInLive(false, 0);
        setIsPreviewRecord(false);
        setIsPlaybackRecord(false);
        mTalkAbilityInfo = new TalkAbility();
        mIsLowPowerWithoutCharge = false;

        if (mPlaybackSearchInfo != null) {
            mPlaybackSearchInfo.setStatus(PlaybackSearchInfo.SEARCH_STATUS.NO_FILE);
            // The search is reset to "no file" with stream type 2. Files already in the list are
            // not cleared here.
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
        // After reset, the battery shows as 100% with plug-in type 0 until a new report arrives.
        mDBChannelInfo.setBatteryPercent(100);
        mDBChannelInfo.setBatteryPluginType(0);

        // The snapshot cache is cleared on the device's post queue, so the device must be non-null
        // here.
        getDevice().post(() -> clearImageLoaderSnapCache(getChannelLiveSnapPath()));
    }

    public BC_SONG_P2P_TYPE_E getSongUidType(){
        Device device = getDevice();
        // Only IPC devices report a P2P type. Any other case gives UNKNOWN.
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
            // -1 signals that there is no device. Otherwise the native call's result is returned.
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
        // The old percent and plug-in type must be read before the update below overwrites them.
        // Otherwise the change check could never detect a difference.
        int batteryPercent = getBatteryPercent();
        int batteryPluginType = getBatteryPluginType();

        updateBatteryChargeSDKInfo(iVoltage, iCurrent, iTemperature, iBatteryPercent, iLowPowerFlag, eChargeStatus,
                eAdapterStatus, eBatteryType, iExceptionCode);

        // Store the new data to database if the data is different.
        if (batteryPercent != iBatteryPercent
                || batteryPluginType != eAdapterStatus) {
            // The device is written to the database only when the percent or the adapter status
            // changed. Repeated identical reports cause no write.
            GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
        }

        // Subscribers are notified after the stored state and database are updated, so handlers
        // read the new values.
        CMDSubscriptionCenter.publish(this, bcCmd,result);
        CMDSubscriptionCenter.publish(BC_CMD_E.BATTERY_INFO_CHANGE.getValue());
    }

    public void updateBatteryChargeSDKInfo(int iVoltage, int iCurrent, int iTemperature, int iBatteryPercent, int iLowPowerFlag, int eChargeStatus, int eAdapterStatus, int eBatteryType, int iExceptionCode) {
        // The battery info object is created on first report and reused afterwards, with every
        // field overwritten.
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

        updateIsBatteryAbnormal(iExceptionCode != 0); // Check if this channel's battery is abnormal.

        Log.d(getClass().getName(), " (updateBatteryChargeSDKInfo) --- iBatteryPercent = " + iBatteryPercent + ", getRequestBatteryUid = " + getRequestBatteryUid()
                + ",eAdapterStatus = " +eAdapterStatus) ;

        // Record and notice battery status.
        if(iBatteryPercent >= 0 && iBatteryPercent <= 100){
            setBatteryPercent(iBatteryPercent);
        }
        // The adapter status is stored without any range check, unlike the percent.
        setBatteryPluginType(eAdapterStatus);

        // Battery type 1 with charge status 1 or 2 counts as charging.
        boolean isCharging = eBatteryType == 1
                && (eChargeStatus == 1 || eChargeStatus == 2);
        setIsCharging(isCharging);

        boolean isLowPower = iLowPowerFlag != 0;
        // Low power counts as "without charge" only when the charging test above is false.
        boolean isLowPowerWithoutCharge = isLowPower && ! isCharging;
        setLowPower(isLowPower);
        updateLowPowerWithoutCharge(isLowPowerWithoutCharge);

    }

    public void copyAbilityInfo(Channel channel) {
        if(channel== null){
            Utility.showErrorTag();
            return;
        }

        // The source's ability objects are cloned, not shared, so later changes on one channel do
        // not reach the other. The source must have non-null DB info, encode profiles and remote
        // manager.
        setDBChannelInfo((DBChannelInfo)channel.getDBChannelInfo().clone());
        if(channel.getTalkAbilityInfo()!=null){
            // If the source has no talk ability, this channel keeps its current one.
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
        if (mFileBuffer != null) {
            mFileBuffer.cache(getDevice(), this);
        }
    }

    public void setPlaybackFiles(PlaybackSearchInfo playbackFiles) {
        this.mPlaybackSearchInfo = playbackFiles;
    }

    private void consumePlaybackBuffer() {
        // Moves the buffered results into the active slot and drops the buffer. A second call, or
        // cachePlaybackFiles, then does nothing until a new buffer is set.
        mPlaybackSearchInfo = mFileBuffer;
        mFileBuffer = null;
    }

    public boolean isAlarmSearchFinished() {
        // A search that found no files also counts as finished.
        return mAlarmBuffer.getStatus() == AlarmFilesSearchInfo.SEARCH_STATUS.SUCCEED
                || mAlarmBuffer.getStatus() == AlarmFilesSearchInfo.SEARCH_STATUS.NO_FILE;
    }

    public boolean isPreviewOnPictureInPicture() {
        return mIsPreviewOnPictureInPicture;
    }

    public void setIsPreviewOnPictureInPicture(boolean isPreviewOnPictureInPicture) {
        mIsPreviewOnPictureInPicture = isPreviewOnPictureInPicture;
        // The flag is mirrored to the device and the application. The device must be non-null.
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
        // Returns null when the device has no record-day info for this channel, but an empty list
        // when info exists and no day has records.
        ChannelRecordFileDayInfo channelRecordFileDayInfo = (ChannelRecordFileDayInfo) getDevice().getRecordFileDayInfo().get(getChannelId());
        if(channelRecordFileDayInfo == null){
            return null;
        }
        ArrayList<Integer> fileList = channelRecordFileDayInfo.getRecordFileTypes();
        Calendar startTimeInfo = channelRecordFileDayInfo.getStartTime();
        for (int i = 0; i < fileList.size(); i++) {
            int type = fileList.get(i);
            if(type > 0){
                // The start time is cloned so that setting the day does not change the shared
                // start calendar.
                Calendar day = (Calendar) startTimeInfo.clone();
                // Index i maps to day-of-month i + 1, so entry 0 is the 1st. A type above 0 marks
                // a day with records.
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
        mDBChannelInfo.setIsHaveReportCruiseInfo(haveInfo);
        // Each of these setters writes the whole device to the database immediately.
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

    /**
     * Inner, not static, so each Shelter needs an enclosing Channel. Only this package can
     * construct one.
     */
    public class Shelter {
        public int x;
        public int y;
        public int width;
        public int height;
        Shelter(int xPos, int yPos, int w, int h){
            x = xPos;
            y = yPos;
            width = w;
            height = h;
        }
    }

    public boolean isSupportTimeLapse(){
        // Asks the native layer each time rather than reading cached DB flags. The device must be
        // non-null.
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
        if(!getIsSupportAiDogCat()){
            return false;
        }
        // Dog/cat detection is usable only when it is supported and an AI config has been loaded
        // and enables it.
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
        return false;
    }

    public int setMotionSoundJni(boolean isOpen) {
        return 0;
    }
}

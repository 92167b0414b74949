package com.android.bc.devicemanager;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.api.JniRetData;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.Battery;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.BatteryAnalysisBean;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;
import com.google.gson.Gson;
import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A single channel of a Device. Methods ending in FromSDK or SDK query the native layer live on
 * each call, using the device handle and channel id. Methods ending in Db read or write the stored
 * channel record.
 */
public class Channel implements Parcelable, Cloneable, OnlineMonitored {

    /**
     * This field may be null. The Db accessors then return false or do nothing instead of
     * throwing.
     */
    private DBChannelInfo mDBChannelInfo;

    //电池相关信息
    private BatteryAnalysisBean mBatteryAnalysisBean;

    /**
     * Returns -1 when the channel has no device. Otherwise it returns whatever the native layer
     * reports.
     */
    public int getEncodeTableFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return -1;
        }

        return JniAPI.nativeGetEncodeTable(device.getDeviceHandle(), this.getChannelId());
    }

    public boolean getIsVideoLostFromSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        // In this and similar methods, the native call reports failure with a negative return and
        // leaves the answer in nRet. Failure is mapped to false.
        JniRetData nRet = new JniRetData();
        if (JniAPI.nativeGetIsVideoLoss(device.getDeviceHandle(), this.getChannelId(), nRet) < 0) {
           // Unlike the other JniRetData queries, a native failure here returns false without
           // showing the error tag.
           return false;
        }
        return nRet.boolValue();
    }

    public boolean getIsVideoLossDb() {
        // Returns false when there is no stored record, so a missing record reads as "no video
        // loss".
        return mDBChannelInfo != null && mDBChannelInfo.getIsVideoLoss();
    }

    public void setIsVideoLossDb(boolean val) {
        // Without a stored record the value is dropped, not kept anywhere else.
        if (mDBChannelInfo == null) {
            return;
        }

        mDBChannelInfo.setIsVideoLoss(val);
    }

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

    public boolean isSupportCruise() {
        // Returns false when there is no stored record. Only the stored record is consulted, not
        // the device.
        if (mDBChannelInfo == null) {
            Log.e(getClass().getName(), "(isSupportCruise) --- mDBChannelInfo is null");
            return false;
        }
        else {
            return (mDBChannelInfo != null && mDBChannelInfo.getIsSupportCruise());
        }
    }

    /**
     * Unlike the other queries, this one does not check for a missing device before using it.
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

    private boolean getIsSupportOnly4DirectionsSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        // This and the following direct-boolean native calls return the support flag itself. They
        // have no separate error code, so false covers both "unsupported" and "query failed".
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
     * A missing device returns false here without showing the error tag.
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


    /**
     * The boxed result is never null on the shown paths, because the missing-device case returns
     * false.
     */
    private Boolean getSupportMainStreamSnapSDK() {
        Device device = getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportMainStreamSnap(device.getDeviceHandle(), this.getChannelId());
    }

    /**
     * The charge, battery-analysis, battery-camera and motion queries also return false for a
     * missing device without showing the error tag.
     */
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

    /**
     * The boxed result is never null on the shown paths. Both failure cases return false.
     */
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
        // Null until the first successful response is parsed. After that it holds the latest
        // parsed reply, even if that reply lacked battery data.
        return mBatteryAnalysisBean;
    }

    //根据设备类型来区分baseUid还是chnUid
    public String getRequestBatteryUid() {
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
        Calendar mCurrentCalendar = Calendar.getInstance();
        Calendar mTempCalendar = Calendar.getInstance();
        // The window starts at midnight, 27 days back, and ends at 23:59:59 today, in the default
        // time zone. That covers 28 calendar days: 27 × 86400 + 86399 = 2419199 seconds between
        // the two values, unless a daylight-saving change falls inside.
        mTempCalendar.add(Calendar.DAY_OF_YEAR, -27);

        mTempCalendar.set(mTempCalendar.get(Calendar.YEAR), mTempCalendar.get(Calendar.MONTH),
                mTempCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        mCurrentCalendar.set(mCurrentCalendar.get(Calendar.YEAR), mCurrentCalendar.get(Calendar.MONTH),
                mCurrentCalendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);

        Log.d("Channel", "(requestBatteryInfo) --- startTime = " + mTempCalendar.getTimeInMillis());

        // Both ends are sent as whole seconds, joined as "begin-end" in the date query parameter.
        // Integer division drops the milliseconds.
        String currentTimeString = mCurrentCalendar.getTimeInMillis() / 1000 + "";
        String beginTimeString = mTempCalendar.getTimeInMillis() / 1000 + "";
        String timeString = beginTimeString + "-" + currentTimeString;
        Log.d("Channel", "(requestBatteryInfo) --- beginTimeString" + beginTimeString + "; currentTimeString :"
                + currentTimeString + " timeString : " + timeString);

        String uid = getRequestBatteryUid();
        // With no uid there is nothing to request. The method returns without publishing any
        // result for this command.
        if (uid == null || TextUtils.isEmpty(uid)) {
            Utility.showErrorTag();
            return;
        }

        try {
            // The uid is upper-cased before the prefix check. This means a lower-case "test"
            // prefix also selects the test host.
            uid = uid.toUpperCase();
        } catch (Exception e) {
        }

        // 判断测试服
        String requestTargetUrl = "https://api.vendor.example/v1.0/devices/";
        // Uids whose first four characters are "TEST" are sent to the test server instead of the
        // default host.
        if ("TEST".equals(uid.substring(0, 4))) {
            requestTargetUrl = "http://203.0.113.10:8088/v1.0/devices/";
        }

        // The final URL has the form base + uid + "/events/statistics?date=" + begin-end.
        requestTargetUrl += uid;
        requestTargetUrl += "/events/statistics?";
        requestTargetUrl += "date=" + timeString;

        Request.Builder builder = new Request.Builder().url(requestTargetUrl);
        Request request = builder.build();

        Call call = GlobalApplication.getInstance().getGlobalOkHttpClient().newCall(request);
        // OkHttp runs these callbacks on its own worker thread, not on the caller's thread. So
        // mBatteryAnalysisBean and the battery fields are written off the thread that called
        // requestBatteryInfo.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utility.showErrorTag();
                // -19 is the result code subscribers receive for a failed request on this command.
                // A successful parse publishes 0 on the same command.
                CMDSubscriptionCenter.publish(Channel.this, BC_CMD_E.E_BC_GET_BATTERY_INFO_HTTP.getValue(), -19);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // These flags are read before the response changes any state. The comparisons
                // after the update rely on them to publish notifications only when a value
                // actually flips.
                boolean isOldLowPower = isLowPowerNotCharging();
                boolean isOldShowBatView = isNotifyExcessAlarm();
                String jsonString = response.body().string();
                // Any exception from here on ends the handler. In that case neither the 0 result
                // nor the change notifications below are published. Only an HTTP-level failure
                // publishes the -19 result.
                try {
                    Gson gson = new Gson();
                    mBatteryAnalysisBean = gson.fromJson(jsonString, BatteryAnalysisBean.class);
                    getDevice();

                    int percent;
                    int pluginType;
                    int state;

                    // Data or battery sections missing from the reply skip every battery update.
                    // The stored values stay as they were.
                    if (mBatteryAnalysisBean != null && mBatteryAnalysisBean.getData() != null
                            && mBatteryAnalysisBean.getData().getBattery() != null) {

                        Battery batteryInfo = mBatteryAnalysisBean.getData().getBattery();

                        state = batteryInfo.getState();

                        // Base channels keep their stored percent, plugin type, low-power,
                        // charging and abnormal values. Only the DB duration update and the change
                        // checks below run for them.
                        if (!getIsBaseChannel()){
                            percent = batteryInfo.getPercent();
                            pluginType = batteryInfo.getPluginType();

                            // Percent is stored only when it is in 0..100 and either it or the
                            // plugin type differs from the stored value. An out-of-range percent
                            // leaves both stored fields unchanged. The device row is written to
                            // the DB only on such a change.
                            if (percent >= 0 && percent <= 100 && (percent != getBatteryPercent() || pluginType != getBatteryPluginType())) {
                                setBatteryPercent(percent);
                                setBatteryPluginType(pluginType);
                                GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
                            }

                            // A low value of either 0 or -1 counts as not low. Any other value
                            // counts as low.
                            boolean isLow = batteryInfo.getLow() != 0 && batteryInfo.getLow() != -1;
                            // Charging requires plugin type 1 together with charge status 1 or 2.
                            // Any other combination counts as not charging, even when plugged in.
                            boolean isCharge = batteryInfo.getPluginType() == 1 && (batteryInfo.getChargeStatus() == 1 || batteryInfo.getChargeStatus() == 2);

                            boolean isLowPowerNotCharging = (isLow && !isCharge);

                            setLowPower(isLow);
                            updateLowPowerWithoutCharge(isLowPowerNotCharging);
                            setIsCharging(isCharge);

                            // This is published for every non-base reply with battery data,
                            // whether or not anything changed.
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
                    // The low-power display flag is set only on a transition, never on every
                    // response.
                    if (isOldLowPower != isNewLowPower) {
                        setIsShowLowPower(isNewLowPower);
                        isChangeMsgNotificationState = true;
                    }

                    // A single notification covers a change in either the low-power state or the
                    // excess-alarm state.
                    if (isChangeMsgNotificationState || isNewShowBatView != isOldShowBatView) {
                        CMDSubscriptionCenter.publish(BC_CMD_E.NOTIFY_BATTERY_MSG_STATE_CHANGE.getValue());
                    }

                    // The 0 result is published only after every update above has finished.
                    CMDSubscriptionCenter.publish(Channel.this, BC_CMD_E.E_BC_GET_BATTERY_INFO_HTTP.getValue(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}

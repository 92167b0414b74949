/*
 * Setup-wizard step where the user names a device and the app sends the phone's clock, timezone,
 * date/time formats, daylight-saving rules and anti-flicker setting to it. init fills the name
 * field and clones the device's general and DST data into working copies. The next button runs
 * saveSettings, which opens the device and, on the device's task queue, sets up a two-command
 * monitor, applies anti-flicker and sends the DST config. Within this class the general config is
 * sent only from the DST success callback, so DST goes first. The monitor's combined result either
 * advances to the next page or shows the failure page.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.component.RemoteEditLayout;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCDSTData;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds the working copies and the command callbacks, which must be unsubscribed in onDestroy.
 */
public class InitDeviceNameAndTimeFragment extends InitStepBaseFragment {


    private RemoteEditLayout mEditTv;
    private BCLoadButton mNextBtn;
    private TextView mStepTv;
    /**
     * Working copy of the device's general settings, cloned in init; its time fields are
     * overwritten only after the device accepts SET_SYS.
     */
    private BCSYSGeneral mCachedSysGeneralData;
    /**
     * Working copy of the DST settings, which setDstData recomputes from the phone before each
     * send.
     */
    private BCDSTData mCachedDSTData;
    private InitDstDurationDialog mInitDstDurationDialog;
    /**
     * Tracks SET_SYS and SET_DST for one save attempt; saveSettings re-initialises it each time
     * and the callbacks below report into it.
     */
    private MultiTaskStateMonitor mMultiTaskStateMonitor = new MultiTaskStateMonitor();

    /**
     * Built once and reused across attempts, whereas mSyncPhoneTimeCallback is unsubscribed and
     * replaced on every send; both are kept so onDestroy can unsubscribe them.
     */
    private ICallbackDelegate mSetDstCallback;
    private ICallbackDelegate mSyncPhoneTimeCallback;

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.init_device_name_layout;
    }

    @Override
    protected void init() {
        //noinspection ConstantConditions
        if(getArguments() != null){
            // The device comes in under "DEVICE_OBJ"; without it init returns before any view is
            // set up.
            mSelDevice = (Device) getArguments().getParcelable("DEVICE_OBJ");
        }

        if(mSelDevice == null){
            return;
        }

        View rootView = getView();

        mEditTv = rootView.findViewById(R.id.edit_name_item);
        String hint = Utility.getResString(mSelDevice.getIsIPCDevice() ?
                R.string.setup_wizard_create_password_page_name_camera_placeholder :
                R.string.setup_wizard_create_password_page_name_device_placeholder_not_ipc);
        // Prefilled name text: base stations and NVRs get a fixed label, and any other device
        // starts empty.
        String tips = "";
        if(mSelDevice.getIsBaseStationDevice()){
            tips = "Reolink Drive";
        }else if(mSelDevice.getIsNVRDevice()){
            tips = "NVR";
        }
        mEditTv.setData(null, tips, hint,
                31, InputType.TYPE_CLASS_TEXT);

        mEditTv.setIsCanShowTipsButton(true, Utility.getResString(R.string.edit_rule_1));
        mEditTv.setIsGravityLeft(true);
        mEditTv.setEditImeOption(EditorInfo.IME_ACTION_DONE);
        mEditTv.requestFocus();
        // Puts the cursor after any prefilled text.
        mEditTv.getRightEt().setSelection(mEditTv.getContent().length());

        mNextBtn = rootView.findViewById(R.id.confirm_next_btn);
        mNextBtn.setOnClickListener(v -> saveSettings());

        mStepTv = rootView.findViewById(R.id.step_tv);
        mStepTv.setText(getCurrentStepString());

        // If the remote manager lacks general or DST data, init stops here, leaving both working
        // copies null and never attaching the content listener below.
        if(mSelDevice == null || mSelDevice.getDeviceRemoteManager().getSysGeneral() == null
        || mSelDevice.getDeviceRemoteManager().getGeneralDSTData() == null){
            // Something was wrong.
            Utility.showErrorTag();
            return;
        }

        // Clones are edited so that the device's own objects change only in the success callbacks.
        mCachedSysGeneralData = (BCSYSGeneral) mSelDevice.getDeviceRemoteManager().getSysGeneral().clone();
        mCachedDSTData = (BCDSTData) mSelDevice.getDeviceRemoteManager().getGeneralDSTData().clone();
        // A locally saved DST copy, when one exists, replaces the clone taken from the device.
        BCDSTData savedDST = BCDSTData.getSpCacheData(getContext(), mCachedDSTData);
        if (savedDST != null) {
            mCachedDSTData = savedDST;
        }

        updateDstItems();
        setListeners();

        // Enables next only for non-empty text; a name made only of spaces is still rejected by
        // the trim check in saveSettings.
        mEditTv.setOnContentChanged(content -> {
            mNextBtn.setEnabled(content != null && content.length() > 0);
        });
    }

    @Override
    protected void onWillGoToSubFragment() {
        hideSoftInput();

        super.onWillGoToSubFragment();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Refreshes the DST copy when the fragment is shown again, e.g. after returning from a
        // sub-fragment.
        if(!hidden){
            updateDstItems();
        }
    }

    private void updateDstItems(){
        if(mCachedDSTData == null) {
            Utility.showErrorTag();
            return;
        }

        mCachedDSTData.makeDstDataAvailable();
    }

    private void setListeners() {
    }

    /**
     * Validates the name, then opens the device and queues the sends; loading and touch blocking
     * stay on until the monitor reports or the open fails.
     */
    private void saveSettings(){
        if(TextUtils.isEmpty(mEditTv.getContent().trim())){
            mEditTv.showError(R.string.common_view_string_cannot_be_blank);
            return;
        }

        setIsLoading(true);

        mSelDevice.openDeviceAsync();
        // Queued after openDeviceAsync so the open state is checked on the device's task queue
        // instead of the UI thread.
        mSelDevice.post(() -> {
            if (mSelDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED){
                Utility.showErrorTag();
                // UI changes are posted back to the UI thread because this lambda runs on the
                // device's queue.
                runOnUiThread(() -> {
                    setIsLoading(false);
                    showSetupFailed();
                });
                return;
            }

            mMultiTaskStateMonitor.init();
            List<Integer> cmdIdList = new ArrayList<>();
            cmdIdList.add(BC_CMD_E.E_BC_CMD_SET_SYS.getValue());
            cmdIdList.add(BC_CMD_E.E_BC_CMD_SET_DST.getValue());
            // Both command IDs are registered before anything is sent, so no reply can arrive for
            // an untracked command.
            mMultiTaskStateMonitor.setMonitorMulTasks(cmdIdList, (isSuccess, resultMap) -> {
                setIsLoading(false);
                if (isSuccess) {
                    goNextPage();
                } else {
                    Utility.showErrorTag();
                    // When the result map records false for either command, the device is closed
                    // before the failure page is shown; otherwise only the failure page appears.
                    if (resultMap != null && ((resultMap.containsKey(BC_CMD_E.E_BC_CMD_SET_DST.getValue()) && !(Boolean) resultMap.get(BC_CMD_E.E_BC_CMD_SET_DST.getValue()))
                            || (resultMap.containsKey(BC_CMD_E.E_BC_CMD_SET_SYS.getValue()) && !(Boolean) resultMap.get(BC_CMD_E.E_BC_CMD_SET_SYS.getValue())))) {
                        mSelDevice.closeDeviceAsync();
                    }
                    showSetupFailed();
                }
            });

            // Anti-flicker is not in the monitored list, so its outcome has no effect on whether
            // the step succeeds.
            setAntiFlicker();

            setDstData();
        });
    }

    private void setAntiFlicker() {
        // DVR devices are skipped and keep their current anti-flicker setting.
        if (BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_DVR.getName().equals(mSelDevice.getDeviceType())) {
            return;
        }
        // Set different anti flicker according to powerFrequency
        Integer savedAntiFlicker = Channel.getSpAntiFlickerData(getContext());
        int itemIndex;
        // With no saved choice, the value comes from the phone locale's country in Country.json
        // and is saved for later calls.
        if (savedAntiFlicker == null || savedAntiFlicker < 0) {
            List<CountryItem> itemList = Utility.getAssetsJson(getContext(), "Country.json");
            itemIndex = -1;
            String code = Locale.getDefault().getCountry();
            for (CountryItem countryItem : itemList) {
                if (countryItem.getCode() != null) {
                    if (countryItem.getCode().equals(code)) {
                        // For example, a country listed with power frequency "60" gives index 2,
                        // and any other listed frequency gives 1.
                        if ("60".equals(countryItem.getPowerFrequency())) {
                            itemIndex = 2;
                        } else {
                            itemIndex = 1;
                        }
                        Channel.storeSpAntiFlicker(getContext(), itemIndex);
                        break;
                    }
                } else {
                    // An entry without a code ends the search, leaving itemIndex at -1 so nothing
                    // is sent.
                    Utility.showErrorTag();
                    break;
                }
            }
        } else {
            itemIndex = savedAntiFlicker;
        }
        // -1 means no matching country, so the channels are left unchanged.
        if (-1 == itemIndex) {
            return;
        }
        // itemIndex is assigned more than once, so the lambda needs this effectively final copy.
        int flickerValue = itemIndex;
        mSelDevice.post(() -> {
            for (Channel channel : mSelDevice.getChannelListUnsorted()) {
                channel.setAntiFlickerJni(flickerValue);
            }
        });
    }

    /**
     * Shows the spinner on the next button and blocks touches so the user can't start a second
     * save meanwhile.
     */
    private void setIsLoading(boolean isLoading){
        if(isLoading){
            mNextBtn.showLoading();
        }else{
            mNextBtn.stopLoading();
        }
        setIsBlockTouchEvent(isLoading);
    }

    // After getting and storing dst, then send system general config.
    protected void setSystemGeneralData() {
        if (mCachedSysGeneralData == null) {
            Utility.showErrorTag();
            mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SET_SYS.getValue());
            return;
        }

        // The video standard from the working copy is sent back unchanged.
        int videoStandard = mCachedSysGeneralData.mVideStandard.getValue();
        int dateFormat;
        int timeFormat;
        boolean isDeviceSupportTimeFormat = mSelDevice.getIsDeviceSupportTimeFormatFromSDK();

        // When this returns true, the formats are read from the working copy as it stands after
        // the call; otherwise they come from the phone and are stored locally.
        if (BCSYSGeneral.getSpCacheData(getContext(), mCachedSysGeneralData, isDeviceSupportTimeFormat)) {
            dateFormat = mCachedSysGeneralData.mDateFormat.getValue();
            timeFormat = mCachedSysGeneralData.mTimeFormat.getValue();
        } else {
            mCachedSysGeneralData.mDateFormat = BCSYSGeneral.getSystemDateFormat();
            dateFormat = mCachedSysGeneralData.mDateFormat.getValue();
            if (isDeviceSupportTimeFormat) {
                if (DateFormat.is24HourFormat(getContext())) {
                    mCachedSysGeneralData.mTimeFormat = BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_24;
                } else {
                    mCachedSysGeneralData.mTimeFormat = BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_12;
                }
            }
            // If the device lacks time-format support, the working copy's existing time format is
            // sent unchanged.
            timeFormat = mCachedSysGeneralData.mTimeFormat.getValue();
            mCachedSysGeneralData.storeDataLocal(getContext(), mSelDevice.getIsDeviceSupportTimeFormatFromSDK());
        }

        // One snapshot supplies every date and time field, so they all describe the same instant.
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();

        int localTimezone = BCSYSGeneral.getLocalTimezone();
        // This is the device's DST object, which the DST success callback has just replaced with a
        // clone of mCachedDSTData, so mEnable reflects the phone's DST; an offset of 3600000
        // divided by 1000 adds 3600 to the timezone.
        BCDSTData dstData = mSelDevice.getDeviceRemoteManager().getGeneralDSTData();
        // When DST is enabled and the phone is currently in daylight time,
        // the DST offset is added to the phone timezone.
        final int timezone = dstData != null && dstData.mEnable && TimeZone.getDefault().inDaylightTime(date)
                ? localTimezone + BCSYSGeneral.getLocalDSTOffset() / 1000 : localTimezone;

        String deviceName = mEditTv.getContent().trim();

        final int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January becomes 1.
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int min = calendar.get(Calendar.MINUTE);
        final int sec = calendar.get(Calendar.SECOND);

        int errCode = mSelDevice.setGeneralConfigJni(videoStandard, timezone, dateFormat, timeFormat,
                year, month, day, hour, min, sec, deviceName,
                mCachedSysGeneralData.mDeviceId, mCachedSysGeneralData.mLanguage);
        // A synchronous failure brings no callback, so the monitor must be told here or it would
        // keep waiting for SET_SYS.
        if (BC_RSP_CODE.isFailedNoCallback(errCode)) {
            // If it returns failed, there will be no callback from event.
            mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SET_SYS.getValue());
            return;
        }

        // Unsubscribe the previous callback first.
        if (mSyncPhoneTimeCallback != null) {
            CMDSubscriptionCenter.unsubscribe(mSelDevice, mSyncPhoneTimeCallback);
        }
        // The lambda captures the exact values sent, so on success the device object, working copy
        // and database record match what the device received.
        mSyncPhoneTimeCallback = (sender, rspCode, param) -> {
            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                Utility.showErrorTag();
                mMultiTaskStateMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_SET_SYS.getValue());
            } else if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                Utility.showErrorTag();
                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SET_SYS.getValue());
            } else {
                // Update both the device's general data and the cached data with the values sent
                if (mCachedSysGeneralData != null) {
                    BCSYSGeneral generalData = mSelDevice.getDeviceRemoteManager().getSysGeneral();
                    generalData.mYear = year;
                    generalData.mMonth = month;
                    generalData.mDay = day;
                    generalData.mHour = hour;
                    generalData.mMin = min;
                    generalData.mSecond = sec;
                    generalData.mTimezone = timezone;
                    generalData.mDeviceName = deviceName;

                    mCachedSysGeneralData.mTimezone = timezone;
                    mCachedSysGeneralData.mYear = year;
                    mCachedSysGeneralData.mMonth = month;
                    mCachedSysGeneralData.mDay = day;
                    mCachedSysGeneralData.mHour = hour;
                    mCachedSysGeneralData.mMin = min;
                    mCachedSysGeneralData.mSecond = sec;
                    mCachedSysGeneralData.mDeviceName = deviceName;
                }

                // The renamed device is then written to the database.
                mSelDevice.setDeviceName(deviceName);

                // Update changes to db for consistency with device.
                GlobalAppManager.getInstance().updateDeviceInDB(mSelDevice);

                mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_SET_SYS.getValue());
            }
        };
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_SYS, mSelDevice, mSyncPhoneTimeCallback, true, 20);
    }


    // Get current timezone DST data, check existing DST by calculate current date, then send it regardless of NVR's DST state
    private void setDstData() {
        // Fills any missing DST fields before they are overwritten or sent.
        mCachedDSTData.makeDstDataAvailable();

        Date startDate = new Date();
        Date endDate = new Date();
        TimeZone tz = TimeZone.getDefault();

        // Calculate DST Date with phone's local Timezone
        mCachedDSTData.mEnable = Utility.getPhoneDst(startDate, endDate);
        // Once phone have DST, calculate DST data. Or else, calendar data is DS disabled.
        if (mCachedDSTData.mEnable) {
            Calendar cd;
            // For startDate
            int offsetToUTC = (tz.getOffset(startDate.getTime()) - tz.getRawOffset()) / 3600000;
            mCachedDSTData.mOffset = offsetToUTC;

            // The start hour is the local hour minus that offset (hour 3 with offset 1 gives 2);
            // the week is (day − 1) / 7 + 1, so day 8 gives week 2; Calendar.DAY_OF_WEEK counts
            // Sunday as 1, so subtracting 1 makes Sunday 0.
            cd = Calendar.getInstance();
            cd.setTime(startDate);
            // get the month of the event (1~12)
            mCachedDSTData.mStartMonth = cd.get(Calendar.MONTH) + 1;
            // get the hour of the event
            mCachedDSTData.mStartHour = cd.get(Calendar.HOUR_OF_DAY) - offsetToUTC;
            // get the minute of the event
            mCachedDSTData.mStartMinute = 0;
            // get the second of the event
            mCachedDSTData.mStartSecond = 0;
            // get the number week of this month    (1 ~ 6)
            mCachedDSTData.mStartWeek = ((cd.get(Calendar.DAY_OF_MONTH) - 1) / 7) + 1;
            // get the day of the week  (We set Sunday to 0, Monday to 1, Tuesday to 2,
            // Wednesday to 3,Thursday to 4,Friday to 5, and Saturday to 6)
            mCachedDSTData.mStartWeekDay = cd.get(Calendar.DAY_OF_WEEK) - 1;

            // For endDate
            cd = Calendar.getInstance();
            cd.setTime(endDate);
            mCachedDSTData.mEndMonth = cd.get(Calendar.MONTH) + 1;
            // The end hour adds the offset instead of subtracting it: hour 2 with offset 1 gives
            // 3.
            mCachedDSTData.mEndHour = cd.get(Calendar.HOUR_OF_DAY) + offsetToUTC;
            mCachedDSTData.mEndMinute = 0;
            mCachedDSTData.mEndSecond = 0;
            mCachedDSTData.mEndWeek = ((cd.get(Calendar.DAY_OF_MONTH) - 1) / 7) + 1;
            mCachedDSTData.mEndWeekDay = cd.get(Calendar.DAY_OF_WEEK) - 1;
        }

        // When DST is off, only the enable flag changes; the other fields keep whatever the cached
        // or saved copy held.
        int enable = mCachedDSTData.mEnable ? 1 : 0;
        int offset = mCachedDSTData.mOffset;
        int startMonth = mCachedDSTData.mStartMonth;
        int startWeek = mCachedDSTData.mStartWeek;
        int startWeekDay = mCachedDSTData.mStartWeekDay;
        int startHour = mCachedDSTData.mStartHour;
        int startMinute = mCachedDSTData.mStartMinute;
        int startSecond = mCachedDSTData.mStartSecond;
        int endMonth = mCachedDSTData.mEndMonth;
        int endWeek = mCachedDSTData.mEndWeek;
        int endWeekDay = mCachedDSTData.mEndWeekDay;
        int endHour = mCachedDSTData.mEndHour;
        int endMinute = mCachedDSTData.mEndMinute;
        int endSecond = mCachedDSTData.mEndSecond;
        Log.d(this.getClass().getName(), "fortest (setDstData) --- ");

        int errCode = mSelDevice.setGeneralDSTConfigJni(enable, offset,
                startMonth, startWeek, startWeekDay, startHour, startMinute, startSecond,
                endMonth, endWeek, endWeekDay, endHour, endMinute, endSecond);
        // As with SET_SYS, a synchronous failure produces no callback, so the monitor is told
        // here.
        if (BC_RSP_CODE.isFailedNoCallback(errCode)) {
            // If it returns failed, there will be no callback from event.
            mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SET_DST.getValue());
            return;
        }

        if (mSetDstCallback == null) {
            mSetDstCallback = (sender, rspCode, param) -> {
                if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                    Utility.showErrorTag();
                    mMultiTaskStateMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_SET_DST.getValue());
                } else if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                    Utility.showErrorTag();
                    mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SET_DST.getValue());
                } else {
                    // Store a copy of the cached data as the device's DST data.
                    if (mCachedDSTData != null) {
                        // A clone is stored, so later edits to mCachedDSTData during another
                        // attempt don't change the device's copy.
                        mSelDevice.getDeviceRemoteManager().setGeneralDSTData((BCDSTData) mCachedDSTData.clone());
                    }
                    // And store it locally.
                    mSelDevice.getDeviceRemoteManager().getGeneralDSTData().storeDataLocal(getContext());

                    // DST is marked done before SET_SYS is sent; a failed or timed-out DST reply
                    // means the general config is never sent in this attempt.
                    mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_SET_DST.getValue());
                    // Then send the system general config.
                    setSystemGeneralData();
                }
            };
        }
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_DST, mSelDevice, mSetDstCallback, true, 15);
    }

    @Override
    public void onDestroy() {
        // Both callbacks capture this fragment, so they are unsubscribed before it is destroyed.
        CMDSubscriptionCenter.unsubscribe(mSelDevice, mSetDstCallback);
        CMDSubscriptionCenter.unsubscribe(mSelDevice, mSyncPhoneTimeCallback);
        super.onDestroy();
    }
}

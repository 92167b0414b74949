/*
 * Shows a device's date, time zone and clock next to the phone's, and on request pushes the
 * phone's DST rules and current time to the device. On entry, `callGetDataOnEnterPage` opens the
 * device on its own thread and issues two fetches: general system config and DST. Each fetch
 * callback clones the result into the edit device, records its outcome in `mCmdStates`, and calls
 * `checkIfAllCmdFinishGetting`. That method refreshes the screen only once both fetches have
 * succeeded. The sync button chains `syncDstData`, `setDstData`, the DST-set callback,
 * `realSyncPhoneTime`, and finally `syncSuccess`, which fetches the general config again.
 * `mTempSysGeneral` and `mTempDSTData` are the working copies that all of these steps read and
 * write.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.ClockView;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCDSTData;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;

public class DateAndTimeFragment extends BaseRemoteLoadFragment {

    private static final String TAG = "DateAndTimeFragment";
    /**
     * Keys in `mCmdStates` for the general-config fetch and the DST fetch.
     */
    public static final String GENERAL_KEY = "GENERAL_KEY";
    public static final String DST_KEY = "DST_KEY";
    /**
     * Converts millisecond time zone offsets into whole hours; integer division drops any fraction
     * of an hour.
     */
    public static final int MILLIS_PER_HOUR = 60 * 60 * 1000;

    private ClockView mClockView;
    private TextView mDateItem;
    private TextView mTimezoneItem;
    private TextView mSyncItem;
    /**
     * Once a fetch succeeds, these point at the edit device's own objects, so field writes here
     * change the edit device too.
     */
    private BCDSTData mTempDSTData = null;
    private BCSYSGeneral mTempSysGeneral = null;
    private ImageView mImProgress;

    private Timer mSyncTimer = null;

    /**
     * Set after a successful sync, so a deviation that remains afterwards shows the disabled
     * `SYNC_DIFF` state instead of offering another sync.
     */
    private boolean mIsAfterSyn;

    /**
     * Outcome of each fetch keyed by `GENERAL_KEY` and `DST_KEY`, with values from the
     * `CMD_*_MODE` constants below.
     */
    private HashMap<String, Integer> mCmdStates;
    private ICallbackDelegate mGetDstCallback;
    private ICallbackDelegate mGetSysGeneralCallback;
    private BaseSaveCallback mSetDstCallback;
    private ICallbackDelegate mRegainSysGeneralAfterSyncSuccessCallback;
    private ICallbackDelegate mSyncPhoneTimeCallback;

    // region task mode
    @Retention(RetentionPolicy.SOURCE)
    public @interface TaskMode {
    }

    /**
     * Per-command states stored in `mCmdStates`; only `CMD_SUCCESS_MODE` lets loading finish.
     */
    public static final int CMD_DEVICE_OPEN_FAILED_MODE = -3;
    public static final int CMD_FAIL_MODE = -1;
    public static final int CMD_TIMEOUT_MODE = -2;
    public static final int CMD_WAITING_MODE = 0;
    public static final int CMD_SUCCESS_MODE = 1;

    /**
     * Modes for `setHeadMode`; `SYNC_DONE` and `SYNC_DIFF` render the same, and only `NEED_SYNC`
     * enables the button.
     */
    private static final int SYNC_DONE = 0;
    private static final int NEED_SYNC = 1;
    private static final int SYNC_DIFF = 2;

    // endregion

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        // Recompute the deviation and labels whenever the page becomes visible again, since the
        // phone clock has moved on meanwhile.
        if (!hidden) {
            refreshDataAndItems();
        }
        return false;
    }


    @Override
    protected void initData() {
        super.initData();
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mEditDevice = GlobalAppManager.getInstance().getEditDevice();
        // Create a copy for editing
        if (mEditDevice.equals(mSelGlobalDevice)) {
            mEditDevice = (Device) mSelGlobalDevice.clone();
            GlobalAppManager.getInstance().setEditDevice(mEditDevice);
        }
    }

    /**
     * Builds DST rules from the phone's time zone into `mTempDSTData` and then hands them to
     * `setDstData` on the device thread.
     */
    private void syncDstData() {
        Date newStartDate = new Date();
        Date newEndDate = new Date();
        TimeZone timeZone = TimeZone.getDefault();

        if (mTempDSTData == null) {
            mTempDSTData = new BCDSTData();
        }

        // Both dates are passed to `Utility.getPhoneDst`; the code below reads them as the DST
        // start and end, and uses the returned flag as the enable bit.
        mTempDSTData.mEnable = Utility.getPhoneDst(newStartDate, newEndDate);

        // Keep the device's current DST setting, only disabled.
        if (!mTempDSTData.mEnable) {
            // This takes the edit device's own DST object, so turning `mEnable` off changes that
            // object directly rather than a copy.
            mTempDSTData = mEditDevice.getDeviceRemoteManager().getGeneralDSTData();
            mTempDSTData.mEnable = false;
        }
        else {
            // The DST shift in hours is the zone offset at the start date minus the raw offset.
            // For example, a raw offset of +1h and +2h during DST gives (7,200,000 − 3,600,000) /
            // 3,600,000 = 1.
            int offset = (timeZone.getOffset(newStartDate.getTime()) - timeZone.getRawOffset()) / MILLIS_PER_HOUR;
            mTempDSTData.mOffset = offset;

            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTime(newStartDate);

            mTempDSTData.mStartMonth = calendarStart.get(Calendar.MONTH) + 1;
            // The start hour has the offset subtracted and the end hour has it added. For example,
            // a start at 03:00 with offset 1 is sent as hour 2, and an end at 02:00 is sent as
            // hour 3.
            mTempDSTData.mStartHour = calendarStart.get(Calendar.HOUR_OF_DAY) - offset;
            mTempDSTData.mStartMinute = 0;
            mTempDSTData.mStartSecond = 0;
            // Week of the month from the day number. Days 1–7 give week 1 and days 8–14 give week
            // 2; for example, day 31 gives (30 / 7) + 1 = 5.
            mTempDSTData.mStartWeek = ((calendarStart.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1);
            // `Calendar.DAY_OF_WEEK` runs 1 (Sunday) to 7, so subtracting 1 gives 0 for Sunday
            // through 6 for Saturday.
            mTempDSTData.mStartWeekDay = calendarStart.get(Calendar.DAY_OF_WEEK) - 1;

            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(newEndDate);

            mTempDSTData.mEndMonth = calendarEnd.get(Calendar.MONTH) + 1;
            mTempDSTData.mEndHour = calendarEnd.get(Calendar.HOUR_OF_DAY) + offset;
            mTempDSTData.mEndMinute = 0;
            mTempDSTData.mEndSecond = 0;
            mTempDSTData.mEndWeek = ((calendarEnd.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1);
            mTempDSTData.mEndWeekDay = calendarEnd.get(Calendar.DAY_OF_WEEK) - 1;
        }

        // Sending is posted to the device thread, like every other JNI call in this class.
        mSelGlobalDevice.post(this::setDstData);
    }

    /**
     * Sends the phone's current date, time, date/time format and time zone as the device's general
     * config. It runs after the DST set succeeds, so `mTempDSTData` already holds the rules just
     * sent.
     */
    private void realSyncPhoneTime() {
        if (mTempSysGeneral == null) {
            Log.e(TAG, "(setSystemGeneralData) --- is null");
            return;
        }

        // Current phone time
        Calendar calendar = Calendar.getInstance();

        // Date and time format in phone
        boolean is24HourFormat = DateFormat.is24HourFormat(getContext());
        int timeMode = is24HourFormat ? 1 : 0;
        BCSYSGeneral.BC_DATE_TYPE_E dateFormat = getDateType();

        BCSYSGeneral deviceSysGen = mSelGlobalDevice.getDeviceRemoteManager().getSysGeneral();
        int norm = deviceSysGen.mVideStandard.getValue();
        // Flips the phone's mode, so a 24-hour phone sends 0 and a 12-hour phone sends 1.
        int timeFormat = timeMode ^ 1;
        int dateFmt = dateFormat.getValue();

        int localTimezone = BCSYSGeneral.getLocalTimezone();

        int tuningZone = localTimezone;
        // The zone value gets the local DST offset, divided by 1000, added only when the DST just
        // built is enabled and the phone is currently in daylight time.
        if (mTempDSTData != null) {
            if (mTempDSTData.mEnable) {
                if (TimeZone.getDefault().inDaylightTime(calendar.getTime())) {
                    tuningZone = localTimezone + BCSYSGeneral.getLocalDSTOffset() / 1000;
                }
            }
        }

        // The fields are captured once here, so the callback below records exactly the values
        // sent, not the time at which the reply arrives.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        String deviceNameUTF8 = deviceSysGen.mDeviceName;

        Log.d(getClass().getName(), "setGeneralConfigJni --- "
                + year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second + " " + tuningZone);

        int ret = mSelGlobalDevice.setGeneralConfigJni(norm, tuningZone, dateFmt,
                timeFormat, year, month, day, hour, minute, second,
                deviceNameUTF8);
        // An immediate JNI failure means no reply will come, so the spinner is hidden on the UI
        // thread and failure is shown here.
        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
            mSyncItem.post(() -> setProgress(false));
            showFailed();
            return;
        }

        // Drops the subscriber left by an earlier sync, because a new lambda is built on every
        // call.
        if (mSyncPhoneTimeCallback != null) {
            CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mSyncPhoneTimeCallback);
        }

        final int finalTuningZone = tuningZone;
        // On success, the values just sent are written into both the selected device's config and
        // `mTempSysGeneral`, so the clock and labels update before the fresh fetch in
        // `syncSuccess` returns.
        mSyncPhoneTimeCallback = (sender, nResult, extraData) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != nResult) {
                mSyncItem.post(() -> setProgress(false));
                showFailed();
                return;
            }
            // Update local data
            BCSYSGeneral tmpSysGeneral = mSelGlobalDevice.getDeviceRemoteManager().getSysGeneral();
            tmpSysGeneral.mYear = year;
            tmpSysGeneral.mMonth = month;
            tmpSysGeneral.mDay = day;
            tmpSysGeneral.mHour = hour;
            tmpSysGeneral.mMin = minute;
            tmpSysGeneral.mSecond = second;
            tmpSysGeneral.mTimezone = finalTuningZone;
            tmpSysGeneral.mDateFormat = dateFormat;
            tmpSysGeneral.mTimeFormat = is24HourFormat ? BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_24 : BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_12;

            mTempSysGeneral.mTimezone = finalTuningZone;

            mTempSysGeneral.mYear = year;
            mTempSysGeneral.mMonth = month;
            mTempSysGeneral.mDay = day;
            mTempSysGeneral.mHour = hour;
            mTempSysGeneral.mMin = minute;
            mTempSysGeneral.mSecond = second;
            mTempSysGeneral.mDateFormat = dateFormat;
            mTempSysGeneral.mTimeFormat = is24HourFormat ? BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_24 : BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_12;

            syncSuccess();
        };
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_SYS, mSelGlobalDevice, mSyncPhoneTimeCallback);
    }

    @Override
    protected void findContainerChildViews() {

        View rootView = getView();
        if (rootView == null) {
            return;
        }

        reportEvent("RemoteConfig    ", "enterDayAndTimePage");

        // Created here, before any fetch is started, because the fetch code and callbacks write to
        // it without a null check.
        mCmdStates = new HashMap<>();

        mClockView = rootView.findViewById(R.id.general_clock_device);
        mDateItem = rootView.findViewById(R.id.general_date_item);
        mTimezoneItem = rootView.findViewById(R.id.general_timezone_item);
        mSyncItem = rootView.findViewById(R.id.general_sync_item);
        mImProgress = rootView.findViewById(R.id.im_progress);
    }

    /**
     * Switches the sync button between its enabled white "synchronize" look and a disabled
     * "already synchronized" look at about 40% white (alpha 0x66).
     */
    private void setHeadMode(int sync) {
        switch (sync) {
            case SYNC_DONE:
            case SYNC_DIFF:
                // Disable synchronize button
                mSyncItem.setEnabled(false);
                mSyncItem.setTextColor(0x66FFFFFF);
                mSyncItem.setText(R.string.date_and_time_settings_page_already_synchronized);
                break;
            case NEED_SYNC:
                // Enable synchronize button
                mSyncItem.setEnabled(true);
                mSyncItem.setText(R.string.date_and_time_settings_page_synchronize_phone_button);
                mSyncItem.setTextColor(Color.WHITE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Reset navigation bar state
        mBCNavigationBar.getRightButton().setVisibility(View.GONE);

        // This class passes 0 before loading, −1 on any fetch failure, and 1 once both fetches
        // succeed.
        setLoadMode(0);

        // The method to open device and get new data must in the same thread.
        mSelGlobalDevice.post(() -> {
            if (!openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice))
                return;

            // Both entries are reset to waiting before the requests go out, so a result from an
            // earlier visit cannot complete the load alone.
            mCmdStates.clear();
            mCmdStates.put(DateAndTimeFragment.GENERAL_KEY, CMD_WAITING_MODE);
            mCmdStates.put(DateAndTimeFragment.DST_KEY, CMD_WAITING_MODE);

            getSystemGeneralData();
            getDstData();
        });
    }

    @Override
    protected void refreshDataAndItems() {
        // Recomputes whether a sync is needed and redraws the date and time zone labels, using the
        // clock view's per-field difference between device and phone time.
        if(!isAdded())
            return;

        // The activity might be finished when the callback is triggered.
         Context context = getContext();
        if (context == null) {
            Utility.showErrorTag();
            return;
        }

        // `mTempSysGeneral` stays null until the general-config fetch succeeds, so calls that come
        // before that do nothing.
        if (mEditDevice == null || mSelGlobalDevice == null || mTempSysGeneral == null) {
            Utility.showErrorTag();
            return;
        }
        mClockView.setTimeFormat(mTempSysGeneral.mTimeFormat.getValue());

        // Date and time format in phone
        BCSYSGeneral.BC_TIME_FMT_E fmt = DateFormat.is24HourFormat(context) ? BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_24 : BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_12;
        BCSYSGeneral.BC_DATE_TYPE_E dateFmt = getDateType();

        // A format mismatch with the phone always asks for a sync, even when the clocks agree.
        if(mTempSysGeneral.mTimeFormat == fmt && mTempSysGeneral.mDateFormat == dateFmt) {

            // To compare if the device time has deviated from phone time, sum up the differing fields;
            // any difference above seconds, or more than 60 seconds, needs a synchronization.
            int deviate = Math.abs(mClockView.getYearInterval()) +
                    Math.abs(mClockView.getMonthInterval()) +
                    Math.abs(mClockView.getDayInterval()) +
                    Math.abs(mClockView.getHourInterval()) +
                    Math.abs(mClockView.getMinuteInterval());
            // Larger fields are weighted by 1000, so any non-zero minute or larger difference
            // exceeds 60. For example, 1 minute gives 1000 and needs a sync, while 45 seconds
            // alone gives 45 and counts as done.
            deviate = deviate * 1000 +
                    Math.abs(mClockView.getSecondInterval());

            if (deviate > 60) {
                setHeadMode(mIsAfterSyn ? SYNC_DIFF : NEED_SYNC);
            } else {
                setHeadMode(SYNC_DONE);
            }
        }else {
            setHeadMode(NEED_SYNC);
        }

        // The device's date is rebuilt by shifting the phone's current time by each per-field
        // difference.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, mClockView.getYearInterval());
        calendar.add(Calendar.MONTH, mClockView.getMonthInterval());
        calendar.add(Calendar.DAY_OF_MONTH, mClockView.getDayInterval());
        calendar.add(Calendar.HOUR_OF_DAY, mClockView.getHourInterval());
        calendar.add(Calendar.MINUTE, mClockView.getMinuteInterval());
        calendar.add(Calendar.SECOND, mClockView.getSecondInterval());

        // refresh time Zone info
         mTimezoneItem.setText(BCSYSGeneral.getTimezoneString(mTempSysGeneral.mTimezone));

        // refresh date info
        java.text.DateFormat dateInstance = java.text.DateFormat.getDateInstance();
        String dateItem = dateInstance.format(calendar.getTime());
        mDateItem.setText(dateItem);
    }

    /**
     * Infers the phone's date order by formatting a fixed instant in the default locale and
     * comparing where year, month and day appear. Calendar month 11 is December, so the instant is
     * 30 Dec 2020 23:59:59. For example, "12/30/20 11:59 PM" gives year 6, month 0 and day 3,
     * which is MDY. "30/12/2020 23:59" gives year 6, month 3 and day 0, which is DMY. "2020/12/30"
     * gives year 0 before month 5, which is YMD.
     */
    private BCSYSGeneral.BC_DATE_TYPE_E getDateType() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2020, 11, 30, 23, 59, 59);

        String template = SimpleDateFormat.getInstance().format(calendar.getTime());
        int y = template.indexOf("20");
        int d = template.indexOf("30");
        // Whichever of the month name or number is absent returns −1, so `max` takes the one that
        // is found.
        int m = Math.max(template.indexOf("Dec"), template.indexOf("12"));

        if (y < m) {
            return BCSYSGeneral.BC_DATE_TYPE_E.E_BC_OSD_YMD;
        } else if (m < d) {
            return BCSYSGeneral.BC_DATE_TYPE_E.E_BC_OSD_MDY;
        } else {
            return BCSYSGeneral.BC_DATE_TYPE_E.E_BC_OSD_DMY;
        }
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        if(mClockView != null)
            mClockView.stopTimer();

        // Stops the clock, the timer and every command subscription this page may have made, so
        // that no callback touches the views after the page is gone.
        stopSyncTimer();
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mGetDstCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mSetDstCallback);

        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mGetSysGeneralCallback);

        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mRegainSysGeneralAfterSyncSuccessCallback);

        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mSyncPhoneTimeCallback);
    }

    /**
     * Requests the DST config and subscribes a callback that is created once and reused on later
     * visits.
     */
    private void getDstData() {
        int ret = mSelGlobalDevice.getGeneralDSTJni();

        // The request failed without a callback, so the state is recorded and loading ends as
        // failed right away.
        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
            mCmdStates.put(DST_KEY, CMD_FAIL_MODE);
            setLoadMode(-1);
            return;
        }

        if (mGetDstCallback == null) {
            mGetDstCallback = (sender, nResult, msgContent) -> {
                if(BC_RSP_CODE.E_BC_RSP_TIMEOUT == nResult){
                    mCmdStates.put(DST_KEY, CMD_TIMEOUT_MODE);
                    setLoadMode(-1);
                    return;
                }

                if (BC_RSP_CODE.E_BC_RSP_OK != nResult) {
                    mCmdStates.put(DST_KEY, CMD_FAIL_MODE);
                    setLoadMode(-1);
                    return;
                }

                // IMPORTANT!!!
                // The mTempDSTData is a reference, not copy to edit device. We should create a new
                // object here, otherwise the other page will share the same object and that would cause
                // wrong data.
                mEditDevice.getDeviceRemoteManager().setGeneralDSTData((BCDSTData) mSelGlobalDevice.getDeviceRemoteManager().getGeneralDSTData().clone());
                // From here on, `mTempDSTData` is the edit device's own clone, and `syncDstData`
                // edits it in place.
                mTempDSTData = mEditDevice.getDeviceRemoteManager().getGeneralDSTData();

                mCmdStates.put(DST_KEY, CMD_SUCCESS_MODE);
                // Only success paths check for completion; failures end the load themselves.
                checkIfAllCmdFinishGetting();
            };
        }
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_DST, mSelGlobalDevice, mGetDstCallback);
    }

    private void getSystemGeneralData() {
        int ret = mSelGlobalDevice.remoteGetSysGeneralCfgJni();
        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
            mCmdStates.put(GENERAL_KEY, CMD_FAIL_MODE);
            setLoadMode(-1);
            return;
        }

        if (mGetSysGeneralCallback == null) {
            mGetSysGeneralCallback = (sender, nResult, msgContent) -> {
                if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == nResult) {
                    mCmdStates.put(GENERAL_KEY, CMD_TIMEOUT_MODE);
                    setLoadMode(-1);
                    return;
                }
                if (BC_RSP_CODE.E_BC_RSP_OK != nResult) {
                    mCmdStates.put(GENERAL_KEY, CMD_FAIL_MODE);
                    setLoadMode(-1);
                    return;
                }

                // IMPORTANT!!!
                // The mTempSysGeneral is a reference, not copy to edit device. We should create a new
                // object here, otherwise the other page will share the same object and that would cause
                // wrong data.
                 mEditDevice.getDeviceRemoteManager().setSysGeneral((BCSYSGeneral) mSelGlobalDevice.getDeviceRemoteManager().getSysGeneral().clone());
                mTempSysGeneral = mEditDevice.getDeviceRemoteManager().getSysGeneral();

                // Sets the clock to the device time that was just fetched; `refreshDataAndItems`
                // later reads its differences from this clock.
                mClockView.setTime(mTempSysGeneral);

                mCmdStates.put(GENERAL_KEY, CMD_SUCCESS_MODE);
                checkIfAllCmdFinishGetting();
            };
        }
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_SYS, mSelGlobalDevice, mGetSysGeneralCallback);
    }

    /**
     * Sends `mTempDSTData` to the device field by field after storing it locally, and on success
     * continues the sync chain with `realSyncPhoneTime`.
     */
    protected void setDstData() {
        if (mTempDSTData == null)
            return;

        int enable = mTempDSTData.mEnable ? 1 : 0;

        int offset = mTempDSTData.mOffset;

        int startMonth = mTempDSTData.mStartMonth;
        int startWeek = mTempDSTData.mStartWeek;
        int startWeekDay = mTempDSTData.mStartWeekDay;

        int startHour = mTempDSTData.mStartHour;
        int startMinute = mTempDSTData.mStartMinute;
        int startSecond = mTempDSTData.mStartSecond;

        int endMonth = mTempDSTData.mEndMonth;
        int endWeek = mTempDSTData.mEndWeek;
        int endWeekDay = mTempDSTData.mEndWeekDay;

        int endHour = mTempDSTData.mEndHour;
        int endMinute = mTempDSTData.mEndMinute;
        int endSecond = mTempDSTData.mEndSecond;

        mTempDSTData.storeDataLocal(getContext());

        Log.d(getClass().getName(), "setGeneralDSTConfigJni --- start:" + startMonth + "/" + startWeekDay + "-" + startWeek + "  end:" + endMonth + "/" + endWeekDay + "-" + endWeek);

        int ret = mSelGlobalDevice.setGeneralDSTConfigJni(enable, offset,
                startMonth, startWeek, startWeekDay, startHour, startMinute, startSecond,
                endMonth, endWeek, endWeekDay, endHour, endMinute, endSecond);

        // No reply will come, so the spinner is hidden on the UI thread and the sync ends here.
        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
            mSyncItem.post(() -> setProgress(false));
            showFailed();
            return;
        }

        if (mSetDstCallback == null) {
            mSetDstCallback = new BaseSaveCallback() {
                @Override
                public void resultCallback(Object sender, BC_RSP_CODE nResult, Bundle extraData) {
                    if (BC_RSP_CODE.E_BC_RSP_OK != nResult) {
                        mSyncItem.post(() -> setProgress(false));
                        DateAndTimeFragment.this.showFailed();
                        return;
                    }

                    if (mTempDSTData != null)
                        mSelGlobalDevice.getDeviceRemoteManager().setGeneralDSTData((BCDSTData) mTempDSTData.clone());

                    // The time is sent only after the DST set succeeds, which keeps the zone
                    // adjustment in `realSyncPhoneTime` consistent with the DST rules just stored.
                    realSyncPhoneTime();
                }
            };
        }
        // The flag is set on every subscribe because the same callback object is reused across
        // syncs.
        mSetDstCallback.setIsExitAfterSuccess(false);
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_DST, mSelGlobalDevice, mSetDstCallback);
    }

    /**
     *  Fetch the general config from the device again after a successful sync,
     *  so that the local data and the clock match the device.
     */
    private void regainGeneralDataAfterSetSuccess() {
        // The method to open device and get new data must in the same thread.
        mSelGlobalDevice.post(() -> {
            // Runs later on the device thread, so the device is opened again there. Nothing is
            // fetched unless the device reports `BC_DEVICE_STATE_OPEN_SUCCEED`.
            mSelGlobalDevice.openDevice();

            if (mSelGlobalDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED)
                return;

            int ret = mSelGlobalDevice.remoteGetSysGeneralCfgJni();
            if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                return;
            }

            if (mRegainSysGeneralAfterSyncSuccessCallback == null) {
                mRegainSysGeneralAfterSyncSuccessCallback = (sender, nResult, msgContent) -> {
                    // Failures here are ignored, and the page keeps the values the sync callback
                    // already wrote.
                    if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == nResult) {
                        return;
                    }
                    if (BC_RSP_CODE.E_BC_RSP_OK != nResult) {
                        return;
                    }

                    // The same clone-then-reference step as the first fetch, so the page and the
                    // edit device stay separate from the selected device's object.
                    mEditDevice.getDeviceRemoteManager().setSysGeneral((BCSYSGeneral) mSelGlobalDevice.getDeviceRemoteManager().getSysGeneral().clone());
                    mTempSysGeneral = mEditDevice.getDeviceRemoteManager().getSysGeneral();

                    mClockView.setTime(mTempSysGeneral);
                    refreshDataAndItems();
                };
            }
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_SYS, mSelGlobalDevice, mRegainSysGeneralAfterSyncSuccessCallback);
        });
    }

    protected void syncPhoneTime() {
        // The sync always starts with DST; `setDstData` then triggers the time set.
        syncDstData();
    }

    /**
     * Runs after a successful time set: hides the spinner, redraws from the values just sent, then
     * fetches the device config again.
     */
    private void syncSuccess() {
        setProgress(false);

        // Update displays
        mClockView.setTime(mTempSysGeneral);
        // Set before the refresh, so any deviation still seen right after the sync shows the
        // disabled state.
        mIsAfterSyn = true;
        refreshDataAndItems();

        regainGeneralDataAfterSetSuccess();
    }

    @Override
    protected void setListener() {
        super.setListener();

        // The hour-change callback re-runs the deviation check and redraws the labels.
        mClockView.setOnHourChangeListener(this::refreshDataAndItems);

        mSyncItem.setOnClickListener(v -> {
            // The spinner starts on the UI thread at once. Each failure path below posts back to
            // `mSyncItem` to hide it, because the work runs on the device thread.
            setProgress(true);

            // The method to open device and set the new data must in the same thread.
            mSelGlobalDevice.post(() -> {
                if (!openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice)) {
                    mSyncItem.post(() -> setProgress(false));
                    showFailed();
                    return;
                }

                reportEvent("remoteDateSyncPhoneTime");
                syncPhoneTime();
            });
        });
    }

    private void setProgress(boolean progress) {
        // The progress view's background must be an `AnimationDrawable`, or this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) mImProgress.getBackground();
        if (progress) {
            animationDrawable.start();
        } else {
            animationDrawable.stop();
        }

        // The spinner takes the sync button's place while a sync runs.
        mSyncItem.setVisibility(progress ? View.GONE : View.VISIBLE);
        mImProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
    }


    /**
     * Finishes loading only when no entry is failed, waiting or timed out. For example, if GET_SYS
     * succeeds while DST is still waiting, the method returns. When DST then succeeds, both
     * entries are successes, so the page refreshes, the clock starts and the load mode becomes 1.
     */
    private void checkIfAllCmdFinishGetting() {
        for (Map.Entry<String, Integer> entry : mCmdStates.entrySet()) {
            if (entry.getValue() == CMD_FAIL_MODE ||
                    entry.getValue() == CMD_WAITING_MODE ||
                    entry.getValue() == CMD_TIMEOUT_MODE){
                Log.d(TAG, "(checkIfAllCmdFinishGetting) --- key = " + entry.getKey());
                return;
            }
        }

        refreshDataAndItems();

        mClockView.startTimer();
        setLoadMode(1);
    }

    private void stopSyncTimer() {
        // Cancels the timer and clears the reference so that a second call does nothing.
        if (mSyncTimer != null) {
            mSyncTimer.cancel();
            mSyncTimer = null;
        }
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.remote_general_config_fragment;
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.remote_config_page_system_section_date_and_time_item_label;
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }
}

/*
 * Reports, once per channel, how many playback files a camera recorded on one day, bucketed by
 * model family, as statistics events. collectInformation sorts the device model into indoor or
 * outdoor and marks the channel as collected. It then asks the device for the days with recordings
 * in the given month. When that answer arrives, it searches the files of the second listed day.
 * When that search finishes, it reports a family event plus one count-range event. Each stage runs
 * on the device's posted tasks and waits for the result in a CMDSubscriptionCenter callback.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Calendar;
import java.util.List;

public class CollectPlaybackFileCountInformationHelper extends ReportEventHelper {

    private static final String TAG = "CollectPlaybackFileCountInformationHelper";
    private static final int OTHER = 0;
    private static final int INDOOR = 1;
    private static final int OUTDOOR = 2;
    /**
     * Set by collectInformation and read later inside the search callback to choose the indoor or
     * outdoor events. It is an instance field, so it is shared by every call on this helper.
     */
    private int mDeviceType = OTHER;

    public CollectPlaybackFileCountInformationHelper(Context context) {
        super(context);
    }

    /**
     * Collects the playback file count of a supported indoor or outdoor camera once per channel
     * and reports it as a statistics event.
     */
    public void collectInformation(Calendar calendar, Channel channel) {
        try {
            // The per-channel flag makes this a one-shot collection, so repeated calls for the
            // same channel return here.
            if(channel.getIsHaveCollectedPlaybackFileCountInfo()) {
                Log.d(TAG, "collectInformation: HaveCollectedPlaybackFileCountInfo");
                return;
            }
            channel.getDevice().openDeviceAsync();
            Log.d(TAG, "collectInformation: ");
            String deviceModel = channel.getDevice().getModel();
            // Model names match case-insensitively in both hyphen and space spellings, e.g. "e1
            // pro" counts as INDOOR.
            if ("E1-Zoom".equalsIgnoreCase(deviceModel) || "E1 Zoom".equalsIgnoreCase(deviceModel) ||
                    "E1-Pro".equalsIgnoreCase(deviceModel) || "E1 Pro".equalsIgnoreCase(deviceModel) ||
                    "E1".equalsIgnoreCase(deviceModel)) {
                mDeviceType = INDOOR;
            } else if ("RLC-410".equalsIgnoreCase(deviceModel) || "RLC 410".equalsIgnoreCase(deviceModel) ||
                    "RLC-410-4MP".equalsIgnoreCase(deviceModel) || "RLC 410 4MP".equalsIgnoreCase(deviceModel) ||
                    "RLC-410-5MP".equalsIgnoreCase(deviceModel) || "RLC 410 5MP".equalsIgnoreCase(deviceModel) ||
                    "RLC-411".equalsIgnoreCase(deviceModel) ||  "RLC 411".equalsIgnoreCase(deviceModel) ||
                    "RLC-410W-4MP".equalsIgnoreCase(deviceModel) ||  "RLC 410W 4MP".equalsIgnoreCase(deviceModel) ||
                    "RLC-410W-5MP".equalsIgnoreCase(deviceModel) ||  "RLC 410W 5MP".equalsIgnoreCase(deviceModel) ||
                    "RLC-410W".equalsIgnoreCase(deviceModel) ||  "RLC 410W".equalsIgnoreCase(deviceModel)) {
                mDeviceType = OUTDOOR;
            }
            if(mDeviceType == OTHER) {
                return;
            }
            // The flag is set before any device request is made. A later failure (device not open,
            // no days, search error) therefore is not retried through this method.
            channel.setIsHaveCollectedPlaybackFileCountInfo(true);
            getRecordDatesOfSelectedMonth(calendar, channel);
            Log.d(TAG, "collectInformation: device : "+channel.getDevice().getDeviceName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a whole-month window around the given calendar's month and requests that month's
     * record days from the device. The result arrives through a GET_RECFILEDATE subscription.
     */
    private void getRecordDatesOfSelectedMonth(Calendar calendar, Channel channel) {
        Log.d(TAG, "getRecordDatesOfSelectedMonth: device : "+channel.getDevice().getDeviceName());
        if (calendar == null) {
            Log.e(TAG, "(getRecordDatesOfSelectedMonth) --- is null");
            return;
        }

        final Device device = channel.getDevice();
        final Calendar endTime = (Calendar) calendar.clone();
        // For a 30-day month, endTime becomes day 30 and startTime day 1. The time of day is kept
        // from the caller's calendar.
        endTime.set(Calendar.DATE, endTime.getActualMaximum(Calendar.DATE));

        final Calendar startTime = (Calendar) calendar.clone();
        startTime.set(Calendar.DATE, endTime.getActualMinimum(Calendar.DATE));

        device.openDeviceAsync();
        device.post(() -> {
            // Runs on the device's posted task after openDeviceAsync, so the open state is checked
            // here rather than assumed.
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != device.getDeviceState()) {
                Log.e(getClass().getName(), "(run) --- mDatesSearchCallbackDelegate failed immediately device not open");
                return;
            }

            // A base-bound channel is queried with its base binding UID, and any other channel
            // with an empty string. A false return means the request was not sent, so no callback
            // is registered.
            if (!device.getRecordFileDayInfo(channel.getChannelId(), startTime, endTime, channel.getIsBaseBindingChannel() ? channel.getBaseBindingChannelUID() : "")) {
                Log.e(getClass().getName(), "(run) --- mDatesSearchCallbackDelegate failed immediately");
                return;
            }

            // Timeouts and every non-OK code end the chain silently; only an OK result reads the
            // day list the channel has filled in.
            ICallbackDelegate mDatesSearchCallbackDelegate = (cmd, resultCode, extValue) -> {
                if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == resultCode) {
                    return;
                }
                if (BC_RSP_CODE.E_BC_RSP_OK != resultCode) {
                    return;
                }
                Log.d(TAG, "successCallback: getRecordDatesOfSelectedMonth device : "+channel.getDevice().getDeviceName());
                List<CalendarDay> dayList = channel.getRecordFileDayList();
                if (dayList == null) {
                    return;
                }
                // Only when more than two days have records, search the second recorded day
                if(2 < dayList.size()) {
                    // Index 1 is the second entry of the list, so the first day in the list is
                    // never searched.
                    searchPlaybackFile(dayList.get(1).getCalendar(), channel);
                }

            };
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_RECFILEDATE, device, mDatesSearchCallbackDelegate, false, -1);
        });
    }
    /**
     * Searches one day's recordings on the channel and, once the search finishes, reports the file
     * count. It is skipped when the device reports HDD state 1 or 2.
     */
    private void searchPlaybackFile(Calendar calendar, Channel channel) {
        // HDD state 1: no HDD, 2: HDD not formatted
        boolean isNoHDD =  (1 == channel.getDevice().getPlaybackHddState());
        boolean isNeedFormat = (2 == channel.getDevice().getPlaybackHddState());
        if ( isNoHDD || isNeedFormat) {
            Log.d(TAG, "isNoHDD || isNeedFormat: searchPlaybackFile device : "+channel.getDevice().getDeviceName());
            return;
        }

        boolean mIsBatteryCamera = channel.isBatteryCamera();

        // Wrapped in a Runnable so the same work can be posted immediately or after a delay.
        Runnable startFileSearch = () -> {
            // The window is the whole selected day, from 00:00:00 to 23:59:59, built by
            // constructStartTime and constructEndTime.
            if (BC_RSP_CODE.isFailedNoCallback(channel.remoteFileSearchStart(constructStartTime(calendar), constructEndTime(calendar)))) {
                Log.d(getClass().getName(), "(run) --- searchPlaybackFile failed immediately device : "+channel.getDevice().getDeviceName());
                return;
            }
            ICallbackDelegate searchPlaybackFileCallbackDelegate = (cmd, resultCode, extValue) -> {
                if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == resultCode) {
                    return;
                }
                if (BC_RSP_CODE.E_BC_RSP_OK != resultCode) {
                    return;
                }
                Log.d(TAG, "successCallback: searchPlaybackFile device : "+channel.getDevice().getDeviceName());
                // The OK callback can come before the search is complete, so counting waits until
                // the channel reports the search finished and search info exists.
                if(!channel.isSearchFinished()) {
                    return;
                }
                if(channel.getSearchInfo() == null) {
                    return;
                }
                int filesNum = channel.getSearchInfo().getFilesNumber();
                Log.d(TAG, "successCallback: searchPlaybackFile finishdevice : "+channel.getDevice().getDeviceName() + " num = "+ filesNum);
                // Each successful, finished search sends two events: the family event, and then
                // one range event picked from filesNum.
                if(INDOOR == mDeviceType) {
                    reportEvent("FunctionAccurateStatistics ", "eIndoorsCamNum");
                    Log.d(TAG, "eIndoorsCamNum: ");
                    // The ranges have closed upper bounds in steps of 400 up to 2000, then 800.
                    // For example, 950 files falls in 800 < n <= 1200 and reports
                    // indoorsFrom6400To9600, while 400 reports indoorsFrom8To3200.
                    if( 0 < filesNum && 400 >= filesNum) {
                        reportEvent("FunctionAccurateStatistics", "indoorsFrom8To3200");
                        Log.d(TAG, "indoorsFrom8To3200: ");
                    } else if(400 < filesNum && 800 >= filesNum) {
                        reportEvent("FunctionAccurateStatistics", "indoorsFrom3200To6400");
                        Log.d(TAG, "indoorsFrom3200To6400: ");
                    } else if(800 < filesNum && 1200 >= filesNum) {
                        reportEvent("FunctionAccurateStatistics", "indoorsFrom6400To9600");
                        Log.d(TAG, "indoorsFrom6400To9600: ");
                    } else if(1200 < filesNum && 1600 >= filesNum) {
                        reportEvent("FunctionAccurateStatistics", "indoorsFrom9600To12800");
                        Log.d(TAG, "indoorsFrom9600To12800: ");
                    } else if(1600 < filesNum && 2000 >= filesNum) {
                        reportEvent("FunctionAccurateStatistics", "indoorsFrom12800To16000");
                        Log.d(TAG, "indoorsFrom12800To16000: ");
                    } else if(2000 < filesNum && 2800 >= filesNum) {
                        reportEvent("FunctionAccurateStatistics", "indoorsFrom16000To22800");
                        Log.d(TAG, "indoorsFrom16000To22800: ");
                    } else if(2800 < filesNum &&  3600 >= filesNum) {
                        reportEvent("FunctionAccurateStatistics", "indoorsFrom22800To28800");
                        Log.d(TAG, "indoorsFrom22800To28800: ");
                    } else {
                        reportEvent("FunctionAccurateStatistics", "indoorsAbove28800");
                        Log.d(TAG, "indoorsAbove28800: ");
                    }
                } else if(OUTDOOR == mDeviceType) {
                    reportEvent("FunctionAccurateStatistics ", "outdoorsCamNum");
                    Log.d(TAG, "outdoorsCamNum: ");
                    // Uses the same thresholds as the indoor branch, with outdoor event names.
                    if( 0 < filesNum && 400 >= filesNum) {
                        reportEvent("FunctionAccurateStatistics", "outdoorsFrom8To3200");
                        Log.d(TAG, "outdoorsFrom8To3200: ");
                    } else if(400 < filesNum && 800 >= filesNum) {
                        reportEvent("FunctionAccurateStatistics", "outdoorsFrom3200To6400");
                        Log.d(TAG, "outdoorsFrom3200To6400: ");
                    } else if(800 < filesNum && 1200 >= filesNum) {
                        reportEvent("FunctionAccurateStatistics", "outdoorsFrom6400To9600");
                        Log.d(TAG, "outdoorsFrom6400To9600: ");
                    } else if(1200 < filesNum && 1600 >= filesNum) {
                        reportEvent("FunctionAccurateStatistics", "outdoorsFrom9600To12800");
                        Log.d(TAG, "outdoorsFrom9600To12800: ");
                    } else if(1600 < filesNum && 2000 >= filesNum) {
                        reportEvent("FunctionAccurateStatistics", "outdoorsFrom12800To16000");
                        Log.d(TAG, "outdoorsFrom12800To16000: ");
                    } else if(2000 < filesNum && 2800 >= filesNum) {
                        reportEvent("FunctionAccurateStatistics", "outdoorsFrom16000To22800");
                        Log.d(TAG, "outdoorsFrom16000To22800: ");
                    } else if(2800 < filesNum && 3600 >= filesNum) {
                        reportEvent("FunctionAccurateStatistics", "outdoorsFrom22800To28800");
                        Log.d(TAG, "outdoorsFrom22800To28800: ");
                    } else {
                        reportEvent("FunctionAccurateStatistics", "outdoorsAbove28800");
                        Log.d(TAG, "outdoorsAbove28800: ");
                    }
                }

            };
            // Registered right after the search request is started, and keyed to the channel
            // rather than the device, unlike the date subscription.
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SEARCH_RECFILES, channel,  searchPlaybackFileCallbackDelegate, false, -1);
        };

        //Battery device delays after opening
        if(mIsBatteryCamera){
            // Battery cameras wait 4000 ms before the search is started. Other devices queue the
            // search at once.
            channel.getDevice().postDelayed(startFileSearch, 1000 * 4);
        }else {
            channel.getDevice().post(startFileSearch);
        }
    }
    /**
     * Returns a new calendar at 00:00:00 on the given calendar's year, month and day.
     */
    private Calendar constructStartTime(Calendar calendar) {
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);
        return calendarStart;
    }

    /**
     * Returns a new calendar at 23:59:59 on the given calendar's year, month and day, closing the
     * one-day search window.
     */
    private Calendar constructEndTime(Calendar calendar) {
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                23, 59, 59);
        return calendarEnd;
    }
}

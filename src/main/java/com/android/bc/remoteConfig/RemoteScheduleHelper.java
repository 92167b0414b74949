/*
 * Gathers the email, recording, audio alarm and push schedules of IPC devices and reports
 * statistics about them as Firebase Analytics events. collectScheduleInformation picks the devices
 * that support all four schedules. It opens each one asynchronously and starts four remote
 * fetches, whose outcomes feed one MultiTaskStateMonitor per device. When that monitor reports
 * success, the listener turns each schedule into a 168-entry hourly list and counts the schedules
 * holding any hour that is neither 1 nor 2. It then splits each day into sections of equal
 * combined state and reports how many sections and day patterns the week holds. Every event goes
 * through reportEvent, which drops events silently when tracking is off.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.ALARM_DEF;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.RecordTaskInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Collects the schedule configuration of devices and reports it as analytics events.
 *
 */
public class RemoteScheduleHelper
{
    private final static String TAG = "RemoteScheduleHelper";
    /**
     * Created only when the client supports tracking; otherwise it stays null and reportEvent
     * drops every event.
     */
    private FirebaseAnalytics mTracker = null;

    /**
     * Keys that the four fetches share with each MultiTaskStateMonitor; every fetch must end by
     * passing its key to taskSucceeded or taskFailed, either in its own callback or through
     * getInfoFailed.
     */
    private static final Integer GET_EMAIL_SCHEDULE = 0;
    private static final Integer GET_RECORD_SCHEDULE = 1;
    private static final Integer GET_AUDIO_ALARM_SCHEDULE = 2;
    private static final Integer GET_PUSH_SCHEDULE = 3;

    /**
     * Decimal weights that pack the four hourly states into one number in
     * getScheduleStateFromData; each state is at most 3, so each takes its own digit: email
     * thousands, record hundreds, audio tens, push units.
     */
    private static final int EMAIL_TIMES = 1000;
    private static final int RECORD_TIMES = 100;
    private static final int AUDIO_ALARM_TIMES = 10;
    private static final int PUSH_TIMES = 1;

    /**
     * Holds a reference to every monitor started by collectScheduleInformation, one per queried
     * device.
     */
    private ArrayList<MultiTaskStateMonitor> mTaskStateMonitorList;
    /**
     * Hold the push and audio response delegates once they are subscribed; the record and email
     * delegates are subscribed without being stored here.
     */
    private ArrayList<ICallbackDelegate> mGetPushDataCallbackList;
    private ArrayList<ICallbackDelegate> mGetAudioDataCallbackList;

    public RemoteScheduleHelper(Context context){
        if(GlobalApplication.getInstance().isCurrentClientSupportTrack()){
            mTracker = FirebaseAnalytics.getInstance(context);
        }

        mTaskStateMonitorList = new ArrayList<>();
        mGetPushDataCallbackList = new ArrayList<>();
        mGetAudioDataCallbackList = new ArrayList<>();
    }

    /**
     * Collect schedule information from the devices and report analytics events
     */
    public void collectScheduleInformation(){
        // The try covers the whole device loop, so an exception raised while handling one device
        // stops the pass over the devices after it, and the exception is only printed.
        try {
            for (Device device : DeviceManager.getInstance().getDeviceList()) {

                // Only IPC devices are considered; every check and fetch below works on the
                // device's first sorted channel.
                if (!device.getIsIPCDevice()){
                    continue;
                }

                Channel channel = device.getChannelAtIndexSorted(0);
                // mdFlag is true when the device has no PIR config and isMdDevice is false; for an
                // IPC device that means the channel lacks motion support or the device supports
                // email tasks.
                boolean mdFlag = !device.getIsSupportPirCfg() && !isMdDevice(device, channel);
                boolean recordFlag = device.getIsSupportRecordScheduleConfig();
                boolean audioFlag = channel.isSupportAudioAlarmToggle() && channel.getIsSupportAudioAlarmSchedule();
                boolean pushFlag = device.isSupportPushTask() && device.getIsIPCDevice();

                // A device is queried only when all four schedules can be read; a device failing
                // any flag gets no fetch and no event.
                if (mdFlag && recordFlag && audioFlag && pushFlag) {
                    Log.d(TAG, "fourScheduleDeviceCount: ");

                    // The four keys registered with this device's monitor; the listener below runs
                    // only through that monitor.
                    List<Integer> multiTasks = new ArrayList<>();
                    multiTasks.add(GET_EMAIL_SCHEDULE);
                    multiTasks.add(GET_RECORD_SCHEDULE);
                    multiTasks.add(GET_AUDIO_ALARM_SCHEDULE);
                    multiTasks.add(GET_PUSH_SCHEDULE);

                    // Receives the combined outcome of the four fetches. It reads the schedules
                    // back from the channel's remote manager through the getXScheduleList methods,
                    // not from the callback arguments, and taskStates is not consulted.
                    MultiTaskStateMonitor.MultiTaskFinishListener listener = new MultiTaskStateMonitor.MultiTaskFinishListener() {
                        @Override
                        public void onMultiTasksAllFinish(boolean succeeded, HashMap<Integer, Boolean> taskStates) {
                            // Any failed fetch means no event at all for this device, not even the
                            // device count.
                            if (!succeeded){
                                return;
                            }

                            // Reported before the lists are built, so a device counts here even
                            // when a list below comes back null and the rest is skipped.
                            reportEvent("Schedule", "fourScheduleDeviceCount");

                            // Each list holds 168 entries indexed by hour of the week, or is null.
                            List<Integer> emailSchedule = getEmailScheduleList(device, channel);
                            List<Integer> recordSchedule = getRecordScheduleList(device, channel);
                            List<Integer> audioSchedule = getAudioScheduleList(device, channel);
                            List<Integer> pushSchedule = getPushScheduleList(device, channel);

                            // A null list means the channel or its task info was missing; the
                            // listener stops before the change, section and pattern events.
                            if (null == emailSchedule || null == recordSchedule
                                || null == audioSchedule || null == pushSchedule){
                                return;
                            }

                            // Each check returns true when its schedule has at least one hour
                            // whose value is neither 1 nor 2, and it reports its own event as
                            // well. A count of 0 reports nothing below; for example, email and
                            // record true with audio and push false gives 2 and
                            // "towScheduleChanged".
                            int changedScheduleCount = 0;
                            if (reportEventIfEmailScheduleChanged(emailSchedule)){
                                changedScheduleCount++;
                            }
                            if (reportEventIfRecordScheduleChanged(recordSchedule)){
                                changedScheduleCount++;
                            }
                            if(reportEventIfAudioScheduleChanged(audioSchedule)){
                                changedScheduleCount++;
                            }
                            if(reportEventIfPushScheduleChanged(pushSchedule)){
                                changedScheduleCount++;
                            }

                            // Looks only at the email list, counting the hours whose email value
                            // is 3.
                            reportEventSetTimerSchedule(emailSchedule);

                            if (1 == changedScheduleCount){
                                reportEvent("Schedule", "oneScheduleChanged");
                                Log.d(TAG, "oneScheduleChanged: ");
                            }else if (2 == changedScheduleCount){
                                reportEvent("Schedule", "towScheduleChanged");
                                Log.d(TAG, "towScheduleChanged: ");
                            }else if (3 == changedScheduleCount){
                                reportEvent("Schedule", "threeScheduleChanged");
                                Log.d(TAG, "threeScheduleChanged: ");
                            }else if (4 == changedScheduleCount){
                                reportEvent("Schedule", "fourScheduleChanged");
                                Log.d(TAG, "fourScheduleChanged: ");
                            }

                            //split each day into sections with the same schedule state
                            ArrayList<RemoteScheduleForDayBean> remoteScheduleForDayBeanList = new ArrayList<>();
                            // Walks the 168 hours as 7 days of 24, with index j*24+i, so day 2
                            // hour 5 is 53. Each day becomes one RemoteScheduleForDayBean, with
                            // section start indices in timeList and the packed state of each
                            // section in scheduleState.
                            for (int j =0; j < 7; j++){
                                RemoteScheduleForDayBean remoteScheduleForDayBean = new RemoteScheduleForDayBean();
                                for (int i =0; i< 24; i++){
                                    int dateTime = j*24 + i;
                                    // Hour 0 always opens a section, so every day has at least one
                                    // section and one state.
                                    if (i == 0){
                                        remoteScheduleForDayBean.getTimeList().add(dateTime);
                                        // Packs the four hourly values; for example, email 3,
                                        // record 1, audio 0 and push 2 give 3000+100+0+2 = 3102.
                                        Integer scheduleState = getScheduleStateFromData(emailSchedule.get(dateTime),
                                                recordSchedule.get(dateTime),
                                                audioSchedule.get(dateTime),
                                                pushSchedule.get(dateTime));
                                        remoteScheduleForDayBean.getScheduleState().add(scheduleState);
                                    }
                                    // On the last pass the day is closed with one extra index, for
                                    // example 48 for day 1. timeList therefore holds one more
                                    // entry than scheduleState, and its size minus one is the
                                    // number of sections.
                                    if (24 == i + 1){
                                        remoteScheduleForDayBean.getTimeList().add(dateTime + 1);
                                    }else if(!(emailSchedule.get(dateTime).equals(emailSchedule.get(dateTime + 1)) &&
                                              recordSchedule.get(dateTime).equals(recordSchedule.get(dateTime + 1)) &&
                                              audioSchedule.get(dateTime).equals(audioSchedule.get(dateTime + 1)) &&
                                              pushSchedule.get(dateTime).equals(pushSchedule.get(dateTime + 1)))){
                                        // Reached when any of the four values differs between this
                                        // hour and the next, which opens a new section at the next
                                        // hour. If day 0 has state A for hours 0-7 and B for 8-23,
                                        // timeList ends as [0, 8, 24] and scheduleState as [A, B],
                                        // which is two sections. The last hour never compares
                                        // forward, so sections never cross into the next day and
                                        // index 168 is never read.
                                        Integer scheduleState = getScheduleStateFromData(emailSchedule.get(dateTime + 1),
                                                recordSchedule.get(dateTime + 1),
                                                audioSchedule.get(dateTime + 1),
                                                pushSchedule.get(dateTime + 1));
                                        remoteScheduleForDayBean.getTimeList().add(dateTime + 1);
                                        remoteScheduleForDayBean.getScheduleState().add(scheduleState);
                                    }
                                }
                                remoteScheduleForDayBeanList.add(remoteScheduleForDayBean);
                            }

                            //Time frame of planning time event
                            int maxNum = getMaxNumberOfDaySectionInWeek(remoteScheduleForDayBeanList);
                            // maxNum is the largest section count over the seven days and is at
                            // least 1. The buckets are 1–2 under2TimeFrame, 3–4, 5–7, and 8 or
                            // more over7TimeFrame; a busiest day of 5 sections reports
                            // from5To7TimeFrame.
                            if (2 >= maxNum) {
                                reportEvent("Schedule", "under2TimeFrame");
                                Log.d(TAG, "under2TimeFrame: ");
                            }else if(4 >= maxNum){
                                reportEvent("Schedule", "from3To4TimeFram");
                                Log.d(TAG, "from3To4TimeFram: ");
                            }else if(7 >= maxNum){
                                reportEvent("Schedule", "from5To7TimeFrame");
                                Log.d(TAG, "from5To7TimeFrame: ");
                            }else {
                                reportEvent("Schedule", "over7TimeFrame");
                                Log.d(TAG, "over7TimeFrame: ");
                            }

                            //Pattern event counting for scheduling time
                            ArrayList<RemoteScheduleForDayBean> remoteScheduleForDayBeanListArr = new ArrayList<>(
                                    remoteScheduleForDayBeanList);
                            // getNumberOfDayStyle removes entries from the list it is given, so it
                            // gets a copy, and remoteScheduleForDayBeanList stays whole for the
                            // logging loop below. The count starts at 0, and with seven days the
                            // result lies between 1 and 7.
                            int numberOfStyle = getNumberOfDayStyle(remoteScheduleForDayBeanListArr, 0);

                            // 1 means all seven days are equal. Weekdays sharing one layout and
                            // the weekend another would give 2 and "twoPatternsOneWeek". Every
                            // result from 1 to 7 falls into exactly one branch.
                            if(1 == numberOfStyle){
                                reportEvent("Schedule", "everydaySameSchedule");
                                Log.d(TAG, "everydaySameSchedule: ");
                            }else if(2 == numberOfStyle){
                                reportEvent("Schedule", "twoPatternsOneWeek");
                                Log.d(TAG, "twoPatternsOneWeek: ");
                            }else if(3 <= numberOfStyle && 4 >= numberOfStyle){
                                reportEvent("Schedule", "threeToFourPatternsOneWeek");
                                Log.d(TAG, "threeToFourPatternsOneWeek: ");
                            }else if(5 <= numberOfStyle && 7 >= numberOfStyle){
                                reportEvent("Schedule", "FiveToSevenPatternsOneWeek");
                                Log.d(TAG, "FiveToSevenPatternsOneWeek: ");
                            }

                            // Debug output; each of these four logs shows only indices 0 to 23,
                            // the first day of the list.
                            StringBuilder sb = new StringBuilder("");
                            for (int i=0;i < 24; i++){
                                sb.append(" ");
                                sb.append(emailSchedule.get(i));
                            }
                            Log.d(TAG, "email :"+sb);

                            StringBuilder sb1 = new StringBuilder("");
                            for (int i=0;i < 24; i++){
                                sb1.append(" ");
                                sb1.append(recordSchedule.get(i));
                            }
                            Log.d(TAG, "record : "+sb1);

                            StringBuilder sb2 = new StringBuilder("");
                            for (int i=0;i < 24; i++){
                                sb2.append(" ");
                                sb2.append(audioSchedule.get(i));
                            }
                            Log.d(TAG, "audio : "+sb2);

                            StringBuilder sb3 = new StringBuilder("");
                            for (int i=0;i < 24; i++){
                                sb3.append(" ");
                                sb3.append(pushSchedule.get(i));
                            }
                            Log.d(TAG, "push : "+sb3);

                            // Logs each day's section start indices and packed states; timeList
                            // has one more entry than scheduleState.
                            for (int j =0; j <7; j ++){
                                StringBuilder sb4 = new StringBuilder("");
                                StringBuilder sb5 = new StringBuilder("");
                                for (Integer m : remoteScheduleForDayBeanList.get(j).getTimeList()){
                                    sb4.append(" ");
                                    sb4.append(m);
                                }

                                for (Integer n : remoteScheduleForDayBeanList.get(j).getScheduleState()){
                                    sb5.append(" ");
                                    sb5.append(n);
                                }

                                Log.d(TAG, "timeList : "+sb4);
                                Log.d(TAG, "scheduleList : "+sb5);
                            }

                        }
                    };

                    // One monitor per device. It is set up with the four keys and the listener
                    // before the device is opened, so any outcome from the fetches reaches a
                    // configured monitor.
                    MultiTaskStateMonitor multiTaskStateMonitor = new MultiTaskStateMonitor();
                    multiTaskStateMonitor.setMonitorMulTasks(multiTasks, listener);
                    mTaskStateMonitorList.add(multiTaskStateMonitor);

                    // On success the four fetches start one after another, and each reports to the
                    // same monitor under its own key.
                    device.openDeviceAsync(new Device.OpenResultCallback() {
                        @Override
                        public void onSuccess() {
                            getEmailScheduleInfo(device, channel, multiTaskStateMonitor);
                            getRecordScheduleInfo(device, channel, multiTaskStateMonitor);
                            getAudioAlarmScheduleInfo(device, channel, multiTaskStateMonitor);
                            getPushScheduleInfo(device, channel, multiTaskStateMonitor);
                        }

                        @Override
                        public void onError(int errCode) {
                            // Opening failed, so no fetch runs; getInfoFailed marks all four keys
                            // failed so the monitor still gets an outcome for every key.
                            getInfoFailed(multiTaskStateMonitor);
                        }

                        @Override
                        public void onWrongPassword() {
                            getInfoFailed(multiTaskStateMonitor);
                        }
                    });

                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * If the timer plan covers more than five hours, the event is reported.
     */
    private void reportEventSetTimerSchedule(List<Integer> emailSchedule) {
        // Counts the hours of the week whose email value is 3. getEmailScheduleList sets 3 only
        // when neither the motion nor the RF branch applies and the timing table is nonzero. Six
        // or more such hours out of 168 report timerScheduleChanged; five do not.
        int timerScheduleCounts = 0;
        for (Integer emailSchedule1 : emailSchedule){
            if (3 == emailSchedule1){
                timerScheduleCounts++;
            }
        }
        if (5 < timerScheduleCounts){
            reportEvent("Schedule", "timerScheduleChanged");
            Log.d(TAG, "timerScheduleChanged: ");
        }
    }

    /**
     * If the push plan changes, the event is reported.
     */
    private boolean reportEventIfPushScheduleChanged(List<Integer> pushSchedule) {
        // getPushScheduleList yields only 0, 1 or 2, so this reports once and returns true at the
        // first hour that is 0; a week made only of 1s and 2s returns false with no event.
        for (Integer pushSchedule1 : pushSchedule){
            if (1 != pushSchedule1 && 2 != pushSchedule1) {
                reportEvent("Schedule", "pushScheduleChanged");
                Log.d(TAG, "pushScheduleChanged: ");
                return true;
            }
        }
        return false;
    }

    /**
     * If the audio alarm plan changes, the event is reported.
     */
    private boolean reportEventIfAudioScheduleChanged(List<Integer> audioSchedule) {
        // getAudioScheduleList yields only 0, 1 or 2, so the first hour with 0 reports
        // audioScheduleChanged and returns true, and the loop stops there.
        for (Integer audioSchedule1 : audioSchedule){
            if (1 != audioSchedule1 && 2 != audioSchedule1) {
                reportEvent("Schedule", "audioScheduleChanged");
                Log.d(TAG, "audioScheduleChanged: ");
                return true;
            }
        }
        return false;
    }

    /**
     * If the video recording plan changes, the event is reported.
     */
    private boolean reportEventIfRecordScheduleChanged(List<Integer> recordSchedule) {
        // Record values run from 0 to 3, so the first hour of 0, or of 3 for timing, reports the
        // event and returns true.
        for (Integer recordSchedule1 : recordSchedule){
            if (1 != recordSchedule1 && 2 != recordSchedule1){
                reportEvent("Schedule", "recordScheduleChanged");
                Log.d(TAG, "recordScheduleChanged: ");
                return true;
            }
        }
        return false;
    }

    /**
     * If the email plan changes, the event is reported.
     */
    private boolean reportEventIfEmailScheduleChanged(List<Integer> emailSchedule) {
        // Email values run from 0 to 3; the first hour with 0 or 3 triggers the event and the true
        // result.
        for (Integer emailSchedule2 : emailSchedule){
            if (1 != emailSchedule2 && 2 != emailSchedule2){
                reportEvent("Schedule", "emailScheduleChanged");
                Log.d(TAG, "emailScheduleChanged: ");
                return true;
            }
        }
        return false;
    }

    /**
     * Take the maximum number of time sections of a day in the week.
     * @param remoteScheduleForDayBeanList ArrayList<RemoteScheduleForDayBean>
     * @return Return a value
     */
    private int getMaxNumberOfDaySectionInWeek(ArrayList<RemoteScheduleForDayBean> remoteScheduleForDayBeanList) {
        // Each day's section count is its timeList size minus one, because of the closing index;
        // timeList [0, 8, 24] counts 2. An empty list gives 0, though collectScheduleInformation
        // always passes seven days.
        int maxNumberOfDaySectionInWeek = 0;
        for (RemoteScheduleForDayBean remoteScheduleForDayBean : remoteScheduleForDayBeanList){
            if (remoteScheduleForDayBean.getTimeList().size() - 1 > maxNumberOfDaySectionInWeek){
                maxNumberOfDaySectionInWeek = remoteScheduleForDayBean.getTimeList().size() - 1;
            }
        }
        return maxNumberOfDaySectionInWeek;
    }

    /**
     * Get the number of plan patterns in a week.
     * @param remoteScheduleForDayBeanList ArrayList<RemoteScheduleForDayBean>
     * @param numberOfDayStyle Plan patterns for the week
     * @return Return a value
     */
    private int getNumberOfDayStyle(ArrayList<RemoteScheduleForDayBean> remoteScheduleForDayBeanList, int numberOfDayStyle) {
        // Counts distinct days recursively. It takes the first day, drops it and every later day
        // that equals it under RemoteScheduleForDayBean.equals, then recurses on what is left with
        // the count raised by one. Days A,A,B,A,B,C,C take three passes, removing the As, then the
        // Bs, then the Cs, and give 3. Each call removes at least one entry, so the depth is at
        // most the list size. The list passed in is changed in place.
        if(remoteScheduleForDayBeanList.size() == 0){
            return numberOfDayStyle;
        }
        Iterator<RemoteScheduleForDayBean> iterator = remoteScheduleForDayBeanList.iterator();
        RemoteScheduleForDayBean scheduleForADay = iterator.next();
        iterator.remove();
        while(iterator.hasNext()) {
            RemoteScheduleForDayBean temp = iterator.next();
            if (scheduleForADay.equals(temp)){
                iterator.remove();
            }
        }

        // The pre-increment passes the raised count into the next call; a post-increment would
        // pass the old value, and the count would never grow.
        return getNumberOfDayStyle(new ArrayList<>(remoteScheduleForDayBeanList), ++numberOfDayStyle);
    }

    /**
     * Keep a digit for each switch to mark the plan time period
     */
    private int getScheduleStateFromData(Integer emailState, Integer recordState, Integer audioState, Integer pushState) {
        // Gives the combined state of one hour as a four-digit decimal; email 1, record 3, audio 2
        // and push 0 give 1000+300+20+0 = 1320. Two hours get the same number only when all four
        // values match.
        return EMAIL_TIMES * emailState + RECORD_TIMES * recordState + AUDIO_ALARM_TIMES * audioState + PUSH_TIMES * pushState;
    }

    /**
     * Get the push plan
     */
    private List<Integer> getPushScheduleList(Device device, Channel channel){
        // Builds one entry per hour of the week, 168 in all. An hour is 1 when any channel
        // supports motion and the motion table is nonzero, otherwise 2 when the device supports RF
        // and the RF table is nonzero, otherwise 0. Returns null when the channel or its push task
        // info is missing. Each timetable that is read must hold at least 168 entries.
        List<Integer> pushSchedule =  new ArrayList<Integer>();
        if (null != channel && null != channel.getChannelRemoteManager().getPushTaskInfo()){
            PushTaskInfo pushTaskInfo = channel.getChannelRemoteManager().getPushTaskInfo();
            if (null == pushTaskInfo){
                Log.e(this.getClass().getName(), "(getScheduleInfoByType) --- data is null");
                return pushSchedule;
            }

            List<Integer> mdList = pushTaskInfo.getTimetableByAlarmInType(ALARM_DEF.BC_ALARM_IN_MD);
            List<Integer> rfList = pushTaskInfo.getTimetableByAlarmInType(ALARM_DEF.BC_ALARM_IN_RF);

            for (int i = 0; i < 168; i++) {
                if (device.getIsAnyChannelSupportMotion() && mdList.get(i) != 0) {
                    pushSchedule.add(1);
                } else if (device.getIsSupportRf() && rfList.get(i) != 0) {
                    pushSchedule.add(2);
                } else {
                    pushSchedule.add(0);
                }
            }

            return pushSchedule;
        }else {
            return null;
        }
    }

    /**
     * Get the audio alarm plan
     */
    private List<Integer> getAudioScheduleList(Device device, Channel channel) {
        // Uses the same rule as the push list over the audio task info: motion (1) takes priority
        // over RF (2), and anything else is 0. Returns null when the channel or its audio task
        // info is missing.
        List<Integer> audioSchedule =  new ArrayList<Integer>();
        if (null != channel && null != channel.getChannelRemoteManager().getAudioTaskInfo()){
            AudioTaskInfo audioTaskInfo = channel.getChannelRemoteManager().getAudioTaskInfo();
            if (null == audioTaskInfo) {
                Log.e(this.getClass().getName(), "(getScheduleInfoByType) --- data is null");
                return audioSchedule;
            }

            List<Integer> mdList = audioTaskInfo.getTimetableByAlarmInType(ALARM_DEF.BC_ALARM_IN_MD);
            List<Integer> rfList = audioTaskInfo.getTimetableByAlarmInType(ALARM_DEF.BC_ALARM_IN_RF);

            for (int i = 0; i < 168; i++) {
                if (device.getIsAnyChannelSupportMotion() && mdList.get(i) != 0) {
                    audioSchedule.add(1);
                } else if (device.getIsSupportRf() && rfList.get(i) != 0) {
                    audioSchedule.add(2);
                } else {
                    audioSchedule.add(0);
                }
            }

            return audioSchedule;
        }else {
            return null;
        }
    }

    /**
     * Get video recording plans
     */
    private List<Integer> getRecordScheduleList(Device device, Channel channel) {
        // Gives priority to 1 for motion, then 2 for RF, then 3 for timing, else 0. Unlike the
        // other lists, the RF branch depends on the device having at least one alarm-in port
        // rather than RF support. The timing branch depends on getIsSupportTimingRecordFromSDK. An
        // hour with both motion and timing set counts as 1.
        List<Integer> recordSchedule =  new ArrayList<Integer>();
        if (null != channel && null != channel.getChannelRemoteManager().getRecordTaskInfo()){
            RecordTaskInfo recordTaskInfo = channel.getChannelRemoteManager().getRecordTaskInfo();
            if (null == recordTaskInfo) {
                Log.e(this.getClass().getName(), "(getScheduleInfoByType) --- data is null");
                return recordSchedule;
            }

            List<Integer> mdList = recordTaskInfo.getTimetableByAlarmInType(ALARM_DEF.BC_ALARM_IN_MD);
            List<Integer> rfList = recordTaskInfo.getTimetableByAlarmInType(ALARM_DEF.BC_ALARM_IN_RF);
            List<Integer> timingList = recordTaskInfo.getTimetableByAlarmInType(ALARM_DEF.BC_ALARM_IN_TIMING);

            for (int i = 0; i < 168; i++) {
                if (device.getIsAnyChannelSupportMotion() && mdList.get(i) != 0) {
                    recordSchedule.add(1);
                } else if (0 < device.getAlarmInPortCount() && rfList.get(i) != 0) {
                    recordSchedule.add(2);
                } else if (device.getIsSupportTimingRecordFromSDK() && timingList.get(i) != 0) {
                    recordSchedule.add(3);
                } else {
                    recordSchedule.add(0);
                }
            }

            return recordSchedule;
        }else {
            return null;
        }
    }

    /**
     * Get the email plan
     */
    private List<Integer> getEmailScheduleList(Device device, Channel channel){
        // Uses the same priority as the record list, but RF depends on getIsSupportRf and timing
        // has no device check. Any nonzero timing hour not already claimed by motion or RF becomes
        // 3.
        List<Integer> emailSchedule =  new ArrayList<Integer>();
        if (null != channel && null != channel.getChannelRemoteManager().getEmailTaskInfo()){
            EmailTaskInfo emailTaskInfo = channel.getChannelRemoteManager().getEmailTaskInfo();
            if (null == emailTaskInfo){
                Log.e(this.getClass().getName(), "(getScheduleInfoByType) --- data is null");
                return emailSchedule;
            }
            List<Integer> mdList = emailTaskInfo.getTimetableByAlarmInType(ALARM_DEF.BC_ALARM_IN_MD);
            List<Integer> rfList = emailTaskInfo.getTimetableByAlarmInType(ALARM_DEF.BC_ALARM_IN_RF);
            List<Integer> timingList = emailTaskInfo.getTimetableByAlarmInType(ALARM_DEF.BC_ALARM_IN_TIMING);

            for (int i = 0; i < 168; i++) {
                if (device.getIsAnyChannelSupportMotion() && mdList.get(i) != 0) {
                    emailSchedule.add(1);
                } else if (device.getIsSupportRf() && rfList.get(i) != 0) {
                    emailSchedule.add(2);
                } else if (timingList.get(i) != 0) {
                    emailSchedule.add(3);
                } else {
                    emailSchedule.add(0);
                }
            }

            return emailSchedule;

        }else {
            return null;
        }
    }

    /**
     * Marks all four keys failed; used when the device cannot be opened, so the monitor receives
     * an outcome for every key.
     */
    private void getInfoFailed(MultiTaskStateMonitor multiTaskStateMonitor){
        multiTaskStateMonitor.taskFailed(GET_EMAIL_SCHEDULE);
        multiTaskStateMonitor.taskFailed(GET_RECORD_SCHEDULE);
        multiTaskStateMonitor.taskFailed(GET_AUDIO_ALARM_SCHEDULE);
        multiTaskStateMonitor.taskFailed(GET_PUSH_SCHEDULE);
    }

    /**
     * Get the push plan
     */
    private void getPushScheduleInfo(Device device, Channel channel,  MultiTaskStateMonitor multiTaskStateMonitor) {
        // Unlike the record and email fetches, this request is issued directly on the calling
        // thread, not through device.post.
        Log.d(TAG, "run: get push schedule info, device id =" + device.getDeviceUid());
        // When isFailedNoCallback is true for the request's return code, the key fails at once and
        // nothing is subscribed. Otherwise a delegate is subscribed for E_BC_CMD_GET_PUSH_TASK on
        // this channel.
        if (BC_RSP_CODE.isFailedNoCallback(
                channel.remoteGetPushTaskInfoJni())) {
            multiTaskStateMonitor.taskFailed(GET_PUSH_SCHEDULE);
            Log.d(TAG, "run: get push schedule info failed, device id =" + device.getDeviceUid());
        } else {
            // Only E_BC_RSP_OK marks the task succeeded; a timeout and every other code mark it
            // failed.
            ICallbackDelegate delegate = (source, rspCode, extraData) -> {
                if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                    Log.d(TAG, "run: get push schedule info failed, device id =" + device.getDeviceUid());
                    multiTaskStateMonitor.taskFailed(GET_PUSH_SCHEDULE);
                }
                else if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                    Log.d(TAG, "run: get push schedule info failed, device id =" + device.getDeviceUid());
                    multiTaskStateMonitor.taskFailed(GET_PUSH_SCHEDULE);
                }
                else {
                    Log.d(TAG, "run: get push schedule info success, device id =" + device.getDeviceUid());
                    multiTaskStateMonitor.taskSucceeded(GET_PUSH_SCHEDULE);
                }
            };
            mGetPushDataCallbackList.add(delegate);
            CMDSubscriptionCenter.subscribe(
                    BC_CMD_E.E_BC_CMD_GET_PUSH_TASK,
                    channel,
                    delegate
            );
        }
    }

    /**
     * Get the audio alarm plan
     */
    private void getAudioAlarmScheduleInfo(Device device, Channel channel,  MultiTaskStateMonitor multiTaskStateMonitor) {
        Log.d(TAG, "run: get audio schedule info, device id =" + device.getDeviceUid());
        // Follows the same pattern as the push fetch: an immediate failure marks the audio key
        // failed, and otherwise the delegate waits on E_BC_CMD_GET_AUDIO_TASK.
        if (BC_RSP_CODE.isFailedNoCallback(channel.remoteGetAudioTaskInfoJni())) {
            multiTaskStateMonitor.taskFailed(GET_AUDIO_ALARM_SCHEDULE);
            Log.d(TAG, "run: get audio schedule info failed, device id = " + device.getDeviceUid());
        } else {
            ICallbackDelegate delegate = (source, rspCode, extraData) -> {
                if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                    Log.d(TAG, "run: get audio schedule info failed, device id = " +
                            device.getDeviceUid());
                    multiTaskStateMonitor.taskFailed(GET_AUDIO_ALARM_SCHEDULE);
                }
                else if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                    Log.d(TAG, "run: get audio schedule info failed, device id = " +
                            device.getDeviceUid());
                    multiTaskStateMonitor.taskFailed(GET_AUDIO_ALARM_SCHEDULE);
                }
                else {
                    Log.d(TAG, "run: get audio schedule info success, device id = " +
                            device.getDeviceUid());
                    multiTaskStateMonitor.taskSucceeded(GET_AUDIO_ALARM_SCHEDULE);
                }
            };
            mGetAudioDataCallbackList.add(delegate);
            CMDSubscriptionCenter.subscribe(
                    BC_CMD_E.E_BC_CMD_GET_AUDIO_TASK,
                    channel,
                    delegate
            );
        }
    }

    /**
     * Get video recording plans
     */
    private void getRecordScheduleInfo(Device device, Channel channel,  MultiTaskStateMonitor multiTaskStateMonitor) {
        // The request and the subscription that follows it run inside a runnable handed to
        // device.post, rather than on the caller's thread.
        device.post(() -> {
            Log.d(TAG, "run: get record schedule info, device id = " + device.getDeviceUid());
            if (BC_RSP_CODE.isFailedNoCallback(channel.remoteGetRecordTaskInfoJni())) {
                Log.d(TAG, "run: get record schedule info failed, device id = " +
                        device.getDeviceUid());
                multiTaskStateMonitor.taskFailed(GET_RECORD_SCHEDULE);
            } else {
                ICallbackDelegate delegate = (source, rspCode, extraData) -> {
                    if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                        Log.d(TAG, "run: get record schedule info failed, device id = " +
                                device.getDeviceUid());
                        multiTaskStateMonitor.taskFailed(GET_RECORD_SCHEDULE);
                    }
                    else if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                        Log.d(TAG, "run: get record schedule info failed, device id = " +
                                device.getDeviceUid());
                        multiTaskStateMonitor.taskFailed(GET_RECORD_SCHEDULE);
                    }
                    else {
                        Log.d(TAG, "run: get record schedule info success, device id = " +
                                device.getDeviceUid());
                        multiTaskStateMonitor.taskSucceeded(GET_RECORD_SCHEDULE);
                    }
                };
                CMDSubscriptionCenter.subscribe(
                        BC_CMD_E.E_BC_CMD_GET_RECORDSCHED,
                        channel,
                        delegate
                );
            }
        });
    }

    /**
     * Get the email plan
     */
    private void getEmailScheduleInfo(Device device, Channel channel,  MultiTaskStateMonitor multiTaskStateMonitor) {
        // Also runs through device.post; the delegate is subscribed to E_BC_CMD_GET_EMAIL_TASK
        // only when the request did not fail at once.
        device.post(() -> {
            Log.d(TAG, "run: get email schedule info, device id =" + device.getDeviceUid());
            if (BC_RSP_CODE.isFailedNoCallback(channel.remoteGetEmailTaskInfoJni())) {
                Log.d(TAG, "run: get email schedule info failed, device id =" +
                        device.getDeviceUid());
                multiTaskStateMonitor.taskFailed(GET_EMAIL_SCHEDULE);
            } else {
                ICallbackDelegate delegate = (source, rspCode, extraData) -> {
                    if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                        Log.d(TAG, "run: get email schedule info failed, device id =" +
                                device.getDeviceUid());
                        multiTaskStateMonitor.taskFailed(GET_EMAIL_SCHEDULE);
                    }
                    else if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                        Log.d(TAG, "run: get email schedule info failed, device id =" +
                                device.getDeviceUid());
                        multiTaskStateMonitor.taskFailed(GET_EMAIL_SCHEDULE);
                    }
                    else {
                        Log.d(TAG, "run: get email schedule info success, device id =" +
                                device.getDeviceUid());
                        multiTaskStateMonitor.taskSucceeded(GET_EMAIL_SCHEDULE);
                    }
                };
                CMDSubscriptionCenter.subscribe(
                        BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK,
                        channel,
                        delegate
                );
            }
        });
    }

    /**
     * Determine whether it is a MD device
     */
    private boolean isMdDevice(Device device, Channel channel){
        // Returns false when the channel lacks motion support. With motion support it returns true
        // for a non-IPC device, and for an IPC device only when the device does not support email
        // tasks. collectScheduleInformation passes only IPC devices.
        boolean mdFlag = true;
        boolean isSupportMotion = channel.getIsSupportMotion();
        if (isSupportMotion){
            if (device.getIsIPCDevice()){
                mdFlag = (!device.isSupportEmailTask());
            }
        }else {
            mdFlag = false;
        }
        return mdFlag;
    }

    /**
     * Report events
     * @param pageName Page name
     * @param eventName Event name
     */
    private void reportEvent(String pageName, String eventName){
        // Events are dropped silently when tracking is off or no tracker exists; they are logged
        // and dropped when either name is null or empty.
        if (!GlobalApplication.getInstance().isCurrentClientSupportTrack()) {
            return;
        }
        if (null == mTracker){
            return;
        }
        if (eventName == null || TextUtils.isEmpty(eventName)){
            Log.e(this.getClass().getName(), "(reportEvent) ---null == eventName || TextUtils.isEmpty(eventName)");
            return;
        }

        if (null == pageName || TextUtils.isEmpty(pageName)){
            Log.e(this.getClass().getName(), "(reportEvent) --- pageName is null || TextUtils.isEmpty(eventName)");
            return;
        }

        // Each event is sent as SELECT_CONTENT. reportEvent("Schedule", "oneScheduleChanged")
        // sends item id "id_oneScheduleChanged", item name "oneScheduleChanged" and content type
        // "Schedule".
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id_" + eventName);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, pageName);
        Log.d(this.getClass().getName(), "fortest (reportEvent) --- mTracker.logEvent");
        mTracker.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}

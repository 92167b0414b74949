/*
 * Tracks how long monitored devices stay online. Once a device has been open for 10 minutes since
 * it was opened or last reminded, it shows an auto-offline tip or, in playback mode, closes an
 * idle device. Devices wait in a FIFO queue and only the head has a pending check. The single
 * OnlineManageTask runnable is pointed at the head and scheduled on the main-thread Handler, and
 * add, remove and mode changes cancel and repost it. The console mode set by onConsoleModeChange
 * decides whether the task shows a tip or closes the device.
 */
package com.android.bc.realplay;

import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceOnlineInfo;
import com.android.bc.devicemanager.OnlineMonitored;
import com.android.bc.player.PLAYER_MODE;
import com.android.bc.player.PlayerOnlineTimeTip;
import com.android.bc.util.Utility;

import java.util.LinkedList;

public class DeviceOnlineStatMonitor {
    private static final String TAG = "PlayerStreamTip";
    /**
     * INTERVAL_NEXT is 10 minutes. The task rechecks after half of it while the device is not yet
     * online too long, and every INTERVAL_FLUSH (10 s) while a tip is shown.
     */
    private static final long INTERVAL_NEXT  = 10 * 60 * 1000;
    private static final long INTERVAL_FLUSH  = 10 * 1000;
    private final android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
    private LinkedList<OnlineMonitored> deviceQueue ;
    private final PlayerOnlineTimeTip mTipView;
    private OnlineManageTask mManageTask;
    private PLAYER_MODE.SUB_CONSOLE_MODE mMode;

    public DeviceOnlineStatMonitor(View view) {
        mTipView = new PlayerOnlineTimeTip(view);
        deviceQueue = new LinkedList<>();
        mManageTask= new OnlineManageTask();
    }

    /**
     * One instance is shared by all devices, so removeCallbacks(mManageTask) cancels whatever
     * check is pending, whichever device it was for.
     */
    private class OnlineManageTask implements Runnable{


        private OnlineMonitored mDevice;

        public void setDevice(OnlineMonitored device) {
            mDevice = device;
        }

        @Override
        public void run() {
            DeviceOnlineInfo info = mDevice.getOnlineInfo();
            if (info == null)
                return;
            // In playback, a Device whose first channel is not playing back and which is not
            // downloading is closed, and the loop ends; otherwise the tip is refreshed every 10 s.
            // A non-Device item in playback ends the loop without a tip.
            if (info.getIsOnlineTooLongTime()){
                if (mDevice instanceof Device) {
                    Device device = (Device)mDevice;
                    if (mMode == PLAYER_MODE.SUB_CONSOLE_MODE.PLAYBACK
                            && !device.getChannelAtIndexUnsorted(0).getIsPlaybackInOpen()
                            && !device.getIsDownloading())
                        device.closeDeviceAsync();
                    else {
                        mTipView.showTip(generateTip(info), "XX");
                        mHandler.postDelayed(this, INTERVAL_FLUSH);
                    }
                } else {
                    if (mMode == PLAYER_MODE.SUB_CONSOLE_MODE.PLAYBACK)
                        return;
                    mTipView.showTip(generateTip(info), "XX");
                    mHandler.postDelayed(this, INTERVAL_FLUSH);
                }
            }else mHandler.postDelayed(this, INTERVAL_NEXT/2);
        }

        private CharSequence generateTip(DeviceOnlineInfo info) {
            // Integer division floors the online time, e.g. 754000 ms gives 12 minutes. The first
            // occurrences of the name and of the minute string in the formatted message are
            // colored orange.
            int minutes = (int) (info.getOnlineMillis() / 1000 / 60);
            String name = mDevice.getName();
            String time = String.valueOf(minutes);
            String message = String.format(Utility.getResString(R.string.player_views_about_battery_auto_offline_message)
                     , name, time);
            SpannableStringBuilder builder = new SpannableStringBuilder(message);
            builder.setSpan(new ForegroundColorSpan(Utility.getResColor(R.color.orange)),
                    message.indexOf(name),
                    message.indexOf(name) + name.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(Utility.getResColor(R.color.orange)),
                    message.indexOf(time),
                    message.indexOf(time) + time.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            return builder ;
        }
    }

    private void onHide() {
        OnlineMonitored monitored = deviceQueue.poll();
        monitored.getOnlineInfo().mLastRemindMillis = System.currentTimeMillis();

        deviceQueue.offer(monitored);
        mHandler.removeCallbacks(mManageTask);
        mManageTask.setDevice(deviceQueue.peek());
        postTask(deviceQueue.peek(), mManageTask);
    }


    public void onRemoveAllDevices() {
        mTipView.hideTip();
        mHandler.removeCallbacks(mManageTask);
        deviceQueue.clear();
    }

    /**
     * Duplicates are ignored, and resetting mLastRemindMillis to 0 makes the first check depend
     * only on the open time. Only a device that becomes the queue head is scheduled at once; the
     * others wait their turn.
     */
    public void onAddDevice(OnlineMonitored device) {
        if(deviceQueue.contains(device)) return ;

        if (device.getOnlineInfo() != null){
            device.getOnlineInfo().mLastRemindMillis = 0;
        }
        deviceQueue.offer(device);
        if (deviceQueue.peek() == device){
            mManageTask.setDevice(device);
            postTask(device, mManageTask);
        }
    }

    /**
     * Removing the head hides its tip, cancels its check and schedules the next device; removing
     * any other entry only drops it from the queue.
     */
    public void onRemoveDevice(OnlineMonitored device) {
        if (device == (OnlineMonitored)deviceQueue.peek()){
            if (mTipView.isVisible()){
                mTipView.hideTip();
            }
            deviceQueue.poll();
            mHandler.removeCallbacks(mManageTask);
            if (deviceQueue.peek() != null) {
                OnlineMonitored next = deviceQueue.peek();
                mManageTask.setDevice(next);
                postTask(next, mManageTask);
            }
        }else deviceQueue.remove(device);
    }

    /**
     * The tip is hidden in every mode. Entering playback closes the head Device at once if it has
     * been online more than 10 minutes, its first channel is not playing back and it is not
     * downloading.
     */
    public void onConsoleModeChange(PLAYER_MODE.SUB_CONSOLE_MODE mode) {
        mMode = mode;
        mTipView.hideTip();
        OnlineMonitored device = deviceQueue.peek();
        if (device instanceof Device) {
            Device temp = (Device) device;
            if (device != null && temp.getChannelAtIndexUnsorted(0) != null && PLAYER_MODE.SUB_CONSOLE_MODE.PLAYBACK
                    == mode && device.getOnlineInfo().getOnlineMillis() > INTERVAL_NEXT &&
                    !temp.getChannelAtIndexUnsorted(0).getIsPlaybackInOpen()
                    && !temp.getIsDownloading()){
                temp.closeDeviceAsync();
            }
        }
    }

    /**
     * Schedules the check 10 minutes after the later of the last reminder and the last open. With
     * an open at T and no reminder, it fires at T plus 10 minutes. If that moment has passed,
     * Handler treats the negative delay as zero and runs the task on the next loop. A device
     * without online info is not scheduled.
     */
    private void postTask(OnlineMonitored device, final Runnable runnable){
        DeviceOnlineInfo info = device.getOnlineInfo();
        if (info == null)
            return;
        long delayMillis= (info.mLastRemindMillis > info.mLastOpenMillis ? info.mLastRemindMillis : info.mLastOpenMillis) + INTERVAL_NEXT;
        mHandler.postDelayed(runnable, delayMillis - System.currentTimeMillis());
    }
}

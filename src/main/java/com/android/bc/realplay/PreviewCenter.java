/*
 * Starts and stops live preview for channels through one shared instance. start filters the
 * channels and sorts them into lists to stop and to start; the work is posted onto each Device's
 * own queue, so operations for one device run in posting order. Progress is written to each
 * channel as a preview status value. stop marks channels with -7 and schedules their
 * stopLiveRunnable after a delay. A battery device whose channels are all -7 gets a later
 * closeDeviceRunnable, and a start within the delay removes both runnables.
 */
package com.android.bc.realplay;

import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PreviewCenter {
    /**
     * The device close uses this plus 1000 ms (3000 ms), so it is queued to run after the 2000 ms
     * channel stops.
     */
    private static final int STOP_LIVE_DELAY = 2 * 1000;
    private static final PreviewCenter instance = new PreviewCenter();

    public static PreviewCenter getInstance(){
        return instance;
    }

    private PreviewCenter(){
    }

    /**
     * Null channels, channels without a device, password-error devices and devices still showing
     * the setup wizard are skipped without a status change.
     */
    public void start(List<Channel> channelList, int streamType){
        if(channelList == null){
            return;
        }

        ArrayList<Channel> waitForStartChannelList = new ArrayList<>();
        ArrayList<Channel> waitForStopChannelList = new ArrayList<>();

        for(int i = 0; i < channelList.size(); i++) {
            Channel channel = channelList.get(i);
            if(channel == null){
                continue;
            }
            Device device = channel.getDevice();
            if (device == null
                    || BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == device.getDeviceState()) {
                continue;
            }
            //wizard
            if (channel.getDevice().getIsShowSetupWizard()) {
                continue;
            }

            // A channel without a camera gets -9, or -10 when it is a base channel that is not
            // base-bound; no live stream is started for it.
            if(!channel.getIsHasCamera()){
                int previewStatus = -9;
                if(channel.getIsBaseChannel() && !channel.getIsBaseBindingChannel()){
                    previewStatus = -10;
                }
                channel.setPreviewStatus(previewStatus);
                continue;
            }

            // Cancels a close or stop still pending from an earlier stop, so reopening within the
            // delay keeps the running stream.
            device.removeCallbacks(device.closeDeviceRunnable);
            device.removeCallbacks(channel.stopLiveRunnable);
            if(channel.isLiveOpen()){
                // A changed stream type puts the channel in both lists, so it is stopped and then
                // restarted with the new type; with the same type, the status becomes -3 unless it
                // is already -8 or -3.
                if(streamType != channel.getStreamType()){
                    channel.setStreamType(streamType);
                    waitForStopChannelList.add(channel);
                    waitForStartChannelList.add(channel);
                }else{
                    if( channel.getPreviewStatus() != -8 &&
                            channel.getPreviewStatus() != -3){
                        channel.setPreviewStatus(-3);
                    }
                }
            }else{
                waitForStartChannelList.add(channel);
            }

        }

        Set<Device> deviceSet = new HashSet<>();
        for(Channel channel : waitForStopChannelList){
            Device device = channel.getDevice();
            if(device == null){
                continue;
            }

            device.post(channel::stopLive);

            // The sleep is queued once per device, right after that device's first channel stop.
            if(deviceSet.contains(device)){
                continue;
            }
            deviceSet.add(device);

            //100ms的延时让设备端先停止直播
            device.post(()->{
                Utility.threadSleep(100);
            });
        }

        // A fresh set makes openDeviceAsync run once per device, even when several of its channels
        // start.
        deviceSet = new HashSet<>();
        for(Channel channel : waitForStartChannelList){
            Device device = channel.getDevice();
            if(device == null){
                continue;
            }
            channel.setPreviewStatus(-2);

            if(!deviceSet.contains(device)){
                deviceSet.add(device);
                device.openDeviceAsync();
            }
            // Runs on the device queue after the open request: a device not open gives -4, an
            // already open live stream gives -3, a failed startLive gives -4, and success gives
            // -8.
            device.post(()->{
                if(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != device.getDeviceState()){
                    channel.setPreviewStatus(-4);
                    return;
                }
                if(channel.isLiveOpen()){
                    channel.setPreviewStatus(-3);
                    return;
                }
                if(!channel.startLive()){
                    channel.setPreviewStatus(-4);
                    return;
                }
                channel.setPreviewStatus(-8);
            });
        }
    }

    public void start(Channel channel, int streamType){
        if(channel == null){
            return;
        }
        if(channel.getDevice() == null){
            return;
        }

        List<Channel> channelList = new ArrayList<>();
        channelList.add(channel);
        start(channelList, streamType);
    }

    /**
     * Channels shown picture-in-picture are left running, and cameraless channels only get -9 or
     * -10.
     */
    public void stop(List<Channel> channelList){
        if(channelList == null){
            return;
        }

        HashSet<Device> deviceSet = new HashSet<>();
        for(Channel channel : channelList){
            Device device = channel.getDevice();
            if(device == null || channel.isPreviewOnPictureInPicture()){
                continue;
            }
            if(!channel.getIsHasCamera()){
                int previewStatus = -9;
                if(channel.getIsBaseChannel() && !channel.getIsBaseBindingChannel()){
                    previewStatus = -10;
                }
                channel.setPreviewStatus(previewStatus);
                continue;
            }
            deviceSet.add(device);
            channel.setPreviewStatus(-7);
            //这是一个delay runnable，并不会立即执行
            device.removeCallbacks(channel.stopLiveRunnable);
            device.postDelayed(channel.stopLiveRunnable, STOP_LIVE_DELAY);
        }


        // Only battery devices without sleep protection are candidates. The device list is checked
        // in full, including channels not passed here; for example, with two channels and only one
        // stopped, the other's status is not -7, so the device stays open.
        for(Device device : deviceSet){
            if(!device.isBatteryDevice() || device.getProtectForBatteryDeviceSleep()){
                continue;
            }

            //检查是否需关闭设备
            boolean isNeedCloseDevice = true;
            for(Channel channel : device.getChannelListUnsorted()) {
                if(channel.getPreviewStatus() != -7){
                    isNeedCloseDevice = false;
                    break;
                }
            }

            if(!isNeedCloseDevice){
                continue;
            }

            device.removeCallbacks(device.closeDeviceRunnable);
            device.postDelayed(device.closeDeviceRunnable, STOP_LIVE_DELAY + 1000);
        }
    }

    public void stop(Channel channel){
        if(channel == null){
            return;
        }
        if(channel.getDevice() == null){
            return;
        }
        List<Channel> channelList = new ArrayList<>();
        channelList.add(channel);
        stop(channelList);
    }
}

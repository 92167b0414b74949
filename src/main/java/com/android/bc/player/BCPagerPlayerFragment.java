package com.android.bc.player;

import android.os.Bundle;

import com.android.bc.devicemanager.Device;

import java.util.Date;

/**
 * The player of PlayerActivity for all cameras but the dual-lens view: the channels are shown in
 * pages of cells that the user swipes through.
 */
public class BCPagerPlayerFragment extends BCPlayerFragment {
    private static final String TAG = "BCPagerPlayerFragment";

    /**
     * Shows the device's first channel, by sorted order. A device without channels leaves the
     * earlier choice.
     */
    public void setNeedPreviewDevice(Device device) {
        if (device != null && device.getChannelCount() > 0) {
            setNeedPreviewChannel(device.getChannelAtIndexSorted(0));
        }
    }

    /**
     * Opens playback at the time of the alarm. The time goes into the arguments under
     * THE_TIME_TO_SEEK, where the playback controller takes it.
     */
    public void goSeeAlarmPlayback(Date date) {
        if (date != null) {
            Bundle arguments = getArguments();
            if (arguments == null) {
                arguments = new Bundle();
                if (!isStateSaved()) {
                    setArguments(arguments);
                }
            }
            arguments.putLong("THE_TIME_TO_SEEK", date.getTime());
        }
        goSeeAlarmPlayback();
    }
}

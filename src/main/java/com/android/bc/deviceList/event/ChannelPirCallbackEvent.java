/*
 * Carries out the PIR switch for one camera as an operation callback. onSendCommand maps the row's
 * sorted index to the channel id and issues the RF alarm command. The progress hooks mark and
 * clear that camera's busy state in the list fragment, and getPayload tells the list which row to
 * refresh.
 */
package com.android.bc.deviceList.event;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceconfig.OperationProcessor;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.util.Utility;

import java.util.List;

/**
 * Turns the PIR alarm of one camera of a device on or off. channelIndex is the camera's position in
 * the device's sorted channel list, as the list row reports it.
 */
public class ChannelPirCallbackEvent implements OperationProcessor.CallbackEvent {

    private final Device device;
    /**
     * A position in the sorted channel list, not a channel id; getChannelId converts it.
     */
    private final int channelIndex;
    private final boolean isOpen;
    private final DeviceListFragment fragment;

    public ChannelPirCallbackEvent(Device device, int channelIndex, boolean isOpen, DeviceListFragment fragment) {
        this.device = device;
        this.channelIndex = channelIndex;
        this.isOpen = isOpen;
        this.fragment = fragment;
    }

    private int getChannelId() {
        // With sorted ids [3, 0, 5], index 1 sends channel 0. A null list or an index outside the
        // range, such as 4 here, sends the index itself as the id.
        List<Channel> channels = device.getAvailableChannelListSorted();
        if (channels == null || channelIndex < 0 || channelIndex >= channels.size()) {
            return channelIndex;
        }
        return channels.get(channelIndex).getChannelId();
    }

    @Override
    public int onSendCommand() {
        // Returns the value of the device call unchanged.
        return device.remoteSetRfAlarmStatusJni(getChannelId(), isOpen);
    }

    @Override
    public void onBeforeRelogin() {
        // Progress is cleared before a relogin, on success and on failure, so the row does not
        // stay busy on any finished path.
        fragment.clearPirProgressing(device, channelIndex);
    }

    @Override
    public void onProgressing() {
        fragment.setPirProgressing(device, channelIndex);
    }

    @Override
    public void onCommandSetSuccess() {
        fragment.clearPirProgressing(device, channelIndex);
    }

    @Override
    public void onCommandSetFail() {
        // The failure message comes from the relogin page's error tip before the busy state is
        // cleared.
        Utility.showToast(ReLoginFragment.getErrorTip());
        fragment.clearPirProgressing(device, channelIndex);
    }

    @Override
    public BC_CMD_E getCommand() {
        return BC_CMD_E.E_BC_CMD_SET_RF_ALARM_STATUS;
    }

    @Override
    public Object getCallbackObject() {
        return device;
    }

    @Override
    public Payload getPayload() {
        Payload payload = Payload.obtain();
        // The payload carries the sorted index, not the channel id, because the list addresses
        // rows by position.
        payload.setChannelSortedIndex(channelIndex);
        payload.setViewType(Payload.PIR);
        return payload;
    }

    @Override
    public boolean needPermission() {
        // Reports that this command needs permission.
        return true;
    }
}

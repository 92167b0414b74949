/*
 * A mode with its name, icon index and list of per-camera entries, built from the device list held
 * by GlobalAppManager. buildModeInfo makes one unchosen entry for each channel of each device.
 * getCreateModeInfo limits that to devices the user can set, and getCurrentEditModeInfo lays a
 * saved mode over it for editing. getWasSetModeInfo and getNotVideoLossModeInfo trim this mode's
 * own list in place before it is saved or run. The channel load-state methods record a run's
 * result for each camera.
 */
package com.android.bc.mode.bean;

import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A mode (scene) the user made: its name, icon and what it does for each chosen camera. Saved in
 * ModeInfoList; loadState (0 idle, 1 running, 2 done, 3 failed) only lives while the app runs.
 */
public class ModeInfo implements Cloneable {
    private String modeName;
    private int imageResIndex;
    private ArrayList<ChannelModeInfo> channelModeInfoList = new ArrayList<>();
    private transient int loadState;

    public String getModeName() {
        return modeName == null ? "" : modeName;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }

    public int getImageResIndex() {
        // A stored index outside the icon table, such as one equal to its length, falls back to 0
        // so callers' array lookups can't fail.
        if (imageResIndex < 0 || imageResIndex >= ModeResourceIndex.modeImageResources.length) {
            return 0;
        }
        return imageResIndex;
    }

    public void setImageResIndex(int imageResIndex) {
        this.imageResIndex = imageResIndex;
    }

    public ArrayList<ChannelModeInfo> getChannelModeInfoList() {
        if (channelModeInfoList == null) {
            channelModeInfoList = new ArrayList<>();
        }
        return channelModeInfoList;
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    /**
     * Returns 0 when the channel is not in this mode, the same value as an entry that was never
     * run.
     */
    public int getChannelLoadState(Channel channel) {
        ChannelModeInfo info = findChannel(channel);
        return info == null ? 0 : info.getLoadState();
    }

    public void setChannelLoadState(Channel channel, int state) {
        ChannelModeInfo info = findChannel(channel);
        if (info != null) {
            info.setLoadState(state);
        }
    }

    /**
     * Matches on the channel's device id and channel id, and the first match wins. A channel
     * without a device matches nothing.
     */
    private ChannelModeInfo findChannel(Channel channel) {
        if (channel == null || channel.getDevice() == null) {
            return null;
        }
        for (ChannelModeInfo info : getChannelModeInfoList()) {
            if (info.isSameChannel(channel.getDevice().getDeviceId(), channel.getChannelId())) {
                return info;
            }
        }
        return null;
    }

    public boolean isSelectAnyChannel() {
        for (ChannelModeInfo info : getChannelModeInfoList()) {
            if (info.isChannelSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a chosen camera has an e-mail action.
     */
    public boolean isEmailSet() {
        for (ChannelModeInfo info : getChannelModeInfoList()) {
            if (info.isChannelSelected() && (info.getEmailState() == 1 || info.getEmailState() == 2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only the cameras that are chosen, which is what is saved; returns this mode.
     */
    public ModeInfo getWasSetModeInfo() {
        // Changes this mode's own list; unchosen entries are gone afterwards.
        getChannelModeInfoList().removeIf(info -> !info.isChannelSelected());
        return this;
    }

    /**
     * Drops the cameras whose video is lost: a mode can't act on them.
     */
    public ModeInfo getNotVideoLossModeInfo() {
        // Also works in place. Cameras the manager no longer knows are kept, because only a found
        // channel with video lost is removed.
        getChannelModeInfoList().removeIf(info -> {
            Channel channel = GlobalAppManager.getInstance()
                    .getChannelByDeviceIdAndChannelId(info.getDeviceID(), info.getChannelID());
            return channel != null && channel.getIsVideoLossDb();
        });
        return this;
    }

    /**
     * A copy of this mode for the edit page: every camera the user can set, those of this mode with
     * their saved actions and chosen, the others not chosen. Cameras no longer in the list drop out.
     */
    public ModeInfo getCurrentEditModeInfo() {
        // Starts from the settable cameras only, so a saved camera the user can no longer set does
        // not appear in the result.
        ModeInfo ret = getCreateModeInfo();
        ret.modeName = modeName;
        ret.imageResIndex = imageResIndex;
        for (int i = 0; i < ret.getChannelModeInfoList().size(); i++) {
            ChannelModeInfo current = ret.getChannelModeInfoList().get(i);
            for (ChannelModeInfo saved : getChannelModeInfoList()) {
                if (saved.getDeviceID() == current.getDeviceID()
                        && Objects.equals(saved.getChannelID(), current.getChannelID())) {
                    // The saved entry is cloned so that edits don't touch this mode. The clone
                    // keeps its saved selection and actions but takes the current names, so
                    // renamed devices show their new names.
                    ChannelModeInfo copy = saved.clone();
                    copy.setDeviceName(current.getDeviceName());
                    copy.setChannelName(current.getChannelName());
                    ret.getChannelModeInfoList().set(i, copy);
                    // Only the first saved entry with the same ids is used.
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * A new mode offering every camera that the user administers, none chosen yet.
     */
    public static ModeInfo getCreateModeInfo() {
        return buildModeInfo(true);
    }

    /**
     * Every camera of every device, whatever the user's rights; used to bring names up to date.
     */
    public static ModeInfo getAllModeInfoWithoutAnyLimit() {
        return buildModeInfo(false);
    }

    private static ModeInfo buildModeInfo(boolean onlySettable) {
        ModeInfo modeInfo = new ModeInfo();
        List<Device> devices = GlobalAppManager.getInstance().getDeviceList();
        if (devices == null) {
            return modeInfo;
        }
        for (Device device : devices) {
            // Base stations are left out of every list, settable or not.
            if (device.getIsBaseStationDevice()) {
                continue;
            }
            // For a new mode, devices without admin rights, without ability data, or shared with
            // the user are skipped.
            if (onlySettable && (!device.getHasAdminPermission() || !device.isHasAbilityData()
                    || device.getIsShareDevice())) {
                continue;
            }
            // A device with more than one channel counts as a recorder, so its rows show both the
            // device and channel names.
            boolean isNvr = device.getChannelCount() > 1;
            List<Channel> channels = device.getChannelListSorted();
            if (channels == null) {
                continue;
            }
            for (Channel channel : channels) {
                ChannelModeInfo info = new ChannelModeInfo(device.getDeviceId(), channel.getChannelId(),
                        device.getDeviceName(), channel.getChannelName(), isNvr);
                info.setChannelSelected(false);
                info.setPushState(3);
                info.setRecordState(3);
                // Sound starts at 0 (not supported) on a channel without audio task support and at
                // 3 otherwise; push, record and email always start at 3.
                info.setSoundState(channel.getIsSupportAudioTaskEnable() ? 3 : 0);
                info.setEmailState(3);
                modeInfo.getChannelModeInfoList().add(info);
            }
        }
        return modeInfo;
    }

    @Override
    public Object clone() {
        try {
            ModeInfo copy = (ModeInfo) super.clone();
            // Each entry is cloned, so editing the copy's entries leaves this mode unchanged.
            copy.channelModeInfoList = new ArrayList<>();
            for (ChannelModeInfo info : getChannelModeInfoList()) {
                copy.channelModeInfoList.add(info.clone());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ModeInfo)) {
            return false;
        }
        ModeInfo that = (ModeInfo) o;
        // Compares entries in order using ChannelModeInfo.equals, so load states don't count but a
        // reordered list does.
        return getImageResIndex() == that.getImageResIndex()
                && getModeName().equals(that.getModeName())
                && getChannelModeInfoList().equals(that.getChannelModeInfoList());
    }

    @Override
    public int hashCode() {
        // Only the name and icon are hashed. Modes that differ only in their entries may share a
        // hash, and equals still tells them apart.
        return Objects.hash(getModeName(), getImageResIndex());
    }
}

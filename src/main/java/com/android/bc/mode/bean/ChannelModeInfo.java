/*
 * One camera's entry in a mode: its device and channel identity, display names, whether it is
 * chosen, four action states, and some run-time fields. Fields marked transient (the header flag,
 * the recorder channel list and size, and the load state) are skipped by Gson. Only identity,
 * names, selection and actions are saved. isAnyChanged and isSameChannel let ModeInfo decide what
 * to keep and find a camera. clone and equals set which fields count when entries are copied or
 * compared.
 */
package com.android.bc.mode.bean;

import java.util.LinkedList;
import java.util.Objects;

/**
 * What a mode does for one camera: push, record, sound and e-mail, each 0 (not supported), 1 (turn
 * on), 2 (turn off) or 3 (camera not chosen). A row with isDeviceInfo set is only a header that the
 * edit list makes for a recorder and holds the recorder's channels.
 */
public class ChannelModeInfo implements Cloneable {
    private int deviceID;
    /**
     * Boxed so it can be null; isSameChannel and equals both handle a null id.
     */
    private Integer channelID;
    private String deviceName;
    private String channelName;
    private boolean isNVRChannel;
    private boolean isChannelSelected;
    private int pushState;
    private int recordState;
    private int soundState;
    private int emailState;
    private transient boolean isDeviceInfo;
    private transient int nvrChannelSize;
    /**
     * Not saved and not carried over by clone; each clone starts with an empty list.
     */
    private transient LinkedList<ChannelModeInfo> nvrChannelList = new LinkedList<>();
    /**
     * Result of the last run of the mode on this camera: 0 none, 1 running, 2 done, 3 failed,
     * 4 skipped (video lost).
     */
    private transient int loadState;

    public ChannelModeInfo() {
    }

    public ChannelModeInfo(int deviceID, int channelID, String deviceName, String channelName, boolean isNVRChannel) {
        this.deviceID = deviceID;
        this.channelID = channelID;
        this.deviceName = deviceName;
        this.channelName = channelName;
        this.isNVRChannel = isNVRChannel;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public Integer getChannelID() {
        return channelID;
    }

    /**
     * A null name reads as an empty string, so callers can concatenate it and equals treats null
     * and "" alike.
     */
    public String getDeviceName() {
        return deviceName == null ? "" : deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getChannelName() {
        return channelName == null ? "" : channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public boolean isNVRChannel() {
        return isNVRChannel;
    }

    public boolean isChannelSelected() {
        return isChannelSelected;
    }

    public void setChannelSelected(boolean channelSelected) {
        isChannelSelected = channelSelected;
    }

    public int getPushState() {
        return pushState;
    }

    public void setPushState(int pushState) {
        this.pushState = pushState;
    }

    public int getRecordState() {
        return recordState;
    }

    public void setRecordState(int recordState) {
        this.recordState = recordState;
    }

    public int getSoundState() {
        return soundState;
    }

    public void setSoundState(int soundState) {
        this.soundState = soundState;
    }

    public int getEmailState() {
        return emailState;
    }

    public void setEmailState(int emailState) {
        this.emailState = emailState;
    }

    public boolean isDeviceInfo() {
        return isDeviceInfo;
    }

    public void setIsDeviceInfo(boolean isDeviceInfo) {
        this.isDeviceInfo = isDeviceInfo;
    }

    public int getNvrChannelSize() {
        return nvrChannelSize;
    }

    public void setNvrChannelSize(int nvrChannelSize) {
        this.nvrChannelSize = nvrChannelSize;
    }

    public LinkedList<ChannelModeInfo> getNvrChannelList() {
        if (nvrChannelList == null) {
            nvrChannelList = new LinkedList<>();
        }
        return nvrChannelList;
    }

    public void addNvrChannelInfo(ChannelModeInfo channelModeInfo) {
        getNvrChannelList().add(channelModeInfo);
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    /**
     * True when the camera is chosen and at least one action turns something on or off.
     */
    public boolean isAnyChanged() {
        // Example: a chosen camera with push 3, record 2, sound 0 and email 3 counts as changed
        // because record is 2; the same camera left unchosen never counts.
        return isChannelSelected && (isAction(pushState) || isAction(recordState)
                || isAction(soundState) || isAction(emailState));
    }

    private static boolean isAction(int state) {
        return state == 1 || state == 2;
    }

    public boolean isSameChannel(int deviceID, int channelID) {
        // The null check keeps the unboxing comparison from throwing when no channel id was set.
        return this.deviceID == deviceID && this.channelID != null && this.channelID == channelID;
    }

    @Override
    public ChannelModeInfo clone() {
        try {
            // super.clone copies every field shallowly. The recorder list is then replaced, so
            // changes to a copy's list don't reach the original.
            ChannelModeInfo copy = (ChannelModeInfo) super.clone();
            copy.nvrChannelList = new LinkedList<>();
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
        if (!(o instanceof ChannelModeInfo)) {
            return false;
        }
        ChannelModeInfo that = (ChannelModeInfo) o;
        // loadState, nvrChannelSize and the recorder list are left out, so a run's result doesn't
        // make two entries differ.
        return deviceID == that.deviceID && Objects.equals(channelID, that.channelID)
                && isNVRChannel == that.isNVRChannel && isChannelSelected == that.isChannelSelected
                && pushState == that.pushState && recordState == that.recordState
                && soundState == that.soundState && emailState == that.emailState
                && isDeviceInfo == that.isDeviceInfo
                && Objects.equals(getDeviceName(), that.getDeviceName())
                && Objects.equals(getChannelName(), that.getChannelName());
    }

    @Override
    public int hashCode() {
        // Hashes only fields that equals also compares, so equal entries always get equal hashes.
        return Objects.hash(deviceID, channelID, isDeviceInfo);
    }
}

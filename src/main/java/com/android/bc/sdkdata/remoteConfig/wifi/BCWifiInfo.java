package com.android.bc.sdkdata.remoteConfig.wifi;

import java.util.ArrayList;

/**
 * The Wi-Fi settings of a device: the network it joins (SSID and password, with the mode,
 * channel, authentication and encryption values the SDK sends back unchanged), whether it still
 * runs its own default access point, and the networks it can see. The SDK answers
 * E_BC_CMD_GET_WIFI_INFO (nativeGetDeviceWifiInfo) through the device's Wi-Fi callback, which
 * sets the values and the declared list size, and then sends the scan list one network at a time
 * (see BCUdid). The settings go back with nativeSetDeviceWifiInfoAllParam / nativeWifiTestAllParam.
 */
public class BCWifiInfo implements Cloneable {
    private String mSSid = "";
    private String mPassword = "";
    private int mMode = 0;
    private int mChannelIndex = 0;
    private int mAuthmod = 0;
    private int mEncryptType = 0;
    private boolean mIsNVRDefaultAp = false;
    // The number of networks the device announced; the list may hold fewer while they arrive.
    private int mListSize = 0;
    private ArrayList<BCUdid> mUdidList = new ArrayList<>();

    public String getSSid() {
        return mSSid;
    }

    public void setSSid(String ssid) {
        mSSid = ssid == null ? "" : ssid;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password == null ? "" : password;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getChannelIndex() {
        return mChannelIndex;
    }

    public void setChannelIndex(int channelIndex) {
        mChannelIndex = channelIndex;
    }

    public int getAuthmod() {
        return mAuthmod;
    }

    public void setAuthmod(int authmod) {
        mAuthmod = authmod;
    }

    public int getEncryptType() {
        return mEncryptType;
    }

    public void setEncryptType(int encryptType) {
        mEncryptType = encryptType;
    }

    public boolean isNVRDefaultAp() {
        return mIsNVRDefaultAp;
    }

    public void setIsNVRDefaultAp(boolean isNVRDefaultAp) {
        mIsNVRDefaultAp = isNVRDefaultAp;
    }

    public int getListSize() {
        return mListSize;
    }

    public void setListSize(int listSize) {
        mListSize = listSize;
    }

    /**
     * The live list: the SDK callback adds to it.
     */
    public ArrayList<BCUdid> getUdidList() {
        return mUdidList;
    }

    /**
     * Moves the network the device is joined to (the current SSID) to the front of the list.
     *
     * @return whether that network is in the list
     */
    public boolean putSelectedSSIDToFirst() {
        if (mSSid.isEmpty()) {
            return false;
        }
        for (int i = 0; i < mUdidList.size(); i++) {
            BCUdid udid = mUdidList.get(i);
            if (udid != null && mSSid.equals(udid.getUdid())) {
                if (i != 0) {
                    mUdidList.remove(i);
                    mUdidList.add(0, udid);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The list is copied (its entries do not change), so a copy can be reordered on its own.
     */
    @Override
    public Object clone() {
        BCWifiInfo wifiInfo;
        try {
            wifiInfo = (BCWifiInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        wifiInfo.mUdidList = new ArrayList<>(mUdidList);
        return wifiInfo;
    }

    @Override
    public String toString() {
        return "BCWifiInfo{" + "mSSid='" + mSSid + '\'' + ", mMode=" + mMode + ", mChannelIndex=" + mChannelIndex
                + ", mAuthmod=" + mAuthmod + ", mEncryptType=" + mEncryptType + ", mIsNVRDefaultAp="
                + mIsNVRDefaultAp + ", mListSize=" + mListSize + ", mUdidList=" + mUdidList + '}';
    }
}

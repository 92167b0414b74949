package com.android.bc.sdkdata.remoteConfig.HDD;

/**
 * One storage medium of a device (hard disk or SD card). The SDK answers E_BC_CMD_GET_HDD_CFG
 * (nativeRemoteGetHDDCfg) through the device's HDD callback, one HDDInfo per disk; disks are
 * formatted with nativeInitHdd by number and storage type.
 */
public class HDDInfo implements Cloneable {
    public static final int STORAGE_TYPE_HDD = 1;
    public static final int STORAGE_TYPE_SD_CARD = 2;

    private int mNumber;
    private int mStorageType;
    // Megabytes.
    private int mCapacity;
    private int mFreeSpace;
    private boolean mIsFormat;
    private boolean mIsMount;
    private String mLabel;
    // Chosen for formatting on the setup page; not part of the device's data.
    private boolean mIsSel = false;

    public HDDInfo(int number, int storageType, int capacity, int freeSpace, boolean isFormat, boolean isMount,
                   String label) {
        mNumber = number;
        mStorageType = storageType;
        mCapacity = capacity;
        mFreeSpace = freeSpace;
        mIsFormat = isFormat;
        mIsMount = isMount;
        mLabel = label == null ? "" : label;
    }

    public int getINumber() {
        return mNumber;
    }

    public int getStorageType() {
        return mStorageType;
    }

    public int getHDDCapacity() {
        return mCapacity;
    }

    public int getHDDFreeSpace() {
        return mFreeSpace;
    }

    public String getHDDLabel() {
        return mLabel;
    }

    public boolean getHDDFormat() {
        return mIsFormat;
    }

    public void setHDDFormat(boolean isFormat) {
        mIsFormat = isFormat;
    }

    public boolean getHDDMount() {
        return mIsMount;
    }

    public void setHDDMount(boolean isMount) {
        mIsMount = isMount;
    }

    /**
     * A disk that is not formatted, or cannot be mounted, has to be formatted before the device
     * can record to it.
     */
    public boolean getIsShouldFormat() {
        return !mIsFormat || !mIsMount;
    }

    public boolean getIsSel() {
        return mIsSel;
    }

    public void setIsSel(boolean isSel) {
        mIsSel = isSel;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "HDDInfo{" + "mNumber=" + mNumber + ", mStorageType=" + mStorageType + ", mCapacity=" + mCapacity
                + ", mFreeSpace=" + mFreeSpace + ", mIsFormat=" + mIsFormat + ", mIsMount=" + mIsMount
                + ", mLabel='" + mLabel + '\'' + '}';
    }
}

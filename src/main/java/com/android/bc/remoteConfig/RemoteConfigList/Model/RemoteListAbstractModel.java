/*
 * Base model for one row of a remote-config list. It holds a holder-type code that picks the row
 * kind, a title, and a flag marking the last item of a group. Each subclass sets the type in its
 * constructor. The type defaults to 0, the normal-row code.
 */
package com.android.bc.remoteConfig.RemoteConfigList.Model;

public class RemoteListAbstractModel {

    public static final int REMOTE_NORMAL_HOLDER = 0;
    public static final int REMOTE_SWITCH_HOLDER = 1;
    public static final int REMOTE_BLANK_HOLDER = 2;
    public static final int REMOTE_PROGRESS_HOLDER = 3;

    public int getHolderType() {
        return mHolderType;
    }

    public void setHolderType(int mHolderType) {
        this.mHolderType = mHolderType;
    }

    private int mHolderType = 0;

    private String mTitle;

    private boolean mIsBottomItem = false;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public boolean isIsBottomItem() {
        return mIsBottomItem;
    }

    public void setIsBottomItem(boolean mIsBottomItem) {
        this.mIsBottomItem = mIsBottomItem;
    }


}

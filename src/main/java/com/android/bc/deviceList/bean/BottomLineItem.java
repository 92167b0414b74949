package com.android.bc.deviceList.bean;

/**
 * A row that can draw a line under itself; the list turns it off for the last row of a group.
 */
public interface BottomLineItem {
    void setHasBottomLine(boolean hasBottomLine);

    boolean isHasBottomLine();
}

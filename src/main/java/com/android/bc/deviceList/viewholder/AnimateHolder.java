package com.android.bc.deviceList.viewholder;

/**
 * A list row that runs a loading animation; the list stops it when it is no longer shown.
 */
public interface AnimateHolder {
    void endAnimation();
}

/*
 * Holds a channel's zoom and focus positions as six ints. Setters store values as given and do not
 * clamp the current position into its min..max range, so any range check is left to callers.
 * Before a callback fills it, every value is 0, which reads as an empty 0..0 range.
 */
package com.android.bc.sdkdata.remoteConfig.OSD;

/**
 * The zoom and focus motor positions of a channel: current value and range of each. Filled by
 * Channel.getZoomAndFocusInfoCallback (E_BC_CMD_GET_ZOOM_FOCUS_INFO).
 */
public class ZoomAndFocusInfo {
    /**
     * The zoom current, minimum and maximum are set separately; nothing keeps them in order.
     */
    private int mCurrentZoomPos = 0;
    private int mMinZoomPos = 0;
    private int mMaxZoomPos = 0;
    /**
     * The focus values follow the same unchecked layout as the zoom values.
     */
    private int mCurrentFocusPos = 0;
    private int mMinFocusPos = 0;
    private int mMaxFocusPos = 0;

    public int getCurrentZoomPos() {
        return mCurrentZoomPos;
    }

    public void setCurrentZoomPos(int currentZoomPos) {
        mCurrentZoomPos = currentZoomPos;
    }

    public int getMinZoomPos() {
        return mMinZoomPos;
    }

    public void setMinZoomPos(int minZoomPos) {
        mMinZoomPos = minZoomPos;
    }

    public int getMaxZoomPos() {
        return mMaxZoomPos;
    }

    public void setMaxZoomPos(int maxZoomPos) {
        mMaxZoomPos = maxZoomPos;
    }

    public int getCurrentFocusPos() {
        return mCurrentFocusPos;
    }

    public void setCurrentFocusPos(int currentFocusPos) {
        mCurrentFocusPos = currentFocusPos;
    }

    public int getMinFocusPos() {
        return mMinFocusPos;
    }

    public void setMinFocusPos(int minFocusPos) {
        mMinFocusPos = minFocusPos;
    }

    public int getMaxFocusPos() {
        return mMaxFocusPos;
    }

    public void setMaxFocusPos(int maxFocusPos) {
        mMaxFocusPos = maxFocusPos;
    }
}

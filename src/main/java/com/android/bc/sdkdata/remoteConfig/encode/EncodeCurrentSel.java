package com.android.bc.sdkdata.remoteConfig.encode;

/**
 * The current encode settings of a channel's three streams (main = clear, sub = fluent,
 * extends = balanced), as the device reports them for E_BC_CMD_GET_COMPRESS through
 * Channel.currentEncodeCallback.
 */
public class EncodeCurrentSel implements Cloneable {
    /**
     * Values of the stream selection, the stream a lookup such as
     * Utility.getResolutionsByStream works on.
     */
    public static final int STREAM_SUB = 0;
    public static final int STREAM_EXTENDS = 1;
    public static final int STREAM_MAIN = 2;

    private EncodeSel mMainEncodeSel = new EncodeSel();
    private EncodeSel mSubEncodeSel = new EncodeSel();
    private EncodeSel mExtendsEncodeSel = new EncodeSel();
    private int mStreamSel = STREAM_MAIN;
    // Whether the device restarts the stream when its resolution changes.
    private boolean mRestartWhenResChanged = false;

    public EncodeSel getMainEncodeSel() {
        return mMainEncodeSel;
    }

    public EncodeSel getSubEncodeSel() {
        return mSubEncodeSel;
    }

    public EncodeSel getExtendsEncodeSel() {
        return mExtendsEncodeSel;
    }

    public int getStreamSel() {
        return mStreamSel;
    }

    public void setStreamSel(int streamSel) {
        mStreamSel = streamSel;
    }

    public boolean getRestartWhenResChanged() {
        return mRestartWhenResChanged;
    }

    public void setRestartWhenResChanged(boolean restartWhenResChanged) {
        mRestartWhenResChanged = restartWhenResChanged;
    }

    /**
     * Deep copy: the three streams are copied too, so a copy can be edited without touching the
     * original.
     */
    @Override
    public Object clone() {
        EncodeCurrentSel sel;
        try {
            sel = (EncodeCurrentSel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        sel.mMainEncodeSel = mMainEncodeSel == null ? null : (EncodeSel) mMainEncodeSel.clone();
        sel.mSubEncodeSel = mSubEncodeSel == null ? null : (EncodeSel) mSubEncodeSel.clone();
        sel.mExtendsEncodeSel = mExtendsEncodeSel == null ? null : (EncodeSel) mExtendsEncodeSel.clone();
        return sel;
    }
}

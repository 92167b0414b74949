/*
 * Holds the encode config chosen for one stream along with its width and height (both 0 by
 * default), and copies itself so that a copy gets its own config.
 */
package com.android.bc.sdkdata.remoteConfig.encode;

/**
 * The selected encode settings of one stream together with its picture size.
 */
public class EncodeSel implements Cloneable {
    private EncodeCFG mEncodeCFG = new EncodeCFG();
    private int mWidth = 0;
    private int mHeight = 0;

    public EncodeCFG getEncodeCFG() {
        return mEncodeCFG;
    }

    public void setEncodeCFG(EncodeCFG encodeCFG) {
        mEncodeCFG = encodeCFG;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    @Override
    public Object clone() {
        EncodeSel encodeSel;
        try {
            encodeSel = (EncodeSel) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable; rethrowing as an
            // AssertionError keeps clone free of a checked exception.
            throw new AssertionError(e);
        }
        // setEncodeCFG accepts null, and a null config stays null in the copy.
        if (mEncodeCFG != null) {
            encodeSel.mEncodeCFG = (EncodeCFG) mEncodeCFG.clone();
        }
        return encodeSel;
    }
}

package com.android.bc.remoteConfig.detect;

/**
 * The alarm zone of a detector: a grid of scopeWidth x scopeHeight cells, one flag per cell
 * (row by row). The committed mask is what the device holds; the cached mask is the copy the zone
 * page edits and sends, committed only after the device accepted it, and reset when the page is
 * left.
 */
public class DetectArea implements Cloneable {
    private int mScopeWidth = 0;
    private int mScopeHeight = 0;
    private boolean[] mScopeMask = new boolean[0];
    private boolean[] mScopeMaskCached = new boolean[0];

    public int getScopeWidth() {
        return mScopeWidth;
    }

    public void setScopeWidth(int scopeWidth) {
        mScopeWidth = scopeWidth;
    }

    public int getScopeHeight() {
        return mScopeHeight;
    }

    public void setScopeHeight(int scopeHeight) {
        mScopeHeight = scopeHeight;
    }

    public boolean[] getScopeMask() {
        return mScopeMask;
    }

    /**
     * Commits the mask and makes the cached copy equal to it.
     */
    public void setScopeMask(boolean[] scopeMask) {
        mScopeMask = scopeMask == null ? new boolean[0] : scopeMask.clone();
        resetScopeMaskCached();
    }

    /**
     * The live staged mask: the zone view draws into this array.
     */
    public boolean[] getScopeMaskCached() {
        return mScopeMaskCached;
    }

    /**
     * Drops the staged edits.
     */
    public void resetScopeMaskCached() {
        mScopeMaskCached = mScopeMask.clone();
    }

    @Override
    public Object clone() {
        DetectArea area;
        try {
            area = (DetectArea) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        area.mScopeMask = mScopeMask.clone();
        area.mScopeMaskCached = mScopeMaskCached.clone();
        return area;
    }
}

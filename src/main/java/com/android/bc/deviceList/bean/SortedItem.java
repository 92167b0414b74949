package com.android.bc.deviceList.bean;

/**
 * A row with a fixed index: diff adapters match old and new rows by it, sorted lists order by it.
 */
public abstract class SortedItem implements Viewable {
    private int index;

    public int getIndex() {
        return index;
    }

    /**
     * Returns this item so that it can be added to a list in the same expression.
     */
    public SortedItem setIndex(int index) {
        this.index = index;
        return this;
    }
}

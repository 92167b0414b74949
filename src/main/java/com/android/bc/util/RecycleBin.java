package com.android.bc.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Helper class to recycle a collection of objects
 */
public class RecycleBin<T extends RecycleBin.IRecyclable> {

    /**
     * Bins in use live in mAvailableBins; recycled ones wait in mScrapBins and are reused last-in,
     * first-out.
     */
    private final ArrayList<T> mAvailableBins = new ArrayList<T>();
    private final Stack<T> mScrapBins = new Stack<T>();

    private final ICreator<T> mCreator;

    public RecycleBin(ICreator<T> creator) {
        mCreator = creator;
    }

    /**
     * Obtain an available recycled bin
     * This method is for internal use
     * @return T, which must implement the interface IRecyclable
     */
    private T getScrapBin() {
        if (mScrapBins.empty()) return null;
        return mScrapBins.pop();
    }

    /**
     * Insert a recycled bin
     * This method is for internal use
     * @param bin bin should be put in the recycle bin pool
     */
    private void addScrapBin(T bin) {
        // The bin is reset before it is pooled, so makeBin always hands out a bin in its initial
        // state.
        bin.onRecycled();
        mScrapBins.push(bin);
    }


    /**
     * Insert an available bin
     * This method is for internal use
     * @param bin bin should be put in the recycle bin pool
     */
    private void addAvailableBin(T bin) {
        mAvailableBins.add(bin);
    }

    /**
     * Get an available bin from the pool by the given identifier
     * @param identifier the identifier of the bin to be used to fetch the bin
     * @return the valid bin in the pool, null will be returned if
     * the bin with the given identifier is not found in the pool
     */
    public T getAvailableBinWithIdentifier(String identifier) {
        for (T bin : mAvailableBins) {
            // A null identifier throws here. makeBin does not reject duplicate identifiers, so
            // only the first match is returned.
            if (identifier.equals(bin.getIdentifier())) {
                return bin;
            }
        }
        return null;
    }

    /**
     * Get all available bins in the pool
     * @return all available bins in a list
     */
    public List<T> getAvailableBins() {
        // Returns the live list, not a copy; changing it changes the pool directly.
        return mAvailableBins;
    }

    /**
     * Recycle the given bin
     * @param bin the bin should be recycled
     */
    public void recycleBin(T bin) {
        /* If the bin is contained in the bins, we just recycle
         * the bin, or we do nothing */
        if (mAvailableBins.contains(bin)) {
            // Bins not held in the available list are ignored, so one bin is never pooled twice.
            this.addScrapBin(bin);
            mAvailableBins.remove(bin);
        }
    }

    /*
     * Recycle all available bins
     * Each bin will be reset by calling its onRecycled method
     */
    public void recycleAllAvailableBins() {
        for (T bin : mAvailableBins) {
            this.addScrapBin(bin);
        }
        // Cleared after the loop, because removing entries while iterating would throw
        // ConcurrentModificationException.
        mAvailableBins.clear();
    }

    /**
     * Make a bin in the pool from recycled bin or create a new bin
     * @param identifier the identifier of the bin to be used to fetch the bin
     */
    public T makeBin(String identifier) {
        // Reuses a scrap bin first and calls the creator only when the stack is empty.
        T bin = getScrapBin();
        if (bin == null) {
            bin = mCreator.createBin();
        }

        bin.setIdentifier(identifier);
        addAvailableBin(bin);

        return bin;
    }

    public interface ICreator<T> {
        T createBin();
    }

    public interface IRecyclable {

        /**
         * Set the identifier of the bin
         * @param identifier the identifier of the bin should be set on the bin
         */
        void setIdentifier(String identifier);

        /**
         * @return return the identifier of the bin
         */
        String getIdentifier();

        /**
         * Called when the bin is recycled, client should reset
         * the bin to the initialization state
         */
        void onRecycled();

    }

}

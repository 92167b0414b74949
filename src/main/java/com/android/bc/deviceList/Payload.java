package com.android.bc.deviceList;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The cell needs to be updated,and the callback used to change the data in the cell.
 */
public class Payload {

    public static final int TITLE = 0;
    public static final int CONNECT_STATUS = 1;
    public static final int SNAP = 2;
    public static final int PIR = 3;
    public static final int RF = 4;
    public static final int BATTERY = 5;

    @IntDef({TITLE, CONNECT_STATUS, SNAP, PIR, RF, BATTERY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType{}

    /**
     * viewType and channelSortedIndex are both -1 while a Payload sits in the pool.
     */
    private int viewType;
    private int channelSortedIndex;
    /**
     * Links pooled Payloads into a singly linked free list whose head is sPool.
     */
    private Payload next;

    /**
     * The data index value sorted by channel sequence
     *
     * @return channel index
     */
    public int getChannelSortedIndex() {
        return channelSortedIndex;
    }

    public void setChannelSortedIndex(int channelSortedIndex) {
        this.channelSortedIndex = channelSortedIndex;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(@ViewType int viewType) {
        this.viewType = viewType;
    }

    private static Payload sPool;
    private static int sPoolSize = 0;
    private static final Object sPoolSync = new Object();
    /**
     * Pooled instances are capped at 10. Further recycled ones are left to garbage collection.
     */
    private static final int MAX_POOL_SIZE = 10;

    /**
     * Returns an existing Payload or creates a new one and returns that.
     *
     * @return Payload
     */
    @NonNull
    public static Payload obtain() {
        // Pops the head of the free list under the lock, so concurrent callers never receive the
        // same instance.
        synchronized (sPoolSync){
            if(sPool != null){
                Payload current = sPool;
                sPool = current.next;
                current.next = null;
                sPoolSize--;
                return current;
            }
        }

        // A new instance is created outside the lock when the pool is empty.
        return new Payload();
    }

    /**
     * Recycles a Payload that may be re-used.
     */
    public void recycleUnchecked(){
        // Fields are reset before pooling, so an obtained Payload never carries stale values. The
        // caller must not use this object after recycling it.
        viewType = -1;
        channelSortedIndex = -1;

        synchronized (sPoolSync){
            if(sPoolSize < MAX_POOL_SIZE){
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }
}

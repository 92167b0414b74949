/*
 * Adapts playback file items for a RecyclerView. In list mode it uses a list holder with a cover
 * layout; otherwise it uses the base adapter's holder. Each full bind also queues cover loads for
 * the next few files that have no cached cover. The caller sets the preload count and the
 * scrolling flag, and no preloading happens while scrolling. Partial binds with payloads skip
 * preloading and hand only the first payload to the holder.
 */
package com.android.bc.playback;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.PlaybackFileListModeWithCoverHolder;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.util.PlaybackGifCacheHelper;

import java.util.List;

public class PlaybackFileTableAdapter extends BCRecyclerAdapter {

    private static final String TAG = "PlaybackFileTableAdapter";
    /**
     * The number of items after the bound position whose covers are queued. A value of 0 turns
     * preloading off.
     */
    private int mPreloadCount = 0;
    /**
     * The caller sets this from the scroll state. While it is true, binding still fills the holder
     * but skips preloading.
     */
    private boolean mIsScrolling = false;
    private boolean mIsListMode;

    public PlaybackFileTableAdapter(List dataList, boolean mIsListMode) {
        super(dataList);
        this.mIsListMode = mIsListMode;
    }

    @Override
    public AbsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(mIsListMode) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playback_file_with_cover_list_mode_layout, parent, false);
            return new PlaybackFileListModeWithCoverHolder(view);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(final AbsViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        if(mIsScrolling) {
            // return directly without loading preloading data
            return;
        }

        // Example: position 4 with a preload count of 3 checks positions 5, 6 and 7, skipping any
        // past the end of mData. Only RemoteFileInfo items without a cached file queue a command.
        for(int i = 1; i <= mPreloadCount; i++) {
            int tempPosition = position + i;
            if(tempPosition <= 0 || tempPosition >= mData.size()) {
                // not need loading
                continue;
            }

            if(mData.get(tempPosition) instanceof RemoteFileInfo) {
                RemoteFileInfo remoteFileInfo = (RemoteFileInfo)mData.get(tempPosition);
                if(!PlaybackGifCacheHelper.isHaveCache(remoteFileInfo.getCacheFileName())) {
                    remoteFileInfo.addCommandToTheQueue();
                    Log.d(getClass().toString(), "onBindViewHolder:  add command");
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(AbsViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind, including preloading. Otherwise only the first
        // payload is used, and the Payload-typed overload is chosen when the payload is a Payload.
        if(payloads.size() == 0) {
            onBindViewHolder(holder, position);
        } else {
            Object object = payloads.get(0);
            if(object instanceof Payload) {
                holder.bindViewData(mData.get(position), (Payload)payloads.get(0));
            } else {
                holder.bindViewData(mData.get(position), payloads.get(0));
            }

        }
    }

    @Override
    public void onViewDetachedFromWindow(AbsViewHolder holder) {
        Log.d(TAG, "onViewDetachedFromWindow: " + holder.getAdapterPosition());
        super.onViewDetachedFromWindow(holder);
        // The adapter position can be -1 or stale after data changes. In that case the holder's
        // detach callback is skipped instead of indexing out of range.
        if(holder.getAdapterPosition() < 0 ||
                holder.getAdapterPosition() >= mData.size()) {
            return;
        }
        holder.onViewDetachedFromWindow(mData.get(holder.getAdapterPosition()));
    }

    @Override
    public void onViewAttachedToWindow(AbsViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // This is the same range guard as on detach, so the holder gets an attach callback only
        // for a position that still exists in mData.
        if(holder.getAdapterPosition() < 0 ||
                holder.getAdapterPosition() >= mData.size()) {
            return;
        }
        holder.onViewAttachedToWindow(mData.get(holder.getAdapterPosition()));
    }

    public int getPreloadCount() {
        return mPreloadCount;
    }

    public void setPreloadCount(int preloadCount) {
        this.mPreloadCount = preloadCount;
    }

    public boolean isIsScrolling() {
        return mIsScrolling;
    }

    public void setIsScrolling(boolean mIsScrolling) {
        this.mIsScrolling = mIsScrolling;
    }
}

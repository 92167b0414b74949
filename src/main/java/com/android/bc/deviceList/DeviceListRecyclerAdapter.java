package com.android.bc.deviceList;

import android.util.Log;

import com.android.bc.deviceList.bean.Viewable;

import java.util.List;

/**
 * Adapter implementation specifically for device List.
 */
public class DeviceListRecyclerAdapter extends BCRecyclerAdapter{

    /**
     * The list is stored as given, with no copy.
     */
    public DeviceListRecyclerAdapter(List list) {
        super(list);
    }

    /**
     * Replace the item at this location with a new Viewable.
     *
     * @param position  the data position to be replaced.
     * @param viewable  Data to be replaced.
     */
    @Override
    public void setItem(int position, Viewable viewable){
        if(mData == null){
            return;
        }

        if(position >= mData.size()){
            addItem(viewable);
            return;
        }
        mData.set(position, viewable);
        Log.d(getClass().getName(), "fortest1111 (setItem) --- notifyItemChanged payload" + position);
        notifyDataSetChanged();
        // The change is reported at position + 1, one past the index written in mData, after a
        // full refresh.
        notifyItemChanged(position + 1);
    }

    /**
     * Replace items with payload at this location.
     *
     * @param position  the data position to be replaced.
     * @param viewable  Data to be replaced.
     * @param payload   Payload passed along with the change notification.
     */
    @Override
    public void setItem(int position, Viewable viewable, Object payload){
        if (position >= mData.size()) {
            addItem(viewable);
            return;
        }
        mData.set(position, viewable);
        Log.d(getClass().getName(), "fortest1111 (setItem) --- notifyItemChanged payload" + position);
        // Only position + 1 is notified, one past the replaced index, with the payload attached.
        notifyItemChanged(position + 1, payload);
    }
}

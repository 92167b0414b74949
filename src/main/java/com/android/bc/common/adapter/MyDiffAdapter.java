/*
 * Concrete diff adapter that treats items with equal getIndex values as the same row and compares
 * their contents by their toString text. View holders come from the items themselves: the first
 * item whose layoutID equals the requested view type builds it. Item-event and focus listeners are
 * handed to each holder as it is bound.
 */
package com.android.bc.common.adapter;

import android.view.ViewGroup;

import com.android.bc.deviceList.OnFocusChangeListener;
import com.android.bc.deviceList.OnItemEventListener;
import com.android.bc.deviceList.bean.SortedItem;
import com.android.bc.deviceList.viewholder.RemoteViewHolder;

import java.util.List;

public class MyDiffAdapter extends BaseDiffAdapter {

    private OnItemEventListener mListener;
    private OnFocusChangeListener mFocusChangeListener;

    public MyDiffAdapter(List<SortedItem> datas) {
        super(datas);
    }

    @Override
    protected boolean areItemsTheSame(SortedItem oldItem, SortedItem newItem) {
        return oldItem.getIndex() == newItem.getIndex();
    }

    @Override
    protected boolean areContentsTheSame(SortedItem oldItem, SortedItem newItem) {
        // Any difference in the toString output counts as a content change and makes that row
        // rebind.
        return oldItem.toString().equals(newItem.toString());
    }

    @Override
    public RemoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SortedItem item = null;
        // View types are layout IDs, so any item with that layout can build the holder; if no item
        // in the list has it, null is returned.
        for (int i = 0; i < datas.size(); i++) {
            if ((datas.get(i).layoutID() == viewType)) {
                item = datas.get(i);
                break;
            }
        }
        if (item == null) {
            return null;
        }
        return (RemoteViewHolder) item.obtainViewHolder(parent, false);
    }

    @Override
    public void onBindViewHolder(RemoteViewHolder holder, int position) {
        // Listeners are attached at bind time, so setting one later affects only holders bound
        // afterwards.
        if (mListener != null){
            holder.setOnItemEventListener(mListener);
        }
        if (mFocusChangeListener != null){
            holder.setOnFocusChangeListener(mFocusChangeListener);
        }
        holder.bindViewData(datas.get(position));
    }

    public void setOnItemEventListener(OnItemEventListener listener){
        mListener = listener;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener){
        mFocusChangeListener = listener;
    }

    /**
     * Maps an item's index value to its current adapter position by linear search, returning the
     * first match or -1 when there is none.
     */
    public int getRealIndex(int index){
        for ( int i = 0 ; i < datas.size() ; i++){
            if (datas.get(i).getIndex() == index){
                return i;
            }
        }
        return -1;
    }
}

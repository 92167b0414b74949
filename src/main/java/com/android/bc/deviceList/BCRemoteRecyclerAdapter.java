/*
 * Uses the same Viewable-driven scheme as BCRecyclerAdapter with RemoteViewHolder holders: the
 * view type is the item's layoutID, and the first item with a matching ID creates the holder.
 * Instead of a click listener, binding passes the registered item-event and focus-change listeners
 * into each holder before binding the item. Besides appending and replacing, it can insert at a
 * position and remove an item, each with a matching notification.
 */
package com.android.bc.deviceList;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceList.viewholder.RemoteViewHolder;

import java.util.List;

public class BCRemoteRecyclerAdapter extends RecyclerView.Adapter<RemoteViewHolder> {

    private List<Viewable> mData;
    private OnItemEventListener mListener;
    private OnFocusChangeListener mFocusChangeListener;

    public BCRemoteRecyclerAdapter(List<Viewable> mData) {
        this.mData = mData;

    }

    public List<Viewable> getData() {
        return this.mData;
    }

    @NonNull
    @Override
    public RemoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        Viewable viewable = null;
        for (Viewable v : mData) {
            if (v.layoutID() == viewType) {
                viewable = v;
                break;
            }
        }

        if (viewable == null) {
            return null;
        }

        return (RemoteViewHolder) viewable.obtainViewHolder(parent, false);
    }

    @Override
    public void onBindViewHolder(@NonNull RemoteViewHolder holder, int position) {
        // Listeners are passed on every bind because holders are recycled; while a listener is
        // unset, the holder is left as it was.
        if (mListener != null) {
            holder.setOnItemEventListener(mListener);
        }

        if (mFocusChangeListener != null) {
           holder.setOnFocusChangeListener(mFocusChangeListener);
        }

        holder.bindViewData(mData.get(position));
    }

    public void setOnItemEventListener(OnItemEventListener mListener) {
        this.mListener = mListener;
    }


    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.mFocusChangeListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        if (mData != null
                && position >= 0
                && position < mData.size()) {

            return mData.get(position).layoutID();
        }

        return -1;
    }

    @Override
    public int getItemCount() {
        if (mData != null) {
            return mData.size();
        } else {
            return 0;
        }
    }

    public void addItem(Viewable viewable) {
        if (mData != null) {
            mData.add(viewable);
            notifyItemInserted(mData.size() - 1);
        }
    }

    public void setItem(int position, Viewable viewable) {
        if (mData == null) {
            return;
        }

        if (position >= mData.size()) {
            addItem(viewable);
            return;
        }
        mData.set(position, viewable);
        // Replacing an item here refreshes the whole list rather than one row.
        notifyDataSetChanged();
    }

    public void loadData(List mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    public void setData(List<Viewable> mData) {
        this.mData = mData;
    }

    /**
     * This adapter does not override the payload form of onBindViewHolder, so RecyclerView's
     * default falls back to a full bind of the item.
     */
    public void setItem(int position, Viewable viewable, Object payload) {
        if (position >= mData.size()) {
            addItem(viewable);
            return;
        }
        mData.set(position, viewable);
        notifyItemChanged(position, payload);
    }

    public void removeItem(int position) {
        // Positions at or past the end are ignored, and the removal notice lets RecyclerView shift
        // the later rows up.
        if (position >= mData.size()) {
            return;
        }
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public void addItem(int position,Viewable viewable){
        // Positions at or past the end append; otherwise the item goes in before the current
        // occupant: with items [A, B], position 1 gives [A, new, B].
        if (position >= mData.size()){
            addItem(viewable);
        }else {
            mData.add(position,viewable);
            notifyItemInserted(position);
        }
    }
}

package com.android.bc.common.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.android.bc.deviceList.OnItemEventListener;
import com.android.bc.deviceList.bean.SortedItem;
import com.android.bc.deviceList.viewholder.RemoteViewHolder;

/**
 * A settings list kept in the order of its rows' indexes, whatever order they are added in.
 * Adding a row whose index is already shown replaces that row in place.
 */
public class SortedAdapter extends RecyclerView.Adapter<RemoteViewHolder> {
    private static final String TAG = "SortedAdapter";

    private final SortedList<SortedItem> mSortedList;
    private OnItemEventListener mListener;

    public SortedAdapter() {
        mSortedList = new SortedList<>(SortedItem.class, new SortedListAdapterCallback<SortedItem>(this) {
            @Override
            public int compare(SortedItem o1, SortedItem o2) {
                return Integer.compare(o1.getIndex(), o2.getIndex());
            }

            @Override
            public boolean areContentsTheSame(SortedItem oldItem, SortedItem newItem) {
                // Rows are rebound whenever they are added again; their state lives in the item.
                return false;
            }

            @Override
            public boolean areItemsTheSame(SortedItem item1, SortedItem item2) {
                return item1.getIndex() == item2.getIndex();
            }
        });
    }

    public SortedList<SortedItem> getSortedList() {
        return mSortedList;
    }

    public void setOnItemEventListener(OnItemEventListener listener) {
        mListener = listener;
    }

    public void addItem(SortedItem item) {
        if (item == null) {
            return;
        }
        mSortedList.add(item);
    }

    /**
     * Removes the row with this index, if it is shown.
     */
    public void removeItem(int index) {
        for (int i = 0; i < mSortedList.size(); i++) {
            if (mSortedList.get(i).getIndex() == index) {
                mSortedList.removeItemAt(i);
                return;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mSortedList.get(position).layoutID();
    }

    @NonNull
    @Override
    public RemoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is a layout id; the first row with that layout makes the holder.
        for (int i = 0; i < mSortedList.size(); i++) {
            SortedItem item = mSortedList.get(i);
            if (item.layoutID() == viewType) {
                return (RemoteViewHolder) item.obtainViewHolder(parent, false);
            }
        }
        throw new IllegalStateException("no row with layout " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RemoteViewHolder holder, int position) {
        if (mListener != null) {
            holder.setOnItemEventListener(mListener);
        }
        holder.bindViewData(mSortedList.get(position));
    }

    @Override
    public int getItemCount() {
        return mSortedList.size();
    }
}

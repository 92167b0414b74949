/*
 * Base RecyclerView adapter that turns edits to a caller-owned list into item-level updates. The
 * caller changes the shared datas list and then calls notifyDiff. notifyDiff compares the list
 * with temp, a snapshot taken at the last notify, using the subclass's identity and content
 * checks. It sends the resulting inserts, removals, moves and changes to the RecyclerView, then
 * takes a new snapshot.
 */
package com.android.bc.common.adapter;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.deviceList.bean.SortedItem;
import com.android.bc.deviceList.viewholder.RemoteViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDiffAdapter extends RecyclerView.Adapter<RemoteViewHolder> {

    /**
     * The caller's list itself, not a copy; getItemCount reads it directly, so its edits are
     * visible even before notifyDiff runs.
     */
    protected final List<SortedItem> datas;
    protected final List<SortedItem> temp;

    protected abstract boolean areItemsTheSame(SortedItem oldItem, SortedItem newItem);

    protected abstract boolean areContentsTheSame(SortedItem oldItem, SortedItem newItem);

    public BaseDiffAdapter(List<SortedItem> datas) {
        this.datas = datas;
        // Copy taken at construction, so the first notifyDiff compares against the initial
        // contents.
        this.temp = new ArrayList<>(datas);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list map to view type -1.
        if (null == datas || position < 0 || position >= datas.size()) {
            return -1;
        }
        return datas.get(position).layoutID();
    }

    public void notifyDiff() {
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return temp.size();
            }

            @Override
            public int getNewListSize() {
                return datas.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return BaseDiffAdapter.this.areItemsTheSame(
                        temp.get(oldItemPosition),
                        datas.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return BaseDiffAdapter.this.areContentsTheSame(
                        temp.get(oldItemPosition),
                        datas.get(newItemPosition));
            }
        });
        diffResult.dispatchUpdatesTo(this);
        // The snapshot is retaken only after the updates are dispatched, so the next diff starts
        // from what the RecyclerView was last told.
        temp.clear();
        temp.addAll(datas);
    }
}

/*
 * Shows a list of Viewable items in which each item's layoutID also serves as its view type.
 * onCreateViewHolder finds the first item with that layout ID and lets it build its own holder,
 * and binding hands the item, plus a Payload for partial updates, to that holder. The adapter
 * stores the caller's list reference, so the item helpers and outside code change the same list.
 * loadData swaps the list and refreshes everything, while setData swaps it with no notification,
 * leaving the caller to refresh.
 */
package com.android.bc.deviceList;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceList.viewholder.AbsViewHolder;

import java.util.List;

/**
 * Basic class for rendering RecyclerView data.
 */
public class BCRecyclerAdapter extends RecyclerView.Adapter<AbsViewHolder> {

    private static final String TAG = "BCRecyclerAdapter";

    protected List<Viewable> mData;

    private OnItemClickListener mOnItemClickListener;

    public BCRecyclerAdapter(List mData){
        this.mData = mData;
    }

    public List<Viewable> getData(){
        return this.mData;
    }

    /**
     * Binding Viewable and holder.
     *
     * @param parent    Parent ViewGroup.
     * @param viewType  Item type.
     *
     * @return  RecyclerView.ViewHolder
     */
    @NonNull
    @Override
    public AbsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        Viewable viewable = null;
        // Linear scan where the first match wins; if no item has this layout ID, null is returned.
        for(Viewable v:mData){
            if (v.layoutID() == viewType){
                viewable = v;
                break;
            }
        }

        if(viewable == null){
            return null;
        }

        return (AbsViewHolder) viewable.obtainViewHolder(parent, false);
    }

    @Override
    public void onBindViewHolder(@NonNull AbsViewHolder holder, int position) {

        if(mOnItemClickListener != null){
            // The listener reports getLayoutPosition at click time, not the bound position, so
            // clicks stay correct after items move without a rebind.
            holder.itemView.setOnClickListener(v -> {
                mOnItemClickListener.onItemClick(v, holder.getLayoutPosition());
            });
        }

        holder.bindViewData(mData.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull AbsViewHolder holder, int position, @NonNull List<Object> payloads) {

        // An empty payload list means a full bind; otherwise only the first payload is read and
        // must be a Payload, and any further payloads RecyclerView merged into the list are
        // ignored.
        if(payloads.size() == 0){
            onBindViewHolder(holder ,position);
        }else {
            Payload payload = (Payload)payloads.get(0);
            holder.bindViewData(mData.get(position), payload);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 when the list is null or the position is out of range.
        if(mData != null
            && position >= 0
            && position < mData.size()){

            return mData.get(position).layoutID();
        }

        return -1;
    }

    @Override
    public int getItemCount() {
        if(mData != null){
            return mData.size();
        }else {
            return 0;
        }
    }

    public void addItem(Viewable viewable){
        if (mData != null) {
            mData.add(viewable);
            notifyItemInserted(mData.size() - 1);
        }
    }

    public void setItem(int position, Viewable viewable){
        if(mData == null){
            return;
        }

        // A position at or past the end appends instead: with 3 items, position 5 adds the item at
        // index 3 and notifies an insert there.
        if(position >= mData.size()){
            addItem(viewable);
            return;
        }
        mData.set(position, viewable);
        notifyItemChanged(position);
    }

    public void loadData(List mData){
        this.mData = mData;
        notifyDataSetChanged();
    }

    public void setData(List<Viewable> mData){
        this.mData = mData;
    }

    /**
     * Like the two-argument setItem but sends the payload, so the three-argument onBindViewHolder
     * does a partial bind with it.
     */
    public void setItem(int position, Viewable viewable, Object payload){
        if(position >= mData.size()){
            addItem(viewable);
            return;
        }
        mData.set(position, viewable);
        notifyItemChanged(position, payload);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
}

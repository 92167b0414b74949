/*
 * Shows each entry of a BaseBindInfoList as a row with its device name and reports taps to a
 * delegate by adapter position. setBaseBindInfoList only stores the list, so the caller must call
 * notifyDataSetChanged afterwards. Until a list is set, getItemCount returns 0 and no rows are
 * bound.
 */
package com.android.bc.base.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;

import java.util.List;

public class RemoteBaseCameraManageRecyclerViewAdapter extends RecyclerView.Adapter<RemoteBaseCameraManageRecyclerViewAdapter.ViewHolder> {
    private RemoteBaseCameraManageRecyclerViewAdapterDelegate mDelegate;

    private BaseBindInfoList mBaseBindInfoList;

    @NonNull
    @Override
    public RemoteBaseCameraManageRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.remote_base_camera_manage_recycler_holder, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RemoteBaseCameraManageRecyclerViewAdapter.ViewHolder holder, int position) {
        List<BaseBindInfo> bindingList = mBaseBindInfoList.getBindingList();
        // A null binding list leaves the row's recycled contents and click listener as they were.
        if (bindingList == null) {
            return;
        }
        holder.title.setText(bindingList.get(position).getcDevName());

        holder.layout.setOnClickListener(view -> {
            if (mDelegate != null) {
                // Reads the holder's position at click time rather than the bound position, so the
                // index stays correct if rows have moved since binding.
                mDelegate.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 when no list has been set yet, so an empty adapter can be attached before data
        // arrives.
        if (mBaseBindInfoList == null) {
            return 0;
        } else {
            return mBaseBindInfoList.getBindingList().size();
        }
    }

    public interface RemoteBaseCameraManageRecyclerViewAdapterDelegate {
        public void onItemClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private LinearLayout layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.base_carmera_list_item_tile);
            layout = itemView.findViewById(R.id.base_camera_list_layout);
        }
    }

    public BaseBindInfoList getBaseBindInfoList() {
        return mBaseBindInfoList;
    }

    public void setBaseBindInfoList(BaseBindInfoList baseBindInfoList) {
        this.mBaseBindInfoList = baseBindInfoList;
    }

    /**
     * Only one delegate is kept; setting a new one replaces the old, and with none set, taps are
     * ignored.
     */
    public void setItemOnClickListener(RemoteBaseCameraManageRecyclerViewAdapterDelegate delegate) {
        this.mDelegate = delegate;
    }
}

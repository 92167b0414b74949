/*
 * Lists modes from a ModeInfoList, each row showing the mode name, hidden when empty, and an icon
 * whose image and load state come from the ModeInfo. A tap reports the current item to the
 * delegate for editing. A long press opens a popup whose edit action reports the position and
 * whose delete action asks for confirmation, removes the item, saves the list through
 * saveObjectToSp, refreshes and reports the remaining count. Each bound holder is cached by
 * position so that stopAllAnimators can reset the load mode of their icons.
 */
package com.android.bc.deviceList;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.component.ActionGroupCircleImg;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.ModeEditPopupWindow;
import com.android.bc.component.ModeEditView;
import com.android.bc.mode.bean.ModeInfo;
import com.android.bc.mode.bean.ModeInfoList;
import com.android.bc.mode.bean.ModeResourceIndex;
import com.android.bc.util.Utility;

import java.util.HashMap;
import java.util.Map;

public class ModeRecyclerAdapter extends RecyclerView.Adapter<ModeRecyclerAdapter.ModeHolder> {

    /**
     * May be null; every callback checks it first.
     */
    private ModeRecyclerAdapterDelegate delegate;
    private ModeInfoList modeInfoList;
    private Context context;
    /**
     * Keyed by the position a holder was last bound to; a recycled holder bound elsewhere is
     * stored again under the new key, and no entry is removed, so one holder can sit under several
     * positions.
     */
    private Map<Integer, ModeHolder> mCacheHolderMap = new HashMap<>();

    public ModeRecyclerAdapter(ModeInfoList modeInfoList, Context context, ModeRecyclerAdapterDelegate delegate) {
        this.modeInfoList = modeInfoList;
        this.context = context;
        this.delegate = delegate;
    }

    @NonNull
    @Override
    public ModeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mode_recycler_view_item, parent, false);
        return new ModeHolder(view);
    }

    @Override
    public void onBindViewHolder(ModeHolder holder, final int position) {
        // The list elements are cast to ModeInfo, so the list must hold only ModeInfo objects.
        ModeInfo modeInfo = (ModeInfo) modeInfoList.getModeInfoList().get(position);
        holder.modeNameTv.setText(modeInfo.getModeName());
        if (TextUtils.isEmpty(modeInfo.getModeName())) {
            holder.modeNameTv.setVisibility(View.GONE);
        } else {
            holder.modeNameTv.setVisibility(View.VISIBLE);
        }
        // The stored image index selects from ModeResourceIndex.modeImageResources and must lie
        // within that array.
        holder.iconImageView.setImageResource(ModeResourceIndex.modeImageResources[modeInfo.getImageResIndex()]);
        holder.iconImageView.setLoadMode(modeInfo.getLoadState());
        holder.iconImageView.setPaintWidth(Utility.dip2px(2));
        // A new long-press listener replaces the old one on each bind, capturing this position's
        // modeInfo and the holder.
        holder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new ModeEditPopupWindow(context, new ModeEditView.ModeEditViewDelegate() {
                    @Override
                    public void onDelete() {
                        BCDialogBuilder builder = new BCDialogBuilder(context);
                        builder.setMessage(String.format(
                                Utility.getResString(R.string.device_scene_page_delete_tip), holder.modeNameTv.getText().toString()))
                                .setPositiveButton(R.string.common_view_delete_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The item bound to this holder is removed when the dialog
                                        // is confirmed.
                                        if (!modeInfoList.getModeInfoList().remove(modeInfo)) {
                                            return;
                                        }
                                        modeInfoList.saveObjectToSp();
                                        notifyDataSetChanged();
                                        if (delegate != null) {
                                            // Reports the count left after removal: deleting one
                                            // of three modes reports 2.
                                            delegate.onDeleteButtonClick(modeInfoList.getModeInfoList().size());
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .create().show();
                    }

                    @Override
                    public void onEdit() {
                        if (delegate != null) {
                            // The position is read when Edit is chosen, not when the row was
                            // bound, so it reflects any inserts or removals since.
                            delegate.onEditButtonLongClick(holder.getAdapterPosition());
                        }
                    }
                }).show(holder.contentLayout);
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });

        holder.contentLayout.setOnClickListener(v -> {
            if (delegate != null) {
                // The adapter position is read at tap time and used both to fetch the item and as
                // the reported position.
                delegate.onEditButtonClick((ModeInfo) modeInfoList.getModeInfoList().get(holder.getAdapterPosition()), holder.getAdapterPosition());
            }
        });

        mCacheHolderMap.put(position, holder);
    }


    @Override
    public int getItemCount() {
        // Returns 0 when either the wrapper or its inner list is null.
        return modeInfoList != null && modeInfoList.getModeInfoList() != null ? modeInfoList.getModeInfoList().size() : 0;
    }

    public void stopAllAnimators(){
        if(modeInfoList == null || modeInfoList.getModeInfoList() == null){
            return;
        }

        if(mCacheHolderMap == null){
            Log.e(getClass().getName(), "(stopAllAnimators) --- mCacheHolderMap is null");
            return;
        }

        // Walks every cached holder, including ones now bound elsewhere or off screen, and sets
        // load mode 0 on each icon.
        for(Map.Entry<Integer, ModeHolder> entry : mCacheHolderMap.entrySet()){
            ModeHolder mode = entry.getValue();
            if(mode.iconImageView != null){
                mode.iconImageView.setLoadMode(0);
            }
        }
    }

    class ModeHolder extends RecyclerView.ViewHolder {
        private LinearLayout contentLayout;
        private ActionGroupCircleImg iconImageView;
        private TextView modeNameTv;

        public ModeHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.mode_recycler_view_layout_layout);
            iconImageView = itemView.findViewById(R.id.mode_recycler_view_item_image_view);
            modeNameTv = itemView.findViewById(R.id.mode_recycler_view_item_tc);
        }
    }

    /**
     * Row callbacks: a tap carries the item and its position, Edit carries the position, and
     * delete carries the number of items left.
     */
    interface ModeRecyclerAdapterDelegate {
        void onEditButtonClick(ModeInfo modeInfo, int position);

        void onEditButtonLongClick(int position);

        void onDeleteButtonClick(int itemCount);
    }
}

/*
 * Holds one entry of the playback type dialog: a tag, an icon resource, the label and whether it
 * is chosen. Only the chosen flag can change after construction.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.SelectPlaybackTypeDialogItemHolder;

/**
 * One recording type in the playback type dialog: icon, name and whether it is chosen.
 */
public class SelectPlaybackTypeDialogItem extends SortedItem {
    /**
     * Returned unchanged by getTag; the class gives it no meaning of its own.
     */
    private String tag;
    private int leftImageRes;
    private String content;
    /**
     * The only mutable field, so the dialog can move the choice between entries without rebuilding
     * them.
     */
    private boolean isSelected;

    public SelectPlaybackTypeDialogItem(String tag, int leftImageRes, String content, boolean isSelected) {
        this.tag = tag;
        this.leftImageRes = leftImageRes;
        this.content = content;
        this.isSelected = isSelected;
    }

    public String getTag() {
        return tag;
    }

    public int getLeftImageRes() {
        return leftImageRes;
    }

    public String getContent() {
        return content;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        // The holder built on this path receives null as its second constructor argument, whatever
        // that argument is.
        return new SelectPlaybackTypeDialogItemHolder(itemView, null);
    }

    @Override
    public int layoutID() {
        // Also the layout inflated just above, so view type and layout stay the same id.
        return R.layout.select_playback_type_dialog_item;
    }
}

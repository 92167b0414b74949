/*
 * Models one choice in a pick list. The constructor stores the text and flags and sets the sort
 * index from SortedItem, and the check state and pick support can be changed later.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.RemoteNormalHolder;
import com.android.bc.util.Utility;
/**
 * Plain text row of a pick list (e.g. push sounds); a check mark shows on the chosen row.
 */
public class RemoteNormalItem extends SortedItem {
    private String text;
    private boolean bottomLineFill;
    private boolean isChecked;
    /**
     * Defaults to true, so a row supports picking unless setSupportPick(false) is called.
     */
    private boolean isSupportPick = true;

    public RemoteNormalItem(String text, boolean bottomLineFill, boolean isChecked, int index) {
        this.text = text;
        this.bottomLineFill = bottomLineFill;
        this.isChecked = isChecked;
        // setIndex returns the item, but the constructor ignores that result and uses the call
        // only for its side effect.
        setIndex(index);
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        // Computed on each call from the night-mode setting, not stored. A row bound after a theme
        // switch gets the other of the two opaque colours.
        return Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333;
    }

    public boolean isBottomLineFill() {
        return bottomLineFill;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isSupportPick() {
        return isSupportPick;
    }

    public void setSupportPick(boolean supportPick) {
        isSupportPick = supportPick;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        // attachToRoot is false because RecyclerView adds the view itself.
        return new RemoteNormalHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.remote_normal_item;
    }
}

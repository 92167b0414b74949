/*
 * Represents one channel row in the channel picker. It keeps the click listener, the name, a
 * selection flag that can change, and a flag that hides the row's own check.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.SelChannelHolder;

/**
 * A channel row under its device in the channel picker; the check button is hidden when the
 * selection is made on the device row (binocular cameras).
 */
public class SelChannelItem implements Viewable {
    /**
     * Stored as passed, possibly null, and returned unchanged by getListener.
     */
    private View.OnClickListener listener;
    /**
     * Unlike the other fields, name is public and can be reassigned directly by any caller.
     */
    public String name;
    private boolean isSelected;
    /**
     * Starts false, so the row's check button shows unless setIsIgnoreCheck(true) is called.
     */
    private boolean isIgnoreCheck;

    public SelChannelItem(View.OnClickListener listener, String name, boolean isSelected) {
        this.listener = listener;
        this.name = name;
        this.isSelected = isSelected;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isIgnoreCheck() {
        return isIgnoreCheck;
    }

    public void setIsIgnoreCheck(boolean ignoreCheck) {
        isIgnoreCheck = ignoreCheck;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        // attachToRoot is false because RecyclerView attaches the view itself.
        return new SelChannelHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.sel_channel_item;
    }
}

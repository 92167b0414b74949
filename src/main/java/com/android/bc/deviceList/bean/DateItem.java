/*
 * Holds one day entry of a date strip with its text, its disabled and underline flags and its
 * click listener, and builds a DateItemHolder over the date_item layout. All four values have
 * setters, so a strip can move the underline from one day to another by updating items in place
 * and binding them again.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.DateItemHolder;

/**
 * One day of the date strip: its text, whether it is underlined (the chosen day) and whether it can
 * be picked.
 */
public class DateItem implements Viewable {
    private boolean isDisable;
    private boolean isUnderline;
    private String text;
    /**
     * Not set by the constructor, so it stays null until setListener is called.
     */
    private View.OnClickListener listener;

    public DateItem(boolean isDisable, boolean isUnderline, String text) {
        this.isDisable = isDisable;
        this.isUnderline = isUnderline;
        this.text = text;
    }

    public boolean isDisable() {
        return isDisable;
    }

    public void setDisable(boolean disable) {
        isDisable = disable;
    }

    public boolean isUnderline() {
        return isUnderline;
    }

    public void setUnderline(boolean underline) {
        isUnderline = underline;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        // attachToRoot is false so that RecyclerView, not the inflater, adds the view to the list.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        return new DateItemHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.date_item;
    }
}

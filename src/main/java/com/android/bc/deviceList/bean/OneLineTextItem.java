/*
 * Holds one text row and builds a OneLineTextHolder over the one_line_text_item layout. Each
 * constructor sets a different subset of fields and leaves the others at their defaults. There are
 * no setters, so the constructor used decides the row for its whole lifetime.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.OneLineTextHolder;

/**
 * A line of text in a list, optionally with a text size (dp) or a linked part that calls a listener.
 */
public class OneLineTextItem implements Viewable {
    private String text;
    /**
     * Stays 0 unless the two-argument constructor supplied a size.
     */
    private float size;
    private String textLink;
    private View.OnClickListener listener;

    /**
     * Sets only the text, so size stays 0 and textLink and listener stay null.
     */
    public OneLineTextItem(String text) {
        this.text = text;
    }

    /**
     * Leaves textLink and listener null.
     */
    public OneLineTextItem(String text, float size) {
        this.text = text;
        this.size = size;
    }

    /**
     * Leaves size at 0.
     */
    public OneLineTextItem(String text, String textLink, View.OnClickListener listener) {
        this.text = text;
        this.textLink = textLink;
        this.listener = listener;
    }

    public String getText() {
        return text;
    }

    public float getSize() {
        return size;
    }

    public String getTextLink() {
        return textLink;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        return new OneLineTextHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.one_line_text_item;
    }
}

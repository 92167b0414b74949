/*
 * Holds the text and icon resource ids of one icon settings row and builds an IconItemHolder over
 * the icon_item layout. The six-argument constructor delegates to the seven-argument one and
 * passes 0 for frequencyIconRes. The only icon that can change after construction is the right
 * one; the bottom-line fill flag can also be changed.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.IconItemHolder;

/**
 * Settings row with an icon before the title and up to three icons after it (signal, lock, band),
 * as in the Wi-Fi list.
 */
public class IconItem extends SortedItem {
    private String tag;
    private String title;
    private int leftIconRes;
    private int rightIconRes;
    private int endIconRes;
    private int frequencyIconRes;
    private boolean bottomLineFill;

    public IconItem(String tag, String title, int leftIconRes, int rightIconRes, int endIconRes,
                    boolean bottomLineFill) {
        // Passes 0 as frequencyIconRes. Android resource ids are never 0, so this value names no
        // drawable.
        this(tag, title, leftIconRes, rightIconRes, endIconRes, 0, bottomLineFill);
    }

    /**
     * Every argument is stored as given and no icon id is checked, so any of them may be 0.
     */
    public IconItem(String tag, String title, int leftIconRes, int rightIconRes, int endIconRes,
                    int frequencyIconRes, boolean bottomLineFill) {
        this.tag = tag;
        this.title = title;
        this.leftIconRes = leftIconRes;
        this.rightIconRes = rightIconRes;
        this.endIconRes = endIconRes;
        this.frequencyIconRes = frequencyIconRes;
        this.bottomLineFill = bottomLineFill;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public int getLeftIconRes() {
        return leftIconRes;
    }

    public int getRightIconRes() {
        return rightIconRes;
    }

    public void setRightIconRes(int rightIconRes) {
        this.rightIconRes = rightIconRes;
    }

    public int getEndIconRes() {
        return endIconRes;
    }

    public int getFrequencyIconRes() {
        return frequencyIconRes;
    }

    public boolean isBottomLineFill() {
        return bottomLineFill;
    }

    public void setBottomLineFill(boolean bottomLineFill) {
        this.bottomLineFill = bottomLineFill;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        // The view is inflated unattached because RecyclerView adds it to the list itself.
        return new IconItemHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.icon_item;
    }
}

/*
 * Carries the fixed values of one card row in a settings list. The constructor takes every value,
 * and the getters hand them back unchanged. obtainViewHolder inflates remote_card_item into a
 * RemoteCardHolder.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.RemoteCardHolder;

/**
 * Card row of a settings list (e.g. a user): optional left icon, title in its own colour, right icon.
 */
public class RemoteCardItem extends SortedItem {
    /**
     * No field has a setter, so a card cannot be edited in place; a changed card needs a new item.
     */
    private boolean isShowLeftImage;
    /**
     * Stored even when isShowLeftImage is false; the flag and the resource are kept apart and
     * returned separately.
     */
    private int leftImageRes;
    private String titleString;
    private int leftTvColorRes;
    private int rightImageRes;
    /**
     * Returned unchanged by getTag; the class gives it no meaning of its own.
     */
    private String tag;
    private boolean isShowRightImage;

    /**
     * leftTvColorRes is a colour value (not a resource id): it is handed to setTextColor as it is.
     */
    public RemoteCardItem(boolean isShowLeftImage, int leftImageRes, String titleString, int leftTvColorRes,
                          int rightImageRes, String tag, boolean isShowRightImage) {
        this.isShowLeftImage = isShowLeftImage;
        this.leftImageRes = leftImageRes;
        this.titleString = titleString;
        this.leftTvColorRes = leftTvColorRes;
        this.rightImageRes = rightImageRes;
        this.tag = tag;
        this.isShowRightImage = isShowRightImage;
    }

    public boolean isShowLeftImage() {
        return isShowLeftImage;
    }

    public int getLeftImageRes() {
        return leftImageRes;
    }

    public String getTitleString() {
        return titleString;
    }

    public int getLeftTvColorRes() {
        return leftTvColorRes;
    }

    public int getRightImageRes() {
        return rightImageRes;
    }

    public String getTag() {
        return tag;
    }

    public boolean isShowRightImage() {
        return isShowRightImage;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        // attachToRoot is false because RecyclerView attaches the view; parent supplies only the
        // layout params.
        return new RemoteCardHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.remote_card_item;
    }
}

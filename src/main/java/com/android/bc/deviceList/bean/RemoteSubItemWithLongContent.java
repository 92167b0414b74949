/*
 * Carries the values of one settings row whose text may be long. The constructor fixes tag, title,
 * explanation and the initial right text. The right text, bottom-line fill, next-arrow hiding,
 * copy support, red dot and left icon can all be changed afterwards through setters.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.RemoteSubHolderWithLongContent;

/**
 * Settings row with a title, a right text (may be copied on long press), an optional long
 * explanation under it, an optional icon before the title and a red dot.
 */
public class RemoteSubItemWithLongContent extends SortedItem {
    private String tag;
    private String title;
    private String rightText;
    private String explain;
    private boolean bottomLineFill;
    /**
     * isHideNext, isCopy and isShowRedDot start false. A row shows none of these extras until its
     * setter is called.
     */
    private boolean isHideNext;
    private boolean isCopy;
    private boolean isShowRedDot;
    /**
     * Starts at the -1 described at getTextLeftDrawable, so only rows that call
     * setTextLeftDrawable change the icon.
     */
    private int textLeftDrawable = -1;

    public RemoteSubItemWithLongContent(String tag, String title, String rightText, String explain,
                                        boolean bottomLineFill) {
        this.tag = tag;
        this.title = title;
        this.rightText = rightText;
        this.explain = explain;
        this.bottomLineFill = bottomLineFill;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getRightText() {
        return rightText;
    }

    /**
     * The right text can be replaced after construction, while title and explanation stay fixed.
     */
    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public String getExplain() {
        return explain;
    }

    public boolean isBottomLineFill() {
        return bottomLineFill;
    }

    /**
     * Lets a list change the bottom line of a row after building it, for example once the row
     * becomes the last of its group.
     */
    public void setBottomLineFill(boolean bottomLineFill) {
        this.bottomLineFill = bottomLineFill;
    }

    public boolean isHideNext() {
        return isHideNext;
    }

    public void setHideNext(boolean hideNext) {
        isHideNext = hideNext;
    }

    public boolean isCopy() {
        return isCopy;
    }

    public void setCopy(boolean copy) {
        isCopy = copy;
    }

    public boolean isShowRedDot() {
        return isShowRedDot;
    }

    public void setShowRedDot(boolean showRedDot) {
        isShowRedDot = showRedDot;
    }

    /**
     * -1 leaves the icon before the title as the layout has it.
     */
    public int getTextLeftDrawable() {
        return textLeftDrawable;
    }

    public void setTextLeftDrawable(int textLeftDrawable) {
        this.textLeftDrawable = textLeftDrawable;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        // attachToRoot is false because RecyclerView attaches the view itself.
        return new RemoteSubHolderWithLongContent(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.remote_sub_item_with_long_content;
    }
}

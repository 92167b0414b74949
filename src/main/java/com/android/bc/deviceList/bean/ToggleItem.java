/*
 * Models an on/off switch row in a remote settings list. Besides the title and tag, it carries the
 * checked state, a loading flag, an optional explain text and a beta mark, and it inflates
 * toggle_item into a ToggleItemHolder. Items are ordered by compareTo, which reads each tag as an
 * integer, so numeric tags sort in numeric order. The checked, processing, disabled, tag and beta
 * fields stay writable through setters after construction.
 */
package com.android.bc.deviceList.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.RemoteViewHolder;
import com.android.bc.deviceList.viewholder.ToggleItemHolder;

/**
 * @ Description: toggle remoteItem
 */
public class ToggleItem extends SortedItem implements Viewable, Comparable<ToggleItem> {
    private boolean isBottomLineFill;
    private boolean isToggled;
    private String title;
    private String tag;
    /**
     * Only setDisabled changes this; every constructor leaves it false.
     */
    private boolean disabled;
    // to show loading
    private boolean isProcessing;
    /**
     * Stays null unless it is set by the six-argument constructor or by the constructor taking
     * msg; there is no setter.
     */
    private String explain;
    private boolean isBeta;
    public void setBottomLineFill(boolean bottomLineFill) {
        isBottomLineFill = bottomLineFill;
    }

    /**
     * @param isToggled if the toggle is checked
     * @param isBottomLineFill if bottom line should be full screen
     * @param isProcessing to show loading
     * @param explain the message of explain, default null
     */
    public ToggleItem(final String tag, final String title, boolean isToggled, boolean isBottomLineFill, boolean isProcessing, String explain) {
        this.tag = tag;
        this.title = title;
        this.isToggled = isToggled;
        this.isBottomLineFill = isBottomLineFill;
        this.isProcessing = isProcessing;
        this.explain = explain;
    }

    public ToggleItem(final String tag, final String title, boolean isToggled, boolean isBottomLineFill, boolean isProcessing) {
        this.tag = tag;
        this.title = title;
        this.isToggled = isToggled;
        this.isBottomLineFill = isBottomLineFill;
        this.isProcessing = isProcessing;
    }

    public ToggleItem(final String tag, final String title, boolean isToggled, boolean isBottomLineFill) {
        this.tag = tag;
        this.title = title;
        this.isToggled = isToggled;
        this.isBottomLineFill = isBottomLineFill;

    }


    /**
     * This is the only constructor that takes the beta flag, and it comes first, before tag.
     */
    public ToggleItem(boolean isBeta,final String tag, final String title, boolean isToggled, boolean isBottomLineFill) {
        this.tag = tag;
        this.title = title;
        this.isToggled = isToggled;
        this.isBottomLineFill = isBottomLineFill;
        this.isBeta = isBeta;

    }

    /**
     * msg fills the same explain field that the six-argument constructor sets.
     */
    public ToggleItem(final String tag, final String title, boolean isToggled, boolean isBottomLineFill, String msg) {
        this.tag = tag;
        this.title = title;
        this.isToggled = isToggled;
        this.isBottomLineFill = isBottomLineFill;
        this.explain = msg;

    }

    @Override
    public int layoutID() {
        return R.layout.toggle_item;
    }

    @Override
    public RemoteViewHolder<ToggleItem> obtainViewHolder(ViewGroup parent, boolean isChildrenItem) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(layoutID(), parent, false);
        // If inflation returns null, the method returns null instead of a holder.
        if (root == null) return null;
        return new ToggleItemHolder(root);
    }

    public boolean isBottomLineFill() {
        return isBottomLineFill;
    }

    public void setIsToggled(boolean isToggled) {
        this.isToggled = isToggled;
    }

    public boolean isToggled() {
        return this.isToggled;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTag() {
        return this.tag;
    }

    /**
     * Changing the tag also changes where compareTo places this item.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return this.disabled;
    }

    public boolean isProcessing() {
        return isProcessing;
    }

    public void setProcessing(boolean processing) {
        isProcessing = processing;
    }

    @Override
    public int compareTo(ToggleItem another) {
        // Example: tags "3" and "10" give 3 - 10 = -7, so "3" sorts first, unlike string order. A
        // tag that is null or not an integer, or a null other item, makes parsing throw, and the
        // catch then returns -1 whichever side failed.
        int ret = 0;
        try {
            int item1 = Integer.valueOf(this.getTag());
            int item2 = Integer.valueOf(another.getTag());
            ret =  item1 - item2;
        } catch (Exception e) {
            ret = -1;
        }
        return ret;
    }

    public String getExplain() {
        return explain;
    }

    public boolean isBeta() {
        return isBeta;
    }

    public void setBeta(boolean beta) {
        isBeta = beta;
    }
}

/*
 * Holds the data for one row of a remote settings list and builds its view. Each constructor sets
 * tag, title and right text, plus at most one or two optional features: a left drawable, a hidden
 * next arrow with copy, explain text, the long-explain layout or a beta mark. obtainViewHolder
 * then inflates the layout chosen by layoutID into a RemoteSubHolder. Tag and title are final,
 * while right text, explain, hideNext, bottomLineFill and the left drawable can still be changed
 * through setters after construction.
 */
package com.android.bc.deviceList.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.RemoteSubHolder;

public class RemoteSubItem extends SortedItem implements Viewable {
    private boolean bottomLineFill;
    private final String tag;
    private final String title;
    private String rightText;
    /**
     * Stays -1 unless the constructor ending in an int, or setTextLeftDrawable, supplies a
     * resource id.
     */
    private int textLeftDrawable = -1;
    private boolean hideNext;
    private String explain;
    /**
     * Only the seven-argument constructor sets this, and there is no setter, so an item keeps the
     * layout it was built with.
     */
    private boolean explainIsTooLong;
    /**
     * Set only through the six-argument constructor ending in two booleans; every other
     * constructor leaves it false and there is no setter.
     */
    private boolean copy;
    /**
     * Only the constructor whose first parameter is beta can make this true.
     */
    private boolean beta = false;

    public RemoteSubItem(boolean bottomLineFill, final String tag, final String title, final String rightText) {
        this.bottomLineFill = bottomLineFill;
        this.tag = tag;
        this.title = title;
        this.rightText = rightText;
    }

    /**
     * Takes the same fields as the four-argument form plus hideNext and copy; this is the only way
     * to build an item with copy true.
     */
    public RemoteSubItem(boolean bottomLineFill, final String tag, final String title, final String rightText,
                         boolean hideNext, boolean copy) {
        this.bottomLineFill = bottomLineFill;
        this.tag = tag;
        this.title = title;
        this.rightText = rightText;
        this.hideNext = hideNext;
        this.copy = copy;
    }

    /**
     *   set resource id of the small drawable to the left of the text
     */
    public RemoteSubItem(boolean bottomLineFill, final String tag, final String title, final String rightText, int textLeftDrawable) {
        this.bottomLineFill = bottomLineFill;
        this.tag = tag;
        this.title = title;
        this.rightText = rightText;
        this.textLeftDrawable = textLeftDrawable;
    }

    public RemoteSubItem(boolean bottomLineFill, final String tag, final String title, final String rightText, boolean hideNext) {
        this.bottomLineFill = bottomLineFill;
        this.tag = tag;
        this.title = title;
        this.rightText = rightText;
        this.hideNext = hideNext;
    }


    /**
     *   Secondary menu with an explanatory copy
     */
    public RemoteSubItem(boolean bottomLineFill, final String tag, final String title, final String rightText,
                         boolean hideNext, final String explain) {
        this.bottomLineFill = bottomLineFill;
        this.tag = tag;
        this.title = title;
        this.rightText = rightText;
        this.hideNext = hideNext;
        this.explain = explain;
    }

    /**
     * set explain layout
     * @param explainIsTooLong use the layout for a long explain
     */
    public RemoteSubItem(boolean bottomLineFill, final String tag, final String title, final String rightText,
                         boolean hideNext, final String explain, boolean explainIsTooLong) {
        this.bottomLineFill = bottomLineFill;
        this.tag = tag;
        this.title = title;
        this.rightText = rightText;
        this.hideNext = hideNext;
        this.explain = explain;
        this.explainIsTooLong = explainIsTooLong;
    }

    /**
     *  set beta tag
     */
    public RemoteSubItem(boolean beta, boolean bottomLineFill, final String tag, final String title, final String rightText) {
        // Here the leading boolean is beta and the second is bottomLineFill, unlike the other
        // constructors where the first boolean is bottomLineFill; for example new
        // RemoteSubItem(true, false, ...) makes a beta row whose bottom line is not filled.
        this.bottomLineFill = bottomLineFill;
        this.tag = tag;
        this.title = title;
        this.rightText = rightText;
        this.beta = beta;
    }

    @Override
    public int layoutID() {
        // Example: an item built with explainIsTooLong true inflates
        // remote_sub_item_with_long_explain, and an item from any other constructor inflates
        // remote_sub_item.
        return explainIsTooLong ? R.layout.remote_sub_item_with_long_explain : R.layout.remote_sub_item;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean isChildrenItem) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing parent with attachToRoot false lets the root's layout params be resolved against
        // parent without adding the view to it, which the RecyclerView does itself.
        View root = inflater.inflate(layoutID(), parent, false);
        // If inflation yields no view, null is returned instead of a holder, so callers must
        // handle a null result.
        if (root == null) {
            return null;
        }
        return new RemoteSubHolder(root);
    }

    public boolean isBottomLineFill() {
        return bottomLineFill;
    }

    public void setBottomLineFill(boolean bottomLineFill) {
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

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public int getTextLeftDrawable() {
        return textLeftDrawable;
    }

    public void setTextLeftDrawable(int textLeftDrawable) {
        this.textLeftDrawable = textLeftDrawable;
    }

    public boolean isHideNext() {
        return hideNext;
    }

    public void setHideNext(boolean hideNext) {
        this.hideNext = hideNext;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public boolean isCopy() {
        return this.copy;
    }

    public boolean isBeta() {
        return beta;
    }
}

/*
 * Describes one text-input row for a sorted list. It holds a tag, title and hint, plus flags for
 * password entry, opaque background, full bottom line, forbidden editing, red dot and numeric
 * input. It also holds an optional suffix, input filter, click listener, two untyped watcher
 * objects and a length limit. The five constructors set overlapping subsets of these, and
 * everything else changes only through setters. obtainViewHolder inflates edit_item_holder_layout
 * into an EditItemHolder, while the item itself only holds state.
 */
package com.android.bc.deviceList.bean;

import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.EditItemHolder;

public class EditItem extends SortedItem implements Viewable {
    /**
     * Every constructor stores the tag as given, null included. It is read back only through
     * getTag and toString.
     */
    private String tag;
    private String title;
    private String hint;
    private boolean isPassword;
    private boolean bgOpaque;
    private String suffix;
    /**
     * No constructor sets this field, so it stays null until setInputText is called.
     */
    private String inputText;
    private boolean bottomLineFill;
    private boolean isForbidEdit;
    private boolean isShowRedDot;
    private boolean isNumberType;
    private InputFilter inputFilter;
    /**
     * This field is written through setLinearOnClickListener, whose name differs from the
     * getter's.
     */
    private View.OnClickListener onClickListener;

    /**
     * Both watchers are typed as Object, so any caller that reads one back has to cast it to
     * whatever type was stored.
     */
    public Object getWatcher2() {
        return watcher2;
    }

    public void setWatcher2(Object watcher2) {
        this.watcher2 = watcher2;
    }

    public Object getWatcher() {
        return watcher;
    }

    public void setWatcher(Object watcher) {
        this.watcher = watcher;
    }

    private Object watcher;
    private Object watcher2;
    /**
     * -1 stays in place for the constructors without a maxLen parameter. The two constructors that
     * take maxLen overwrite it with the passed value.
     */
    private int maxLen = -1;

    /**
     * This constructor leaves isPassword, isShowRedDot and isNumberType false and maxLen at -1.
     */
    public EditItem(String tag, String title, boolean bgOpaque, boolean bottomLineFill, String hint) {
        this.tag = tag;
        this.title = title;
        this.bgOpaque = bgOpaque;
        this.bottomLineFill = bottomLineFill;
        this.hint = hint;
    }

    public EditItem(String tag, String title, boolean bgOpaque, boolean bottomLineFill, String hint, boolean isPassword) {
        this.tag = tag;
        this.title = title;
        this.bgOpaque = bgOpaque;
        this.bottomLineFill = bottomLineFill;
        this.hint = hint;
        this.isPassword = isPassword;
    }

    public EditItem(String tag, String title, boolean bgOpaque, boolean bottomLineFill, String hint, boolean isPassword, int maxLen) {
        this.tag = tag;
        this.title = title;
        this.bgOpaque = bgOpaque;
        this.bottomLineFill = bottomLineFill;
        this.hint = hint;
        this.isPassword = isPassword;
        this.maxLen = maxLen;
    }

    /**
     * The isShowRetDot parameter is what fills the isShowRedDot field.
     */
    public EditItem(String tag, String title, boolean bgOpaque, boolean bottomLineFill, String hint, boolean isPassword, int maxLen, boolean isShowRetDot) {
        this.tag = tag;
        this.title = title;
        this.bgOpaque = bgOpaque;
        this.bottomLineFill = bottomLineFill;
        this.hint = hint;
        this.isPassword = isPassword;
        this.maxLen = maxLen;
        this.isShowRedDot = isShowRetDot;
    }

    /**
     * Here the red-dot flag comes before the hint. A call such as (tag, title, false, true, true,
     * hint) therefore resolves to this overload, while (tag, title, false, true, hint, true) picks
     * the password one.
     */
    public EditItem(String tag, String title, boolean bgOpaque, boolean bottomLineFill, boolean isShowRedDot, String hint) {
        this.tag = tag;
        this.title = title;
        this.bgOpaque = bgOpaque;
        this.bottomLineFill = bottomLineFill;
        this.hint = hint;
        this.isShowRedDot = isShowRedDot;
    }

    public boolean isPassword() {
        return isPassword;
    }

    public void setPassword(boolean password) {
        isPassword = password;
    }

    public String getInputText() {
        return inputText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }


    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }

    public boolean isBgOpaque() {
        return bgOpaque;
    }

    public String getSuffix() {
        return suffix;
    }

    public boolean isBottomLineFill() {
        return bottomLineFill;
    }

    public void setBottomLineFill(boolean bottomLineFill) {
        this.bottomLineFill = bottomLineFill;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setInputFilter(InputFilter inputFilter) {
        this.inputFilter = inputFilter;
    }

    public InputFilter getInputFilter() {
        return inputFilter;
    }

    public void setLinearOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public boolean isForbidEdit() {
        return isForbidEdit;
    }

    public void setForbidEdit(boolean forbidEdit) {
        isForbidEdit = forbidEdit;
    }

    @Override
    public int layoutID() {
        return R.layout.edit_item_holder_layout;
    }

    public boolean isShowRedDot() {
        return isShowRedDot;
    }

    public void setShowRedDot(boolean showRedDot) {
        isShowRedDot = showRedDot;
    }

    public boolean isNumberType() {
        return isNumberType;
    }

    public void setIsNumberType(boolean numberType) {
        isNumberType = numberType;
    }

    public int getMaxLen() {
        return maxLen;
    }

    public void setMaxLen(int maxLen) {
        this.maxLen = maxLen;
    }

    /**
     * Lists all sixteen fields. String concatenation prints null fields as the text null, and the
     * filter, listener and watchers appear through their own toString.
     */
    @Override
    public String toString() {
        return "EditItem{" +
                "tag='" + tag + '\'' +
                ", title='" + title + '\'' +
                ", hint='" + hint + '\'' +
                ", isPassword=" + isPassword +
                ", bgOpaque=" + bgOpaque +
                ", suffix='" + suffix + '\'' +
                ", inputText='" + inputText + '\'' +
                ", bottomLineFill=" + bottomLineFill +
                ", isForbidEdit=" + isForbidEdit +
                ", isShowRedDot=" + isShowRedDot +
                ", isNumberType=" + isNumberType +
                ", inputFilter=" + inputFilter +
                ", onClickListener=" + onClickListener +
                ", watcher=" + watcher +
                ", watcher2=" + watcher2 +
                ", maxLen=" + maxLen +
                '}';
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        // Uses the same inflate-then-wrap pattern as the other items. The holder is built from the
        // view alone, not from this item.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        if (itemView == null)
            return null;
        else
            return new EditItemHolder(itemView);
    }
}

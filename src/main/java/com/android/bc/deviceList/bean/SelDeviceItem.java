/*
 * Describes one row in a device selection list. The constructors set its name, click listener,
 * select type, divider flag, selectable flag and text style, and the longer constructor also adds
 * a message. obtainViewHolder inflates sel_item_device into a SelDeviceHolder. The bottom line
 * flag comes from BottomLineItem and starts true, so a caller must clear it for any row that
 * should have no line.
 */
package com.android.bc.deviceList.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.SelDeviceHolder;

public class SelDeviceItem implements Viewable, BottomLineItem {
    /**
     * selectType and textStyle are stored as plain ints; nothing in this class checks them against
     * these constants.
     */
    public static final int SELECT_TYPE_DISABLE = -1;
    public static final int SELECT_TYPE_UNSELECTED = 0;
    public static final int SELECT_TYPE_SELECTED = 1;
    public static final int SELECT_TYPE_HIDE = 2;
    public static final int TEXTMATE_BOLD = 0;
    public static final int TEXTMATE_LIGHT_BLACK = 1;
    public static final int TEXTMATE_GRAY = 2;
    public static final int TEXTMATE_GRAY_DARK = 3;


    private View.OnClickListener listener;
    /**
     * Public and writable, unlike the final selectType and hasDivide, which cannot change after
     * construction.
     */
    public String name;
    private final int selectType;
    private final boolean hasDivide;
    private boolean hasBottomLine = true;
    private boolean selectable;
    private int textStyle;
    /**
     * Stays null unless the seven-argument constructor supplies it.
     */
    private String msg;
    public SelDeviceItem(View.OnClickListener listener, String name, int selectType, boolean hasDivide ,boolean selectable
    ,int textstyle) {
        this.listener = listener;
        this.name = name;
        this.selectType = selectType;
        this.hasDivide = hasDivide;
        this.selectable = selectable;
        this.textStyle = textstyle;
    }

    public SelDeviceItem(View.OnClickListener listener, String name, int selectType, boolean hasDivide , boolean selectable
     ,int textStyle,String msg ) {
        this.listener = listener;
        this.name = name;
        this.selectType = selectType;
        this.hasDivide = hasDivide;
        this.selectable = selectable;
        this.textStyle = textStyle;
        this.msg = msg;
    }

    @Override
    public int layoutID() {
        return R.layout.sel_item_device;
    }

    @Override
    public AbsViewHolder obtainViewHolder(ViewGroup parent, boolean isChildrenItem) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(layoutID(), parent, false);
        // A null inflation result gives a null holder rather than an exception.
        if (root == null) {
            return null;
        }
        return new SelDeviceHolder(root);
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    /**
     * The listener is the only part of the row's behaviour that can be replaced after
     * construction.
     */
    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public boolean isHasDivide() {
        return hasDivide;
    }

    @Override
    public void setHasBottomLine(boolean hasBottomLine) {
        this.hasBottomLine = hasBottomLine;
    }

    @Override
    public boolean isHasBottomLine() {
        return hasBottomLine;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public int getSelectType() {
        return selectType;
    }

    public int getTextStyle() {
        return textStyle;
    }


    public String getMsg() {
        return msg;
    }
}

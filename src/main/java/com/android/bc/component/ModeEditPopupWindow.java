/*
 * Wraps the caller's delegate in one that dismisses the popup first and then forwards the choice,
 * allowing a null delegate. show measures the content so the popup can be centered over the
 * anchor.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows a ModeEditView just above a mode. Choosing edit or delete closes it before the delegate
 * is told.
 */
public class ModeEditPopupWindow extends PopupWindow {
    private static final String TAG = "ModeEditPopupWindow";

    private final ModeEditView mEditView;

    public ModeEditPopupWindow(Context context, ModeEditView.ModeEditViewDelegate delegate) {
        super(context);
        mEditView = new ModeEditView(context);
        mEditView.setDelegate(new ModeEditView.ModeEditViewDelegate() {
            @Override
            public void onDelete() {
                dismiss();
                if (delegate != null) {
                    delegate.onDelete();
                }
            }

            @Override
            public void onEdit() {
                dismiss();
                if (delegate != null) {
                    delegate.onEdit();
                }
            }
        });
        setContentView(mEditView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fully transparent background, so only the bar's own rounded shape is seen.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Does nothing when the anchor is not laid out.
     */
    public void show(View anchor) {
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        // The popup has no size yet, so the content is measured first to get the width and height
        // that the offsets need.
        mEditView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = (anchor.getWidth() - mEditView.getMeasuredWidth()) / 2;
        // showAsDropDown places the popup under the anchor's bottom-left corner. For example, an
        // anchor of 200x60 and a bar of 120x40 give x=40 and y=-100, so the bar is centered and
        // its bottom meets the anchor's top.
        int y = -anchor.getHeight() - mEditView.getMeasuredHeight();
        showAsDropDown(anchor, x, y);
    }
}

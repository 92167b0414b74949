package com.android.bc.mode;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.bc.R;
import com.android.bc.remoteConfig.BubbleLayout;
import com.android.bc.util.Utility;

/**
 * Bubble under the first mode of the device list telling how modes are used (tap to run, long press
 * to edit); it is shown once and closes on any touch.
 */
public class ModeOperateDescriptionPopupWindow extends PopupWindow {
    private final ModeSelectTipsView mBubbleView;

    public ModeOperateDescriptionPopupWindow(Context context) {
        super(context);
        mBubbleView = new ModeSelectTipsView(context);
        mBubbleView.setText(Utility.getResString(R.string.mode_list_operate_description));
        setContentView(mBubbleView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
        mBubbleView.setOnClickListener(v -> dismiss());
    }

    /**
     * Does nothing when the anchor (the first mode's view) is not laid out.
     */
    public void show(View anchor) {
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        mBubbleView.setBubbleParams(BubbleLayout.BubbleLegOrientation.TOP, anchor.getWidth() / 2f);
        showAsDropDown(anchor);
    }
}

/*
 * Builds a snackbar-style bar from the bc_snackbar_view layout and exposes its image, message,
 * button and background views as public fields for callers to fill in. Two blank side areas pad
 * the bar in landscape and disappear in portrait; the choice is made at inflation and made again
 * on each configuration change. A back-key release removes the bar from the window it was added
 * to.
 */
package com.android.bc.component;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class SnackBarView extends LinearLayout {
    public ImageView leftImage;
    public TextView messageTv;
    public TextView buttonTv;
    public LinearLayout background;
    public LinearLayout button;
    public TextView leftBlankArea;
    public TextView rightBlankArea;

    public SnackBarView(Context context) {
        super(context);
        initView(context);
    }

    public SnackBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SnackBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors funnel here. Inflating with attachToRoot true adds the layout under
     * this view and returns this, so the lookups search its own children.
     */
    private void initView(Context context) {
        final boolean isLandscape = Utility.getIsLandscape();
        View view = LayoutInflater.from(context).inflate(R.layout.bc_snackbar_view, this, true);
        leftImage = (ImageView) view.findViewById(R.id.toast_left_image);
        messageTv = (TextView) view.findViewById(R.id.toast_message_tv);
        buttonTv = (TextView) view.findViewById(R.id.toast_right_text);
        background = (LinearLayout) view.findViewById(R.id.toast_background);
        button = (LinearLayout) view.findViewById(R.id.toast_button);
        leftBlankArea = (TextView) view.findViewById(R.id.tv_blank_land_left);
        rightBlankArea = (TextView) view.findViewById(R.id.tv_blank_land_right);
        // Orientation comes from Utility.getIsLandscape rather than from a Configuration. The same
        // branch is repeated in onConfigurationChanged, so a rotation after creation also updates
        // the padding.
        if (isLandscape) {
            leftBlankArea.setVisibility(VISIBLE);
            rightBlankArea.setVisibility(VISIBLE);
        } else {
            leftBlankArea.setVisibility(GONE);
            rightBlankArea.setVisibility(GONE);
        }
    }

    // Releasing the back key removes this view from its window.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release is matched; key-down events fall through to super. Removing through
        // WindowManager assumes this view was added with WindowManager.addView, and returning true
        // stops the event from going further.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
            return true;

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final boolean isLandscape = Utility.getIsLandscape();
        if (isLandscape) {
            leftBlankArea.setVisibility(VISIBLE);
            rightBlankArea.setVisibility(VISIBLE);
        } else {
            leftBlankArea.setVisibility(GONE);
            rightBlankArea.setVisibility(GONE);
        }
    }
}

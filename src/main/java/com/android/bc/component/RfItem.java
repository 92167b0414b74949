/*
 * Icon-and-label item that shows one of three states: selected with a static check image,
 * unselected with no indicator, or in progress with a spinning image. setStatus is the one place
 * that maps a state to the container's selected flag and the indicator. setSelected is routed
 * through it, so isOnProgress reflects whichever of the two was called last.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class RfItem extends FrameLayout {

    private View mContainer;
    private ImageView mIcon;
    private ImageView mSelectedView;
    private TextView mTv;

    public static final int STATUS_SELECTED = 0;
    public static final int STATUS_UNSELECTED = 1;
    public static final int STATUS_PROGRESS = 2;

    private int mStatus;

    public RfItem(Context context) {
        super(context);
        initView(context);
    }

    public RfItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RfItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // View.inflate with this as root returns this view, so getChildAt(0) is the root of the
        // inflated layout; that child's selected flag, not this FrameLayout's, drives the item's
        // look.
        mContainer = ((ViewGroup)View.inflate(context,R.layout.rf_item,this)).getChildAt(0);
        mIcon = findViewById(R.id.rf_item_icon);
        mSelectedView = findViewById(R.id.rf_item_selected);
        mTv = findViewById(R.id.rf_item_text);
    }

    public void setItem(int icon, String text) {
        mIcon.setImageResource(icon);
        mTv.setText(text);
    }

    @Override
    public void setSelected(boolean selected) {
        // super.setSelected is not called, so this view's own selected flag stays unchanged and
        // only the inner container and the indicator follow the value.
        setStatus(selected ? STATUS_SELECTED : STATUS_UNSELECTED);
    }

    public boolean isOnProgress() {
        return mStatus == STATUS_PROGRESS;
    }

    public void setStatus(int status) {
        mStatus = status;
        switch (status) {
            case STATUS_SELECTED:
                mContainer.setSelected(true);
                mSelectedView.setVisibility(VISIBLE);
                // Stops any spin left over from the progress state before the static image is
                // shown.
                mSelectedView.clearAnimation();
                mSelectedView.setImageResource(R.drawable.rf_selected);
                break;
            case STATUS_UNSELECTED:
                mContainer.setSelected(false);
                mSelectedView.setVisibility(GONE);
                break;
            case STATUS_PROGRESS:
                mContainer.setSelected(true);
                mSelectedView.setVisibility(VISIBLE);
                mSelectedView.setImageResource(R.drawable.progress_black);
                mSelectedView.startAnimation(Utility.getRotateProgressAnimation());
                break;
            default:
                break;
        }
    }
}

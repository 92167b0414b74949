/*
 * Builds the two square image buttons in code, plus above minus with a 12dp gap. bindHold gives
 * each button a touch listener that reports press and release to a single Listener. The isAdd flag
 * fixes which callbacks each button fires, so the add button only calls onAdd* and the minus
 * button only onMinus*.
 */
package com.android.bc.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;

import com.android.bc.util.Utility;

/**
 * A "+" above a "-", each held down to zoom or focus for as long as the finger stays.
 */
public class PTZZoomView extends LinearLayout {
    private static final String TAG = "PTZZoomView";

    public interface Listener {
        void onAddDown();

        void onAddUp();

        void onMinusDown();

        void onMinusUp();
    }

    private final ImageView mAddButton;
    private final ImageView mMinusButton;
    private Listener mListener;

    public PTZZoomView(Context context) {
        this(context, null);
    }

    public PTZZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int size = (int) Utility.dip2px(44);
        mAddButton = new ImageView(context);
        addView(mAddButton, new LayoutParams(size, size));
        mMinusButton = new ImageView(context);
        LayoutParams minusParams = new LayoutParams(size, size);
        minusParams.topMargin = (int) Utility.dip2px(12);
        addView(mMinusButton, minusParams);
        bindHold(mAddButton, true);
        bindHold(mMinusButton, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindHold(View button, boolean isAdd) {
        // Returning true for every event, down included, keeps the rest of the gesture on this
        // button. Moves are ignored, so the hold lasts until the finger lifts or the gesture is
        // cancelled, even if the finger slides off the button.
        button.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The pressed state lets a state-list background show the button as held.
                    v.setPressed(true);
                    if (mListener != null) {
                        if (isAdd) {
                            mListener.onAddDown();
                        } else {
                            mListener.onMinusDown();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setPressed(false);
                    if (mListener != null) {
                        if (isAdd) {
                            mListener.onAddUp();
                        } else {
                            mListener.onMinusUp();
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        });
    }

    /**
     * With no listener set, presses still change the pressed look but report nothing.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setAddButtonBackgroundResource(@DrawableRes int resId) {
        mAddButton.setBackgroundResource(resId);
    }

    public void setMinusButonBackgroundResource(@DrawableRes int resId) {
        mMinusButton.setBackgroundResource(resId);
    }
}

/*
 * Places a content view in a speech bubble beside an anchor view. setBubbleView puts the view into
 * the single BubbleLayout, and show measures that layout against the screen size, picks a position
 * and leg side from the gravity, and clamps the position to the screen. It then tells the layout
 * how far along its edge the leg sits, so the leg still points at the anchor after clamping.
 * setBubbleView has to come before show, because show measures whatever the layout holds.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

/**
 * Popup that shows a view inside a speech bubble next to an anchor, its leg pointing at the
 * anchor. The gravity tells on which side of the anchor the bubble goes.
 */
public class BubblePopupWindow extends PopupWindow {
    private static final String TAG = "BubblePopupWindow";

    /**
     * The popup's only content view; the shown view and the leg position both live in it.
     */
    private final BubbleLayout mBubbleLayout;

    public BubblePopupWindow(Context context) {
        super(context);
        mBubbleLayout = new BubbleLayout(context);
        // Colour 0 is fully transparent, so only what BubbleLayout draws is visible.
        setBackgroundDrawable(new ColorDrawable(0));
        setContentView(mBubbleLayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // Not focusable, so key input stays with the window underneath while the bubble is up.
        setFocusable(false);
    }

    public void setIsNeedShadow(boolean isNeedShadow) {
        mBubbleLayout.setIsNeedShadow(isNeedShadow);
    }

    public void setBubbleView(View view) {
        mBubbleLayout.removeAllViews();
        // A view can have only one parent and addView throws if it still has one, so the view is
        // detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mBubbleLayout.addView(view);
    }

    /**
     * Shows the bubble beside the anchor. screenWidth and screenHeight keep it on screen; the
     * content view is measured to place it.
     */
    public void show(View anchor, int gravity, Window window, int screenWidth, int screenHeight, View content) {
        // A view with no window token is not attached, so its screen location cannot be read; the
        // call then does nothing.
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        // AT_MOST lets the bubble keep its natural size but never exceed the screen, which the
        // clamping below relies on.
        mBubbleLayout.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        int bubbleWidth = mBubbleLayout.getMeasuredWidth();
        int bubbleHeight = mBubbleLayout.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorCenterX = location[0] + anchor.getWidth() / 2;
        int anchorCenterY = location[1] + anchor.getHeight() / 2;

        int x;
        int y;
        BubbleLayout.BubbleLegOrientation orientation;
        // Example for TOP: an anchor at (100, 500) sized 40x40 and a bubble of 120x60 give centre
        // x 120, so x = 60 and y = 440, with the leg at the bubble's bottom. Any gravity not
        // listed, BOTTOM included, falls to default and places the bubble below the anchor.
        switch (gravity) {
            case Gravity.TOP:
                x = anchorCenterX - bubbleWidth / 2;
                y = location[1] - bubbleHeight;
                orientation = BubbleLayout.BubbleLegOrientation.BOTTOM;
                break;
            case Gravity.LEFT:
            case Gravity.START:
                x = location[0] - bubbleWidth;
                y = anchorCenterY - bubbleHeight / 2;
                orientation = BubbleLayout.BubbleLegOrientation.RIGHT;
                break;
            case Gravity.RIGHT:
            case Gravity.END:
                x = location[0] + anchor.getWidth();
                y = anchorCenterY - bubbleHeight / 2;
                orientation = BubbleLayout.BubbleLegOrientation.LEFT;
                break;
            default:
                x = anchorCenterX - bubbleWidth / 2;
                y = location[1] + anchor.getHeight();
                orientation = BubbleLayout.BubbleLegOrientation.TOP;
                break;
        }
        // Keeps the bubble fully on screen. With screen width 1080 and bubble width 300, x = 900
        // becomes 780 and x = -20 becomes 0.
        int clampedX = Math.max(0, Math.min(x, screenWidth - bubbleWidth));
        int clampedY = Math.max(0, Math.min(y, screenHeight - bubbleHeight));
        boolean isVerticalLeg = orientation == BubbleLayout.BubbleLegOrientation.TOP
                || orientation == BubbleLayout.BubbleLegOrientation.BOTTOM;
        // The leg points at the anchor's centre, measured from the bubble's own edge.
        float legOffset = isVerticalLeg ? anchorCenterX - clampedX : anchorCenterY - clampedY;
        // Example: anchor centre x 80 and bubble width 200 give x = -20, clamped to 0. legOffset
        // is then 80, so the leg moves off the bubble's centre to stay over the anchor.
        mBubbleLayout.setBubbleParams(orientation, legOffset);
        // Coordinates are absolute because of NO_GRAVITY. The decor view, or the anchor's root
        // view, only supplies the window to show in.
        View root = window != null ? window.getDecorView() : anchor.getRootView();
        showAtLocation(root, Gravity.NO_GRAVITY, clampedX, clampedY);
    }
}

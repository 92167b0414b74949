/*
 * Popup that wraps a content view in a BubbleLayout and places it beside an anchor view, with the
 * bubble's leg pointing at the anchor. setChildView must be called first, because show and
 * setIsHaveShadow use the bubble it creates. show toggles: if the popup is showing it dismisses
 * it. Otherwise show measures the bubble, chooses a leg side and offsets from the gravity, sets
 * the leg position and shows the popup as a drop-down of the anchor.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BCBubblePopupWindow extends PopupWindow {

    private Context mContext;

    private com.android.bc.remoteConfig.BubbleLayout mBubbleLayout;

    /**
     * Added to the leg offset that show passes to setBubbleParams.
     */
    private float triangleXOff = 0;

    public BCBubblePopupWindow(Context context) {
        super();

        mContext = context;

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setClippingEnabled(true);
    }

    /**
     * Only the first child is used; later calls change nothing because the bubble already exists.
     */
    public void setChildView(View child){
        if(mBubbleLayout == null){
            mBubbleLayout = new com.android.bc.remoteConfig.BubbleLayout(mContext);
            mBubbleLayout.setBackgroundColor(Color.TRANSPARENT);
            mBubbleLayout.addView(child);

            setContentView(mBubbleLayout);
        }
    }

    public void setIsHaveShadow(boolean isHaveShadow){
        mBubbleLayout.setIsNeedShadow(isHaveShadow);
    }

    public void show(View parent,int gravity,int screenWidth){

        int[] location = new int[2];
        parent.getLocationOnScreen(location);

        if(isShowing()){
            dismiss();
        }
        else{
            View child = mBubbleLayout;
            int childHeight = 0;
            int childWidth = 0;
            final int X = 0;

            int screenXOffPixel = 0;
            int screenYOffPixel = 0;

            com.android.bc.remoteConfig.BubbleLayout.BubbleLegOrientation bubbleOrientation = com.android.bc.remoteConfig.BubbleLayout.BubbleLegOrientation.BOTTOM;
            // UNSPECIFIED specs give the bubble's natural size before it is attached, which the
            // offsets below need.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, heightSpec);

            childHeight = child.getMeasuredHeight() ;
            childWidth = child.getMeasuredWidth();


            switch (gravity) {
                case Gravity.END:
                case Gravity.RIGHT:
                    bubbleOrientation = com.android.bc.remoteConfig.BubbleLayout.BubbleLegOrientation.LEFT;
                    screenXOffPixel = parent.getWidth();
                    // Drop-down offsets are measured from the anchor's bottom-left corner. Moving
                    // right by the anchor width and up by half the anchor plus half the bubble
                    // centres the bubble at the anchor's right edge. Example: an anchor 100 high
                    // and a bubble 60 high give a yOff of -50 - 30 = -80.
                    int parentYHalf = - parent.getHeight() / 2;
                    int childHeightHalf = childHeight / 2;

                    screenYOffPixel = parentYHalf - childHeightHalf ;
                    Log.d(this.getClass().toString(),"show: yOff = "+ screenYOffPixel + " parent.getHeight() = " + parent.getHeight() + " childHeight / 2 = " + childHeightHalf);
                    break;

                case Gravity.START:
                case Gravity.LEFT:
                    // Leaves both offsets at 0, so the bubble drops below the anchor with its leg
                    // on top, as with BOTTOM.
                    bubbleOrientation = com.android.bc.remoteConfig.BubbleLayout.BubbleLegOrientation.TOP;
                    break;

                case Gravity.TOP:

                    bubbleOrientation = com.android.bc.remoteConfig.BubbleLayout.BubbleLegOrientation.BOTTOM;
                    // Moving up by the anchor height plus the bubble height puts the bubble
                    // directly above the anchor.
                    screenYOffPixel = -parent.getHeight() - childHeight;
                    break;

                case Gravity.BOTTOM:
                default:
                    bubbleOrientation = com.android.bc.remoteConfig.BubbleLayout.BubbleLegOrientation.TOP;
                    break;
            }

            // When the bubble would run past the screen's right edge, the leg offset grows by the
            // overflow. Example: anchor at x 900 and 100 wide, bubble 300 wide, screen 1080 wide:
            // 900 + 300 > 1080, so the offset is 900 + 50 + 300 - 1080 = 170 plus triangleXOff.
            // Otherwise it is half the anchor width, 50 here.
            if (location[X] + childWidth > screenWidth) {
                mBubbleLayout.setBubbleParams(
                        bubbleOrientation,
                        location[X] + parent.getWidth() / 2 + childWidth - screenWidth + triangleXOff);
            } else {
                mBubbleLayout.setBubbleParams(
                        bubbleOrientation,
                        parent.getWidth() / 2 + triangleXOff);
            }
            showAsDropDown(parent, screenXOffPixel, screenYOffPixel);
        }
    }

    public float getTriangleXOff(){
        return triangleXOff;
    }

    public void setTriangleXOff(float triangleXOff) {
        this.triangleXOff = triangleXOff;
    }

    public com.android.bc.remoteConfig.BubbleLayout getBubbleLayout(){
        return mBubbleLayout;
    }
}

/*
 * Shows a full-screen, transparent dialog over a tips layout and places three text bubbles next to
 * icons in it: two above action icons and one below a select-device image. Bubble positions need
 * on-screen coordinates, so show registers a one-time global layout listener that runs
 * showBubbleView once the content has been laid out. Each bubble is measured at its natural size,
 * given margins relative to the content view, and has its leg centered on its width. The button in
 * the layout dismisses the dialog.
 */
package com.android.bc.mode;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.remoteConfig.BubbleLayout;
import com.android.bc.util.Utility;

public class EditModeTipsDialog extends Dialog {
    private FrameLayout mContentView;
    private TextView mButton;

    private ModeSelectTipsView offBubbleView;
    private ModeSelectTipsView onBubbleView;
    private ModeSelectTipsView selectDeviceBubbleView;
    private ImageView offImageView;
    private ImageView onImageView;
    private ImageView selectDeviceImageView;

    /**
     * Each bubble keeps its own params object, whose margins are rewritten whenever it is
     * positioned.
     */
    private FrameLayout.LayoutParams offLayoutParams;
    private FrameLayout.LayoutParams onLayoutParams;
    private FrameLayout.LayoutParams selectDeviceLayoutParams;

    EditModeTipsDialog(Context context) {
        super(context);
        init();
    }

    private void init() {
        // requestFeature has to run before setContentView, otherwise Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mContentView =
                (FrameLayout)
                        LayoutInflater.from(getContext()).inflate(R.layout.mode_tips_dialog_layout, null);
        setContentView(mContentView);

        if (getWindow() == null) {
            return;
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With the transparent background, the full-screen window lets the tips layout cover the
        // host screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(true);

        offBubbleView = new ModeSelectTipsView(getContext());
        onBubbleView = new ModeSelectTipsView(getContext());
        selectDeviceBubbleView = new ModeSelectTipsView(getContext());
        // The on bubble points at the first action icon and the off bubble at the fourth.
        onImageView = (ImageView) mContentView.findViewById(R.id.edit_mode_action1);
        offImageView = (ImageView) mContentView.findViewById(R.id.edit_mode_action4);
        selectDeviceImageView = (ImageView) mContentView.findViewById(R.id.mode_describe_select_device_image_view);
        mButton = (TextView) mContentView.findViewById(R.id.mode_tips_button);

        onLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        offLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        selectDeviceLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // Bubbles are added after the inflated layout's children, so they draw above them; their
        // layout params are set later in showBubbleView.
        mContentView.addView(onBubbleView);
        mContentView.addView(offBubbleView);
        mContentView.addView(selectDeviceBubbleView);

        mButton.setOnClickListener(view -> dismiss());
    }

    private void showBubbleView(){
        int[] contentLocation = new int[2];
        // Window position of the content view, subtracted from each icon's window position to get
        // margins inside the content.
        mContentView.getLocationInWindow(contentLocation);
        initLocationOfBubbleView(onImageView, onLayoutParams, onBubbleView,
                R.string.common_view_on_button,
                BubbleLayout.BubbleLegOrientation.BOTTOM,
                contentLocation[1], contentLocation[0]);
        initLocationOfBubbleView(offImageView, offLayoutParams, offBubbleView,
                R.string.common_view_off_full,
                BubbleLayout.BubbleLegOrientation.BOTTOM,
                contentLocation[1], contentLocation[0]);

        //set select device bubble view;
        int[] selectDeviceLocation = new int[2];
        selectDeviceImageView.getLocationInWindow(selectDeviceLocation);

        // UNSPECIFIED specs let the bubble report its natural size before it has been laid out.
        int wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        selectDeviceBubbleView.measure(wSpec, hSpec);
        int viewWidth = selectDeviceBubbleView.getMeasuredWidth();
        // Centers the bubble on the image: for an image at x 300 with width 60, content at x 0 and
        // a bubble 200 wide, leftMargin is 300 + 30 - 100 = 230.
        selectDeviceLayoutParams.leftMargin =
                selectDeviceLocation[0] - contentLocation[0]
                        + selectDeviceImageView.getWidth() / 2 - viewWidth / 2;
        // Places the bubble 10 pixels below the image's bottom edge, with its leg at the top
        // pointing up at it.
        selectDeviceLayoutParams.topMargin =
                selectDeviceLocation[1] + selectDeviceImageView.getMeasuredHeight()
                        - contentLocation[1] + 10;
        selectDeviceBubbleView.setLayoutParams(selectDeviceLayoutParams);
        selectDeviceBubbleView.setBubbleParams(BubbleLayout.BubbleLegOrientation.TOP,
                viewWidth / 2);
        selectDeviceBubbleView.setText(Utility
                .getResString(R.string.device_scene_help_page_scene_select_device));
    }

    /**
     * Places a bubble above imageView, centered horizontally, with the leg at the bubble's middle;
     * topLoc and leftLoc are the content view's window coordinates.
     */
    private void initLocationOfBubbleView(ImageView imageView,
                                          FrameLayout.LayoutParams layoutParams,
                                          ModeSelectTipsView bubbleView,
                                          int resourceId,
                                          BubbleLayout.BubbleLegOrientation arrow,
                                          int topLoc,
                                          int leftLoc){
        int[] location = new int[2];
        imageView.getLocationInWindow(location);
        int wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        bubbleView.measure(wSpec, hSpec);
        int viewHeight = bubbleView.getMeasuredHeight();
        int viewWidth = bubbleView.getMeasuredWidth();

        layoutParams.leftMargin = location[0] - leftLoc + imageView.getWidth() / 2 - viewWidth / 2;
        // Puts the bubble's bottom edge at the image's top edge: an image top at 500, a bubble
        // height of 80 and a content top of 50 give 370.
        layoutParams.topMargin = location[1] - viewHeight - topLoc;
        bubbleView.setLayoutParams(layoutParams);
        bubbleView.setBubbleParams(arrow, viewWidth / 2);
        bubbleView.setText(Utility.getResString(resourceId));
    }

    @Override
    public void show() {
        // The listener is registered before the dialog is shown so it catches the first layout
        // pass.
        final ViewTreeObserver observer = mContentView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // set BubbleView location;
                showBubbleView();
                // Removing itself after the first run stops repositioning on later layouts,
                // including those caused by setLayoutParams inside showBubbleView.
                if (mContentView.getViewTreeObserver().isAlive()) mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        super.show();
    }

}

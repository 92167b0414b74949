/*
 * A compound view that acts as a two-state enable/disable button with a spinner. A click shows the
 * loading animation and asks the delegate to open or close, based on the current state. The click
 * never changes that state itself. The owner must call setButtonState with the outcome and
 * stopLoadingAnimation to restore the label.
 */
package com.android.bc.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.LoadingImage;
import com.android.bc.util.Utility;

public class SmartHomeDeviceOpenButton extends LinearLayout {

    private LinearLayout buttonLayout;
    private LoadingImage loadDataView;
    private TextView buttonTv;
    private boolean buttonState = false;
    private ButtonDelegate mDelegate;

    public SmartHomeDeviceOpenButton(Context context) {
        super(context);
        initView(context);
    }

    public SmartHomeDeviceOpenButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SmartHomeDeviceOpenButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated layout's children directly to this
        // LinearLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.smart_home_device_open_button, this);

        buttonLayout = view.findViewById(R.id.button_layout);
        buttonTv = view.findViewById(R.id.button_tv);
        loadDataView = view.findViewById(R.id.loading_data_view);
        // This runs only after the three views are found, because setButtonState touches them. The
        // button therefore always starts closed.
        setButtonState(false);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner colour follows the state shown before the click. An open button gets
                // a gray animation chosen by night mode, and a closed one gets a white animation.
                if (buttonState) {
                    if (Utility.getIsNightMode()) {
                        loadDataView.setAnimationDrawable(R.drawable.loading_anim_gray_dark_list);
                    } else {
                        loadDataView.setAnimationDrawable(R.drawable.loading_anim_gray_light_list);
                    }
                } else {
                    loadDataView.setAnimationDrawable(R.drawable.loading_anim_white_list);
                }
                startLoadingAnimation();

                // The loading animation starts even with no delegate, and in that case nothing
                // will stop it.
                if (mDelegate != null) {
                    if (buttonState) {
                        mDelegate.onClose();
                    } else {
                        mDelegate.onOpen();
                    }
                }
            }
        });
    }

    /**
     * The label names the action a click will take. An open button reads "disable" and a closed
     * one reads "enable". The selected flag on both views carries the same state to the layout's
     * resources.
     */
    public void setButtonState(boolean isOpen) {
        buttonLayout.setSelected(isOpen);
        buttonTv.setSelected(isOpen);
        if (isOpen) {
            buttonTv.setText(R.string.common_disable);
        } else {
            buttonTv.setText(R.string.common_enable);
        }
        buttonState = isOpen;
    }

    /**
     * Swaps the label for the spinner, and stopLoadingAnimation reverses the swap.
     */
    public void startLoadingAnimation() {
        buttonTv.setVisibility(View.GONE);
        loadDataView.setVisibility(View.VISIBLE);
        loadDataView.startAnimation();
    }

    public void stopLoadingAnimation() {
        loadDataView.setVisibility(View.GONE);
        loadDataView.stopAnimation();
        buttonTv.setVisibility(View.VISIBLE);
    }

    public void setDelegate(ButtonDelegate delegate) {
        this.mDelegate = delegate;
    }

    /**
     * This interface is package-private, so only classes in this package can implement it.
     */
    interface ButtonDelegate {
        void onOpen();

        void onClose();
    }
}

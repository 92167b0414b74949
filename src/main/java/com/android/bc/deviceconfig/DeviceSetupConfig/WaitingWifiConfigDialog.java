/*
 * Full-screen, transparent, non-cancelable waiting dialog that plays a frame animation while Wi-Fi
 * configuration is pending. It has one skip-and-save button wired to the listener passed at
 * construction. The animation starts on show and stops on dismiss.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;

public class WaitingWifiConfigDialog extends Dialog {

    private AnimationDrawable mAnimationDrawable;
    private View.OnClickListener skipAndSaveListener;

    public WaitingWifiConfigDialog(Context context, View.OnClickListener skipAndSaveListener) {
        super(context);
        this.skipAndSaveListener = skipAndSaveListener;
    }

    /**
     * This constructor and the next one leave skipAndSaveListener null, so the button gets no
     * click handler.
     */
    public WaitingWifiConfigDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected WaitingWifiConfigDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must be called before setting the content view
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(LayoutInflater.from(this.getContext()).inflate(R.layout.waiting_wifi_config_dialog, null));
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Neither the back key nor a touch outside closes the dialog; only a dismiss call does.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        ImageView image = findViewById(R.id.loading_image);
        // The animation is the ImageView's background, so the layout must set an AnimationDrawable
        // there or this cast fails.
        mAnimationDrawable = (AnimationDrawable) image.getBackground();

        TextView skipAndSaveBtn = findViewById(R.id.skip_save_btn);
        skipAndSaveBtn.setOnClickListener(skipAndSaveListener);
    }

    @Override
    public void show() {
        // On the first show, super.show() runs onCreate, which sets mAnimationDrawable, so the
        // null check must come after it.
        super.show();
        if (null != mAnimationDrawable && !mAnimationDrawable.isRunning()) {
            mAnimationDrawable.start();
        }
    }

    @Override
    public void dismiss() {
        if (null != mAnimationDrawable) {
            // Stopped before the window is removed, so the animation does not keep running on a
            // hidden view.
            mAnimationDrawable.stop();
        }
        super.dismiss();
    }
}

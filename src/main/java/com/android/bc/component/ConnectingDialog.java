/*
 * A full-screen, transparent, modal dialog that plays a frame animation while a connection is in
 * progress. onCreate inflates the layout and starts the animation from the loading image's
 * background. The back key and touches outside the dialog do not close it, so only dismiss closes
 * it, and dismiss stops the animation first.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.android.bc.R;

public class ConnectingDialog extends Dialog {
    private AnimationDrawable mAnimationDrawable;

    public ConnectingDialog(Context context) {
        super(context, R.style.DIALOG_DOWNLOAD);
    }

    // Back key is ignored while connecting.
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires requestFeature to be called before setContentView, or it throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.connecting_dialog, null);
        setContentView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);

        initView(view);
        initData();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void initView(View view) {
        ImageView loadingImage = view.findViewById(R.id.connecting_dialog_loading_image);
        // The layout's loading image must have an AnimationDrawable background; any other drawable
        // makes this cast throw.
        mAnimationDrawable = (AnimationDrawable) loadingImage.getBackground();
        mAnimationDrawable.start();
    }

    private void initData() {
    }

    @Override
    public void dismiss() {
        // If dismiss runs before onCreate, the animation has not been created yet and is null.
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
        super.dismiss();
    }
}

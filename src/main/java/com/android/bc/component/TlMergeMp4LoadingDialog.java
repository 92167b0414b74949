/*
 * A full-screen, non-titled loading dialog that runs the frame animation behind its image while
 * shown and stops it on dismissal. The layout is inflated in onCreate, so setIsSave must be called
 * before the dialog is first shown for the saving text to appear. The cancel button only dismisses
 * the dialog.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;

public class TlMergeMp4LoadingDialog extends Dialog {
    private ImageView mLoadingStateImage;

    private AnimationDrawable mAnimationDrawable;
    private View mCancelButton;
    private boolean isSave;
    private TextView mLoadingTv;

    public TlMergeMp4LoadingDialog(Context context) {
        super(context);
    }

    public TlMergeMp4LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    protected TlMergeMp4LoadingDialog(Context context, boolean cancelable,
                               DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this step comes
        // first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.tl_loading_dialog_layout, null);
        mLoadingStateImage = (ImageView) customView.findViewById(R.id.loading_state_image);
        // The image's background must be an AnimationDrawable, or this cast fails.
        mAnimationDrawable = (AnimationDrawable) mLoadingStateImage.getBackground();
        setLoadImageAnimation(true);
        setContentView(customView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The transparent background and match_parent size let the layout cover the whole screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);
        mLoadingTv = findViewById(R.id.tv_process);
        // Read only here, so calling setIsSave after the dialog has been created does not change
        // the text.
        if (isSave) {
            mLoadingTv.setText(R.string.device_edit_page_device_saving);
        }
        mCancelButton = findViewById(R.id.tv_cancel);
        mCancelButton.setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    public void dismiss() {
        // The animation stops on every dismissal path, including the cancel button.
        setLoadImageAnimation(false);
        super.dismiss();
    }

    private void setLoadImageAnimation(boolean isStart) {
        // The drawable is null until onCreate runs, so dismissing earlier does nothing here.
        if (mAnimationDrawable == null) {
            return;
        }
        if (!isStart) {
            mAnimationDrawable.stop();
        } else {
            mAnimationDrawable.start();
        }
    }

    public void setIsSave() {
        this.isSave = true;
    }
}

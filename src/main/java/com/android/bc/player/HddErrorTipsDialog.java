/*
 * Modal tip dialog that shows a supplied device bitmap above a confirm button, picking a landscape
 * or portrait layout at construction. The confirm button dismisses it and then notifies an
 * optional delegate; touches outside do not close it.
 */
package com.android.bc.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;

public class HddErrorTipsDialog extends Dialog {

    public interface HddErrorTipsDialogDelegate {
        void onDismiss();
    }

    private ImageView mDeviceImageView;
    private TextView mConfirmButton;

    private HddErrorTipsDialogDelegate mDelegate = null;

    private boolean mIsLandScape;

    /**
     * mIsLandScape must be set before initDialog, which uses it to choose the layout; the bitmap
     * is applied once the views are found.
     */
    public HddErrorTipsDialog(Context context, Bitmap bitmap, HddErrorTipsDialogDelegate delegate, boolean isLandScape) {
        super(context);
        mIsLandScape = isLandScape;
        initDialog(context);
        mDeviceImageView.setImageBitmap(bitmap);
        mDelegate = delegate;
    }

    private void initDialog(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If the inflater service is unavailable, no view is built or wired.
        if (layoutInflater == null) {
            return;
        }

        View dialogView;
        if (mIsLandScape) {
            dialogView = layoutInflater.inflate(R.layout.landscape_hdd_error_tips_dialog, null, false);
        } else {
            dialogView = layoutInflater.inflate(R.layout.hdd_error_tips_dialog, null, false);
        }

        if (null != getWindow()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        setContentView(dialogView);
        findView(dialogView);
        initListener();
        setCanceledOnTouchOutside(false);

    }

    private void initListener() {
        // Dismiss runs first, so the delegate is called while the dialog is already closing; a
        // dismissal by any other route does not reach the delegate.
        mConfirmButton.setOnClickListener(view -> {
            dismiss();
            if (mDelegate == null) {
                return;
            }
            mDelegate.onDismiss();
        });
    }

    private void findView(View view) {
        mDeviceImageView = view.findViewById(R.id.hdd_error_tip_dialog_image);
        mConfirmButton = view.findViewById(R.id.hdd_error_dialog_confirm_button);
    }
}

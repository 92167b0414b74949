package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

/**
 * A first-use tip, or an enlarged QR code.
 * TYPE_PTZ_TIP and TYPE_CLIP_TIP explain a control of the live view; once the user taps the
 * button, the tip is marked as shown and its page does not open it again.
 * TYPE_QR_CODE shows the bitmap given to setQrCodeBitmap large, for the camera to scan.
 */
public class DemonstrateDialog extends Dialog {
    public static final int TYPE_PTZ_TIP = 0;
    public static final int TYPE_CLIP_TIP = 1;
    public static final int TYPE_QR_CODE = 2;

    private final int mType;
    private ImageView mQrCodeView;
    private Bitmap mQrCodeBitmap;

    public DemonstrateDialog(Context context, int type) {
        super(context);
        mType = type;
    }

    public void setQrCodeBitmap(Bitmap bitmap) {
        mQrCodeBitmap = bitmap;
        if (mQrCodeView != null) {
            mQrCodeView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout card = DialogViews.card(context);
        TextView button;
        if (mType == TYPE_QR_CODE) {
            mQrCodeView = new ImageView(context);
            mQrCodeView.setAdjustViewBounds(true);
            mQrCodeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (mQrCodeBitmap != null) {
                mQrCodeView.setImageBitmap(mQrCodeBitmap);
            }
            int size = (int) Utility.dip2px(260);
            card.addView(mQrCodeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            card.addView(DialogViews.message(context, Utility.getResString(R.string.ui_demonstrate_dialog_qr_code_tip)));
            button = DialogViews.button(context, Utility.getResString(R.string.common_dialog_ok_button), true);
            button.setOnClickListener(v -> dismiss());
            setCanceledOnTouchOutside(true);
        } else {
            boolean isPtz = mType == TYPE_PTZ_TIP;
            card.addView(DialogViews.title(context, Utility.getResString(isPtz
                    ? R.string.ui_demonstrate_dialog_ptz_title : R.string.ui_demonstrate_dialog_clip_title)));
            card.addView(DialogViews.message(context, Utility.getResString(isPtz
                    ? R.string.ui_demonstrate_dialog_ptz_tip : R.string.ui_demonstrate_dialog_clip_tip)));
            button = DialogViews.button(context, Utility.getResString(R.string.ui_demonstrate_dialog_got_it), true);
            button.setOnClickListener(v -> {
                Utility.setShareFileData(getContext(), isPtz
                        ? GlobalApplication.SHARE_FILE_KEY_IS_PTZ_TIP_SHOWN
                        : GlobalApplication.SHARE_FILE_KEY_IS_CLIP_TIP_SHOWN, true);
                dismiss();
            });
            setCanceledOnTouchOutside(false);
        }
        DialogViews.addButtons(card, button);
        DialogViews.setContent(this, card);
    }
}

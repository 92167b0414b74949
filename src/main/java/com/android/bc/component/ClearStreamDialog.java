/*
 * Builds a card in onCreate with a title, a message and two buttons, and hands them to DialogViews
 * to place. Cancel only closes the dialog.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * Asks before cloud recording is switched to the clear stream, which takes more upload bandwidth.
 * The listener runs only when the user confirms.
 */
public class ClearStreamDialog extends Dialog {
    /**
     * Set at construction and read only when Confirm is tapped.
     */
    private final View.OnClickListener mOnConfirmListener;

    public ClearStreamDialog(Context context, View.OnClickListener onConfirmListener) {
        super(context);
        mOnConfirmListener = onConfirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout card = DialogViews.card(context);
        card.addView(DialogViews.title(context, Utility.getResString(R.string.common_clarity_stream_clear)));
        card.addView(DialogViews.message(context, Utility.getResString(R.string.ui_clear_stream_dialog_message)));

        TextView cancel = DialogViews.button(context, Utility.getResString(R.string.common_dialog_cancel_button), false);
        cancel.setOnClickListener(v -> dismiss());
        TextView confirm = DialogViews.button(context, Utility.getResString(R.string.common_dialog_ok_button), true);
        // Closes the dialog first, then passes the confirm button to the listener. With a null
        // listener, Confirm behaves just like Cancel.
        confirm.setOnClickListener(v -> {
            dismiss();
            if (mOnConfirmListener != null) {
                mOnConfirmListener.onClick(v);
            }
        });
        DialogViews.addButtons(card, cancel, confirm);
        DialogViews.setContent(this, card);
    }
}

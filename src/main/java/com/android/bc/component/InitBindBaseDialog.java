package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * Shown after a camera's setup ends while a base station of the user still has room for it: tells
 * the user the camera can be bound to that base station.
 */
public class InitBindBaseDialog extends Dialog {

    public InitBindBaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout card = DialogViews.card(context);
        card.addView(DialogViews.title(context, Utility.getResString(R.string.base_bind_camera)));
        card.addView(DialogViews.message(context, Utility.getResString(R.string.ui_init_bind_base_dialog_message)));
        TextView ok = DialogViews.button(context, Utility.getResString(R.string.common_dialog_ok_button), true);
        ok.setOnClickListener(v -> dismiss());
        DialogViews.addButtons(card, ok);
        DialogViews.setContent(this, card);
    }
}

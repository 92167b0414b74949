package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * Tells the user, from a low-battery push that came while the app was in the background, which
 * camera runs low and what to do.
 */
public class PushLowPowerDialog extends Dialog {
    private final String mDeviceName;
    private final String mMessage;

    public PushLowPowerDialog(Context context, String deviceName, String message) {
        super(context);
        mDeviceName = deviceName;
        mMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout card = DialogViews.card(context);
        card.addView(DialogViews.title(context, mDeviceName));
        card.addView(DialogViews.message(context, mMessage));
        TextView ok = DialogViews.button(context, Utility.getResString(R.string.common_dialog_ok_button), true);
        ok.setOnClickListener(v -> dismiss());
        DialogViews.addButtons(card, ok);
        DialogViews.setContent(this, card);
    }
}

package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * The pieces the code-built dialogs of this package share: a white rounded card with a title,
 * a text and buttons, in the look of BCDialogBuilder's dialogs.
 */
final class DialogViews {
    private DialogViews() {
    }

    static LinearLayout card(Context context) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) Utility.dip2px(20);
        card.setPadding(padding, padding, padding, (int) Utility.dip2px(12));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(Utility.dip2px(12));
        background.setColor(Utility.getIsNightMode() ? 0xFF2B2B2B : Color.WHITE);
        card.setBackground(background);
        return card;
    }

    static int textColor() {
        return Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333;
    }

    static TextView title(Context context, CharSequence text) {
        TextView title = new TextView(context);
        title.setText(text);
        title.setTextColor(textColor());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 0, 0, (int) Utility.dip2px(12));
        return title;
    }

    static TextView message(Context context, CharSequence text) {
        TextView message = new TextView(context);
        message.setText(text);
        message.setTextColor(textColor());
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        message.setLineSpacing(0, 1.2f);
        message.setPadding(0, 0, 0, (int) Utility.dip2px(12));
        return message;
    }

    /**
     * A full-width row that can be tapped, for a list of choices.
     */
    static TextView choice(Context context, CharSequence text, boolean selected) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.setTextColor(selected ? Utility.getResColor(R.color.common_blue) : textColor());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinHeight((int) Utility.dip2px(48));
        row.setSelected(selected);
        row.setClickable(true);
        return row;
    }

    static TextView button(Context context, CharSequence text, boolean isPrimary) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(isPrimary ? Utility.getResColor(R.color.common_blue) : 0xFF999999);
        button.setGravity(Gravity.CENTER);
        button.setMinHeight((int) Utility.dip2px(44));
        button.setClickable(true);
        return button;
    }

    /**
     * Puts buttons side by side, sharing the width, at the bottom of the card.
     */
    static void addButtons(LinearLayout card, View... buttons) {
        LinearLayout row = new LinearLayout(card.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (View button : buttons) {
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        card.addView(row, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the card as the dialog's only content, on a clear window of a fixed width.
     */
    static void setContent(Dialog dialog, View card) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(card);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout((int) Utility.dip2px(300), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}

package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * Picks the camera's colour mode: 0 auto, 1 colour, 2 black and white. Tapping a mode keeps it
 * and closes the dialog; the page reads getMode in its dismiss listener.
 */
public class DayNightDialog extends Dialog {
    private static final int[] MODE_TEXTS = {
            R.string.ui_day_night_dialog_auto,
            R.string.ui_day_night_dialog_color,
            R.string.ui_day_night_dialog_black_white};

    private int mMode;

    public DayNightDialog(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout card = DialogViews.card(context);
        card.addView(DialogViews.title(context, Utility.getResString(R.string.ui_day_night_dialog_title)));
        for (int mode = 0; mode < MODE_TEXTS.length; mode++) {
            final int selectedMode = mode;
            TextView row = DialogViews.choice(context, Utility.getResString(MODE_TEXTS[mode]), mode == mMode);
            row.setOnClickListener(v -> {
                mMode = selectedMode;
                dismiss();
            });
            card.addView(row);
        }
        DialogViews.setContent(this, card);
        setCanceledOnTouchOutside(true);
    }
}

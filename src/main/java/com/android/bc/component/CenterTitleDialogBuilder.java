package com.android.bc.component;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.android.bc.R;

/**
 * A BCDialogBuilder whose title stays centred even when it runs over several lines, for dialogs
 * that are only a question and their buttons.
 */
public class CenterTitleDialogBuilder extends BCDialogBuilder {

    public CenterTitleDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        dialog.setOnShowListener(d -> {
            TextView title = dialog.findViewById(R.id.title);
            if (title == null) {
                return;
            }
            title.setGravity(Gravity.CENTER);
            // BCDialogBuilder aligns a long title to the start after each layout pass; this runs
            // after it and puts the title back in the middle.
            title.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                if (title.getGravity() != Gravity.CENTER) {
                    title.setGravity(Gravity.CENTER);
                }
            });
        });
        return dialog;
    }
}

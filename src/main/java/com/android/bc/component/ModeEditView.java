/*
 * Builds a horizontal bar in code: an edit button, a thin divider and a delete button on a dark
 * rounded background. Each button forwards its click to the single delegate, and a click does
 * nothing while none is set.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * The small "Edit | Delete" bar shown over a mode after a long press.
 */
public class ModeEditView extends LinearLayout {
    private static final String TAG = "ModeEditView";

    public interface ModeEditViewDelegate {
        void onDelete();

        void onEdit();
    }

    private ModeEditViewDelegate mDelegate;

    public ModeEditView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(Utility.dip2px(6));
        // Dark gray with alpha 0xE6, about 90% opaque.
        background.setColor(0xE6333333);
        setBackground(background);

        TextView edit = makeButton(context, R.string.common_view_edit_button);
        edit.setOnClickListener(v -> {
            if (mDelegate != null) {
                mDelegate.onEdit();
            }
        });
        addView(edit);

        View divider = new View(context);
        divider.setBackgroundColor(0x66FFFFFF);
        // Math.max keeps the divider at least one pixel wide: at density 0.75, 1dp is 0.75px,
        // which the int cast alone would turn into 0.
        addView(divider, new LayoutParams((int) Math.max(1, Utility.dip2px(1)), (int) Utility.dip2px(20)));

        TextView delete = makeButton(context, R.string.common_view_delete_button);
        delete.setOnClickListener(v -> {
            if (mDelegate != null) {
                mDelegate.onDelete();
            }
        });
        addView(delete);
    }

    private static TextView makeButton(Context context, int textRes) {
        TextView button = new TextView(context);
        button.setText(textRes);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) Utility.dip2px(14);
        // The vertical padding is half the side padding: 14dp on the sides and 7dp at top and
        // bottom.
        button.setPadding(padding, padding / 2, padding, padding / 2);
        return button;
    }

    /**
     * Replaces any earlier delegate; passing null makes both buttons do nothing.
     */
    public void setDelegate(ModeEditViewDelegate delegate) {
        mDelegate = delegate;
    }
}

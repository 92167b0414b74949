package com.android.bc.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * The sheet that rises from the bottom to choose where a new picture comes from. Its rows are
 * reported by position: 0 take a photo, 1 choose from the album, 2 cancel.
 */
public class SelectPicturePopupWindow extends PopupWindow {
    private static final String TAG = "SelectPicturePopupWindow";

    public interface OnSelectedListener {
        void onSelected(View view, int position);
    }

    private static final int[] ROW_TEXTS = {
            R.string.ui_select_picture_take_photo,
            R.string.ui_select_picture_from_album,
            R.string.common_dialog_cancel_button};

    private OnSelectedListener mListener;

    public SelectPicturePopupWindow(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int margin = (int) Utility.dip2px(10);
        root.setPadding(margin, margin, margin, margin);
        for (int i = 0; i < ROW_TEXTS.length; i++) {
            final int position = i;
            TextView row = new TextView(context);
            row.setText(ROW_TEXTS[i]);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            row.setTextColor(Utility.getResColor(R.color.common_blue));
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(Utility.dip2px(12));
            background.setColor(Color.WHITE);
            row.setBackground(background);
            row.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onSelected(v, position);
                } else {
                    dismiss();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) Utility.dip2px(56));
            // The cancel row stands apart from the two choices.
            params.topMargin = i == ROW_TEXTS.length - 1 ? margin : (i == 0 ? 0 : 1);
            root.addView(row, params);
        }
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    public void showPopupWindow(Activity activity) {
        View anchor = activity.getWindow().getDecorView();
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void dismissPopupWindow() {
        if (isShowing()) {
            dismiss();
        }
    }
}

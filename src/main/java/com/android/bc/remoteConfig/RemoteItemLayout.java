package com.android.bc.remoteConfig;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCClearEditView;
import com.android.bc.util.Utility;

/**
 * One row of a settings list that can show itself in several modes: read-only info, an edit box,
 * a row with a sub page, a toggle, or a selectable choice. The first child is the row itself;
 * the second is the divider below it.
 */
public class RemoteItemLayout extends LinearLayout {
    private static final String TAG = "RemoteItemLayout";

    // Divider modes: the first row of a group, a row in the middle, the last row of a group.
    public static final int DIVER_MODE_TOP = 0;
    public static final int DIVER_MODE_MIDDLE = 1;
    public static final int DIVER_MODE_BOTTOM = 2;

    public interface OnToggleItemClickListener {
        void onItemClick(View view, boolean isToggleOn);
    }

    private LinearLayout mRowLayout;
    private View mBottomLine;
    private ImageView mIconView;
    private TextView mTextView;
    private BCClearEditView mEditText;
    private TextView mSelText;
    private ImageView mSelView;
    private TextView mArrowView;
    private ImageView mToggleView;
    private boolean mIsToggleOn;
    private OnToggleItemClickListener mOnToggleItemClickListener;

    public RemoteItemLayout(Context context) {
        this(context, null);
    }

    public RemoteItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        int padding = (int) Utility.dip2px(15);

        mRowLayout = new LinearLayout(context);
        mRowLayout.setOrientation(HORIZONTAL);
        mRowLayout.setGravity(Gravity.CENTER_VERTICAL);
        mRowLayout.setBackgroundColor(Utility.getResColor(R.color.white));
        mRowLayout.setMinimumHeight((int) Utility.dip2px(50));
        mRowLayout.setPadding(padding, 0, padding, 0);

        mIconView = new ImageView(context);
        LayoutParams iconParams = new LayoutParams((int) Utility.dip2px(24), (int) Utility.dip2px(24));
        iconParams.rightMargin = (int) Utility.dip2px(10);
        mRowLayout.addView(mIconView, iconParams);

        mTextView = new TextView(context);
        mTextView.setTextColor(Utility.getResColor(R.color.text_color_title));
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTextView.setSingleLine(true);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mRowLayout.addView(mTextView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mEditText = new BCClearEditView(context);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mEditText.setSingleLine(true);
        mEditText.setBackground(null);
        mRowLayout.addView(mEditText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mSelText = new TextView(context);
        mSelText.setTextColor(Utility.getResColor(R.color.text_color_title));
        mSelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mSelText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        mSelText.setSingleLine(true);
        mSelText.setEllipsize(TextUtils.TruncateAt.END);
        mRowLayout.addView(mSelText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mSelView = new ImageView(context);
        mRowLayout.addView(mSelView, new LayoutParams((int) Utility.dip2px(20), (int) Utility.dip2px(20)));

        mArrowView = new TextView(context);
        mArrowView.setText("\u203A");
        mArrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        mArrowView.setTextColor(Utility.getResColor(R.color.divider_424242));
        LayoutParams arrowParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowParams.leftMargin = (int) Utility.dip2px(8);
        mRowLayout.addView(mArrowView, arrowParams);

        mToggleView = new ImageView(context);
        mToggleView.setOnClickListener(v -> {
            setIsToggleOn(!mIsToggleOn);
            if (mOnToggleItemClickListener != null) {
                mOnToggleItemClickListener.onItemClick(this, mIsToggleOn);
            }
        });
        mRowLayout.addView(mToggleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mBottomLine = new View(context);
        mBottomLine.setBackgroundColor(Utility.getResColor(R.color.divider));

        // The row stays the first child, as list adapters hide and show it by index.
        addView(mRowLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mBottomLine, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        setDefaultMode();
        setDiverMode(DIVER_MODE_MIDDLE);
    }

    /**
     * Hides every part of the row except its title, so a recycled row can be set up again.
     */
    public void setDefaultMode() {
        mIconView.setVisibility(GONE);
        mTextView.setText(null);
        mTextView.setVisibility(VISIBLE);
        LayoutParams titleParams = (LayoutParams) mTextView.getLayoutParams();
        titleParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        titleParams.weight = 0;
        mTextView.setLayoutParams(titleParams);
        mEditText.setVisibility(GONE);
        mSelText.setText(null);
        mSelText.setVisibility(GONE);
        mSelView.setVisibility(GONE);
        mArrowView.setVisibility(GONE);
        mToggleView.setVisibility(GONE);
        setClickable(true);
    }

    private void setIcon(int iconRes) {
        if (iconRes == 0) {
            mIconView.setVisibility(GONE);
            return;
        }
        mIconView.setImageResource(iconRes);
        mIconView.setVisibility(VISIBLE);
    }

    private void setTitle(String title) {
        mTextView.setText(title);
        mTextView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    /**
     * A read-only row: icon, title and the value on the right.
     */
    public void setSysInfoModeWithParams(int iconRes, String title, String value) {
        setDefaultMode();
        setIcon(iconRes);
        setTitle(title);
        mSelText.setText(value);
        mSelText.setVisibility(VISIBLE);
    }

    /**
     * A row with an edit box holding text, with a hint when it is empty.
     */
    public void setEditModeWithParams(int iconRes, String title, String text, String hint) {
        setDefaultMode();
        setIcon(iconRes);
        setTitle(title);
        mEditText.setVisibility(VISIBLE);
        mEditText.setText(text);
        mEditText.setHint(hint);
    }

    /**
     * A row that opens a sub page: title, optional value and an arrow.
     */
    public void setHasSubModeWithParams(String title, String value) {
        setDefaultMode();
        setTitle(title);
        mSelText.setText(value);
        mSelText.setVisibility(VISIBLE);
        mArrowView.setVisibility(VISIBLE);
    }

    /**
     * A row with a toggle.
     */
    public void setCheckModeWithParams(String title, boolean isToggleOn) {
        setDefaultMode();
        setTitle(title);
        LayoutParams params = (LayoutParams) mTextView.getLayoutParams();
        params.width = 0;
        params.weight = 1;
        mTextView.setLayoutParams(params);
        mToggleView.setVisibility(VISIBLE);
        setIsToggleOn(isToggleOn);
    }

    /**
     * A choice row: title and a check mark when it is the selected one.
     */
    public void setSelModeWithParams(String title, boolean isSelected) {
        setDefaultMode();
        setTitle(title);
        LayoutParams params = (LayoutParams) mTextView.getLayoutParams();
        params.width = 0;
        params.weight = 1;
        mTextView.setLayoutParams(params);
        mSelView.setImageResource(R.drawable.radio_selected);
        mSelView.setVisibility(isSelected ? VISIBLE : INVISIBLE);
    }

    public void setIsToggleOn(boolean isToggleOn) {
        mIsToggleOn = isToggleOn;
        mToggleView.setImageResource(isToggleOn ? R.drawable.switch_on : R.drawable.switch_off);
    }

    public boolean getIsToggleOn() {
        return mIsToggleOn;
    }

    public void setOnToggleItemClickListener(OnToggleItemClickListener listener) {
        mOnToggleItemClickListener = listener;
    }

    /**
     * 0: first row of a group, 1: a middle row (both with a line below, inset from the left);
     * 2: last row of a group (a full-width line below).
     */
    public void setDiverMode(int diverMode) {
        LayoutParams bottomParams = (LayoutParams) mBottomLine.getLayoutParams();
        bottomParams.leftMargin = diverMode == DIVER_MODE_BOTTOM ? 0 : (int) Utility.dip2px(15);
        mBottomLine.setLayoutParams(bottomParams);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public TextView getTextView() {
        return mTextView;
    }

    public TextView getSelText() {
        return mSelText;
    }

    public ImageView getSelView() {
        return mSelView;
    }
}

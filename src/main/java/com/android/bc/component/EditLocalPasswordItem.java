package com.android.bc.component;

import android.content.Context;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * One row of the app-lock password pages: a hidden password field with an eye that shows or
 * hides what was typed, and a line under it. The pages work on the field itself (getEditText).
 */
public class EditLocalPasswordItem extends LinearLayout {
    private static final String TAG = "EditLocalPasswordItem";

    private EditText mEditText;
    private ImageView mEyeImage;
    private boolean mIsPasswordShown;

    public EditLocalPasswordItem(Context context) {
        this(context, null);
    }

    public EditLocalPasswordItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight((int) Utility.dip2px(50));

        mEditText = new EditText(context);
        mEditText.setBackground(null);
        mEditText.setSingleLine(true);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mEditText.setTextColor(Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        row.addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mEyeImage = new ImageView(context);
        mEyeImage.setImageResource(R.drawable.edit_password_d);
        int icon = (int) Utility.dip2px(22);
        mEyeImage.setOnClickListener(v -> setPasswordShown(!mIsPasswordShown));
        row.addView(mEyeImage, new LayoutParams(icon, icon));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(Utility.getResColor(R.color.divider));
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, (int) Math.max(1, Utility.dip2px(1))));
        setPasswordShown(false);
    }

    private void setPasswordShown(boolean isShown) {
        mIsPasswordShown = isShown;
        mEditText.setTransformationMethod(isShown
                ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        mEyeImage.setAlpha(isShown ? 1f : 0.5f);
        mEditText.setSelection(mEditText.length());
    }

    public EditText getEditText() {
        return mEditText;
    }
}

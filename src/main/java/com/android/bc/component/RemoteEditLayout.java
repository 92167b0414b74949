package com.android.bc.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * An edit row of the device settings: an optional label or icon on the left, the field on the
 * right (right-aligned unless setIsGravityLeft), an optional "?" for the rules of the field, and
 * an error text under the row.
 */
public class RemoteEditLayout extends LinearLayout {
    private static final String TAG = "RemoteEditLayout";

    public interface OnContentChangedListener {
        void onContentChanged(String content);
    }

    private TextView mLeftText;
    private ImageView mRightImage;
    private EditText mRightEt;
    private TextView mTipsButton;
    private TextView mTipsText;
    private TextView mErrorText;
    private OnContentChangedListener mOnContentChangedListener;

    public RemoteEditLayout(Context context) {
        this(context, null);
    }

    public RemoteEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int textColor = Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333;

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight((int) Utility.dip2px(50));

        mRightImage = new ImageView(context);
        mRightImage.setVisibility(GONE);
        int icon = (int) Utility.dip2px(20);
        LayoutParams imageParams = new LayoutParams(icon, icon);
        imageParams.rightMargin = (int) Utility.dip2px(10);
        row.addView(mRightImage, imageParams);

        mLeftText = new TextView(context);
        mLeftText.setTextColor(textColor);
        mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mLeftText.setVisibility(GONE);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftParams.rightMargin = (int) Utility.dip2px(12);
        row.addView(mLeftText, leftParams);

        mRightEt = new EditText(context);
        mRightEt.setBackground(null);
        mRightEt.setSingleLine(true);
        mRightEt.setTextColor(textColor);
        mRightEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mRightEt.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        row.addView(mRightEt, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mTipsButton = new TextView(context);
        mTipsButton.setText("?");
        mTipsButton.setGravity(Gravity.CENTER);
        mTipsButton.setTextColor(Utility.getResColor(R.color.common_blue));
        mTipsButton.setVisibility(GONE);
        mTipsButton.setOnClickListener(v ->
                mTipsText.setVisibility(mTipsText.getVisibility() == VISIBLE ? GONE : VISIBLE));
        row.addView(mTipsButton, new LayoutParams((int) Utility.dip2px(28), (int) Utility.dip2px(28)));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(Utility.getResColor(R.color.divider));
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, (int) Math.max(1, Utility.dip2px(1))));

        mTipsText = new TextView(context);
        mTipsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTipsText.setTextColor(0xFF999999);
        mTipsText.setVisibility(GONE);
        addView(mTipsText);

        mErrorText = new TextView(context);
        mErrorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mErrorText.setTextColor(Utility.getResColor(R.color.common_red_text));
        mErrorText.setVisibility(GONE);
        addView(mErrorText);

        mRightEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mErrorText.setVisibility(GONE);
                if (mOnContentChangedListener != null) {
                    mOnContentChangedListener.onContentChanged(s.toString());
                }
            }
        });
    }

    /**
     * @param leftText  label on the left; null or empty shows none
     * @param content   the text to edit
     * @param hint      shown while the field is empty
     * @param maxLength longest text allowed; 0 or less means no limit
     * @param inputType the field's input type
     */
    public void setData(String leftText, String content, String hint, int maxLength, int inputType) {
        mLeftText.setText(leftText);
        mLeftText.setVisibility(TextUtils.isEmpty(leftText) ? GONE : VISIBLE);
        mRightEt.setInputType(inputType);
        mRightEt.setFilters(maxLength > 0
                ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)} : new InputFilter[0]);
        mRightEt.setHint(hint);
        mRightEt.setText(content);
    }

    public String getContent() {
        return mRightEt.getText() == null ? "" : mRightEt.getText().toString();
    }

    public EditText getRightEt() {
        return mRightEt;
    }

    public void setOnContentChanged(OnContentChangedListener listener) {
        mOnContentChangedListener = listener;
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mRightEt.addTextChangedListener(watcher);
    }

    public void setIsGravityLeft(boolean isLeft) {
        mRightEt.setGravity((isLeft ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL);
    }

    public void setEditImeOption(int imeOptions) {
        mRightEt.setImeOptions(imeOptions);
    }

    public void setRightImageView(@DrawableRes int resId) {
        mRightImage.setImageResource(resId);
        mRightImage.setVisibility(VISIBLE);
    }

    public void setIsCanShowTipsButton(boolean isCanShow, String tips) {
        mTipsButton.setVisibility(isCanShow ? VISIBLE : GONE);
        mTipsText.setText(tips);
        if (!isCanShow) {
            mTipsText.setVisibility(GONE);
        }
    }

    public void showError(@StringRes int errorRes) {
        showError(Utility.getResString(errorRes));
    }

    public void showError(String error) {
        mErrorText.setText(error);
        mErrorText.setVisibility(VISIBLE);
    }
}

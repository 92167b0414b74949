/*
 * Builds the card in code during onCreate: a LoadingImage with the white animation-list above a
 * text line, on a translucent black rounded background inside a transparent window. The spinner
 * turns only between onStart and onStop. The text is kept in mText, so setLoadingText can be
 * called before onCreate; the constructor flag sets the line's first visibility.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * A modal spinner on a dark rounded card, shown while a request runs. With a text, a line under
 * the spinner says what is being done. It cannot be closed by a touch outside or by back: the
 * page that opened it dismisses it when the request ends.
 */
public class LoadingDialog extends Dialog {
    private static final String TAG = "LoadingDialog";

    /**
     * Sets only the first visibility of the text line; setLoadingText after onCreate shows the
     * line whatever this is.
     */
    private final boolean mIsShowText;
    private TextView mTextView;
    private LoadingImage mLoadingImage;
    /**
     * Holds the text until the TextView exists; it starts as the common loading string.
     */
    private CharSequence mText;

    public LoadingDialog(Context context) {
        this(context, false);
    }

    public LoadingDialog(Context context, boolean isShowText) {
        super(context);
        mIsShowText = isShowText;
        mText = Utility.getResString(R.string.common_loading_info);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before content is set, so this stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        int padding = (int) Utility.dip2px(20);
        card.setPadding(padding, padding, padding, padding);
        card.setMinimumWidth((int) Utility.dip2px(100));
        card.setMinimumHeight((int) Utility.dip2px(100));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(Utility.dip2px(10));
        // Black with alpha 0xCC, about 80% opaque.
        background.setColor(0xCC000000);
        card.setBackground(background);

        mLoadingImage = new LoadingImage(context);
        mLoadingImage.setAnimationDrawable(R.drawable.loading_anim_white_list);
        int size = (int) Utility.dip2px(36);
        card.addView(mLoadingImage, new LinearLayout.LayoutParams(size, size));

        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setMaxWidth((int) Utility.dip2px(200));
        mTextView.setText(mText);
        // GONE rather than INVISIBLE, so a hidden line and its 12dp top margin take no room: 36dp
        // of spinner plus 20dp of padding on each side is 76dp, so the card falls back to its
        // 100dp minimum.
        mTextView.setVisibility(mIsShowText ? android.view.View.VISIBLE : android.view.View.GONE);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) Utility.dip2px(12);
        card.addView(mTextView, textParams);

        setContentView(card);
        if (getWindow() != null) {
            // Without a transparent window background, the default dialog frame would show around
            // the rounded card.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLoadingImage.startAnimation();
    }

    @Override
    protected void onStop() {
        // stopAnimation also goes back to the first frame, so the next show starts from it.
        mLoadingImage.stopAnimation();
        super.onStop();
    }

    /**
     * Sets the line under the spinner; it may be called before or after show.
     */
    public void setLoadingText(CharSequence text) {
        mText = text;
        // This is null before onCreate, when only mText is kept; the line then shows on create
        // only if the dialog was made with isShowText true.
        if (mTextView != null) {
            mTextView.setText(text);
            mTextView.setVisibility(android.view.View.VISIBLE);
        }
    }
}

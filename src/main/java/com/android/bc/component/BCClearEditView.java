package com.android.bc.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * This is a EditText,which have to use when EditText in the list view.
 */

public class BCClearEditView extends EditTextInListView {
    private static final String TAG = "BCClearEditView";

    // BCClearEditView private member.
    private Drawable mClearDrawable;
    private Boolean mIsHasFocus;
    public static final int TEXT_SIZE = 15;
    // Allow the 'Clear Edit View' to show the clear button.
    private Boolean mIsAllowShowClearDrawable;
    private boolean mIsClearBtnOnShow;
    private OnFocusChange delegate;
    private final java.util.ArrayList<TextWatcher> mAddedWatchers = new java.util.ArrayList<>();
    /**
     * Interface definition for a callback to be invoked when a focus on,or off, has
     * been changed.
     */
    public interface OnFocusChange {
        void onFocus();
        void onNotFocus();
    }

    public BCClearEditView(final Context context) {
        super(context);
        initViews();
    }

    public BCClearEditView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BCClearEditView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }


    /**
     * When the Touch Event is triggered, if touch x is less than the width, and more than the distance from the right side to the width,
     * we can make out the touch amount for a clear button
     *
     * @param event the touch event
     * @return value
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The band lies between the right compound drawable's left edge and the right padding.
            // When the clear drawable is hidden, getTotalPaddingRight equals getPaddingRight, so
            // the band is empty and no tap clears.
            boolean isClean = (event.getX() > getWidth() - getTotalPaddingRight()) && (event.getX() < ((getWidth() - getPaddingRight())));
            if (isClean) {
                this.setText("");
            }
        }
        // The event still goes to super, so cursor placement and focus handling carry on after a
        // clear.
        return super.onTouchEvent(event);
    }

    /**
     * initViews method, initialize some elements and listeners
     */
    public void initViews() {
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        Drawable drawable = getResources().getDrawable(R.drawable.btn_close_selector);
        // setCompoundDrawables uses the drawable's own bounds, so they are set here to a 14 dp
        // square.
        drawable.setBounds(0, 0, (int) Utility.dip2px(14), (int) Utility.dip2px(14));
        this.setCompoundDrawables(null, null, drawable, null);
        setTextSize(TEXT_SIZE);

        // Index 2 is the right drawable. It is kept so it can be restored after being hidden.
        mClearDrawable = getCompoundDrawables()[2];
        mIsAllowShowClearDrawable = true;
        // Starting at true makes the next call see a change and remove the drawable. With false,
        // the early return would leave it showing.
        mIsClearBtnOnShow = true;
        setClearDrawableVisible(false);
        setListener();
    }

    /**
     * setListener method, initialize the focus and change listener
     */
    public void setListener() {
        this.setOnFocusChangeListener(new FocusChangeListener());
        this.addTextChangedListener(new TextChangeListener());
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        // The list is still null while TextView's constructor runs; the clear-button watcher stays.
        if (mAddedWatchers != null && !(watcher instanceof TextChangeListener)) {
            mAddedWatchers.add(watcher);
        }
    }

    /**
     * Removes the watchers added from outside, so a recycled row stops feeding its old owner.
     */
    public void clearTextChangedListeners() {
        for (TextWatcher watcher : mAddedWatchers) {
            removeTextChangedListener(watcher);
        }
        mAddedWatchers.clear();
    }

    /**
     * Control the visibility of the clear button.
     *
     * @param visibility is the clear drawable visible.
     */
    protected void setClearDrawableVisible(boolean visibility) {
        boolean lastBtnStatus = mIsClearBtnOnShow;
        // The button is shown only when both the allow flag and the requested visibility are true.
        boolean newStatus = (mIsAllowShowClearDrawable && visibility ? true : false);
        mIsClearBtnOnShow = newStatus;
        //The status of the button is not changed, do nothing.
        if (lastBtnStatus == newStatus) {
            return;
        }

        Drawable rightCompoundDrawable = newStatus ? mClearDrawable : null;
        final Drawable[] drawables = getCompoundDrawables();
        // Set new drawables
        setCompoundDrawables(drawables[0], drawables[1], rightCompoundDrawable, drawables[3]);
    }

    /**
     * Set the flag to control the clear button's display status.
     * @param isAllowShowClearDrawable is allow show.
     */
    public void setIsAllowShowClearDrawable(Boolean isAllowShowClearDrawable) {
        // Takes effect at the next focus or text change; the drawable currently shown is left as
        // it is.
        mIsAllowShowClearDrawable = isAllowShowClearDrawable;
    }

    /**
     * Set the delegate to get view's focus.
     *
     * @param delegate is my delegate.
     */
    public void setOnFocusChangeDelegate(final OnFocusChange delegate) {
        this.delegate = delegate;
    }

    /**
     * This is a FocusChangeListener class,
     * 1. if the EditText is focused, the clear button is shown when the text is not empty, and the delegate gets onFocus.
     * 2. else the clear button is hidden, and the delegate gets onNotFocus.
     */
    private class FocusChangeListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            mIsHasFocus = hasFocus();
            if (mIsHasFocus) {
                boolean isVisible = getText().toString().length() < 1 ? false : true;
                setClearDrawableVisible(isVisible);
                if (delegate != null) {
                    delegate.onFocus();
                }
            } else {
                setClearDrawableVisible(false);
                if (delegate != null) {
                    delegate.onNotFocus();
                }
            }
        }
    }

    /**
     * This is a TextChangeListener class,
     * after the text changed,
     * 1. if the text is not empty, then setClearDrawableVisible is true, show the Button
     * 2. else setClearDrawableVisible is false, don't show the Button.
     */
    private class TextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            // Also runs after a tap clears the text, which then hides the button.
            boolean isVisible = getText().toString().length() < 1 ? false : true;
            setClearDrawableVisible(isVisible);
        }
    }
}

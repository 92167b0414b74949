package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Base of the composed bars. Subclasses inflate their own layout into this view in findViews,
 * through mLayoutInflater, and keep the result in mInflateLayout.
 */
public abstract class BaseLayout extends FrameLayout {
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected View mInflateLayout;

    public BaseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public abstract void findViews();

    public View getInflateLayout() {
        return mInflateLayout;
    }
}

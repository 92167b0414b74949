package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * A whole page built in code: a navigation bar, a strip under it that pages may fill or hide, and
 * the content area where the page puts its own layout (mContentLayout). Pages with a list keep it
 * in mListView.
 */
public class BasePageLayout extends LinearLayout {
    private static final String TAG = "BasePageLayout";

    protected LayoutInflater mLayoutInflater;
    protected View mInflateLayout;
    protected BCNavigationBar mNavigationBar;
    protected FrameLayout mUnderBarLayout;
    protected RelativeLayout mContentLayout;
    protected ListView mListView;

    public BasePageLayout(Context context) {
        this(context, null);
    }

    public BasePageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasePageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        mLayoutInflater = LayoutInflater.from(context);

        mNavigationBar = new BCNavigationBar(context);
        addView(mNavigationBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mUnderBarLayout = new FrameLayout(context);
        addView(mUnderBarLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mContentLayout = new RelativeLayout(context);
        addView(mContentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public BCNavigationBar getNavigationBar() {
        return mNavigationBar;
    }
}

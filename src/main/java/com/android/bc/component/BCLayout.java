/*
 * Hosts one inflated layout resource that fills the whole frame, and gives subclasses a hook for
 * wiring listeners.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The super class for Layout.
 *
 */
public class BCLayout extends FrameLayout {
    private static final String TAG = "BCLayout";
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected View mInflateLayout;
    private int mLayoutRes = 0;

    /**
     * Each constructor stores the context and resource id before calling findViews, which reads
     * both, and then setListener. Both run from the constructor, so subclass overrides run before
     * subclass field initializers.
     */
    public BCLayout(Context context, int mResource) {
        super(context);
        mContext = context;
        mLayoutRes = mResource;
        findViews();
        setListener();
    }

    public BCLayout(Context context, AttributeSet attrs, int mResource) {
        super(context, attrs);
        mContext = context;
        mLayoutRes = mResource;
        findViews();
        setListener();
    }

    public BCLayout(Context context, AttributeSet attrs, int defStyleAttr, int mResource) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mLayoutRes = mResource;
        findViews();
        setListener();
    }

    public void findViews() {
        mLayoutInflater = LayoutInflater.from(mContext);
        // Inflated without a parent, so the root's XML layout params are dropped and the
        // MATCH_PARENT params below size it to the frame.
        mInflateLayout = mLayoutInflater.inflate(mLayoutRes, null, false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(mInflateLayout, params);
    }

    public View getInflateLayout() {
        return mInflateLayout;
    }

    /**
     * Empty hook for subclasses to attach listeners once the layout exists.
     */
    public void setListener() {

    }

}

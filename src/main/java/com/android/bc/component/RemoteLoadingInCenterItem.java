/*
 * Layout that inflates a text label and a LoadingImage into itself and swaps between them: while
 * loading only the spinner shows, and afterwards only the text.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;

public class RemoteLoadingInCenterItem extends LinearLayout {
    private TextView mContentTv;
    private LoadingImage mLoadingImageView;

    public RemoteLoadingInCenterItem(Context context) {
        super(context);
        initViews(context);
    }

    public RemoteLoadingInCenterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RemoteLoadingInCenterItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Inflation attaches the layout to this view, so the returned view is this and the lookups
     * search the inflated children; both views must be found before any other method is called.
     */
    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.remote_loading_in_center_item_layout, this, true);
        mContentTv = (TextView) view.findViewById(R.id.loading_in_center_content_tv);
        mLoadingImageView = (LoadingImage) view.findViewById(R.id.loading_in_center_loading_image);
    }

    public void setData(String content) {
        mContentTv.setText(content);
    }

    public void startLoading() {
        mLoadingImageView.setVisibility(View.VISIBLE);
        mContentTv.setVisibility(View.GONE);
        mLoadingImageView.startAnimation();
    }

    /**
     * Stops the animation before hiding the spinner and restores the text; calling it without
     * startLoading just shows the text.
     */
    public void stopLoading() {
        mLoadingImageView.stopAnimation();
        mLoadingImageView.setVisibility(View.GONE);
        mContentTv.setVisibility(View.VISIBLE);
    }
}

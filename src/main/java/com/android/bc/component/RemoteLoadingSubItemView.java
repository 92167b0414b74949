/*
 * Row layout holding a content label, an optional right-hand message and a LoadingImage spinner
 * that can be started and stopped independently of the text.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;

public class RemoteLoadingSubItemView extends LinearLayout {
    private TextView mContentTv;
    private LoadingImage mLoadingImageView;

    private TextView mExplainTv;
    private TextView mTvMsg;
    
    public RemoteLoadingSubItemView(Context context) {
        super(context);
        initViews(context);
    }

    public RemoteLoadingSubItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RemoteLoadingSubItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * All four child views are looked up once here, and the other methods depend on them being
     * present in the inflated layout.
     */
    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.remote_loading_sub_item_view_layout, this, true);

        mContentTv = (TextView) view.findViewById(R.id.remote_loading_content_tv);
        mExplainTv = (TextView) view.findViewById(R.id.remote_loading_tv_explain);
        mTvMsg = (TextView) view.findViewById(R.id.tv_msg);
        mLoadingImageView = (LoadingImage) view.findViewById(R.id.remote_loading_load_view);
    }

    public void setData(String content) {
        mContentTv.setText(content);
    }

    /**
     * Takes a string resource id, not text, and makes the message visible; nothing in this class
     * hides it again.
     */
    public void setRightData(int strResId) {
        mTvMsg.setVisibility(VISIBLE);
        mTvMsg.setText(strResId);
    }

    /**
     * Unlike the centred loading item, the content text stays visible while the spinner runs.
     */
    public void startLoading() {
        mLoadingImageView.setVisibility(View.VISIBLE);
        mLoadingImageView.startAnimation();
    }

    /**
     * GONE removes the spinner from layout, not just from sight.
     */
    public void stopLoading() {
        mLoadingImageView.stopAnimation();
        mLoadingImageView.setVisibility(View.GONE);
    }
}

/*
 * Settings-style row showing a label, a right-hand value, an optional explanation and a bottom
 * divider. The isBottom flag swaps the divider's background between a divider drawable and a card
 * background colour, whereas hideBottomLine removes the divider from layout.
 */
package com.android.bc.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.bc.R;

public class RemoteSubItemView extends FrameLayout {

    private TextView mTvRemoteSub;
    private TextView mTvSubRight;
    private View mVRemoteSubLine;
    private TextView mExplainTv;

    public RemoteSubItemView(Context context) {
		super(context);
        initViews(context);
    }

	public RemoteSubItemView(Context context, AttributeSet attr) {
        super(context, attr);
        initViews(context);
    }

	public RemoteSubItemView(Context context, AttributeSet attr,
			int defStyle) {
		super(context, attr, defStyle);
		initViews(context);
	}

    private void initViews(Context context) {
        View view  = LayoutInflater.from(context).inflate(R.layout.remote_sub_item, this,true);
        mTvRemoteSub = (TextView) view.findViewById(R.id.tv_remote_sub);
        mTvSubRight = (TextView) view.findViewById(R.id.tv_sub_right);
        mVRemoteSubLine = view.findViewById(R.id.v_remote_sub_line);

        mExplainTv = (TextView) view.findViewById(R.id.tv_explain);
    }

    /**
     * The label comes from a string resource id, and this overload leaves the explanation text and
     * its visibility as they were.
     */
    public void setData(int subContentId, String subContentValue, boolean isBottom) {
        mTvRemoteSub.setText(subContentId);
        mTvSubRight.setText(subContentValue);
        mVRemoteSubLine.setBackgroundResource(isBottom ? R.color.card_color_background : R.drawable.divide_line_setting);
    }

    public void setData(String subContent, String subContentValue, boolean isBottom, String explain) {
        mTvRemoteSub.setText(subContent);
        mTvSubRight.setText(subContentValue);
        mVRemoteSubLine.setBackgroundResource(isBottom ? R.color.card_color_background : R.drawable.divide_line_setting);

        // TextUtils.isEmpty treats null and zero-length alike, so either one collapses the
        // explanation with GONE.
        if (TextUtils.isEmpty(explain)) {
            mExplainTv.setVisibility(GONE);
        } else {
            mExplainTv.setVisibility(VISIBLE);
            mExplainTv.setText(explain);
        }
    }

    /**
     * Uses the same divider rule as both setData overloads, for changing position alone without
     * resetting the text.
     */
    public void setIsBottomItem(boolean isBottom){
        mVRemoteSubLine.setBackgroundResource(isBottom ? R.color.card_color_background : R.drawable.divide_line_setting);
    }

    /**
     * GONE frees the divider's space, and a later setIsBottomItem only changes its background
     * without making it visible again.
     */
    public void hideBottomLine() {
        mVRemoteSubLine.setVisibility(GONE);
    }
}

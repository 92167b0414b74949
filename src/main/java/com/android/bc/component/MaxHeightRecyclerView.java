package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.util.Utility;

/**
 * A list that grows with its rows up to a most height, then scrolls: by default half of the
 * screen, so a list in a dialog or a drop-down never pushes the rest off the screen.
 */
public class MaxHeightRecyclerView extends RecyclerView {
    private static final String TAG = "MaxHeightRecyclerView";

    private int mMaxHeight;

    public MaxHeightRecyclerView(Context context) {
        this(context, null);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxHeight = context.getResources().getDisplayMetrics().heightPixels / 2;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int mode = MeasureSpec.getMode(heightSpec);
        int size = MeasureSpec.getSize(heightSpec);
        int limit = mMaxHeight > 0 ? mMaxHeight : (int) Utility.dip2px(300);
        if (mode == MeasureSpec.UNSPECIFIED || size > limit) {
            heightSpec = MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}

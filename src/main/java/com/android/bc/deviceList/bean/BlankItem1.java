/*
 * Holds the pixel height of a spacer row and builds a BlankItemHolder1 over the blank_item1
 * layout.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import android.util.TypedValue;

import com.android.bc.R;
import com.android.bc.global.GlobalApplication;
import com.android.bc.deviceList.viewholder.BlankItemHolder1;

/**
 * Empty spacer row whose height (in pixels) is set per item.
 */
public class BlankItem1 implements Viewable {
    public float height;

    /**
     * A spacer of the default height, 10 dp.
     */
    public BlankItem1() {
        // applyDimension converts 10 dp to pixels using the display density, so on a screen with
        // density 3.0 the height is 30 px. The resources are read through
        // GlobalApplication.getInstance(), so the application instance must exist before this
        // constructor runs.
        this(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                GlobalApplication.getInstance().getResources().getDisplayMetrics()));
    }

    public BlankItem1(float height) {
        this.height = height;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        return new BlankItemHolder1(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.blank_item1;
    }
}

/*
 * Supplies RecyclerView item insets for one of three layout types chosen at construction. The
 * constructor converts the dp spacing to pixels with Utility.dip2px and halves it, so two
 * neighbouring items that each contribute half meet at the full spacing. getItemOffsets then
 * widens or zeroes the insets of the first and last items and, for vertical lists, of items that
 * are not a RelativeLayout.
 */
package com.android.bc.deviceList;

import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.util.Utility;

/**
 * ItemDecoration used for RecyclerView item's space.
 */
public class BCItemDecor extends RecyclerView.ItemDecoration {

    private static final String TAG = "BCItemDecor";
    public static final int TYPE_HORIZONTAL = 0x00;
    public static final int TYPE_VERTICAL = 0x01;
    public static final int TYPE_GRID = 0x02;

    private int space;
    private int type;
    public static final int PADDING = Utility.dip2px(10);

    /**
     * BCItemDecor constructor.
     * @param space  unit dp.
     * @param type   Layout Manager type.
     */
    public BCItemDecor(int space, int type){
        this.type = type;
        // Integer halving drops any odd pixel: if dip2px returns 21, space becomes 10, and the gap
        // between two items is 20.
        this.space = (int) Utility.dip2px(space) / 2;
    }


    @Override
    public void getItemOffsets(
            @NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {

        int pos = parent.getChildLayoutPosition(view);
        boolean isFirst = pos == 0;
        // Relies on the parent having an adapter; the last position is item count minus one, so in
        // a single-item list the item is both first and last.
        boolean isLast = pos == parent.getAdapter().getItemCount() - 1;

        switch (type){
            case TYPE_HORIZONTAL:
                outRect.top = 0;
                outRect.bottom = 0;

                // The first and last items get their own side padding.
                outRect.left = isFirst ? PADDING : space;
                // The last item's right inset is computed the same way as PADDING, so both ends of
                // the row get the same padding.
                outRect.right = isLast ? Utility.dip2px(10) : space;
                break;

            // The first item has no top inset, and the last gets a bottom inset of 250 dp
            // converted to pixels, far larger than the normal spacing, which leaves empty room
            // below the list.
            case TYPE_VERTICAL:
                // Top boundary handling
                outRect.top = isFirst ? 0 : space;
                // Bottom boundary handling
                outRect.bottom = isLast ? Utility.dip2px(250) : space;

                // Items that are not a RelativeLayout get side padding.
                boolean isVideoList = !(view instanceof RelativeLayout);
                outRect.left = isVideoList ? PADDING : 0;
                outRect.right = isVideoList ? PADDING : 0;
                break;
            case TYPE_GRID:
                // Grid items get half the spacing on every side, so adjacent items are a full
                // spacing apart while the outer edges get half; the case then falls into an empty
                // default.
                outRect.top = this.space;
                outRect.bottom = this.space;
                outRect.left = this.space;
                outRect.right = this.space;
            default:
        }
    }
}

/*
 * Shows a list of names as fixed-size tiles, marking one selected index and showing a spinner on
 * the indexes listed as saving. setModel replaces the names, the saving indexes and the selection
 * with copies of the given lists, and does not notify the view itself. setSelectedPosition
 * notifies only the old and the new tile. Each bind works out the tile's look from the current
 * state, and a tap reports the holder's current adapter position to the listener.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The preset positions of a camera as tiles with their names. The selected one is marked in blue;
 * those being saved show a spinner. A tap is reported with the tile's position.
 */
public class PositionPickAdapter extends RecyclerView.Adapter<PositionPickAdapter.PositionHolder> {
    private static final String TAG = "PositionPickAdapter";

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    private final Context mContext;
    private final List<String> mNames = new ArrayList<>();
    /**
     * Adapter positions whose tiles show the spinner; each bind checks them with contains, so
     * duplicates change nothing.
     */
    private final List<Integer> mSavingIndexes = new ArrayList<>();
    /**
     * -1 means no tile is selected; any value outside 0..size-1 also matches no tile.
     */
    private int mSelectedPosition = -1;
    private int mItemImgRes;
    private OnItemClickListener mOnItemClickListener;

    public PositionPickAdapter(Context context) {
        mContext = context;
    }

    /**
     * @param names            the name of each tile
     * @param selectedPosition the selected tile, or -1
     * @param savingIndexes    the tiles being saved; may be null
     */
    public void setModel(List<String> names, int selectedPosition, List<Integer> savingIndexes) {
        // The items are copied, so later changes to the caller's lists do not reach the adapter; a
        // null list leaves that part empty.
        mNames.clear();
        if (names != null) {
            mNames.addAll(names);
        }
        mSavingIndexes.clear();
        if (savingIndexes != null) {
            mSavingIndexes.addAll(savingIndexes);
        }
        mSelectedPosition = selectedPosition;
    }

    /**
     * A picture behind each tile instead of the plain rounded box.
     */
    public void setItemImgRes(@DrawableRes int resId) {
        // 0 means no picture, and onBindViewHolder then builds the rounded box instead.
        mItemImgRes = resId;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setSelectedPosition(int position) {
        int old = mSelectedPosition;
        mSelectedPosition = position;
        // Only positions inside the current names are notified; e.g. going from -1 to 2 refreshes
        // only tile 2, and going from 2 to 5 with three names also refreshes only tile 2.
        if (old >= 0 && old < mNames.size()) {
            notifyItemChanged(old);
        }
        if (position >= 0 && position < mNames.size()) {
            notifyItemChanged(position);
        }
    }

    public boolean getIsHasSelectedPosition() {
        // True only when the selection points at an existing tile, so an index left over from a
        // longer list counts as none.
        return mSelectedPosition >= 0 && mSelectedPosition < mNames.size();
    }

    @NonNull
    @Override
    public PositionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PositionHolder(mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull PositionHolder holder, int position) {
        boolean isSelected = position == mSelectedPosition;
        // Every bind sets text, colours, background and spinner from the current state, because
        // holders are reused across positions.
        boolean isSaving = mSavingIndexes.contains(position);
        holder.mName.setText(mNames.get(position));
        holder.mName.setTextColor(isSelected ? Utility.getResColor(R.color.common_blue)
                : (Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333));
        if (mItemImgRes != 0) {
            holder.itemView.setBackgroundResource(mItemImgRes);
        } else {
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(Utility.dip2px(6));
            background.setColor(Utility.getIsNightMode() ? 0xFF2B2B2B : 0xFFF2F2F2);
            // Unselected tiles get a fully transparent border rather than no border.
            background.setStroke((int) Utility.dip2px(1),
                    isSelected ? Utility.getResColor(R.color.common_blue) : 0x00000000);
            holder.itemView.setBackground(background);
        }
        holder.mLoading.setVisibility(isSaving ? View.VISIBLE : View.GONE);
        if (isSaving) {
            holder.mLoading.startAnimation();
        } else {
            holder.mLoading.stopAnimation();
        }
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                // The position is read when the tap happens, not taken from the bind, so it stays
                // right if tiles moved since; it can be RecyclerView.NO_POSITION while the tile is
                // being removed.
                mOnItemClickListener.onItemClickListener(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mNames.size();
    }

    static class PositionHolder extends RecyclerView.ViewHolder {
        final TextView mName;
        final LoadingImage mLoading;

        PositionHolder(Context context) {
            // The root is a 56 dp square frame with a 4 dp margin on each side; the name fills it,
            // and a 20 dp spinner added after the name is centred on top of it.
            super(new FrameLayout(context));
            FrameLayout root = (FrameLayout) itemView;
            int size = (int) Utility.dip2px(56);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
            int margin = (int) Utility.dip2px(4);
            params.setMargins(margin, margin, margin, margin);
            root.setLayoutParams(params);

            mName = new TextView(context);
            mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mName.setGravity(Gravity.CENTER);
            mName.setMaxLines(2);
            root.addView(mName, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            mLoading = new LoadingImage(context);
            int spinner = (int) Utility.dip2px(20);
            root.addView(mLoading, new FrameLayout.LayoutParams(spinner, spinner, Gravity.CENTER));
        }
    }
}

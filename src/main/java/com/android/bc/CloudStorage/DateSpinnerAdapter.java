/*
 * Backs a RecyclerView list of integer values, where the ALL value is shown as a "view all" label
 * instead of a number. It tracks one selected position and a list of disabled values. Each bind
 * does three things: disabled values get no click handler and a dimmed color, enabled rows get a
 * click handler, and the selected row is tinted blue. A click updates the selection through
 * setSelectedPosition, which redraws every row, then reports the position, the value and whether
 * the selection changed. setModel only swaps the list reference, so the display refreshes on the
 * next notify from a selection or disable setter.
 */
package com.android.bc.CloudStorage;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class DateSpinnerAdapter extends RecyclerView.Adapter<DateSpinnerAdapter.ViewHolder> {
    private List<Integer> mList = new ArrayList<>();
    private List<Integer> mDisableValueList = new ArrayList<>();
    /**
     * A value of -1 means nothing is selected; getSelectedValue, isSelectNone and
     * getIsHasSelectedPosition treat any negative index as no selection.
     */
    private int mSelectedIndex = -1;

    /**
     * Sentinel stored in the list itself; a row holding this value shows the view-all label rather
     * than its number.
     */
    public static final int ALL = Integer.MAX_VALUE;
    public static final int ALL_INDEX = 0;

    private Context mContext;
    private LayoutInflater inf;

    public DateSpinnerAdapter(Context context) {
        inf = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inf.inflate(R.layout.video_date_spinner_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position != position on screen, it's to get the data.
        if (null == holder) {
            return;
        }
        int value = mList.get(position);
        holder.itemView.setBackgroundResource(R.drawable.video_drawer_item_selector);
        // The disable check matches the row's value, not its position, and a null list counts as
        // nothing disabled. The listener is cleared because recycled holders may still carry one
        // from an earlier enabled binding.
        if (mDisableValueList != null && mDisableValueList.contains(value)) {
            holder.itemView.setOnClickListener(null);
            holder.itemName.setTextColor(Utility.getIsNightMode()
                    ? 0xFF424242 : 0xFFE1E1E1);
        } else {
            // The listener is reinstalled on every bind so a holder recycled from a disabled row
            // becomes clickable again.
            itemOnClick((ViewHolder) holder);
            Log.d(getClass().getName(), "fortest (onBindViewHolder) --- mSelectedIndex = " + mSelectedIndex);
            // Selection is compared by position, so a value that is both selected and disabled
            // still shows the disabled color, because that branch wins.
            if (mSelectedIndex == position) {
                holder.itemName.setTextColor(Utility.getResColor(R.color.common_blue_text));
            } else {
                holder.itemName.setTextColor(Utility.getIsNightMode() ? 0xFF999999 : 0xFF777777);
            }

        }

        if (value == ALL) {
            holder.itemName.setText(R.string.common_view_all_button);
        } else {
            // String concatenation turns the int into its decimal text, e.g. 15 becomes "15".
            holder.itemName.setText("" + mList.get(position));
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * No range check happens here; getSelectedValue guards against an out-of-range index instead.
     */
    public void setSelectedPosition(int position) {
        mSelectedIndex = position;
        notifyDataSetChanged();
    }

    public boolean getIsHasSelectedPosition() {
        return mSelectedIndex >= 0;
    }

    /**
     * Keeps the caller's list reference, so enableAll clears that same list in place.
     */
    public void setDisableValueList(List<Integer> disableValueList) {
        this.mDisableValueList = disableValueList;
        notifyDataSetChanged();
    }

    public void enableAll() {
        if (mDisableValueList != null) {
            mDisableValueList.clear();
            notifyDataSetChanged();
        }
    }

    private void itemOnClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(view -> {
            // Reads the holder's position at click time rather than the bind-time position, so
            // shifted rows report where they are now.
            int position = holder.getLayoutPosition();
            Log.d(getClass().getName(), "fortest (onClick) ---position = " + position);
            // Computed before setSelectedPosition overwrites the index; with row 2 selected,
            // tapping row 2 gives false and tapping row 4 gives true.
            boolean isSelectChanged = (position != mSelectedIndex);
            setSelectedPosition(position);
            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClickListener(
                        holder.itemView,
                        position,
                        mList.get(position),
                        isSelectChanged);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position, int value, boolean isSelectChanged);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }

    private OnItemClickListener mOnItemClickListener;

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemName;

        public ViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.text);
        }
    }

    public void setModel(List<Integer> list) {
        mList = list;
    }


    /**
     * Out-of-range indexes yield -1, e.g. index 5 on a three-item list, or the -1 left by
     * selectNone.
     */
    public int getSelectedValue() {
        if (mSelectedIndex < 0 || mSelectedIndex >= mList.size()) {
            return -1;
        }
        return mList.get(mSelectedIndex);
    }

    public void selectNone() {
        mSelectedIndex = -1;
        notifyDataSetChanged();
    }

    public boolean isSelectNone() {
        return mSelectedIndex < 0;
    }

    public List<Integer> getList() {
        return mList;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }
}

/*
 * Backs a RecyclerView list of strings where one row at a time is highlighted blue. A click moves
 * the selection with setSelectedPosition, which redraws every row, then reports the position and
 * whether the selection changed. setModel replaces both the list and the selected index and
 * refreshes the view.
 */
package com.android.bc.CloudStorage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectAdapter extends RecyclerView.Adapter<SingleSelectAdapter.ViewHolder> {
    private List<String> mList = new ArrayList<>();
    /**
     * A value of -1 means no row is selected, and getIsHasSelectedPosition then returns false.
     */
    private int mSelectedIndex = -1;

    private Context mContext;
    private LayoutInflater inf;

    public SingleSelectAdapter(Context context) {
        inf = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inf.inflate(R.layout.single_select_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position != position on screen, it's to get the data.
        if (null == holder) {
            return;
        }
        // The click handler is attached only when a listener exists at bind time, so set it before
        // rows are bound; rows bound earlier stay unclickable until they are rebound.
        if (null != mOnItemClickListener) {
            itemOnClick((ViewHolder) holder);
        }

        holder.itemName.setText(mList.get(position));

        // The selected row gets the blue text color; the others get a gray chosen by night mode.
        if (mSelectedIndex == position) {
            holder.itemName.setTextColor(Utility.getResColor(R.color.common_blue_text));
        } else {
            holder.itemName.setTextColor(Utility.getIsNightMode() ? 0xFF999999 : 0xFF777777);
        }
        holder.itemView.setBackgroundResource(R.drawable.video_drawer_item_selector);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setSelectedPosition(int position) {
        mSelectedIndex = position;
        notifyDataSetChanged();
    }

    public boolean getIsHasSelectedPosition() {
        return mSelectedIndex >= 0;
    }

    private void itemOnClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(view -> {
            int position = holder.getLayoutPosition();
            // Computed before the index is overwritten, so tapping the already-selected row
            // reports false.
            boolean isSelectChanged = (position != mSelectedIndex);
            setSelectedPosition(position);
            mOnItemClickListener.onItemClickListener(holder.itemView, position, isSelectChanged);
        });
    }

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position, boolean isSelectChanged);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }

    private OnItemClickListener mOnItemClickListener;

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemName;

        public ViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
        }
    }

    /**
     * The index is not checked against the list, e.g. index 3 with two items highlights no row.
     */
    public void setModel(List<String> list, int defaultSelectedIndex) {
        mSelectedIndex = defaultSelectedIndex;
        mList = list;
        notifyDataSetChanged();
    }


}

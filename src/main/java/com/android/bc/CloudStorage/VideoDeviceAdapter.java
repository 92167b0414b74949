/*
 * Binds DeviceInfo rows into single_select_item views and tracks one selected index. Colours are
 * chosen at each bind from getCanSelect and mSelectedIndex. A click re-reads the row at the
 * holder's current position and moves the selection only to a selectable row, redrawing the list.
 * It then reports the position and selectability to the listener, also for rejected clicks. Each
 * setModel overload replaces list and selection together; the three-argument one changes mShowAll
 * first.
 */
package com.android.bc.CloudStorage;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The device list of the cloud video drawer. The selected row is drawn blue. Unless showAll is set,
 * a device that is neither in the plan nor shared is drawn grey and reported as not selectable.
 */
public class VideoDeviceAdapter extends RecyclerView.Adapter<VideoDeviceAdapter.ViewHolder> {
    private List<VideoSelectDrawer.DeviceInfo> mList = new ArrayList<>();
    /**
     * -1 means no row is selected. setModel accepts any index, and one outside the list simply
     * colours no row blue.
     */
    private int mSelectedIndex = -1;
    /**
     * True by default, so every row is selectable until setModel is called with showAll false.
     */
    private boolean mShowAll = true;
    private int mGravity = Gravity.START | Gravity.CENTER_VERTICAL;

    private LayoutInflater inf;

    private OnItemClickListener mOnItemClickListener;

    public VideoDeviceAdapter(Context context) {
        inf = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inf.inflate(R.layout.single_select_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoSelectDrawer.DeviceInfo info = mList.get(position);
        holder.itemName.setText(info.name);
        holder.itemName.setGravity(mGravity);
        boolean canSelect = getCanSelect(info);
        if (!canSelect) {
            // Rows that can't be chosen get a dimmer text colour than normal rows, with separate
            // values for night and day mode.
            holder.itemName.setTextColor(Utility.getIsNightMode() ? 0xFF424242 : 0xFFE1E1E1);
        } else if (mSelectedIndex == position) {
            holder.itemName.setTextColor(Utility.getResColor(R.color.common_blue_text));
        } else {
            holder.itemName.setTextColor(Utility.getIsNightMode() ? 0xFF999999 : 0xFF777777);
        }
        holder.itemView.setBackgroundResource(R.drawable.video_drawer_item_selector);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind, because the list
            // may have changed since. A detached holder gives -1 and is ignored.
            int clickPosition = holder.getLayoutPosition();
            if (clickPosition < 0 || clickPosition >= mList.size()) {
                return;
            }
            boolean clickCanSelect = getCanSelect(mList.get(clickPosition));
            // A device that can't be chosen keeps the current selection.
            if (clickCanSelect) {
                mSelectedIndex = clickPosition;
                // The whole list is redrawn so the previously selected row loses its blue colour
                // too.
                notifyDataSetChanged();
            }
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClickListener(holder.itemView, clickPosition, clickCanSelect);
            }
        });
    }

    private boolean getCanSelect(VideoSelectDrawer.DeviceInfo info) {
        // A device with isPlanDevice and isShareDevice both false is selectable only while
        // mShowAll is true.
        return mShowAll || info.isPlanDevice || info.isShareDevice;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
        notifyDataSetChanged();
    }

    public void setModel(List<VideoSelectDrawer.DeviceInfo> list, int selectedIndex) {
        // The list is kept by reference, not copied, so later changes by the caller appear at the
        // next redraw.
        mList = list == null ? new ArrayList<>() : list;
        mSelectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setModel(List<VideoSelectDrawer.DeviceInfo> list, int selectedIndex, boolean showAll) {
        // Set before delegating, so the single notifyDataSetChanged in setModel redraws with the
        // new rule.
        mShowAll = showAll;
        setModel(list, selectedIndex);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position, boolean canSelect);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemName;

        ViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
        }
    }
}

/*
 * Shows one text row per string in a supplied list, using the battery alarm item layout and
 * putting each string into its name view. Clicks are passed to an optional listener with the row's
 * position at click time. The listener has to be set before rows are bound, because click handlers
 * are attached only while a row is being bound.
 */
package com.android.bc.deviceconfig.BatteryInfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;

import java.util.List;

public class RecyclerBatteryGridViewAdapter extends RecyclerView.Adapter<RecyclerBatteryGridViewAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Only the reference is stored, so the caller's later edits to this list are what get shown.
     * RecyclerView redraws them only after a notify call.
     */
    private List<String> data;
    private boolean isCompleteFill = false;
    private LayoutInflater inf;


    public RecyclerBatteryGridViewAdapter(Context context, List<String> data) {
        mContext = context;
        this.data = data;
        inf = LayoutInflater.from(context);
    }

    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;

    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener onRecyclerViewItemListener) {
        mOnRecyclerViewItemListener = onRecyclerViewItemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inf.inflate(R.layout.camera_battery_alarm_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder == null){
            return ;
        }
        // With no listener set, bound rows get no click handler. Setting a listener later reaches
        // existing rows only after they are bound again.
        if (mOnRecyclerViewItemListener != null) {
            itemOnClick(holder);
        }
        holder.cameraName.setText(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView cameraName;

        public ViewHolder(View view) {
            super(view);
            cameraName = view.findViewById(R.id.camera_name);
        }
    }

    private void itemOnClick(RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, not captured at bind time, so a
            // recycled holder reports the row it shows now.
            int position = holder.getLayoutPosition();
            mOnRecyclerViewItemListener.onItemClickListener(holder.itemView, position);
        });
    }

    public interface OnRecyclerViewItemListener {
        void onItemClickListener(View view, int position);
    }
}

/*
 * Shows a list of channels as cards, marks the selected one with a blue stroke, and reports taps
 * to a delegate. The adapter keeps selectedIndex, which is seeded by the constructor and can be
 * read or replaced from outside. A tap on a selectable card calls the delegate first, then stores
 * the position and rebinds every card so only the matching card keeps the blue stroke. Cards whose
 * channel reports video lost are dimmed, get the plain stroke and have no click listener.
 * SpaceItemDecoration is an inner class because it reads the adapter's list to find the last item.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.devicemanager.Channel;
import com.android.bc.util.Utility;

import java.util.List;

public class RemoteSettingChannelAdapter extends RecyclerView.Adapter<RemoteSettingChannelAdapter.ViewHolder> {
    private List<Channel> mChannelList;
    private int lastSelectedIndex = -1;
    /**
     * Adapter position into mChannelList, not a channel id; -1 means no card is selected.
     */
    private int selectedIndex = -1;
    public ChannelListDelegate delegate;
    private Context context;
    private RecyclerView recyclerView;

    public RemoteSettingChannelAdapter(List<Channel> list, ChannelListDelegate delegate, int index, Context context) {
        super();
        mChannelList = list;
        this.delegate = delegate;
        selectedIndex = index;
        this.context = context;
    }

    interface ChannelListDelegate {
        void onSelectChannelClick(Channel item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView channelNameTv;
        private LinearLayout mCardView;

        public ViewHolder(View view) {
            super(view);
            channelNameTv = (TextView) view.findViewById(R.id.channel_name);
            mCardView = view.findViewById(R.id.card_view_layout);
            // Each card colours its own stroke, so it must not share the drawable state.
            mCardView.getBackground().mutate();
        }
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        public SpaceItemDecoration() {

        }

        /**
         * The first card gets a dp_15 left gap and every card a dp_8 right gap, except the last,
         * which gets dp_15 on the right instead. With one channel, position 0 is both first and
         * last, so it gets dp_15 on both sides.
         */
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = (int) Utility.getResDimention(R.dimen.dp_15);
            }
            outRect.right = (int) Utility.getResDimention(R.dimen.dp_8);
            if (parent.getChildLayoutPosition(view) == mChannelList.size() - 1) {
                outRect.right = (int) Utility.getResDimention(R.dimen.dp_15);
            }
        }
    }

    public SpaceItemDecoration mSpaceItemDecoration = new SpaceItemDecoration();

    @NonNull
    @Override
    public RemoteSettingChannelAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.remote_setting_device_item, parent, false);
        // Assumes the parent passed in is the RecyclerView itself.
        recyclerView = (RecyclerView) parent;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RemoteSettingChannelAdapter.ViewHolder holder, final int position) {
        holder.channelNameTv.setText(mChannelList.get(position).getName());
        // Video-lost channels take this branch whatever selectedIndex says, so a lost channel at
        // the selected position still shows the plain stroke.
        if (mChannelList.get(position).getIsVideoLostFromSDK()) {
            // cannot be selected
            holder.itemView.setAlpha(0.5f);
            ((GradientDrawable) holder.mCardView.getBackground()).setStroke(5, Utility.getIsNightMode() ? 0xFF2A2A2B : Color.WHITE);
            // Holders are recycled, so clearing the listener stops a holder that was bound earlier
            // to a selectable channel from keeping its tap handler.
            holder.itemView.setOnClickListener(null);
        } else {
            holder.itemView.setAlpha(1.0f);
            holder.itemView.setOnClickListener(v -> {
                // The delegate is told before selectedIndex changes, and notifyDataSetChanged
                // rebinds all cards so the old selection loses its blue stroke.
                delegate.onSelectChannelClick(mChannelList.get(position));
                selectedIndex = position;
                notifyDataSetChanged();
            });

            // Stroke width 5 is in pixels; the plain stroke colour depends on night mode.
            if (selectedIndex == position) {
                ((GradientDrawable) holder.mCardView.getBackground()).setStroke(5, context.getResources().getColor(R.color.common_blue));
                Log.d(this.getClass().toString(), "onBindViewHolder: ");
            } else {
                ((GradientDrawable) holder.mCardView.getBackground()).setStroke(5, Utility.getIsNightMode() ? 0xFF2A2A2B : Color.WHITE);
            }
        }
    }


    @Override
    public int getItemCount() {
        return mChannelList.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Only stores the value; callers must refresh the list before the strokes change.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

}

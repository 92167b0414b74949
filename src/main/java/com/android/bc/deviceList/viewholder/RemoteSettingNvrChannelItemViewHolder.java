/*
 * Shows one channel card in a list: it binds the channel name, styles the card border and opacity
 * from the item's channel state, and passes taps to the item's own listener unless the channel is
 * disabled.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.RemoteSettingNvrChannelItem;

public class RemoteSettingNvrChannelItemViewHolder extends RemoteViewHolder<RemoteSettingNvrChannelItem> {

    private TextView mChannelNameTv;
    private LinearLayout mChannelCardViewLayout;

    public RemoteSettingNvrChannelItemViewHolder(View itemView) {
        super(itemView);

        mChannelNameTv = itemView.findViewById(R.id.channel_name);
        mChannelCardViewLayout = itemView.findViewById(R.id.channel_card);
    }

    @Override
    public void bindViewData(final RemoteSettingNvrChannelItem data) {
        mChannelNameTv.setText(data.getChannelName());

        // The cast assumes the card background is a GradientDrawable. mutate() gives this card its
        // own drawable state, so a stroke change is not shared with other views that load the same
        // background.
        GradientDrawable gradientDrawable = (GradientDrawable) mChannelCardViewLayout.getBackground().mutate();

        // 0: available, 1: selected, 2: disabled
        switch (data.getChannelState()){
            // Each state sets a 5-pixel stroke. Only state 1 uses blue, and only state 2 dims the
            // whole row to half opacity.
            case 0:
                itemView.setAlpha(1.0f);
                gradientDrawable.setStroke(5, itemView.getContext().getResources().getColor(R.color.white));
                break;

            case 1:
                itemView.setAlpha(1.0f);
                gradientDrawable.setStroke(5, itemView.getContext().getResources().getColor(R.color.common_blue));
                break;

            case 2:
                itemView.setAlpha(0.5f);
                gradientDrawable.setStroke(5, itemView.getContext().getResources().getColor(R.color.white));
                break;
        }

        itemView.setOnClickListener(v -> {
            // Disabled channels (state 2) keep a click listener but ignore taps. A null listener
            // on the item also turns the tap into a no-op.
            if(null != data.getListener() && 2 != data.getChannelState()){
                data.getListener().onItemClick();
            }
        });
    }
}

/*
 * Binds an IconItem to a row with a title, up to four optional icons and a bottom line, and
 * reports row clicks to the shared item listener. Each icon is shown only when the item gives a
 * non-zero resource id. A zero id sets it to GONE, so the row closes up around it. A click sends
 * the item's tag and whether the row has no end icon.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.IconItem;

public class IconItemHolder extends RemoteViewHolder<IconItem> implements View.OnClickListener {
    private ImageView mImLeft;
    private TextView mTvTitle;
    private ImageView mImRight;
    private ImageView mImEnd;
    private ImageView mImWifiFrequency;
    private final View mVRemoteSubLine;

    /**
     * Kept from the latest bind so onClick reports the item currently shown.
     */
    private IconItem data;

    public IconItemHolder(View itemView) {
        super(itemView);
        mImLeft = (ImageView) itemView.findViewById(R.id.im_left);
        mTvTitle = (TextView) itemView.findViewById(R.id.im_title);
        mImRight = (ImageView) itemView.findViewById(R.id.im_right);
        mImEnd = (ImageView) itemView.findViewById(R.id.im_end);
        mImWifiFrequency = (ImageView) itemView.findViewById(R.id.wifi_frequency);
        mVRemoteSubLine = itemView.findViewById(R.id.v_remote_sub_line);
    }

    @Override
    public void bindViewData(IconItem data) {
        this.data = data;
        // A resource id of 0 means no icon; the same rule holds for the end, right and frequency
        // icons below.
        if (data.getLeftIconRes() != 0) {
            mImLeft.setVisibility(View.VISIBLE);
            mImLeft.setImageResource(data.getLeftIconRes());
        } else {
            mImLeft.setVisibility(View.GONE);
        }

        if (data.getEndIconRes() != 0) {
            mImEnd.setVisibility(View.VISIBLE);
            mImEnd.setImageResource(data.getEndIconRes());
        } else {
            mImEnd.setVisibility(View.GONE);
        }

        if (data.getRightIconRes() != 0) {
            mImRight.setVisibility(View.VISIBLE);
            mImRight.setImageResource(data.getRightIconRes());
        } else {
            mImRight.setVisibility(View.GONE);
        }
        if (data.getFrequencyIconRes() != 0) {
            mImWifiFrequency.setVisibility(View.VISIBLE);
            mImWifiFrequency.setImageResource(data.getFrequencyIconRes());
        } else {
            mImWifiFrequency.setVisibility(View.GONE);
        }

        // Filled items get the card background colour; the others get the divider drawable.
        mVRemoteSubLine.setBackgroundResource(data.isBottomLineFill()?R.color.card_color_background:R.drawable.divide_line_setting);
        mTvTitle.setText(data.getTitle());
        // The click handler is set only when a listener exists at bind time, because onClick calls
        // it without a null check.
        if (mListener != null) {
            itemView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The flag is true exactly when no end icon is set; for example, an end id of 0 sends
        // true.
        mListener.onItemEvent(data.getTag(),data.getEndIconRes() == 0, null);
    }
}

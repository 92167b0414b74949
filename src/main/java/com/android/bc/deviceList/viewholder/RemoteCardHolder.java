/*
 * Binds a RemoteCardItem to a card row with optional left and right images and a coloured title,
 * and forwards taps with the item's tag to the inherited listener.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.RemoteCardItem;

public class RemoteCardHolder extends RemoteViewHolder<RemoteCardItem> {
    private TextView mTitleTv;
    private ImageView mLeftImageView;
    private ImageView mRightImageView;
    private View mPlaceholderView;
    private CardView mCardView;

    public RemoteCardHolder(View itemView) {
        super(itemView);
        mTitleTv = itemView.findViewById(R.id.remote_card_item_title_tv);
        mLeftImageView = itemView.findViewById(R.id.remote_card_item_left_image_view);
        mRightImageView = itemView.findViewById(R.id.remote_card_item_right_image_view);
        mPlaceholderView = itemView.findViewById(R.id.remote_card_item_left_placeholder);
        mCardView = itemView.findViewById(R.id.remote_card_background);
    }

    @Override
    public void bindViewData(RemoteCardItem data) {
        mLeftImageView.setVisibility(data.isShowLeftImage() ? View.VISIBLE : View.GONE);
        // The placeholder shares the left image's visibility, so both appear or vanish together.
        mPlaceholderView.setVisibility(data.isShowLeftImage() ? View.VISIBLE : View.GONE);
        // Image resources are set even when the views are hidden.
        mLeftImageView.setImageResource(data.getLeftImageRes());
        mTitleTv.setText(data.getTitleString());
        mTitleTv.setTextColor(data.getLeftTvColorRes());
        mRightImageView.setImageResource(data.getRightImageRes());
        mRightImageView.setVisibility(data.isShowRightImage() ? View.VISIBLE : View.GONE);
        // The listener is checked at bind time. If none is set yet, this bind gives the row no
        // click handler.
        if (mListener != null) {
            itemView.setOnClickListener(v -> mListener.onItemEvent(data.getTag(), false, null));
        }
    }

}

/*
 * Binds one option of a playback-type picker: left icon, label text, and a check mark shown while
 * the item is selected. Tapping the container reports the item's tag to the item-event listener,
 * then flips the item's selected flag and the check mark in place.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.SelectPlaybackTypeDialogItem;

public class SelectPlaybackTypeDialogItemHolder extends RemoteViewHolder<SelectPlaybackTypeDialogItem> {
    private ImageView mLeftImageView;
    private TextView mContentTv;
    private ImageView mSelectedButton;
    private View mContainer;
    private SelectPlaybackTypeDialogItemHolderDelegate mDelegate;

    public SelectPlaybackTypeDialogItemHolder(View itemView, SelectPlaybackTypeDialogItemHolderDelegate delegate) {
        super(itemView);

        mLeftImageView = itemView.findViewById(R.id.select_alarm_type_dialog_item_left_iamge);
        mContentTv = itemView.findViewById(R.id.select_alarm_type_dialog_item_content_text_view);
        mSelectedButton = itemView.findViewById(R.id.select_alarm_type_dialog_item_type_selected_image_view);
        mContainer = itemView.findViewById(R.id.elect_alarm_type_dialog_item_container);
    }

    @Override
    public void bindViewData(SelectPlaybackTypeDialogItem data) {
        mLeftImageView.setImageResource(data.getLeftImageRes());
        mContentTv.setText(data.getContent());
        mSelectedButton.setVisibility(data.isSelected() ? View.VISIBLE : View.GONE);
        mContainer.setOnClickListener(view -> {
            if(mListener != null) {
                mListener.onItemEvent(data.getTag(), false, null);
            }

            // The event is sent before the flag flips, so a listener that reads the item still
            // sees the state from before the tap. The holder updates the mark itself instead of
            // waiting for a rebind.
            data.setIsSelected(!data.isSelected());
            mSelectedButton.setVisibility(data.isSelected() ? View.VISIBLE : View.GONE);
        });
    }

    public interface SelectPlaybackTypeDialogItemHolderDelegate {
        void onItemSelected();
    }
}

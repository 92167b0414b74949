/*
 * Binds a group title row: it sets the title text and the refresh button, and a tap on refresh
 * reports the title through the listener inherited from RemoteViewHolder.
 */
package com.android.bc.deviceList.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.GroupTitleItem;

public class GroupTitleHolder extends RemoteViewHolder<GroupTitleItem> {
    private final TextView mTvGroupTitle;
    private final View mRefreshButton;

    public GroupTitleHolder(View itemView) {
        super(itemView);
        mTvGroupTitle = itemView.findViewById(R.id.tv_group_title);
        mRefreshButton = itemView.findViewById(R.id.group_title_refresh);
    }

    /**
     * An empty title hides the text but keeps the row as a spacer.
     */
    @Override
    public void bindViewData(GroupTitleItem data) {
        mTvGroupTitle.setText(data.getTitle());
        mTvGroupTitle.setVisibility(TextUtils.isEmpty(data.getTitle()) ? View.INVISIBLE : View.VISIBLE);
        mRefreshButton.setVisibility(data.isShowRefresh() ? View.VISIBLE : View.GONE);
        // The click listener is set again on each bind, so a tap reports the title of the data
        // bound last; mListener is read at tap time, so a listener set after the bind still gets
        // the event.
        mRefreshButton.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemEvent(data.getTitle(), true, null);
            }
        });
    }
}

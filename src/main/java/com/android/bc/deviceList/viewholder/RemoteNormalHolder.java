/*
 * Binds a RemoteNormalItem to a text row with a bottom line style, a text colour and an optional
 * check mark, and reports taps by the item's index.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.RemoteNormalItem;

public class RemoteNormalHolder extends RemoteViewHolder<RemoteNormalItem> {

    private TextView mTvRemoteNormal;
    private View mVRemoteNormalLine;
    private final View mImCheck;

    public RemoteNormalHolder(View itemView) {
        super(itemView);
        mTvRemoteNormal = itemView.findViewById(R.id.tv_remote_normal);
        mVRemoteNormalLine = itemView.findViewById(R.id.v_remote_normal_line);
        mImCheck = itemView.findViewById(R.id.im_check);
    }

    @Override
    public void bindViewData(RemoteNormalItem data) {
        mVRemoteNormalLine.setBackgroundResource(data.isBottomLineFill() ? R.drawable.shadow_shape : R.drawable.shape_line_remote);
        mTvRemoteNormal.setText(data.getText());
        mTvRemoteNormal.setTextColor(data.getTextColor());
        // The check mark needs both pick support and the checked flag.
        mImCheck.setVisibility(data.isSupportPick() && data.isChecked() ? View.VISIBLE : View.GONE);
        // The handler is always set and reads mListener at tap time. It sends the index as a
        // string, so index 3 is sent as "3".
        itemView.setOnClickListener(v -> {
            if (mListener != null) mListener.onItemEvent(data.getIndex() + "", false, null);
        });
    }

}

package com.android.bc.deviceList.viewholder;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.RemoteButtonItem;

/**
 * display a text view bt to set device on off or else ;
 */
public class RedButtonHolder extends RemoteViewHolder<RemoteButtonItem> {
    private TextView mTv;
    private final View mDivide;
    private final Drawable mDivideBg;

    public RedButtonHolder(View itemView) {
        super(itemView);
        mTv = itemView.findViewById(R.id.tv);
        mDivide = itemView.findViewById(R.id.v_remote_sub_line);
        mDivideBg = mDivide.getBackground();
    }

    @Override
    public void bindViewData(RemoteButtonItem item) {
        mTv.setText(item.getText());
        mTv.setGravity(item.getGravity());
        mTv.setTextColor(item.getColor());
        // The typeface is reset only for non-bold items. Fake bold on the paint follows the
        // item's bold flag.
        if (!item.isBold()) mTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTv.getPaint().setFakeBoldText(item.isBold());
        // The click reports the item's text as the event key. With no listener at bind time, no
        // click handler is attached.
        if (mListener != null) {
            itemView.setOnClickListener(v -> mListener.onItemEvent(item.getText(), false, null));
        }

        // The divider style is only replaced when the item asks for it. Otherwise the layout's
        // background is restored.
        if (item.isNotFill()) {
            mDivide.setBackgroundResource(R.drawable.shape_line_remote);
        } else {
            mDivide.setBackground(mDivideBg);
        }
    }

}

/*
 * Binds a DateItem to a list row. It sets the label text, greys the text out when the item is
 * disabled, and shows or hides an underline. Row clicks reach the item's listener only while the
 * item is enabled.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.DateItem;
import com.android.bc.util.Utility;

public class DateItemHolder extends AbsViewHolder<DateItem> {

    /**
     * Both colours come from the night-mode setting once, when the holder is created, so a later
     * theme change is seen only by holders created after it.
     */
    private final int COLOR_DISABLE = Utility.getIsNightMode() ? Color.rgb(66, 66, 66) : Utility.getResColor(R.color.shape_line_e1);
    private final int COLOR_NORMAL = Utility.getIsNightMode() ? Color.WHITE : Color.BLACK;
    private final TextView mTv;
    private final View mUnderline;

    public DateItemHolder(View itemView) {
        super(itemView);
        mTv = (TextView) getView(R.id.date_item_text);
        mUnderline = getView(R.id.date_underline);
    }

    @Override
    public void bindViewData(DateItem data) {
        mTv.setText(data.getText());
        mTv.setTextColor(data.isDisable() ? COLOR_DISABLE : COLOR_NORMAL );
        // INVISIBLE keeps the underline's space, so rows with and without it have the same height.
        mUnderline.setVisibility(data.isUnderline() ? View.VISIBLE : View.INVISIBLE);
        mItemView.setOnClickListener(v -> {
            if (!data.isDisable()) {
                data.getListener().onClick(v);
            }
        });
    }

    @Override
    public void bindViewData(DateItem data, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(DateItem data) {

    }
}

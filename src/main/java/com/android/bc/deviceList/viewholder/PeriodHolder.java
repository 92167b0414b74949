/*
 * Binds one time-period row: the item's start and end are shown as two zero-padded clock strings,
 * and taps on the left and right halves are reported through the inherited listener.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.PeriodItem;

import java.util.Locale;

public class PeriodHolder extends RemoteViewHolder<PeriodItem> {

    public static final String P = "PeriodHolder";
    private LinearLayout llLeft;
    private TextView tvPeriodFrom;
    private ImageView rightImageButton;
    private LinearLayout llRight;
    private TextView tvPeriodTo;

    public PeriodHolder(View itemView) {
        super(itemView);
        llLeft = (LinearLayout) itemView.findViewById(R.id.ll_left);
        tvPeriodFrom = (TextView) itemView.findViewById(R.id.tv_period_from);
        rightImageButton = (ImageView) itemView.findViewById(R.id.right_image_button);
        llRight = (LinearLayout) itemView.findViewById(R.id.ll_right);
        tvPeriodTo = (TextView) itemView.findViewById(R.id.tv_period_to);
    }

    @Override
    public void bindViewData(PeriodItem data) {
        // Locale.US keeps the digits ASCII whatever the device locale, so startHour 7 and
        // startMinute 5 give "07:05".
        tvPeriodFrom.setText(String.format(Locale.US, "%02d:%02d",
                data.getDuration().startHour,
                data.getDuration().startMinute));
        tvPeriodTo.setText(String.format(Locale.US, "%02d:%02d",
                data.getDuration().endHour,
                data.getDuration().endMinute));

        // Click handlers are attached only if a listener is already set when the row is bound. The
        // boolean tells the listener which side was tapped: true for the left (from) half, false
        // for the right (to) half.
        if (mListener != null) {
            llLeft.setOnClickListener(v -> mListener.onItemEvent(P, true,null));
            llRight.setOnClickListener(v -> mListener.onItemEvent(P, false,null));
        }
    }
}

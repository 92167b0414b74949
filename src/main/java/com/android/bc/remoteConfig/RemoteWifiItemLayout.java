/*
 * Builds one row of the Wi-Fi scan list in code: a white row holding the selection mark, the
 * network name, the lock and the signal icon, in that order, with a divider beneath it. Callers
 * fill the row through setParmas and set the divider's inset through setDiverMode.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * One network of the Wi-Fi scan list: signal icon, network name, a lock when it needs a password
 * and a mark when it is the network the device is on.
 */
public class RemoteWifiItemLayout extends LinearLayout {
    private final ImageView mSignalView;
    private final TextView mNameView;
    private final ImageView mLockView;
    private final ImageView mSelView;
    private final View mBottomLine;

    public RemoteWifiItemLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = Utility.dip2px(15);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(Utility.getResColor(R.color.white));
        // The row has no vertical padding, so this minimum keeps it at least 50dp tall even when
        // it holds a single short line.
        row.setMinimumHeight(Utility.dip2px(50));
        row.setPadding(padding, 0, padding, 0);

        mSelView = new ImageView(context);
        mSelView.setImageResource(R.drawable.radio_selected);
        LayoutParams selParams = new LayoutParams(Utility.dip2px(18), Utility.dip2px(18));
        selParams.rightMargin = Utility.dip2px(8);
        row.addView(mSelView, selParams);

        mNameView = new TextView(context);
        mNameView.setTextColor(Utility.getResColor(R.color.text_color_title));
        mNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mNameView.setSingleLine(true);
        mNameView.setEllipsize(TextUtils.TruncateAt.END);
        // Weight 1 with zero width gives the name all the space left by the three icons. A long
        // SSID is then cut with an ellipsis instead of pushing the lock and signal icons off the
        // row.
        row.addView(mNameView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mLockView = new ImageView(context);
        mLockView.setImageResource(R.drawable.password_black);
        LayoutParams lockParams = new LayoutParams(Utility.dip2px(16), Utility.dip2px(16));
        lockParams.rightMargin = Utility.dip2px(8);
        row.addView(mLockView, lockParams);

        mSignalView = new ImageView(context);
        row.addView(mSignalView, new LayoutParams(Utility.dip2px(22), Utility.dip2px(22)));

        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mBottomLine = new View(context);
        mBottomLine.setBackgroundColor(Utility.getResColor(R.color.divider));
        // The height of 1 is in raw pixels, not dp, so the divider stays one pixel thick on every
        // screen density.
        addView(mBottomLine, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    public void setParmas(String ssid, int signalIconRes, boolean isShowLock, boolean isSelected) {
        mNameView.setText(ssid);
        mSignalView.setImageResource(signalIconRes);
        // INVISIBLE rather than GONE keeps the space of a hidden lock or mark. Names and signal
        // icons therefore line up across rows whether or not a network is locked or selected.
        mLockView.setVisibility(isShowLock ? VISIBLE : INVISIBLE);
        mSelView.setVisibility(isSelected ? VISIBLE : INVISIBLE);
    }

    /**
     * 0: first network of the list, 1: any other; the line below is inset except after the first.
     */
    public void setDiverMode(int diverMode) {
        // The divider was added to this LinearLayout, so its params are LinearLayout.LayoutParams
        // and the cast holds. Setting them back is what makes the new margin take effect.
        LayoutParams params = (LayoutParams) mBottomLine.getLayoutParams();
        params.leftMargin = diverMode == 0 ? 0 : Utility.dip2px(15);
        mBottomLine.setLayoutParams(params);
    }
}

/*
 * Provides a two-tab switch between a devices tab and a cloud tab, each with its own indicator
 * view. init inflates the layout into this FrameLayout and starts with devices selected and the
 * cloud indicator hidden. onClick moves the selection, the indicators and the stored type together
 * and tells the listener. showCloud and hideCloud change only visibility, background and text
 * size; the selected type stays the same.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class BCTab extends FrameLayout implements View.OnClickListener {

    private TextView mTvDevices;
    private TextView mTvCloud;
    private View mV1;
    private View mV2;
    /**
     * These are the values passed to SelectSwitchListener.onSwitch and returned by both getters.
     */
    public static final int deviceType = 0;
    public static final int cloudType = 1;
    private int mCurrentSelectedType = deviceType;

    public int getCurrentSelectedType() {
        return mCurrentSelectedType;
    }

    public BCTab(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BCTab(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BCTab(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        // Passing this as root attaches the inflated layout as a child, so the lookups below
        // search inside this tab.
        View view = View.inflate(context, R.layout.bc_tab, this);
        mTvDevices = view.findViewById(R.id.tv_devices);
        mTvCloud = view.findViewById(R.id.tv_cloud);
        mV1 = view.findViewById(R.id.v_1);
        mV2 = view.findViewById(R.id.v_2);
        mV2.setVisibility(View.INVISIBLE);
        mTvDevices.setSelected(true);
        mTvDevices.setOnClickListener(this);
        mTvCloud.setOnClickListener(this);
    }

    public void showCloud() {
        mTvCloud.setVisibility(View.VISIBLE);
        // The text size is given in pixels from a dimension resource.
        mTvDevices.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utility.getResDimention(R.dimen.sp_17));
    }

    public void hideCloud() {
        // Hides both indicators and the cloud tab with INVISIBLE, so their space stays reserved.
        // The devices tab loses its background and gets a larger text size. showCloud restores
        // neither the indicators nor the background.
        mV1.setVisibility(View.INVISIBLE);
        mV2.setVisibility(View.INVISIBLE);
        mTvCloud.setVisibility(View.INVISIBLE);
        mTvDevices.setBackgroundResource(R.drawable.null_shape);
        mTvDevices.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utility.getResDimention(R.dimen.dp_23));
    }


    @Override
    public void onClick(View v) {
        if (v == mTvDevices) {
            // Clicking the tab that is already selected does nothing and does not call the
            // listener.
            if (mCurrentSelectedType == deviceType) {
                return;
            }
            mV1.setVisibility(View.VISIBLE);
            mV2.setVisibility(View.INVISIBLE);
            mTvDevices.setSelected(true);
            mTvCloud.setSelected(false);
            // The listener runs before mCurrentSelectedType is updated, so a getter called inside
            // onSwitch still returns the previous type.
            if (listener != null) {
                listener.onSwitch(deviceType);
            }
            mCurrentSelectedType = deviceType;
            Log.d(getClass().toString(), "onClick: mTvDevices");
        }
        if (v == mTvCloud) {
            if (mCurrentSelectedType == cloudType) {
                return;
            }
            mV2.setVisibility(View.VISIBLE);
            mV1.setVisibility(View.INVISIBLE);
            mTvCloud.setSelected(true);
            mTvDevices.setSelected(false);
            if (listener != null) {
                listener.onSwitch(cloudType);
            }
            mCurrentSelectedType = cloudType;
            Log.d(getClass().toString(), "onClick: mTvCloud");
        }
    }

    private SelectSwitchListener listener;

    public void setListener(SelectSwitchListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the same field as getCurrentSelectedType.
     */
    public int getmCurrentSelectedType() {
        return mCurrentSelectedType;
    }

    public interface SelectSwitchListener {
        void onSwitch(int selectedType);
    }
}

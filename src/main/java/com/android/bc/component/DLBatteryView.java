package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The battery of a camera in the device list, drawn over the camera's snapshot: the outline is
 * always white so it shows on the picture.
 */
public class DLBatteryView extends BatteryView {

    public DLBatteryView(Context context) {
        super(context);
    }

    public DLBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getOutlineColor() {
        return 0xFFFFFFFF;
    }
}

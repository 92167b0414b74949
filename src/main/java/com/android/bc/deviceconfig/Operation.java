/*
 * Holds one action on a device: an operation code, the device, a channel index and an optional
 * list item, with getters and no setters. The codes 0 to 10 are plain int constants. The
 * OperationInt annotation lists them so lint can flag other ints passed to the constructors, and
 * with SOURCE retention it is gone at runtime.
 */
package com.android.bc.deviceconfig;

import androidx.annotation.IntDef;

import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Operation {
    private int operation;
    private Device device;
    private int channelIndex;
    /**
     * Stays null when the three-argument constructor is used.
     */
    private Viewable item;

    public static final int OPERATION_PIR_OPEN_DEVICE = 0;
    public static final int OPERATION_PIR_CLOSE_DEVICE = 1;
    public static final int OPERATION_REVIEW_CHANNEL = 2;
    public static final int OPERATION_REVIEW_DEVICE = 3;
    public static final int OPERATION_RF_HOME = 4;
    public static final int OPERATION_RF_OUT = 5;
    public static final int OPERATION_RF_SLEEP = 6;
    public static final int OPERATION_RF_ARM = 7;
    public static final int OPERATION_ADD_CAMERA = 8;
    public static final int OPERATION_PIR_OPEN_CAMERA = 9;
    public static final int OPERATION_PIR_CLOSE_CAMERA = 10;

    /**
     * A source-only check; nothing stops an out-of-range int at runtime.
     */
    @IntDef({
            OPERATION_PIR_OPEN_DEVICE,
            OPERATION_PIR_CLOSE_DEVICE,
            OPERATION_REVIEW_CHANNEL,
            OPERATION_REVIEW_DEVICE,
            OPERATION_RF_HOME,
            OPERATION_RF_OUT,
            OPERATION_RF_SLEEP,
            OPERATION_RF_ARM,
            OPERATION_ADD_CAMERA,
            OPERATION_PIR_OPEN_CAMERA,
            OPERATION_PIR_CLOSE_CAMERA
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface OperationInt {

    }

    public Operation(Device device, int channelIndex, @OperationInt int operation) {
        this.device = device;
        this.channelIndex = channelIndex;
        this.operation = operation;
    }

    public Operation(Device device, int channelIndex, @OperationInt int operation, Viewable item) {
        this.device = device;
        this.channelIndex = channelIndex;
        this.operation = operation;
        this.item = item;
    }

    /**
     * Needs a non-null device; for a device named Cam on channel 0 with code 3 it gives
     * "deviceName =Cam&channelIndex = 0&operation3".
     */
    public String toString() {
        return "deviceName =" + device.getDeviceName() + "&channelIndex = " + channelIndex + "&operation" + operation;
    }

    public Device getDevice() {
        return device;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public int getOperation() {
        return operation;
    }

    public Viewable getItem() {
        return item;
    }
}

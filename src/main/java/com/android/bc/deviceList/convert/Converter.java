package com.android.bc.deviceList.convert;

import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;

/**
 * Turns a saved device into the row that the device list shows for it.
 */
public interface Converter {
    Viewable convertDevice(Device device);
}

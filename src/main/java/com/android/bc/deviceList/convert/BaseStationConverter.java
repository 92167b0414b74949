package com.android.bc.deviceList.convert;

import com.android.bc.deviceList.bean.BaseDeviceItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;

/**
 * Singleton converter for base stations; the row reads everything from the device when it is bound.
 */
public class BaseStationConverter implements Converter {
    private static final BaseStationConverter sInstance = new BaseStationConverter();

    private BaseStationConverter() {
    }

    public static BaseStationConverter getsInstance() {
        return sInstance;
    }

    @Override
    public Viewable convertDevice(Device device) {
        return new BaseDeviceItem(device);
    }
}

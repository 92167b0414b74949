/*
 * Base observer that turns a DeviceObservable bundle back into one of the three typed callbacks,
 * leaving subclasses to implement those callbacks.
 */
package com.android.bc.devicemanager;

import android.os.Bundle;
import android.util.Log;

import java.util.Observable;

/**
 * device observer
 */
public abstract class DeviceObserver implements DeviceObservable.IObserver {
    private static final String TAG = "DeviceObserver";

    @Override
    public void update(Observable o, Object arg) {
        // A non-DeviceObservable source or a non-Bundle argument throws ClassCastException on
        // these casts; only null values reach the early returns.
        DeviceObservable observable = (DeviceObservable) o;
        if (observable == null) {
            return;
        }

        Device device = observable.getDevice();
        if (device == null) {
            return;
        }

        Bundle bundle = (Bundle) arg;
        if (bundle == null) {
            return;
        }

        // A bundle without DEVICE_CHANGE_KEY yields null and is ignored.
        String key = bundle.getString(DeviceObservable.DEVICE_CHANGE_KEY);
        if (key == null) {
            return;
        }

        if (DeviceObservable.DEVICE_ABILITY_CHANGED.equals(key)) {
            deviceAbilityChanged(device);
        } else if (DeviceObservable.DEVICE_LOGIN_STATE_CHANGED.equals(key)) {
            deviceLoginStateChanged(device);
        } else if (DeviceObservable.DEVICE_CAMERA_STATE_CHANGED.equals(key)) {
            deviceCameraStateChanged(device);
        } else {
            // An unrecognized flag is logged, and no callback runs.
            Log.e(TAG, "(update) --- error key value");
        }
    }
}

/*
 * Per-device observable that tells registered observers which kind of change happened. Each of the
 * three package-private notify methods puts its flag under DEVICE_CHANGE_KEY in a new Bundle and
 * passes that bundle to notifyObservers, and DeviceObserver decodes it on the other side. The
 * overrides let every notification reach observers without a separate setChanged call by the
 * sender.
 */
package com.android.bc.devicemanager;

import android.os.Bundle;

import java.util.Observable;
import java.util.Observer;

public class DeviceObservable extends Observable {
    /** device information change key */
    public static final String DEVICE_CHANGE_KEY = "DEVICE_CHANGE_KEY";

    /** device ability change flag */
    public static final String DEVICE_ABILITY_CHANGED = "DEVICE_ABILITY_CHANGED";

    /** device login state change flag */
    public static final String DEVICE_LOGIN_STATE_CHANGED = "DEVICE_LOGIN_STATE_CHANGED";

    /** device camera change flag */
    public static final String DEVICE_CAMERA_STATE_CHANGED = "DEVICE_CAMERA_STATE_CHANGED";

    /**
     * defined interfaces
     */
    public interface IObserver extends Observer {
        void deviceAbilityChanged(Device device);

        void deviceLoginStateChanged(Device device);

        void deviceCameraStateChanged(Device device);
    }

    /**
     * The device this observable reports on; DeviceObserver reads it through getDevice and passes
     * it to each callback.
     */
    private Device mDevice;

    public DeviceObservable(Device device) {
        mDevice = device;
    }

    public Device getDevice() {
        return mDevice;
    }

    void deviceAbilityChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_CHANGE_KEY, DEVICE_ABILITY_CHANGED);
        notifyObservers(bundle);
    }

    void deviceLoginStateChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_CHANGE_KEY, DEVICE_LOGIN_STATE_CHANGED);
        notifyObservers(bundle);
    }

    void deviceCameraStateChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_CHANGE_KEY, DEVICE_CAMERA_STATE_CHANGED);
        notifyObservers(bundle);
    }

    /**
     * Reports a pending change at all times, whatever the internal changed flag holds.
     */
    @Override
    public boolean hasChanged() {
        return true;
    }

    // java.util.Observable delivers only after setChanged(); its notifyObservers reads the field, not hasChanged().
    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}

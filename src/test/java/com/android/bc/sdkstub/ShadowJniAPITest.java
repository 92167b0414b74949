package com.android.bc.sdkstub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The simulated device SDK logs in the devices of stubs/devices.properties and keeps what a
 * "set" command changed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ShadowJniAPI.class, instrumentedPackages = "com.android.bc.api")
public class ShadowJniAPITest {
    private static final long WAIT_MS = 20000;

    @Test
    public void loginChecksThePassword() throws Exception {
        Device camera = addDevice("SIMWIFICAM000001", "front123", 1);
        assertTrue(openDevice(camera));
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED, camera.getDeviceState());

        Device recorder = addDevice("SIMNVR4CH0000002", "wrong", 4);
        assertFalse(openDevice(recorder));
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR, recorder.getDeviceState());
    }

    @Test
    public void setIsReadBack() throws Exception {
        Device recorder = addDevice("SIMNVR4CH0000002", "shop4567", 4);
        assertTrue(openDevice(recorder));
        Channel channel = recorder.getChannelAtIndexUnsorted(1);

        AtomicReference<BC_RSP_CODE> result = new AtomicReference<>();
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_OSD, channel, (sender, code, data) -> result.set(code));
        assertEquals(0, channel.remoteSetOSDJni("Back Door".getBytes(), true, 0, true, 1, false, false));
        waitUntil(() -> result.get() != null);
        assertEquals(BC_RSP_CODE.E_BC_RSP_OK, result.get());

        result.set(null);
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_OSD, channel, (sender, code, data) -> result.set(code));
        assertEquals(0, channel.remoteGetOSDJni());
        waitUntil(() -> result.get() != null);
        assertEquals("Back Door", channel.getChannelRemoteManager().getOSDData().getChannelName());
    }

    private static Device addDevice(String uid, String password, int channelCount) {
        Device device = new Device();
        device.setDeviceUid(uid);
        device.setUserName("admin");
        device.setPassword(password);
        device.setChannelCount(channelCount);
        int handle = JniAPI.nativeAddDevice(device, uid, true, channelCount, "admin", uid, 9000, password, "", "");
        device.setDeviceHandle(handle);
        return device;
    }

    /** Device.openDevice blocks until the login ends, so it runs off the main thread. */
    private static boolean openDevice(Device device) throws Exception {
        AtomicBoolean isOpen = new AtomicBoolean();
        Thread thread = new Thread(() -> isOpen.set(device.openDevice()));
        thread.start();
        waitUntil(() -> !thread.isAlive());
        return isOpen.get();
    }

    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

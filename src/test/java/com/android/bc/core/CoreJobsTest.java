package com.android.bc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.android.bc.AppDriver;
import com.android.bc.ForegroundLockActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.component.EditLocalPasswordItem;
import com.android.bc.global.GlobalApplication;
import com.android.bc.passwordmanager.LocalPasswordManager;
import com.android.bc.util.Utility;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.info.AppClient;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class CoreJobsTest {
    private final AppDriver mApp = new AppDriver();

    @Before
    public void emptyDeviceList() {
        // The app's singletons outlive a test; a new process starts with none of the devices.
        for (Device device : DeviceManager.getInstance().getOriginDeviceList()) {
            DeviceManager.getInstance().removeDevice(device.getDeviceId());
        }
    }

    @Test
    public void savedDevicesAreListedAgainAfterRestartAndLoggedIn() throws Exception {
        save("Front Door", "SIMWIFICAM000001", "wrong", 1);
        save("Shop Recorder", "SIMNVR4CH0000002", "shop4567", 4);
        restart();

        Activity main = mApp.launchToMain();
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        List<Device> devices = DeviceManager.getInstance().getDeviceList();
        assertEquals(2, devices.size());
        Device nvr = DeviceManager.getInstance().getDeviceByUID("SIMNVR4CH0000002");
        Device cam = DeviceManager.getInstance().getDeviceByUID("SIMWIFICAM000001");
        waitFor(() -> nvr.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED
                && cam.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR);
        mApp.idle(1000);
        System.out.println("main: " + AppDriver.texts(main.getWindow().getDecorView()));
        AppDriver.shot(main, "target/core-devices.png");
        assertEquals(4, nvr.getChannelListUnsorted().size());
    }

    @Test
    public void appLockOpensFirstAndLetsOnlyTheRightPasswordIn() throws Exception {
        LocalPasswordManager lock = GlobalApplication.getInstance().getLocalPasswordManager();
        lock.setLocalPassword(Utility.getMD5("4321"));
        lock.setIsSetLocalPassword(true);

        Activity first = mApp.launchToMain();
        assertTrue(String.valueOf(first), first instanceof ForegroundLockActivity);
        View screen = first.getWindow().getDecorView();
        EditText input = ((EditLocalPasswordItem) first.findViewById(R.id.unlock_item)).getEditText();
        input.setText("1234");
        mApp.click(screen, R.id.unlock_button);
        System.out.println("lock: " + AppDriver.texts(screen));
        AppDriver.shot(first, "target/core-lock.png");
        assertTrue(AppDriver.texts(screen).contains(first.getString(R.string.sidebar_settings_password_error_tip)));
        assertFalse(first.isFinishing());

        input.setText("4321");
        mApp.click(screen, R.id.unlock_button);
        assertTrue(first.isFinishing());
        Activity main = mApp.follow(first, 500);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
    }

    private static Device save(String name, String uid, String password, int channels) {
        Device device = new Device();
        device.setDeviceName(name);
        device.setDeviceUid(uid);
        device.setUserName("admin");
        device.setPassword(password);
        device.setChannelCount(channels);
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(device));
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));
        return device;
    }

    /** What a new process does: no devices in memory, then the application loads them from its database. */
    private static void restart() {
        for (Device device : DeviceManager.getInstance().getOriginDeviceList()) {
            DeviceManager.getInstance().removeDevice(device.getDeviceId());
        }
        Context context = RuntimeEnvironment.getApplication();
        GlobalAppManager.getInstance().init(context, AppClient.getDBName());
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            mApp.idle(100);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}

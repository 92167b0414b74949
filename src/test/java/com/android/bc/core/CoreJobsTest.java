/*
 * Robolectric tests of what the app's core does from a cold start: stored devices and their
 * logins, the device list's order and removals, and the app lock. Each test stores devices or lock
 * settings through the DeviceManager and GlobalAppManager singletons, calls AppDriver.restart(),
 * then launches through mApp and checks the activity it lands on, device states and the page's
 * texts. The waits poll device state set on device threads before reading the UI. The save helpers
 * register a device with the SDK before storing it, and every test runs between
 * AppDriver.restart() in setUp and AppDriver.newProcess() in tearDown.
 */
package com.android.bc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.android.bc.AppDriver;
import com.android.bc.ForegroundLockActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.component.EditLocalPasswordItem;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.passwordmanager.LocalPasswordManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The core's jobs from the app's start: saved devices and their login, the app lock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class CoreJobsTest {
    /**
     * save() gives the device with NVR_UID four channels and any other UID one. The "Channel 01"
     * to "Channel 04" texts and the channel count checked after restart depend on this.
     */
    private static final String CAM_UID = "SIMWIFICAM000001";
    private static final String NVR_UID = "SIMNVR4CH0000002";

    private final AppDriver mApp = new AppDriver();

    @Before
    public void setUp() {
        AppDriver.restart();
    }

    @After
    public void tearDown() {
        AppDriver.newProcess();
    }

    @Test
    public void savedDevicesAreListedAgainAfterRestartAndLoggedIn() throws Exception {
        // The camera's password is "wrong" so that its login ends in PASSWORD_ERROR, while the
        // recorder logs in. One list then shows both an error row and an open device.
        save("Front Door", CAM_UID, "admin", "wrong");
        save("Shop Recorder", NVR_UID, "admin", "shop4567");
        AppDriver.restart();

        Activity main = mApp.launchToMain();
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        Device cam = DeviceManager.getInstance().getDeviceByUID(CAM_UID);
        Device nvr = DeviceManager.getInstance().getDeviceByUID(NVR_UID);
        // The abilities are read after the login, on the device's thread.
        mApp.waitFor("logins and abilities", () -> nvr.isDeviceOpen() && nvr.isHasAbilityData()
                && cam.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR);
        // A device's state changing does not prove its row was redrawn, so the page's texts are
        // polled for the error string as well.
        mApp.waitFor("the state row", () -> AppDriver.texts(main.getWindow().getDecorView())
                .contains(main.getString(R.string.common_password_error)));

        List<String> texts = AppDriver.texts(main.getWindow().getDecorView());
        AppDriver.shot(main, "target/core-devices.png");
        // The slice starts at the first device's name to skip any texts above the list, and it
        // must match these six texts exactly. If "Front Door" were absent, indexOf would return -1
        // and subList would throw.
        assertEquals(List.of("Front Door", "Shop Recorder", "Channel 01", "Channel 02", "Channel 03", "Channel 04"),
                texts.subList(texts.indexOf("Front Door"), texts.size()));
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.common_password_error)));
        // Logged in as "admin", the recorder reports admin rights. The login-failures test logs in
        // as "staff" and expects the opposite.
        assertTrue(nvr.getHasAdminPermission());
        assertTrue(nvr.isHasAbilityData());
    }

    @Test
    public void appLockOpensFirstAndLetsOnlyTheRightPasswordIn() throws Exception {
        save("Shop Recorder", NVR_UID, "admin", "shop4567");
        setLock("4321");
        AppDriver.restart();

        Activity lock = mApp.launchToMain();
        assertTrue(String.valueOf(lock), lock instanceof ForegroundLockActivity);
        Device nvr = DeviceManager.getInstance().getDeviceByUID(NVR_UID);
        // A wrong PIN first. The lock must stay open and the saved recorder must not log in.
        unlock(lock, "1234");
        // A negative cannot be awaited, so the test gives any login time to happen: ten rounds of
        // idle(100) plus a 50 ms sleep. Only then is the recorder checked to be still closed.
        for (int i = 0; i < 10; i++) {
            mApp.idle(100);
            Thread.sleep(50);
        }
        // Locked, the app logs in to no device.
        assertFalse(nvr.isDeviceOpen());
        List<String> texts = AppDriver.texts(lock.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(lock.getString(R.string.sidebar_settings_password_error_tip)));
        assertFalse(lock.isFinishing());

        unlock(lock, "4321");
        // The right PIN finishes the lock at once. follow() then picks up the activity it started,
        // and the login is awaited only after that.
        assertTrue(lock.isFinishing());
        Activity main = mApp.follow(lock, 500);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        mApp.waitFor("the login", nvr::isDeviceOpen);
    }

    @Test
    public void deviceListRefusesDuplicatesAndKeepsOrderAndRemovalsAcrossRestart() {
        // The UID is saved in lower case. The check at 113 shows the stored device holds it in
        // upper case.
        Device cam = save("Front Door", CAM_UID.toLowerCase(), "admin", "front123");
        Device nvr = save("Shop Recorder", NVR_UID, "admin", "shop4567");
        save("Garage", "SIMBATTERY000003", "admin", "x");
        assertEquals(CAM_UID, cam.getDeviceUid());

        Device again = newDevice("Front Door again", CAM_UID.toLowerCase(), "admin", "front123");
        // The SDK accepts the same UID a second time. The refusal comes only from the database and
        // list step, and save() would fail the test there, so the calls are made directly.
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(again));
        assertFalse(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(again));

        // The user drags the recorder to the top, then deletes the third device.
        List<Device> order = new ArrayList<>(List.of(nvr, cam));
        order.add(DeviceManager.getInstance().getDeviceByUID("SIMBATTERY000003"));
        // The saved order is recorder, camera, battery device. Removing the third by its id must
        // leave recorder then camera after the restart.
        DeviceManager.saveIndexMap(order);
        assertTrue(GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(order.get(2).getDeviceId()));
        AppDriver.restart();

        List<String> uids = new ArrayList<>();
        for (Device device : DeviceManager.getInstance().getDeviceList()) {
            uids.add(device.getDeviceUid());
        }
        assertEquals(List.of(NVR_UID, CAM_UID), uids);
        // The recorder's four channels, set in save(), are read back after the restart.
        assertEquals(4, DeviceManager.getInstance().getDeviceByUID(NVR_UID).getChannelListUnsorted().size());
    }

    @Test
    public void loginFailuresTellTheirCauseAndAUserLogsInWithoutAdminRights() throws Exception {
        // The camera is saved by its LAN address, without UID.
        Device byAddress = newDevice("Front Door", "", "viewer", "wrong");
        // With an empty UID the camera is reached by address and port. It can only be looked up by
        // position, and it sits at index 0 because it was saved first.
        byAddress.setDeviceIp("127.0.0.21");
        byAddress.setDevicePort("9000");
        save(byAddress);
        // This device is expected to end in OPEN_FAILED, not a password error, so the list must
        // show two different failure texts.
        save("Unknown", "SIMUNKNOWN000009", "admin", "x");
        save("Shop Recorder", NVR_UID, "staff", "staff890");
        AppDriver.restart();

        Activity main = mApp.launchToMain();
        Device cam = DeviceManager.getInstance().getDeviceAtIndex(0);
        Device unknown = DeviceManager.getInstance().getDeviceByUID("SIMUNKNOWN000009");
        Device nvr = DeviceManager.getInstance().getDeviceByUID(NVR_UID);
        mApp.waitFor("logins and abilities", () -> nvr.isDeviceOpen() && nvr.isHasAbilityData()
                && cam.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR
                && unknown.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED);
        mApp.waitFor("the state rows", () -> AppDriver.texts(main.getWindow().getDecorView())
                .contains(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED.getStateString()));

        List<String> texts = AppDriver.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.devices_page_device_status_username_psw_error)));
        assertTrue(texts.toString(), texts.contains(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED.getStateString()));
        assertFalse(nvr.getHasAdminPermission());
    }

    @Test
    public void appLockIsOffWithoutAPasswordAndLocksAgainAfterTheBackground() throws Exception {
        // A deleted password leaves no hash: the app opens without the lock.
        GlobalApplication.getInstance().getLocalPasswordManager().setIsSetLocalPassword(true);
        // The switch is on but no hash is stored, and the test expects the main screen rather than
        // the lock.
        Activity main = mApp.launchToMain();
        assertTrue(String.valueOf(main), main instanceof MainActivity);

        // The lock is set while the app runs. It takes effect on the next return from the
        // background.
        setLock("2468");
        mApp.toBackground();
        Activity lock = mApp.toForeground();
        assertTrue(String.valueOf(lock), lock instanceof ForegroundLockActivity);
        unlock(lock, "2468");
        assertTrue(lock.isFinishing());
        Activity back = mApp.follow(lock, 500);
        assertTrue(String.valueOf(back), back instanceof MainActivity);
    }

    /** As the settings page sets the app lock: the password's hash, then the switch. */
    private static void setLock(String password) {
        LocalPasswordManager lock = GlobalApplication.getInstance().getLocalPasswordManager();
        // The stored value is the MD5 digest from Utility, not the PIN itself.
        lock.setLocalPassword(Utility.getMD5(password));
        lock.setIsSetLocalPassword(true);
    }

    private void unlock(Activity lock, String password) {
        // The PIN field sits inside the EditLocalPasswordItem with id unlock_item. The text is set
        // directly, then the unlock button is clicked.
        EditText input = ((EditLocalPasswordItem) lock.findViewById(R.id.unlock_item)).getEditText();
        input.setText(password);
        mApp.click(lock.getWindow().getDecorView(), R.id.unlock_button);
    }

    /**
     * Builds a device with only its name, UID and credentials. There is no channel count and no
     * SDK registration, which lets the duplicate test at 115 use it unsaved.
     */
    private static Device newDevice(String name, String uid, String user, String password) {
        Device device = new Device();
        device.setDeviceName(name);
        device.setDeviceUid(uid);
        device.setUserName(user);
        device.setPassword(password);
        return device;
    }

    private static Device save(String name, String uid, String user, String password) {
        return save(newDevice(name, uid, user, password));
    }

    /** Saves a device as the add-device screens do: registered with the SDK, then stored with its channels. */
    private static Device save(Device device) {
        // The channel count is set before the device is stored, so it is saved with the device and
        // comes back after a restart.
        device.setChannelCount(NVR_UID.equals(device.getDeviceUid()) ? 4 : 1);
        // Registered with the SDK first, then stored in the database and list. Both are asserted,
        // so a refused duplicate fails the calling test here.
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(device));
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));
        return device;
    }
}

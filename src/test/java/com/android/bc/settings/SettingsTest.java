/*
 * Robolectric tests that drive the app from the main screen's device list into each device's
 * settings pages. They act as a user would, by tapping rows, typing into fields and sending touch
 * events, and then check both the texts on screen and the values that SimSdk's SimDevice for each
 * uid ends up holding. Each test saves its devices with saveDevice, launches to the main screen
 * and opens settings with openSettings. Most checks poll with app.waitFor, because rows and stored
 * values arrive only after the device answers. The private helpers at the end search the decor
 * view tree; visible and isShown pick the shown copy of an id, and value reads one element of a
 * command's stored values.
 */
package com.android.bc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bc.AppDriver;
import com.android.bc.R;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.CommonEditText;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.RemoteItemLayout;
import com.android.bc.sdkstub.SimDevice;
import com.android.bc.sdkstub.SimSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A device's settings, from the device list, read from and saved to the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class SettingsTest {
    /**
     * One driver per test instance; JUnit creates a new SettingsTest for each test method, so
     * nothing held here carries over between tests.
     */
    private final AppDriver app = new AppDriver();

    /** Each test runs as a new process would: the app's singletons start again from its (empty) database. */
    @Before
    public void setUp() {
        // saveDevice runs after this in every test, so the devices it adds go into the restarted
        // singletons instead of being wiped by the restart.
        AppDriver.restart();
    }

    /** Saves a device of stubs/devices.properties the way the app stores an added device. */
    private static void saveDevice(String uid, String name, String password, int channels) {
        // A fresh Device holding only the fields set below; any other field keeps Device's own
        // default.
        Device device = new Device();
        device.setDeviceUid(uid);
        device.setDeviceName(name);
        // Every saved device has the user "admin", which the password tests look up on the device
        // with findUser("admin").
        device.setUserName("admin");
        device.setPassword(password);
        // The tests pass 1 for a camera, 4 for the recorder and 8 for the base station.
        device.setChannelCount(channels);
        // The && stops at the first add that fails, so a failed SDK add skips the database add and
        // the assertion fails at once.
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(device)
                && GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));
    }

    /**
     * The activity window's decor view, the top of its view tree. A dialog has a window of its
     * own, so the format test searches the dialog's decor view instead.
     */
    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Waits until the page shows every text: its rows come as the device's answers do. */
    private void waitForTexts(Activity a, String... texts) {
        // The label joins the texts, such as "Storage, FTP upload", for the wait's message. The
        // condition holds only when all of them are on screen at the same time; their order does
        // not matter.
        app.waitFor(String.join(", ", texts), () -> AppDriver.texts(root(a)).containsAll(List.of(texts)));
    }

    /** From the device list to the device's settings home, once its settings are read. */
    private Activity openSettings(Activity main, String name, String ready) throws InterruptedException {
        // The loop keeps the last device whose name matches. If no name matches, device stays null
        // and the sim lookup below throws a NullPointerException.
        Device device = null;
        for (Device d : GlobalAppManager.getInstance().getDeviceList()) {
            device = name.equals(d.getDeviceName()) ? d : device;
        }
        boolean isBase = sim(device.getDeviceUid()).isBaseStation();
        // A base station's row is its card (whose settings differ) once the base has answered the app's login.
        app.waitFor("device row " + name, () -> AppDriver.findText(root(main), name) != null
                && (!isBase || root(main).findViewById(R.id.base_card_camera_number) != null));
        // Climbs from the name's text view one parent at a time until an ancestor holds a settings
        // button. At each level the device_item_setting id is tried before recycle_item_config.
        // The loop has no other exit, so one of the two buttons must exist somewhere above the
        // name.
        View row = AppDriver.findText(root(main), name);
        View button = null;
        while (button == null) {
            row = (View) row.getParent();
            button = row.findViewById(R.id.device_item_setting);
            if (button == null) {
                button = row.findViewById(R.id.recycle_item_config);
            }
        }
        app.tap(button);
        // follow returns null when the tap opened no new activity. The settings then sit inside
        // the main activity itself, as a base station's do, so main is used as the settings page.
        Activity next = app.follow(main, 200);
        Activity remote = next == null ? main : next;
        // The ready text is "Advanced" for a camera or recorder and "Cameras" for a base station.
        // Waiting for it means the settings have been read before the caller looks at any rows.
        app.waitFor("settings rows", () -> AppDriver.findText(root(remote), ready) != null);
        return remote;
    }

    /** The Front Door camera's name page, from its settings. */
    private Activity openDeviceName() throws InterruptedException {
        saveDevice("SIMWIFICAM000001", "Front Door", "front123", 1);
        // Opens settings from a fresh launch, so this helper is meant to be called once per test.
        Activity remote = openSettings(app.launchToMain(), "Front Door", "Advanced");
        app.clickText(root(remote), "Device name");
        return remote;
    }

    /** The Home Hub base station's page for its user's password, from its settings. */
    private Activity openChangePassword() throws InterruptedException {
        saveDevice("SIMBASESTATION04", "Home Hub", "hub24680", 8);
        Activity remote = openSettings(app.launchToMain(), "Home Hub", "Cameras");
        // The "Change password" row can appear after "Cameras" does, so the click waits for it on
        // its own.
        waitForTexts(remote, "Change password");
        app.clickText(root(remote), "Change password");
        return remote;
    }

    @Test
    public void settingsHomeOfCameraRecorderAndBaseStation() throws Exception {
        // Three kinds of device are saved, so the one launch below shows all three in the device
        // list.
        saveDevice("SIMWIFICAM000001", "Front Door", "front123", 1);
        saveDevice("SIMNVR4CH0000002", "Shop Recorder", "shop4567", 4);
        saveDevice("SIMBASESTATION04", "Home Hub", "hub24680", 8);
        Activity main = app.launchToMain();

        Activity remote = openSettings(main, "Front Door", "Advanced");
        waitForTexts(remote, "Network and Wi-Fi", "Storage", "Display and stream quality",
                "Privacy mask", "Motion detection", "Push notifications", "FTP upload");
        List<String> texts = AppDriver.texts(root(remote));
        assertTrue(texts.toString(), texts.containsAll(List.of("Network and Wi-Fi", "Storage", "Display and stream quality",
                "Privacy mask", "Motion detection", "Push notifications", "FTP upload")));
        // Back returns to the device list in main. The idle lets that transition settle before the
        // next row is searched for.
        remote.onBackPressed();
        app.idle(500);

        remote = openSettings(main, "Shop Recorder", "Advanced");
        waitForTexts(remote, "Channel 04", "Camera name", "Storage", "FTP upload");
        texts = AppDriver.texts(root(remote));
        assertTrue(texts.toString(), texts.containsAll(List.of("Channel 04", "Camera name", "Storage", "FTP upload")));
        // The recorder's settings home has no Wi-Fi row, unlike the camera's.
        assertFalse(texts.toString(), texts.contains("Network and Wi-Fi"));
        remote.onBackPressed();
        app.idle(500);

        remote = openSettings(main, "Home Hub", "Cameras");
        // By default the base station's bound list holds two cameras. Adding one later shows "3
        // bound", and removing one shows "1 bound".
        waitForTexts(remote, "Home Hub", "2 bound", "Change password");
        texts = AppDriver.texts(root(remote));
        assertTrue(texts.toString(), texts.containsAll(List.of("Home Hub", "2 bound", "Change password")));
    }

    @Test
    public void deviceNameIsSavedToTheDeviceAndEmptyNameRefused() throws Exception {
        Activity remote = openDeviceName();
        EditText name = findEdit(root(remote));
        assertEquals("Front Door", name.getText().toString());

        // A name of spaces only counts as empty, so it is refused like an empty name.
        name.setText("   ");
        save(remote);
        // The toast is read straight after save with no wait, so the refusal must appear within
        // save's tap and idle, before anything is sent.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.device_edit_page_device_name_is_null), toast());
        assertEquals("Front Door", sim("SIMWIFICAM000001").name);

        name.setText("Porch Cam");
        save(remote);
        app.waitFor("name saved", () -> "Porch Cam".equals(sim("SIMWIFICAM000001").name));
        app.waitFor("home shows the name", () -> AppDriver.findText(root(remote), "Porch Cam") != null);
    }

    /** A name typed while the save is on its way to the device does not replace the name the device got. */
    @Test
    public void deviceNameTypedDuringTheSaveIsNotStoredAsTheSavedName() throws Exception {
        Activity remote = openDeviceName();
        EditText name = findEdit(root(remote));
        name.setText("Porch Cam");
        // Taps save directly instead of calling save, so the next setText lands before save's idle
        // has run.
        app.tap(visible(root(remote), R.id.confirm_text_button));
        name.setText("Porch Cam 2 ");
        // Waits until the app's own record of the name changes. Both records must then hold the
        // text sent at the tap, not the text typed afterwards.
        app.waitFor("name saved", () -> !"Front Door".equals(GlobalAppManager.getInstance().getDeviceByUID("SIMWIFICAM000001").getDeviceName()));
        assertEquals("Porch Cam", sim("SIMWIFICAM000001").name);
        assertEquals("Porch Cam", GlobalAppManager.getInstance().getDeviceByUID("SIMWIFICAM000001").getDeviceName());
    }

    /**
     * The password of the logged-in user, from a base station's settings (the camera's Advanced page offers
     * no users in this build: AppClient says this is the CN client).
     */
    @Test
    public void passwordChangeRefusesWrongOldAndShortNewThenSaves() throws Exception {
        Activity remote = openChangePassword();
        EditText old = (EditText) visible(root(remote), R.id.old_password_edit);
        EditText password = (EditText) visible(root(remote), R.id.input_password_edit);
        EditText confirm = (EditText) visible(root(remote), R.id.confirm_password_edit);
        View save = visible(root(remote), R.id.confirm_text_button);

        // The error text below is checked without tapping anything, so the old password is checked
        // while it is typed.
        old.setText("wrong-one");
        password.setText("hub13579");
        confirm.setText("hub13579");
        assertTrue(AppDriver.texts(root(remote)).toString(), AppDriver.texts(root(remote)).contains("The old password is wrong."));
        assertFalse(save.isEnabled());
        old.setText("hub24680");
        // The five-character "hub13" keeps save disabled, while the eight-character "hub13579"
        // further down is accepted.
        password.setText("hub13");
        confirm.setText("hub13");
        assertFalse(save.isEnabled());
        password.setText("hub13579");
        // The confirmation differs from the new password only in its last character, and that
        // alone keeps save disabled.
        confirm.setText("hub13578");
        assertFalse(save.isEnabled());
        confirm.setText("hub13579");
        assertTrue(save.isEnabled());
        app.tap(save);
        // Waits for the admin user's password stored on the device, not for anything on screen.
        app.waitFor("password saved", () -> "hub13579".equals(sim("SIMBASESTATION04").findUser("admin").password));
    }

    /** A password typed while the change is on its way is not stored as the device's new password. */
    @Test
    public void passwordTypedDuringTheChangeIsNotStoredAsTheNewPassword() throws Exception {
        Activity remote = openChangePassword();
        EditText password = (EditText) visible(root(remote), R.id.input_password_edit);
        ((EditText) visible(root(remote), R.id.old_password_edit)).setText("hub24680");
        password.setText("hub13579");
        ((EditText) visible(root(remote), R.id.confirm_password_edit)).setText("hub13579");
        app.tap(visible(root(remote), R.id.confirm_text_button));
        // This change comes after the tap, so the device and the app must both keep "hub13579",
        // never "hub1".
        password.setText("hub1");
        // The app's copy of the password leaves "hub24680" only once the change has gone through.
        // The two asserts after it then compare both copies.
        app.waitFor("password stored", () -> !"hub24680".equals(GlobalAppManager.getInstance().getDeviceByUID("SIMBASESTATION04").getPassword()));
        assertEquals("hub13579", sim("SIMBASESTATION04").findUser("admin").password);
        assertEquals("hub13579", GlobalAppManager.getInstance().getDeviceByUID("SIMBASESTATION04").getPassword());
    }

    @Test
    public void sdCardIsFormattedOnlyWhenChosen() throws Exception {
        saveDevice("SIMWIFICAM000001", "Front Door", "front123", 1);
        Activity main = app.launchToMain();
        Activity remote = openSettings(main, "Front Door", "Advanced");
        // The settings home shows the storage summary as used space over total space.
        waitForTexts(remote, "19.53GB/59.57GB");
        assertTrue(AppDriver.texts(root(remote)).contains("19.53GB/59.57GB"));
        app.clickText(root(remote), "Storage");
        // The disk row joins its name and summary with two spaces.
        app.waitFor("disk", () -> AppDriver.findText(root(remote), "SD card 1  19.53GB/59.57GB") != null);

        app.clickText(root(remote), "Format");
        // With no disk picked, Format only shows a toast and opens no dialog.
        assertEquals("Choose the storage to format first.", toast());
        app.clickText(root(remote), "SD card 1  19.53GB/59.57GB");
        app.clickText(root(remote), "Format");
        // The confirm button sits in the dialog's own window, so that window's decor view is
        // searched.
        app.click(app.dialog().getWindow().getDecorView(), R.id.sure_button);
        app.waitFor("formatted", () -> sim("SIMWIFICAM000001").disks.get(0).freeSpace == 61000);
        // After formatting, the row shows 0KB used out of the same 59.57GB total.
        app.waitFor("disk shown empty", () -> AppDriver.findText(root(remote), "SD card 1  0KB/59.57GB") != null);
        assertEquals("Formatted", toast());
    }

    @Test
    public void deviceInfoIsReadAndClockSyncedToThePhone() throws Exception {
        saveDevice("SIMWIFICAM000001", "Front Door", "front123", 1);
        // The device's clock starts three hours behind, that is -3 × 3600 × 1000 = -10,800,000 ms.
        sim("SIMWIFICAM000001").clockOffsetMillis = -3 * 3600 * 1000L;
        Activity main = app.launchToMain();
        Activity remote = openSettings(main, "Front Door", "Advanced");
        app.clickText(root(remote), "Front Door");
        app.waitFor("device info", () -> AppDriver.findText(root(remote), "Firmware version") != null);
        // The info page shows the device's model "SIM-W500" and its firmware text, read from the
        // device.
        assertTrue(AppDriver.texts(root(remote)).containsAll(List.of("SIM-W500", sim("SIMWIFICAM000001").firmware)));
        app.clickText(root(remote), "Network info");
        List<String> net = AppDriver.texts(root(remote));
        assertTrue(net.toString(), net.containsAll(List.of("IP address", "127.0.0.21", "MAC address", sim("SIMWIFICAM000001").mac)));
        // A Wi-Fi camera's network info has no ICCID row.
        assertFalse(net.contains("ICCID"));
        // The first back leaves network info and the second leaves device info, returning to the
        // settings home.
        remote.onBackPressed();
        app.idle(300);
        remote.onBackPressed();
        app.idle(500);

        app.clickText(root(remote), "Advanced");
        app.waitFor("advanced", () -> AppDriver.findText(root(remote), "Date and time") != null);
        app.clickText(root(remote), "Date and time");
        app.waitFor("clock read", () -> AppDriver.findText(root(remote), "Sync with the phone time") != null);
        app.clickText(root(remote), "Sync with the phone time");
        // The sync counts as done once the offset is within a minute of the phone's time, down
        // from the 10,800,000 ms set above.
        app.waitFor("clock set", () -> Math.abs(sim("SIMWIFICAM000001").clockOffsetMillis) < 60000);
        app.waitFor("in sync", () -> AppDriver.findText(root(remote), "In sync with the phone") != null);
    }

    /** The clock of the date and time page shows the device's time in the device's 24-hour or 12-hour format. */
    @Test
    public void dateAndTimeClockFollowsTheDeviceTimeFormat() throws Exception {
        saveDevice("SIMWIFICAM000001", "Front Door", "front123", 1);
        Activity remote = openSettings(app.launchToMain(), "Front Door", "Advanced");
        app.clickText(root(remote), "Advanced");
        app.waitFor("advanced", () -> AppDriver.findText(root(remote), "Date and time") != null);
        app.clickText(root(remote), "Date and time");
        TextView clock = root(remote).findViewById(R.id.general_clock_device);
        // Matches a 24-hour time such as "14:05:09", the device's format before the change below.
        app.waitFor("24-hour clock", () -> clock.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

        // Element 8 of the stored system values is set to 1 and stored back. The page reads these
        // values again when it is reopened, so the clock then expects the 12-hour pattern.
        Object[] sys = sim("SIMWIFICAM000001").getValues("E_BC_CMD_GET_SYS", -1);
        sys[8] = 1;
        sim("SIMWIFICAM000001").putValues("E_BC_CMD_GET_SYS", -1, sys);
        remote.onBackPressed();
        app.idle(500);
        // No wait is needed here because back leaves the Advanced page, with its "Date and time"
        // row, still shown.
        app.clickText(root(remote), "Date and time");
        TextView clock12 = root(remote).findViewById(R.id.general_clock_device);
        // The hour may have one digit or two, as in "2:05:09 PM" or "11:05:09 AM".
        app.waitFor("12-hour clock", () -> clock12.getText().toString().matches("\\d\\d?:\\d\\d:\\d\\d (AM|PM)"));
    }

    /** A base station's network info, opened from its settings on the main screen, is shown again when the screen turns. */
    @Test
    public void baseStationNetworkInfoIsShownAgainAfterTheScreenTurns() throws Exception {
        saveDevice("SIMBASESTATION04", "Home Hub", "hub24680", 8);
        Activity remote = openSettings(app.launchToMain(), "Home Hub", "Cameras");
        // The base station's top card opens its device info inside the same activity.
        app.click(root(remote), R.id.remote_base_setting_top_card);
        app.waitFor("device info", () -> AppDriver.findText(root(remote), "Network info") != null);
        app.clickText(root(remote), "Network info");
        // recreate turns the activity over as a screen rotation would. The texts are read at once
        // with no wait, so the network info must be rebuilt straight away from the saved state.
        Activity turned = app.recreate(remote);
        List<String> net = AppDriver.texts(root(turned));
        assertTrue(net.toString(), net.containsAll(List.of("Subnet mask", "127.0.0.40", sim("SIMBASESTATION04").mac)));
    }

    @Test
    public void wifiScanListAndJoiningANetworkWithItsPassword() throws Exception {
        saveDevice("SIMWIFICAM000001", "Front Door", "front123", 1);
        Activity main = app.launchToMain();
        Activity remote = openSettings(main, "Front Door", "Advanced");
        app.clickText(root(remote), "Network and Wi-Fi");
        app.waitFor("scan list", () -> AppDriver.findText(root(remote), "Cafe Guest") != null);
        // Saves a picture of the page under target; native graphics mode lets the views actually
        // draw.
        AppDriver.shot(remote, "target/settings-wifi.png");
        assertTrue(AppDriver.texts(root(remote)).containsAll(List.of("HomeNet", "Office-5G")));

        app.clickText(root(remote), "Office-5G");
        // The password field of the chosen network is a CommonEditText, the app's own edit field.
        CommonEditText password = (CommonEditText) visible(root(remote), R.id.tv_password);
        // A wrong password does not join it (stubs/devices.properties gives its password).
        password.setText("office-pass-2");
        save(remote);
        // A refused join shows "Failed to save", and the device stays on "HomeNet".
        app.waitFor("refused", () -> "Failed to save".equals(toast()));
        assertEquals("HomeNet", sim("SIMWIFICAM000001").wifiSsid);
        password.setText("office-pass-1");
        save(remote);
        // Joining stores both the network name and the password on the device.
        app.waitFor("joined", () -> "Office-5G".equals(sim("SIMWIFICAM000001").wifiSsid));
        assertEquals("office-pass-1", sim("SIMWIFICAM000001").wifiPassword);
    }

    @Test
    public void baseStationCamerasUploadStreamUnbindAndSamba() throws Exception {
        saveDevice("SIMWIFICAM000001", "Front Door", "front123", 1);
        saveDevice("SIMBASESTATION04", "Home Hub", "hub24680", 8);
        // Adds the Front Door camera to the two default bound cameras, so the home shows "3
        // bound".
        sim("SIMBASESTATION04").boundCameras.add(new String[]{"SIMWIFICAM000001", "Front Door"});
        // The Samba ability adds the Samba row that this test uses last.
        sim("SIMBASESTATION04").addAbilities("Samba");
        Activity main = app.launchToMain();
        Activity remote = openSettings(main, "Home Hub", "Cameras");
        waitForTexts(remote, "3 bound");
        assertTrue(AppDriver.texts(root(remote)).contains("3 bound"));
        app.clickText(root(remote), "Cameras");
        app.waitFor("bound cameras", () -> AppDriver.findText(root(remote), "Garage") != null);

        // A bound camera of the device list: the stream it uploads to the base.
        app.clickText(root(remote), "Front Door");
        // The stream page first shows the stream that is currently in use.
        app.waitFor("stream read", () -> AppDriver.findText(root(remote), RuntimeEnvironment.getApplication().getString(R.string.common_clarity_stream_fluent)) != null);
        app.clickText(root(remote), "Upload stream");
        app.waitFor("streams", () -> AppDriver.findText(root(remote), RuntimeEnvironment.getApplication().getString(R.string.common_clarity_stream_clear)) != null);
        app.clickText(root(remote), RuntimeEnvironment.getApplication().getString(R.string.common_clarity_stream_clear));
        // getValues is null until the app has set the NAS config, so it is checked before being
        // indexed. The wait then needs element 1 to be 0 after "clear" is chosen.
        app.waitFor("main stream", () -> sim("SIMWIFICAM000001").getValues("E_BC_CMD_GET_NAS_CFG", -1) != null
                && (int) sim("SIMWIFICAM000001").getValues("E_BC_CMD_GET_NAS_CFG", -1)[1] == 0);
        // Two backs lead from the stream list, through the camera's page, to the list of bound
        // cameras.
        remote.onBackPressed();
        app.idle(300);
        remote.onBackPressed();
        app.idle(300);

        app.clickText(root(remote), "Porch");
        app.click(root(remote), R.id.remote_base_unbind_button);
        // Porch is the first of the default cameras. Once it is unbound, the next one,
        // SIMHUBCAMERA0402, moves up to first place.
        app.waitFor("unbound", () -> sim("SIMBASESTATION04").boundCameras.size() == 2);
        assertEquals("SIMHUBCAMERA0402", sim("SIMBASESTATION04").boundCameras.get(0)[0]);
        app.waitFor("list without Porch", () -> AppDriver.findText(root(remote), "Porch") == null
                && AppDriver.findText(root(remote), "Garage") != null);
        remote.onBackPressed();
        app.idle(500);

        // The Samba row's text comes from the app's resources, so the test looks it up instead of
        // spelling it out.
        String samba = RuntimeEnvironment.getApplication().getString(R.string.common_samba_feature);
        waitForTexts(remote, samba);
        app.clickText(root(remote), samba);
        // The switch appears only after the Samba settings have been read, so the tap waits for
        // it.
        app.waitFor("samba read", () -> isShown(root(remote), R.id.im_remote_toggle));
        app.tap(visible(root(remote), R.id.im_remote_toggle));
        // Element 0 of the stored Samba config turns TRUE once the switch has been saved.
        app.waitFor("samba on", () -> Boolean.TRUE.equals(value("SIMBASESTATION04", "E_BC_CMD_GET_SMB_CFG", -1, 0)));
    }

    /** Unbinding a base station's last camera leaves its camera list empty, with the no-camera text. */
    @Test
    public void unbindingTheLastCameraEmptiesTheBaseStationCameraList() throws Exception {
        saveDevice("SIMBASESTATION04", "Home Hub", "hub24680", 8);
        // Removing the second default camera leaves Porch alone, so "1 bound" is shown.
        sim("SIMBASESTATION04").boundCameras.remove(1);
        Activity main = app.launchToMain();
        Activity remote = openSettings(main, "Home Hub", "Cameras");
        waitForTexts(remote, "1 bound");
        app.clickText(root(remote), "Cameras");
        app.waitFor("bound camera", () -> AppDriver.findText(root(remote), "Porch") != null);
        app.clickText(root(remote), "Porch");
        app.click(root(remote), R.id.remote_base_unbind_button);
        app.waitFor("unbound", () -> sim("SIMBASESTATION04").boundCameras.isEmpty());
        String none = RuntimeEnvironment.getApplication().getString(R.string.settings_layout_base_no_camera);
        // The empty-list text must appear and Porch must be gone at the same time.
        app.waitFor("empty list", () -> AppDriver.findText(root(remote), none) != null
                && AppDriver.findText(root(remote), "Porch") == null);
    }

    /** A base station with no camera: its card opens the bind page, where a finger on a camera's "Bind" binds it. */
    @Test
    public void cameraIsBoundToTheBaseStationByTappingBind() throws Exception {
        saveDevice("SIMWIFICAM000001", "Front Door", "front123", 1);
        saveDevice("SIMBASESTATION04", "Home Hub", "hub24680", 8);
        // With no bound camera, the base station's card in main shows the no-camera text and opens
        // the bind page.
        sim("SIMBASESTATION04").boundCameras.clear();
        // Gives the camera the NasBind ability, so it is offered for binding on the bind page.
        sim("SIMWIFICAM000001").addAbilities("NasBind");
        Activity main = app.launchToMain();
        app.waitFor("card", () -> AppDriver.findText(root(main), "No camera is bound to this base station.") != null);
        View card = AppDriver.findText(root(main), "Home Hub");
        // Climbs from the base station's name to the ancestor that holds the card's tappable
        // ll_contain view.
        while (card.findViewById(R.id.ll_contain) == null) {
            card = (View) card.getParent();
        }
        app.tap(card.findViewById(R.id.ll_contain));
        app.waitFor("bind page", () -> AppDriver.findText(root(main), "Bind") != null);

        // The touch is placed at the centre of the "Bind" view in window coordinates and sent to
        // the decor view. For example, a view at (100, 500) that is 80 wide and 40 high is touched
        // at (140, 520).
        View bind = AppDriver.findText(root(main), "Bind");
        int[] at = new int[2];
        bind.getLocationInWindow(at);
        float x = at[0] + bind.getWidth() / 2f;
        float y = at[1] + bind.getHeight() / 2f;
        root(main).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root(main).dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // The bind counts as done only when the device's list holds one camera and the page shows
        // "Bound".
        app.waitFor("bound", () -> sim("SIMBASESTATION04").boundCameras.size() == 1
                && AppDriver.findText(root(main), "Bound") != null);
        assertEquals("SIMWIFICAM000001", sim("SIMBASESTATION04").boundCameras.get(0)[0]);
    }

    @Test
    public void streamQualityFrameRateIsSaved() throws Exception {
        saveDevice("SIMWIFICAM000001", "Front Door", "front123", 1);
        Activity main = app.launchToMain();
        Activity remote = openSettings(main, "Front Door", "Advanced");
        app.clickText(root(remote), "Display and stream quality");
        app.waitFor("stream settings", () -> AppDriver.findText(root(remote), "2560*1440") != null);
        // These are the values read before any change: frame rate 25 and bit rate 6144 for one
        // stream, and 640*360 with 512 for the other.
        assertTrue(AppDriver.texts(root(remote)).containsAll(List.of("25", "6144", "640*360", "512")));
        app.click(root(remote), R.id.quality_clean_card);
        // Choosing 22 and 3072 on the clear stream's card; save then sends both in a single
        // command.
        app.clickText(root(remote), "22");
        app.clickText(root(remote), "3072");
        save(remote);
        // Element 1 of the compress values for channel 0 holds the frame rate and element 2 holds
        // the bit rate.
        app.waitFor("saved", () -> Integer.valueOf(22).equals(value("SIMWIFICAM000001", "E_BC_CMD_GET_COMPRESS", 0, 1)));
        assertEquals(3072, sim("SIMWIFICAM000001").getValues("E_BC_CMD_GET_COMPRESS", 0)[2]);
        app.waitFor("card shows it", () -> AppDriver.findText(root(remote), "3072") != null
                && AppDriver.findText(root(remote), "Frame rate (fps)") != null);
    }

    @Test
    public void batteryCameraPirSwitchAndAlarmVolume() throws Exception {
        saveDevice("SIMBATTERY000003", "Garden Battery Cam", "garden789", 1);
        Activity main = app.launchToMain();
        Activity remote = openSettings(main, "Garden Battery Cam", "Advanced");
        waitForTexts(remote, "Battery", "PIR sensor", "Volume");
        assertTrue(AppDriver.texts(root(remote)).containsAll(List.of("Battery", "PIR sensor", "Volume")));
        // The battery camera's home has no E-mail alerts row, unlike the rows it does show.
        assertFalse(AppDriver.texts(root(remote)).contains("E-mail alerts"));

        app.clickText(root(remote), "PIR sensor");
        app.waitFor("pir read", () -> AppDriver.findText(root(remote), RuntimeEnvironment.getApplication().getString(R.string.common_view_schedule)) != null);
        app.tap(visible(root(remote), R.id.im_remote_toggle));
        // Turning PIR off stores FALSE in element 2 of the RF config and hides the schedule row
        // under it.
        app.waitFor("pir off", () -> Boolean.FALSE.equals(value("SIMBATTERY000003", "E_BC_CMD_GET_RF_CFG", -1, 2)));
        app.waitFor("rows hidden", () -> AppDriver.findText(root(remote), RuntimeEnvironment.getApplication().getString(R.string.common_view_schedule)) == null);
        remote.onBackPressed();
        app.idle(500);

        app.clickText(root(remote), "Volume");
        // The slider is used only after it shows the device's volume of 80.
        app.waitFor("volume read", () -> ((BCSeekBar) visible(root(remote), R.id.volume_seek_bar)).getProgress() == 80);
        // A finger drags the slider's knob far to the left: the volume stops at 0, which mutes.
        View bar = visible(root(remote), R.id.volume_seek_bar);
        // Probes from the left edge in steps of 2 pixels until the bar accepts ACTION_DOWN, which
        // means the finger is on the knob. The assertion fails if the probe reaches the bar's
        // width without finding it.
        float y = bar.getHeight() / 2f;
        float x = 0;
        while (!bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))) {
            x += 2;
            assertTrue("no knob", x < bar.getWidth());
        }
        // Moving 5000 pixels to the left carries the knob past the bar's start, so the progress
        // stops at 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x - 5000, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x - 5000, y, 0));
        app.idle(500);
        // Element 3 of the ringtone config for channel 0 holds the volume.
        app.waitFor("volume saved", () -> Integer.valueOf(0).equals(value("SIMBATTERY000003", "E_BC_CMD_GET_RINGTONE_CFG", 0, 3)));
        app.waitFor("mute tip", () -> "The volume is 0, so the device makes no sound.".equals(toast()));
    }

    /** A finger that leaves the PIR sensitivity bar at 33 picks low: the page's label and description both say low. */
    @Test
    public void pirSensitivityBarLeftAt33IsLowInLabelAndDescription() throws Exception {
        saveDevice("SIMBATTERY000003", "Garden Battery Cam", "garden789", 1);
        Activity main = app.launchToMain();
        Activity remote = openSettings(main, "Garden Battery Cam", "Advanced");
        waitForTexts(remote, "PIR sensor");
        app.clickText(root(remote), "PIR sensor");
        String sensitivity = RuntimeEnvironment.getApplication().getString(R.string.common_Sensitivity);
        // The sensitivity row appears only after the PIR settings have been read.
        app.waitFor("pir read", () -> AppDriver.findText(root(remote), sensitivity) != null);
        app.clickText(root(remote), sensitivity);
        app.waitFor("sensitivity page", () -> isShown(root(remote), R.id.tv_sen_info));

        // The finger takes the knob, then moves right a pixel at a time until the bar reads 33, and lets go.
        BCSeekBar bar = (BCSeekBar) visible(root(remote), R.id.seek_bar);
        float y = bar.getHeight() / 2f;
        float x = 0;
        while (!bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))) {
            x += 2;
            assertTrue("no knob", x < bar.getWidth());
        }
        float from = x;
        // Moves right one pixel at a time and stops at the first move that brings the progress to
        // 33 or more. The guard fails the test if the finger travels a whole bar width without
        // getting there.
        while (bar.getProgress() < 33) {
            x += 1;
            assertTrue("bar passed 33", x - from < bar.getWidth());
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // A single one-pixel move could skip past 33, so this checks that the bar stopped exactly
        // on it.
        assertEquals(33, (int) bar.getProgress());
        // The labels are checked after the finger lets go, since that is when the chosen level is
        // shown.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_Low),
                ((TextView) visible(root(remote), R.id.sensitivity_value)).getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_low_describe),
                ((TextView) visible(root(remote), R.id.tv_sen_info)).getText().toString());
    }

    @Test
    public void audioAlarmRecordAudioAndLightsAreSaved() throws Exception {
        saveDevice("SIMWIFICAM000001", "Front Door", "front123", 1);
        sim("SIMWIFICAM000001").addAbilities("Floodlight");
        Activity main = app.launchToMain();
        Activity remote = openSettings(main, "Front Door", "Advanced");
        app.clickText(root(remote), "Audio alarm");
        app.waitFor("alarm read", () -> AppDriver.findText(root(remote), "Test the alarm sound") != null);
        app.tap(visible(root(remote), R.id.im_remote_toggle));
        // getValues is checked for null before being indexed. Element 13 of the motion values for
        // channel 0 turns TRUE when the siren is switched on.
        app.waitFor("siren on", () -> sim("SIMWIFICAM000001").getValues("E_BC_CMD_GET_MOTION", 0) != null
                && Boolean.TRUE.equals(sim("SIMWIFICAM000001").getValues("E_BC_CMD_GET_MOTION", 0)[13]));
        remote.onBackPressed();
        app.idle(500);

        app.clickText(root(remote), "Advanced");
        // The "auto" text appears once the Advanced page has read its values.
        app.waitFor("advanced read", () -> AppDriver.findText(root(remote), RuntimeEnvironment.getApplication().getString(R.string.common_view_auto)) != null);

        // Climbs from the "Record audio" label to the ancestor that holds its switch.
        View audioRow = AppDriver.findText(root(remote), "Record audio");
        while (audioRow.findViewById(R.id.im_remote_toggle) == null) {
            audioRow = (View) audioRow.getParent();
        }
        app.tap(audioRow.findViewById(R.id.im_remote_toggle));
        app.waitFor("audio off", () -> Boolean.FALSE.equals(value("SIMWIFICAM000001", "E_BC_CMD_GET_COMPRESS", 0, 3)));
        // Turning audio off keeps the frame rate of 25 that was read earlier, so only element 3 of
        // the compress values changes.
        assertEquals(25, sim("SIMWIFICAM000001").getValues("E_BC_CMD_GET_COMPRESS", 0)[1]);

        app.clickText(root(remote), "Infrared lights");
        app.waitFor("lights page", () -> isShown(root(remote), R.id.infrared_light_close_layout));
        app.tap(visible(root(remote), R.id.infrared_light_close_layout));
        // Choosing the close option stores 1 in element 1, the infrared light kept off. Element 2,
        // the status light, stays 1.
        app.waitFor("infrared off", () -> Integer.valueOf(1).equals(value("SIMWIFICAM000001", "E_BC_CMD_GET_LED_STATE", 0, 1)));
        assertEquals(1, sim("SIMWIFICAM000001").getValues("E_BC_CMD_GET_LED_STATE", 0)[2]);
        remote.onBackPressed();
        app.idle(500);

        app.clickText(root(remote), "Common spotlight");
        // Beyond the row's text, the wait also needs the loading text and every LoadDataView to be
        // gone, so the row's switch shows its values as read.
        app.waitFor("floodlight read", () -> AppDriver.findText(root(remote), "Turn on with motion at night") != null
                && !AppDriver.texts(root(remote)).contains(RuntimeEnvironment.getApplication().getString(R.string.common_loading_info))
                && findAll(root(remote), LoadDataView.class).stream().noneMatch(View::isShown));
        View nightRow = AppDriver.findText(root(remote), "Turn on with motion at night");
        // Climbs from the label to the enclosing RemoteItemLayout, which is the whole row.
        while (!(nightRow instanceof RemoteItemLayout)) {
            nightRow = (View) nightRow.getParent();
        }
        // Taps every shown, clickable image in the row, so the switch is hit wherever it sits in
        // the row's layout.
        for (ImageView image : findAll(nightRow, ImageView.class)) {
            if (image.isShown() && image.hasOnClickListeners()) {
                app.tap(image);
            }
        }
        app.waitFor("night mode off", () -> Integer.valueOf(0).equals(value("SIMWIFICAM000001", "E_BC_CMD_GET_FLOODLIGHT_TASK", 0, 0)));
    }

    /** With the infrared light kept off, its page's switch shows it off, and a tap on the switch turns it on. */
    @Test
    public void infraredSwitchShowsTheLightKeptOffAndATapTurnsItOn() throws Exception {
        saveDevice("SIMWIFICAM000001", "Front Door", "front123", 1);
        // version 1, infrared kept off (1), status light on (1)
        sim("SIMWIFICAM000001").putValues("E_BC_CMD_GET_LED_STATE", 0, new Object[]{1, 1, 1});
        Activity main = app.launchToMain();
        Activity remote = openSettings(main, "Front Door", "Advanced");
        app.clickText(root(remote), "Advanced");
        String keepOff = RuntimeEnvironment.getApplication().getString(R.string.remote_infrared_light_page_keep_off);
        // The "keep off" text shows the light's state as read from the device. The wait also needs
        // the loaders hidden before the row is clicked.
        app.waitFor("advanced read", () -> AppDriver.findText(root(remote), keepOff) != null
                && findAll(root(remote), LoadDataView.class).stream().noneMatch(View::isShown));
        app.clickText(root(remote), "Infrared lights");
        app.waitFor("lights page", () -> isShown(root(remote), R.id.infrared_light_close_selected_image));
        // The switch starts unselected because the light is kept off.
        assertFalse(visible(root(remote), R.id.im_toggle).isSelected());

        app.tap(visible(root(remote), R.id.im_toggle));
        // Waits until the device has recorded a set command, then checks the stored value it
        // produced.
        app.waitFor("infrared set", () -> sim("SIMWIFICAM000001").getSetArguments("E_BC_CMD_SET_LED_STATE", 0) != null);
        assertEquals(0, value("SIMWIFICAM000001", "E_BC_CMD_GET_LED_STATE", 0, 1));
        app.waitFor("switch on", () -> visible(root(remote), R.id.im_toggle).isSelected()
                && isShown(root(remote), R.id.infrared_light_open_selected_image));
    }

    /** With a scheduled audio alarm, turning the alarm off and on again turns its pre-alarm off and on too. */
    @Test
    public void audioAlarmPreAlarmFollowsTheAlarmOffAndOnAgain() throws Exception {
        saveDevice("SIMWIFICAM000001", "Front Door", "front123", 1);
        // Abilities are given as one comma-separated list.
        sim("SIMWIFICAM000001").addAbilities("AudioAlarmEnable,AudioAlarmSchedule,PreAudioAlarm");
        Activity main = app.launchToMain();
        Activity remote = openSettings(main, "Front Door", "Advanced");
        app.clickText(root(remote), "Audio alarm");
        app.waitFor("alarm read", () -> isShown(root(remote), R.id.pre_alarm_sound_item));
        app.tap(toggleIn(root(remote), R.id.pre_alarm_sound_item));
        // The wait also needs the switch enabled again before the next tap uses the page.
        app.waitFor("pre-alarm on", () -> Integer.valueOf(1).equals(value("SIMWIFICAM000001", "E_BC_CMD_GET_RINGTONE_CFG", 0, 4))
                && toggleIn(root(remote), R.id.pre_alarm_sound_item).isEnabled());

        // Turning the alarm off hides the pre-alarm row and stores both the alarm off and the
        // pre-alarm at 0.
        app.tap(toggleIn(root(remote), R.id.enable_item));
        app.waitFor("alarm off", () -> !isShown(root(remote), R.id.pre_alarm_sound_item));
        assertEquals(false, value("SIMWIFICAM000001", "E_BC_CMD_GET_AUDIO_TASK", 0, 0));
        assertEquals(0, value("SIMWIFICAM000001", "E_BC_CMD_GET_RINGTONE_CFG", 0, 4));
        // Turning the alarm back on brings the pre-alarm back to 1 along with it.
        app.tap(toggleIn(root(remote), R.id.enable_item));
        app.waitFor("alarm on", () -> isShown(root(remote), R.id.pre_alarm_sound_item));
        assertEquals(true, value("SIMWIFICAM000001", "E_BC_CMD_GET_AUDIO_TASK", 0, 0));
        assertEquals(1, value("SIMWIFICAM000001", "E_BC_CMD_GET_RINGTONE_CFG", 0, 4));
    }

    /** The privacy mask page shows the camera's live picture while it is open, and stops it when left. */
    @Test
    public void privacyMaskLivePictureStopsWhenThePageIsLeft() throws Exception {
        saveDevice("SIMWIFICAM000001", "Front Door", "front123", 1);
        Activity main = app.launchToMain();
        Activity remote = openSettings(main, "Front Door", "Advanced");
        // Takes the current device once the settings are open, so its handle identifies the live
        // stream that SimSdk reports.
        Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
        app.clickText(root(remote), "Privacy mask");
        app.waitFor("live picture", () -> SimSdk.get().isLiveOpen(device.getDeviceHandle(), 0));
        remote.onBackPressed();
        // Waits for the home page first, so the stop is checked only after the mask page has
        // really gone.
        app.waitFor("settings home", () -> AppDriver.findText(root(remote), "Advanced") != null);
        app.waitFor("live picture stopped", () -> !SimSdk.get().isLiveOpen(device.getDeviceHandle(), 0));
    }

    @Test
    public void recorderChannelNameRefusesOddCharactersThenSaves() throws Exception {
        saveDevice("SIMNVR4CH0000002", "Shop Recorder", "shop4567", 4);
        Activity main = app.launchToMain();
        Activity remote = openSettings(main, "Shop Recorder", "Advanced");
        app.clickText(root(remote), "Camera name");
        EditText name = (EditText) visible(root(remote), R.id.edt_camera_name);
        // The channel name field starts with the first channel's name as read from the recorder.
        assertEquals("Channel 01", name.getText().toString());

        name.setText("Till #1");
        save(remote);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_not_support_character), toast());
        // The '#' is refused before anything is sent, so the device records no OSD set command.
        assertNull(sim("SIMNVR4CH0000002").getSetArguments("E_BC_CMD_SET_OSD", 0));

        name.setText("Till 1");
        save(remote);
        // Element 0 of the OSD values is a byte array. It is turned into a String with the
        // platform's default charset, which decodes plain ASCII such as "Till 1" unchanged.
        app.waitFor("name saved", () -> sim("SIMNVR4CH0000002").getValues("E_BC_CMD_GET_OSD", 0) != null
                && "Till 1".equals(new String((byte[]) sim("SIMNVR4CH0000002").getValues("E_BC_CMD_GET_OSD", 0)[0])));
    }

    /** The shown view with the id (pages stack, so an id can be there more than once). */
    private static View visible(View root, int id) {
        // findAll lists views depth-first in tree order, so the first shown view with the id is
        // returned. A view that is not shown is skipped even when its id matches.
        for (View v : findAll(root, View.class)) {
            if (v.getId() == id && v.isShown()) {
                return v;
            }
        }
        // The error names the id by its resource entry name, so a failed lookup says which view
        // was missing.
        throw new AssertionError("no visible " + root.getResources().getResourceEntryName(id));
    }

    /**
     * Works like visible, but answers false instead of throwing, so it can be used inside wait
     * conditions.
     */
    private static boolean isShown(View root, int id) {
        for (View v : findAll(root, View.class)) {
            if (v.getId() == id && v.isShown()) {
                return true;
            }
        }
        return false;
    }

    /** The switch of the shown toggle row with the id. */
    private static View toggleIn(View root, int rowId) {
        // Returns null if the row has no switch inside it.
        return visible(root, rowId).findViewById(R.id.im_remote_toggle);
    }

    /** The text of the last toast (the app's toasts show their text in their own view). */
    private static String toast() {
        // Null when no toast has been shown in this test.
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        // Prefers the shadow's recorded text. If that is null and the toast has a view, the texts
        // in that view are joined with single spaces.
        return text != null || t.getView() == null ? text : String.join(" ", AppDriver.texts(t.getView()));
    }

    private static SimDevice sim(String uid) {
        // Finds the device kept by SimSdk for the uid, whose stored values the assertions read.
        return SimSdk.get().findDeviceByUid(uid);
    }

    /** A value the device keeps for the command, or null while the app has not read or set it yet. */
    private static Object value(String uid, String cmd, int channel, int index) {
        Object[] values = sim(uid).getValues(cmd, channel);
        // Null until the app has read or set the command. An index past the end of the values
        // throws instead of answering null.
        return values == null ? null : values[index];
    }

    /** Taps the save text of the page's navigation bar. */
    private void save(Activity a) {
        app.tap(visible(root(a), R.id.confirm_text_button));
        // The short idle lets the page react to the tap before the test goes on.
        app.idle(200);
    }

    private static EditText findEdit(View root) {
        // The first shown EditText in tree order. A page with more than one field must use visible
        // with an id instead.
        for (EditText e : findAll(root, EditText.class)) {
            if (e.isShown()) {
                return e;
            }
        }
        throw new AssertionError("no edit text");
    }

    /**
     * Pre-order search that includes v itself. A view that is not a ViewGroup gives at most
     * itself, and hidden views are listed too.
     */
    private static <T extends View> List<T> findAll(View v, Class<T> cls) {
        List<T> out = new ArrayList<>();
        if (cls.isInstance(v)) {
            out.add(cls.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(findAll(((ViewGroup) v).getChildAt(i), cls));
            }
        }
        return out;
    }
}

/*
 * Robolectric tests that run the app from its device list into one device's alarm and time-lapse
 * settings by tapping visible text, then check what the matching SimDevice holds for each command
 * and channel. Each test first adds a device with saveDevice, then opens its settings with
 * openSettings; abilities or values are put on the SimDevice before that, so the pages read them
 * when they open. Saves reach the device from another thread, so the tests poll with app.waitFor
 * (mostly through savedWhen) rather than read values at once. The AppDriver and mMain are the only
 * state shared between helpers, and every test begins from a restarted app.
 */
package com.android.bc.settingsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bc.AppDriver;
import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.LoadingDialog;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkstub.SimDevice;
import com.android.bc.remoteConfig.TimeLapse.DownloadVideoService;
import com.android.bc.sdkstub.SimSdk;
import com.android.bc.sdkstub.SimValues;
import com.android.bc.standin.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/** Alarm settings and time-lapse of a device, from the device list, read from and saved to the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h3000dp") // tall enough for every row of a settings list
public class AlarmSettingsTest {
    /**
     * sim(CAMERA) is called before any saveDevice in some tests, so these names must match the
     * names the SDK's own devices already carry.
     */
    private static final String CAMERA = "Front Door";
    private static final String RECORDER = "Shop Recorder";

    private final AppDriver app = new AppDriver();
    /**
     * The device list activity from openSettings, kept so openSettingsFromList can go back to it
     * after a settings activity is finished.
     */
    private Activity mMain;

    /** The app's singletons outlive a test: each starts as a new process (no account left logged in). */
    @Before
    public void newProcess() {
        AppDriver.restart();
    }

    /** Saves a device of stubs/devices.properties the way the app saves an added device. */
    private static Device saveDevice(String uid, String name, String password, int channels) {
        // The managers are singletons that outlive a test; the database and the SDK stand-in do not.
        for (Device old : DeviceManager.getInstance().getDeviceList()) {
            // Empties the list so the new device is its only entry; push checks read
            // getDeviceList().get(0) and rely on that.
            DeviceManager.getInstance().removeDevice(old.getDeviceId());
        }
        Device device = new Device();
        device.setDeviceUid(uid);
        device.setDeviceName(name);
        device.setUserName("admin");
        device.setPassword(password);
        device.setChannelCount(channels);
        // The device is registered with the SDK first, then stored in the database and list;
        // either one returning false fails the test before any page opens.
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(device));
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));
        return device;
    }

    private static SimDevice sim(String name) {
        // Linear search by name; a missing device fails with an AssertionError that carries the
        // name.
        for (SimDevice d : SimSdk.get().getDevices()) {
            if (d.name.equals(name)) {
                return d;
            }
        }
        throw new AssertionError(name);
    }

    private static View root(Activity a) {
        // The decor view holds the window's whole view tree, so text lookups also find toolbar
        // titles and buttons.
        return a.getWindow().getDecorView();
    }

    /** From the device list to the device's settings, once they are read. */
    private Activity openSettings(String name) throws InterruptedException {
        mMain = app.launchToMain();
        return openSettingsFromList(name);
    }

    /** Taps the device's settings button in the device list. */
    private Activity openSettingsFromList(String name) throws InterruptedException {
        // Reads mMain, so openSettings must have run first in the test.
        Activity main = mMain;
        app.waitFor("device row", () -> AppDriver.findText(root(main), name) != null);
        View row = AppDriver.findText(root(main), name);
        // Climbs parents from the name's text view until a view holds one of the two settings
        // buttons, whichever the row layout uses; the name must lie inside such a row.
        while (row.findViewById(R.id.recycle_item_config) == null && row.findViewById(R.id.device_item_setting) == null) {
            row = (View) row.getParent();
        }
        // When both ids are present, device_item_setting is the one clicked.
        app.click(row, row.findViewById(R.id.device_item_setting) != null ? R.id.device_item_setting : R.id.recycle_item_config);
        Activity remote = app.follow(main, 200);
        // The activity reached from the list must be a RemoteActivity; its toString becomes the
        // failure message.
        assertTrue(String.valueOf(remote), remote instanceof RemoteActivity);
        // "Advanced" appearing is taken as the sign that the settings rows have been read.
        app.waitFor("settings rows", () -> AppDriver.findText(root(remote), "Advanced") != null);
        return remote;
    }

    /** Waits for the text, taps it and lets the next page load. */
    private static String text(int id) {
        // Resolves a string resource of the running app, so the tests match its button labels
        // without spelling them out.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void tap(Activity a, String text) throws Exception {
        app.waitFor(text, () -> AppDriver.findText(root(a), text) != null);
        // A finger cannot press a disabled button (performClick would).
        assertTrue(text + " is disabled", AppDriver.findText(root(a), text).isEnabled());
        app.clickText(root(a), text);
        // Every tap settles afterwards, so callers can tap the next page's text without a wait of
        // their own.
        settle();
    }

    private void settle() throws Exception {
        // Fifteen rounds of idle(100) plus 20 ms of real sleep, about 300 ms of sleep in all,
        // giving threads off the main looper real time to answer.
        for (int i = 0; i < 15; i++) {
            app.idle(100);
            Thread.sleep(20);
        }
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Null before any toast has been shown; callers compare with equals, so null simply fails
        // their check.
        if (t == null) {
            return null;
        }
        // The message is read from the toast's custom view by the id toast_message_tv.
        return String.valueOf(((TextView) t.getView().findViewById(R.id.toast_message_tv)).getText());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void fill(Activity a, String label, String text) {
        app.fill(root(a), label, text);
    }

    /** Drags the bar's knob from its middle to the fraction of its width. */
    private void slide(View bar, float fraction) {
        // All three events share the down time t and come 0, 50 and 100 ms after it at half the
        // bar's height; for a 300 px bar and fraction 0.9 the knob goes down at 150 and moves and
        // lifts at 270.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * fraction, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * fraction, y, 0));
        app.idle(100);
    }

    private static Object[] saved(String device, String cmd, int channel) {
        // Values the device holds for the command name and channel; these tests use channel -1 for
        // device-wide commands such as e-mail and FTP config.
        Object[] values = sim(device).getValues(cmd, channel);
        assertNotNull(cmd, values);
        return values;
    }

    /** The device's values of the command once they pass the check: a save reaches it from the device thread. */
    private Object[] savedWhen(String device, String cmd, int channel, Predicate<Object[]> check) {
        // Polls because a save reaches the device later; the check rejects values that were there
        // before the save.
        app.waitFor(cmd + " saved", () -> {
            Object[] values = sim(device).getValues(cmd, channel);
            return values != null && check.test(values);
        });
        // Reads once more after the wait; values that passed the check were non-null, so the
        // assertNotNull in saved holds.
        return saved(device, cmd, channel);
    }

    /** A page that reads the device covers itself with its loading view until the answers come. */
    private void waitForPage(Activity a) {
        // An empty list means no load_data_view is visible anywhere in the window.
        app.waitFor("the page read", () -> shown(root(a), R.id.load_data_view).isEmpty());
    }

    /** A schedule page takes taps once it has read the device's schedule: its save is enabled then. */
    private void waitForSchedule(Activity a) {
        app.waitFor("the schedule", () -> {
            // The save button is found by its resolved label, and it is enabled only once the
            // schedule has been read.
            View save = AppDriver.findText(root(a), text(R.string.common_dialog_save_button));
            return save != null && save.isEnabled();
        });
    }

    /** Waits for a toast with the text, shown after the given number of toasts. */
    private void waitForToast(int shownBefore, String text) {
        // The count must grow past shownBefore, so an identical toast shown earlier (a second
        // delete success, say) does not end the wait.
        app.waitFor(text, () -> ShadowToast.shownToastCount() > shownBefore && text.equals(toast()));
    }

    private Activity openCamera() throws Exception {
        // UID, display name, password and a single channel.
        saveDevice("SIMWIFICAM000001", CAMERA, "front123", 1);
        return openSettings(CAMERA);
    }

    @Test
    public void motionSensitivityPeriodAndZoneAreSavedToTheCamera() throws Exception {
        Activity a = openCamera();
        tap(a, "Motion detection");
        tap(a, text(R.string.common_Sensitivity));
        tap(a, "Motion detection");
        // The camera has four periods; the evening one is made more sensitive (device value 10).
        tap(a, "18:00-23:59");
        ((SeekBar) a.findViewById(R.id.edit_section_seek_bar)).setProgress(40);
        // Progress 40 shows 41; both motion tests fit device value = 50 − progress: 40 gives 10
        // here, and 20 gives 30 in the next test.
        assertEquals("41", ((TextView) a.findViewById(R.id.edit_section_value)).getText().toString());
        tap(a, text(R.string.common_dialog_save_button));
        // Waits until the sensitivity array holds 10; index 5 holds the periods' start hours and
        // index 9 their sensitivities, matched by position.
        Object[] motion = savedWhen(CAMERA, "E_BC_CMD_GET_MOTION", 0, v -> Arrays.toString((byte[]) v[9]).contains("10"));
        byte[] startHours = (byte[]) motion[5];
        byte[] sensitivities = (byte[]) motion[9];
        // Periods that were not edited keep 41 on the device.
        for (int i = 0; i < startHours.length; i++) {
            assertEquals("period from " + startHours[i], startHours[i] == 18 ? 10 : 41, sensitivities[i]);
        }
        AppDriver.shot(a, "target/settingsa-sensitivity.png");

        // Two backs, with idle between, leave the sensitivity pages for the page that lists
        // Detection area.
        a.onBackPressed();
        app.idle(300);
        a.onBackPressed();
        tap(a, "Detection area");
        tap(a, "Clear all");
        tap(a, text(R.string.common_dialog_save_button));
        // Index 17 is the area's grid of cells; the wait holds until no cell is true, then each
        // cell is checked again.
        for (boolean cell : (boolean[]) savedWhen(CAMERA, "E_BC_CMD_GET_MOTION", 0, v -> !Arrays.toString((boolean[]) v[17]).contains("true"))[17]) {
            assertFalse(cell);
        }
    }

    @Test
    public void periodsLeftAfterADeleteStayOnTheCameraWhenAnotherIsSaved() throws Exception {
        Activity a = openCamera();
        tap(a, "Motion detection");
        tap(a, text(R.string.common_Sensitivity));
        tap(a, "Motion detection");
        // The evening period is saved unchanged, then deleted; each is sent at once.
        tap(a, "18:00-23:59");
        tap(a, text(R.string.common_dialog_save_button));
        // The progress icon must be gone before the next tap, because each save or delete is sent
        // at once.
        app.waitFor("saved", () -> shown(root(a), R.id.im_nav_progress).isEmpty());
        tap(a, "18:00-23:59");
        tap(a, text(R.string.edit_section_delete));
        app.waitFor("deleted", () -> shown(root(a), R.id.im_nav_progress).isEmpty());
        // The afternoon period is made more sensitive (device value 30): the other two stay on.
        tap(a, "12:00-17:59");
        ((SeekBar) a.findViewById(R.id.edit_section_seek_bar)).setProgress(20);
        tap(a, text(R.string.common_dialog_save_button));
        // Index 3 holds each period's enable flag; the start hour of every enabled period is
        // collected.
        Object[] motion = savedWhen(CAMERA, "E_BC_CMD_GET_MOTION", 0, v -> Arrays.toString((byte[]) v[9]).contains("30"));
        List<Byte> on = new java.util.ArrayList<>();
        for (int i = 0; i < ((byte[]) motion[3]).length; i++) {
            if (((byte[]) motion[3])[i] != 0) {
                on.add(((byte[]) motion[5])[i]);
            }
        }
        // Sorting removes any dependence on period order; with the evening one deleted, the starts
        // 0, 6 and 12 remain.
        on.sort(null);
        assertEquals(Arrays.asList((byte) 0, (byte) 6, (byte) 12), on);
    }

    @Test
    public void trackingTargetTappedInACancelledDialogIsNotSaved() throws Exception {
        // A camera whose auto tracking lets the user choose its targets (tracking version 2).
        SimDevice camera = sim(CAMERA);
        // The ability and the AI config are set before openCamera so the motion page reads them
        // when it opens.
        camera.addAbilities("AiTrack");
        // Starts from the command's initial values, so only index 2 changes.
        Object[] ai = SimValues.initial(camera, BC_CMD_E.E_BC_CMD_GET_AI_CFG, 0);
        ai[2] = 2;
        camera.putValues(BC_CMD_E.E_BC_CMD_GET_AI_CFG.name(), 0, ai);
        Activity a = openCamera();
        tap(a, "Motion detection");
        app.waitFor("auto tracking", () -> AppDriver.findText(root(a), "Auto tracking") != null);
        // Turned on, tracking asks for its targets: Person is tapped, then the dialog is cancelled.
        app.click((View) AppDriver.findText(root(a), "Auto tracking").getParent(), R.id.im_remote_toggle);
        app.clickText(app.dialog().getWindow().getDecorView(), "Person");
        app.clickText(app.dialog().getWindow().getDecorView(), text(R.string.common_dialog_cancel_button));
        app.waitFor("targets dialog closed", () -> !app.dialog().isShowing());
        // Turned on again, only Vehicle is chosen.
        app.click((View) AppDriver.findText(root(a), "Auto tracking").getParent(), R.id.im_remote_toggle);
        app.clickText(app.dialog().getWindow().getDecorView(), "Vehicle");
        app.clickText(app.dialog().getWindow().getDecorView(), text(R.string.common_dialog_ok_button));
        // Smart track on (1), vehicle only (2).
        assertEquals(2, savedWhen(CAMERA, "E_BC_CMD_GET_AI_CFG", 0, v -> Integer.valueOf(1).equals(v[3]))[4]);
    }

    @Test
    public void aiSensitivityToleranceAndTargetSizeAreSavedByType() throws Exception {
        // Several abilities are added at once as one comma-separated string.
        sim(CAMERA).addAbilities("AIStayTime,AITargetSize");
        Activity a = openCamera();
        tap(a, "Motion detection");
        tap(a, text(R.string.common_Sensitivity));
        tap(a, "Smart detection");
        waitForPage(a);
        // Sliding to 0.9 of the width saves 90 for person; the wait holds until the value moves
        // off its initial 50.
        slide(a.findViewById(R.id.human_motion_seek_bar), 0.9f);
        tap(a, text(R.string.common_dialog_save_button));
        // Person is type 1, vehicle type 2 (kept per channel and type: channel * 16 + type).
        assertEquals(90, savedWhen(CAMERA, "E_BC_CMD_GET_AI_DETECT_CFG", 1, v -> !Integer.valueOf(50).equals(v[2]))[2]);
        // The vehicle type was not touched and keeps 50.
        assertEquals(50, saved(CAMERA, "E_BC_CMD_GET_AI_DETECT_CFG", 2)[2]);

        a.onBackPressed();
        tap(a, "Alarm tolerance");
        waitForPage(a);
        slide(a.findViewById(R.id.tolerance_car_motion_seek_bar), 1f);
        tap(a, text(R.string.common_dialog_save_button));
        // Only a value above zero is checked for the vehicle; the person's tolerance stays 0 and
        // its sensitivity of 90 from the earlier save is kept.
        assertTrue((int) savedWhen(CAMERA, "E_BC_CMD_GET_AI_DETECT_CFG", 2, v -> (int) v[3] > 0)[3] > 0);
        assertEquals(0, saved(CAMERA, "E_BC_CMD_GET_AI_DETECT_CFG", 1)[3]);
        assertEquals(90, saved(CAMERA, "E_BC_CMD_GET_AI_DETECT_CFG", 1)[2]);

        // A smallest person box is added over the picture (after the first-time guide).
        tap(a, "Target size");
        // A click on the guide's background closes the first-time guide so the page below can be
        // used.
        app.click(root(a), R.id.guide_page_background);
        waitForPage(a);
        app.click(root(a), R.id.human_motion_card);
        tap(a, "Minimum size");
        assertNotNull(AppDriver.findText(root(a), "Smallest target"));
        tap(a, text(R.string.common_dialog_save_button));
        // Indices 4 and 5 hold the box's two sizes; both must lie strictly between 0 and 1.
        Object[] person = savedWhen(CAMERA, "E_BC_CMD_GET_AI_DETECT_CFG", 1, v -> (float) v[4] > 0);
        assertTrue(person[4] + " x " + person[5], (float) person[4] > 0 && (float) person[4] < 1
                && (float) person[5] > 0 && (float) person[5] < 1);
        assertEquals(90, person[2]);
        // The vehicle's box stays 0 because only the person card was edited.
        assertEquals(0f, saved(CAMERA, "E_BC_CMD_GET_AI_DETECT_CFG", 2)[4]);
    }

    @Test
    public void pushTurnedOnRegistersThisPhoneAndItsScheduleIsSavedThenOff() throws Exception {
        // The push server is on this machine (bc.server.url), as the app's servers are.
        CloudServer server = CloudServer.start();
        // The finally block stops the server even when an assertion fails.
        try {
            Activity a = openCamera();
            tap(a, "Push notifications");
            app.waitFor("the switch", () -> !shown(root(a), R.id.im_remote_toggle).isEmpty());
            app.click(root(a), R.id.im_remote_toggle);
            // Reads the first listed device, which is the camera because saveDevice leaves it
            // alone in the list.
            app.waitFor("push on", () -> GlobalAppManager.getInstance().getDeviceList().get(0).getIsPushOn());
            // pushHandle becomes 1 once the phone is registered with the camera.
            assertEquals(1, sim(CAMERA).pushHandle);
            assertTrue(GlobalAppManager.getInstance().getDeviceList().get(0).getIsPushOn());
            tap(a, text(R.string.common_view_schedule));
            waitForSchedule(a);
            tap(a, "Clear all");
            tap(a, text(R.string.common_dialog_save_button));
            // Index 2 of a schedule command is an int per slot; isEmptyWeek waits until every one
            // is 0.
            for (int hour : (int[]) savedWhen(CAMERA, "E_BC_CMD_GET_PUSH_TASK", 0, AlarmSettingsTest::isEmptyWeek)[2]) {
                assertEquals(0, hour);
            }

            app.click(root(a), R.id.im_remote_toggle);
            app.waitFor("push off", () -> !GlobalAppManager.getInstance().getDeviceList().get(0).getIsPushOn());
            // toast() may be null here; the latest toast's text becomes the failure message.
            assertFalse(toast(), text(R.string.common_operate_failed).equals(toast()));
            assertFalse(GlobalAppManager.getInstance().getDeviceList().get(0).getIsPushOn());
        } finally {
            server.stop();
        }
    }

    @Test
    public void emailIsTestedAndSaved() throws Exception {
        Activity a = openCamera();
        tap(a, "E-mail alerts");
        app.waitFor("email server", () -> AppDriver.findText(root(a), "smtp.example.com") != null);
        // A mail server on this machine answers the camera's test.
        ServerSocket smtp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        type(a, R.id.email_server_edit, "127.0.0.1");
        type(a, R.id.email_port_edit, String.valueOf(smtp.getLocalPort()));
        type(a, R.id.email_sender_edit, "cam@example.com");
        type(a, R.id.email_receiver1_edit, "me@example.com");
        // The toast count is taken before each click, so waitForToast accepts only a toast shown
        // after it.
        int toasts = ShadowToast.shownToastCount();
        app.click(root(a), R.id.email_test_button);
        waitForToast(toasts, "The test email was sent");
        // Closing the socket leaves nothing listening, so the second test click reports failure.
        smtp.close();
        toasts = ShadowToast.shownToastCount();
        app.click(root(a), R.id.email_test_button);
        waitForToast(toasts, "The test email failed (code 400)");
        toasts = ShadowToast.shownToastCount();
        tap(a, text(R.string.common_dialog_save_button));
        waitForToast(toasts, "Email settings saved");
        // Channel -1 holds the device-wide e-mail config; both addresses must appear somewhere in
        // it.
        List<Object> saved = Arrays.asList(saved(CAMERA, "E_BC_CMD_GET_EMAIL", -1));
        assertTrue(saved.toString(), saved.contains("cam@example.com") && saved.contains("me@example.com"));
        AppDriver.shot(a, "target/settingsa-email.png");

        tap(a, "Schedule");
        waitForSchedule(a);
        tap(a, "Clear all");
        tap(a, text(R.string.common_dialog_save_button));
        for (int hour : (int[]) savedWhen(CAMERA, "E_BC_CMD_GET_EMAIL_TASK", 0, AlarmSettingsTest::isEmptyWeek)[2]) {
            assertEquals(0, hour);
        }
    }

    /** A camera with a device-wide e-mail switch shows that switch, not the flag of its e-mail schedule. */
    @Test
    public void emailSwitchOfACameraShowsItsDeviceWideEnable() throws Exception {
        sim(CAMERA).addAbilities("DeviceEmailEnable");
        // The device-wide enable is true, so the switch must show checked.
        sim(CAMERA).putValues(BC_CMD_E.E_BC_CMD_GET_EMAIL_ENABLE.name(), -1, new Object[]{true});
        Activity a = openCamera();
        tap(a, "E-mail alerts");
        app.waitFor("email server", () -> AppDriver.findText(root(a), "smtp.example.com") != null);
        assertTrue(((CompoundButton) AppDriver.findShown(root(a), R.id.email_switch)).isChecked());
    }

    @Test
    public void ftpUploadIsSetUpTestedAndScheduledOnTheRecorder() throws Exception {
        // An FTP server on this machine answers the recorder's test.
        ServerSocket ftpServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        int port = ftpServer.getLocalPort();
        // A recorder with four channels; saveDevice removes the camera from the list first.
        saveDevice("SIMNVR4CH0000002", RECORDER, "shop4567", 4);
        Activity a = openSettings(RECORDER);
        tap(a, "FTP upload");
        // Turned on with no server, the switch opens the server settings.
        app.waitFor("the switch", () -> !shown(root(a), R.id.im_remote_toggle).isEmpty());
        app.click(root(a), R.id.im_remote_toggle);
        // Turning the switch on opens the server settings page, so the test settles before reading
        // its save button.
        settle();
        // Nothing can be saved without a server, a port in range and a user (or anonymous).
        View save = AppDriver.findText(root(a), text(R.string.common_dialog_save_button));
        assertFalse(save.isEnabled());
        fill(a, "Server address", "127.0.0.1");
        fill(a, text(R.string.common_username_description), "cam");
        // 70000 is above 65535, the largest TCP port, so save stays disabled.
        fill(a, "Port", "70000");
        fill(a, "Largest file (MB)", "100");
        assertFalse(save.isEnabled());
        fill(a, "Port", String.valueOf(port));
        // With the port in range, 5 MB still keeps save disabled, while 100 enables it.
        fill(a, "Largest file (MB)", "5");
        assertFalse(save.isEnabled());
        fill(a, "Largest file (MB)", "100");
        assertTrue(save.isEnabled());
        fill(a, "Upload folder", "/cams");
        tap(a, "Upload content");
        tap(a, "Fluent video");
        tap(a, "Upload postpone");
        tap(a, "5min");
        tap(a, "Transfer mode");
        tap(a, "PASV");
        AppDriver.shot(a, "target/settingsa-ftp.png");
        tap(a, text(R.string.common_dialog_save_button));
        // The enable flag and the config are saved as separate commands, so each is waited for.
        savedWhen(RECORDER, "E_BC_CMD_GET_FTP_ENABLE", -1, v -> Boolean.TRUE.equals(v[0]));
        Object[] ftp = savedWhen(RECORDER, "E_BC_CMD_GET_FTPCFG", -1, v -> "127.0.0.1".equals(v[0]));
        // Indices 0 to 2 hold the server, port and user name.
        assertEquals(Arrays.asList("127.0.0.1", port, "cam"), Arrays.asList(ftp).subList(0, 3));
        // The folder is at index 5, and the "5min" postpone appears at index 7 as 300, which is 5
        // × 60.
        assertEquals(Arrays.asList("/cams", 5, 300), Arrays.asList(ftp).subList(5, 8));
        assertEquals(Arrays.asList(100, 2), Arrays.asList(ftp[8], ftp[9]));
        assertEquals(true, saved(RECORDER, "E_BC_CMD_GET_FTP_ENABLE", -1)[0]);

        tap(a, "Test");
        // Skips past the LoadingDialog to the dialog that shows the result.
        app.waitFor("the result", () -> app.dialog() != null && !(app.dialog() instanceof LoadingDialog) && app.dialog().isShowing());
        assertTrue(app.dialog().isShowing());
        assertFalse(AppDriver.texts(app.dialog().getWindow().getDecorView()).toString().contains("failed"));
        app.dialog().dismiss();
        // Closed only after the result dialog is dismissed.
        ftpServer.close();

        tap(a, text(R.string.common_view_schedule));
        waitForSchedule(a);
        tap(a, "Clear all");
        tap(a, text(R.string.common_dialog_save_button));
        for (int hour : (int[]) savedWhen(RECORDER, "E_BC_CMD_GET_FTPTASK", 0, AlarmSettingsTest::isEmptyWeek)[2]) {
            assertEquals(0, hour);
        }
    }

    /** A camera with FTP has the row too; its test reports a server that does not answer. */
    @Test
    public void ftpUploadOfACameraReportsAServerThatDoesNotAnswer() throws Exception {
        int port;
        // try-with-resources binds a free port and releases it, leaving a port with nothing
        // listening.
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = gone.getLocalPort();
        }
        Activity a = openCamera();
        tap(a, "FTP upload");
        app.waitFor("the switch", () -> !shown(root(a), R.id.im_remote_toggle).isEmpty());
        app.click(root(a), R.id.im_remote_toggle);
        settle();
        fill(a, "Server address", "127.0.0.1");
        fill(a, "Port", String.valueOf(port));
        fill(a, text(R.string.common_username_description), "cam");
        fill(a, "Largest file (MB)", "100");
        tap(a, text(R.string.common_dialog_save_button));
        assertEquals(Arrays.asList("127.0.0.1", port, "cam"),
                Arrays.asList(savedWhen(CAMERA, "E_BC_CMD_GET_FTPCFG", -1, v -> "127.0.0.1".equals(v[0]))).subList(0, 3));

        tap(a, "Test");
        // Waits until the result dialog's texts contain the failure message.
        app.waitFor("the result", () -> app.dialog() != null && app.dialog().isShowing()
                && AppDriver.texts(app.dialog().getWindow().getDecorView()).contains("450 FTP test failed"));
    }

    @Test
    public void audioAlarmScheduleIsSavedToTheCamera() throws Exception {
        // Both abilities must be present before the page opens for the schedule row to be used.
        sim(CAMERA).addAbilities("AudioAlarmEnable,AudioAlarmSchedule");
        Activity a = openCamera();
        tap(a, "Audio alarm");
        tap(a, text(R.string.common_view_schedule));
        waitForSchedule(a);
        tap(a, "Clear all");
        tap(a, text(R.string.common_dialog_save_button));
        for (int hour : (int[]) savedWhen(CAMERA, "E_BC_CMD_GET_AUDIO_TASK", 0, AlarmSettingsTest::isEmptyWeek)[2]) {
            assertEquals(0, hour);
        }
    }

    @Test
    public void timeLapseTaskIsCreatedFromASceneAndShownInItsHistoryAndAlbum() throws Exception {
        sim(CAMERA).addAbilities("TimeLapse");
        Activity a = openCamera();
        tap(a, "Time-lapse");
        // No task yet: not a failure to read the camera.
        app.waitFor("no task", () -> AppDriver.findText(root(a), "No time-lapse tasks") != null);
        // An empty task list must not show the common read-failure text.
        assertEquals(null, AppDriver.findText(root(a), text(R.string.common_failed_to_get_info)));
        tap(a, "New time-lapse");
        tap(a, "Clouds and sky");
        app.waitFor("the switch", () -> !shown(root(a), R.id.im_remote_toggle).isEmpty());
        app.click(root(a), R.id.im_remote_toggle);
        // Index 29 is the task's enable flag, turned on by the switch.
        Object[] task = savedWhen(CAMERA, "E_BC_CMD_GET_TIMELAPSE_CFG", 0, v -> Boolean.TRUE.equals(v[29]));
        assertEquals(1, task[2]);
        // Index 2 must be 1, and the task name at index 5 ends with "_Clouds and sky".
        assertTrue(String.valueOf(task[5]), String.valueOf(task[5]).endsWith("_Clouds and sky"));
        assertEquals(true, task[29]);

        // Back to the settings, then the time-lapse page again: it shows the new task.
        for (int i = 0; i < 3; i++) {
            // Three backs return to the settings list, from which Time-lapse is opened again.
            a.onBackPressed();
            app.idle(300);
        }
        tap(a, "Time-lapse");
        app.waitFor("the task", () -> AppDriver.findText(root(a), "Clouds and sky") != null);
        AppDriver.shot(a, "target/settingsa-timelapse.png");

        // Its photo album lists the day of its first photo, taken when it started.
        tap(a, "View");
        // The count must start with a digit from 1 to 9, so "0 photos" does not end the wait.
        app.waitFor("the day's photos", () -> AppDriver.texts(root(a)).stream().anyMatch(t -> t.matches("[1-9]\\d* photos")));
        // Indices 10 to 12 hold the start's year, month and day; the month is lowered by 1 for
        // Calendar's zero-based months.
        java.util.Calendar start = new java.util.GregorianCalendar((Integer) task[10], (Integer) task[11] - 1, (Integer) task[12]);
        assertTrue(AppDriver.texts(root(a)).contains(
                java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(start.getTime())));
        AppDriver.shot(a, "target/settingsa-album.png");

        // A photo of the day, opened and deleted: the camera no longer has it.
        app.clickText(root(a), java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(start.getTime()));
        app.waitFor("the day", () -> !shown(root(a), R.id.time_lapse_photo_one_day_detail_image_view).isEmpty());
        app.tap(shown(root(a), R.id.time_lapse_photo_one_day_detail_image_view).get(0));
        app.waitFor("the photo", () -> !shown(root(a), R.id.album_viewer_delete_button).isEmpty());
        app.tap(shown(root(a), R.id.album_viewer_delete_button).get(0));
        app.click(app.dialog().getWindow().getDecorView(), R.id.sure_button);
        app.waitFor("photo deleted", () -> text(R.string.common_delete_succeeded).equals(toast()));
        assertEquals(1, sim(CAMERA).deletedTimeLapseFiles.size());
        // The deleted file path starts with the value at index 4 followed by "/TL_".
        assertTrue(sim(CAMERA).deletedTimeLapseFiles.iterator().next().startsWith(task[4] + "/TL_"));

        // The tasks' album (the history page's album button): a long press deletes the task on the camera.
        for (int i = 0; i < 4 && shown(root(a), R.id.card_new).isEmpty(); i++) {
            a.onBackPressed();
            settle();
        }
        View albumButton = null;
        for (View v : findAll(root(a), R.id.channel_sel_image)) {
            // Keeps the last visible match in tree order.
            albumButton = v.isShown() ? v : albumButton;
        }
        app.tap(albumButton);
        app.waitFor("the tasks", () -> AppDriver.findText(root(a), "Photos") != null);
        View row = AppDriver.findText(root(a), "Photos");
        // Climbs from the "Photos" text to the first ancestor that takes long presses.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        // The photo's delete left the same toast: this one is a new one.
        int toasts = ShadowToast.shownToastCount();
        app.longPress(row);
        app.click(app.dialog().getWindow().getDecorView(), R.id.sure_button);
        waitForToast(toasts, text(R.string.common_delete_succeeded));
        // Deleting the task leaves an empty string at index 4.
        assertEquals("", saved(CAMERA, "E_BC_CMD_GET_TIMELAPSE_CFG", 0)[4]);
        app.waitFor("the task's row gone", () -> AppDriver.findText(root(a), "Photos") == null);
    }

    private static boolean isEmptyWeek(Object[] schedule) {
        // Also true for an empty array, since allMatch holds on no elements.
        return Arrays.stream((int[]) schedule[2]).allMatch(hour -> hour == 0);
    }

    private static List<View> shown(View root, int id) {
        List<View> shown = new java.util.ArrayList<>();
        for (View v : findAll(root, id)) {
            // isShown needs the view and each of its ancestors to be visible and attached.
            if (v.isShown()) {
                shown.add(v);
            }
        }
        return shown;
    }

    private static List<View> findAll(View v, int id) {
        List<View> found = new java.util.ArrayList<>();
        // Pre-order recursion that includes the root itself; a view that is not a ViewGroup ends
        // the loop at once.
        if (v.getId() == id) {
            found.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found.addAll(findAll(((ViewGroup) v).getChildAt(i), id));
        }
        return found;
    }

    @Test
    public void timeLapseVideoIsMadeAndDownloaded() throws Exception {
        // The camera's time-lapse slot makes videos (type 1); its new task keeps that type.
        SimDevice camera = sim(CAMERA);
        camera.addAbilities("TimeLapse");
        Object[] config = SimValues.initial(camera, BC_CMD_E.E_BC_CMD_GET_TIMELAPSE_CFG, 0);
        // Index 3 is set to 1 before the page reads the config.
        config[3] = 1;
        camera.putValues(BC_CMD_E.E_BC_CMD_GET_TIMELAPSE_CFG.name(), 0, config);
        // Android binds the app's download service as the manifest names it.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), DownloadVideoService.class);
        // Builds and creates the service, then takes the binder from its onBind.
        IBinder binder = Robolectric.buildService(DownloadVideoService.class, bind).create().get().onBind(bind);
        // Registers the binder so a bindService call with an equal intent receives it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                bind.getComponent(), binder);

        Activity a = openCamera();
        tap(a, "Time-lapse");
        tap(a, "New time-lapse");
        tap(a, "Clouds and sky");
        app.waitFor("the switch", () -> !shown(root(a), R.id.im_remote_toggle).isEmpty());
        app.click(root(a), R.id.im_remote_toggle);
        savedWhen(CAMERA, "E_BC_CMD_GET_TIMELAPSE_CFG", 0, v -> Boolean.TRUE.equals(v[29]));
        // Out of the settings and in again: they read the new task's config.
        a.finish();
        app.idle(300);
        Activity b = openSettingsFromList(CAMERA);
        tap(b, "Time-lapse");
        app.waitFor("the task", () -> AppDriver.findText(root(b), "Clouds and sky") != null);
        tap(b, "View");
        app.waitFor("the video", () -> AppDriver.findText(root(b), "Download") != null
                && b.findViewById(R.id.time_lapse_video_download).isEnabled());
        // One video of the day, as long as the photos so far span, 64 KB.
        String info = ((TextView) b.findViewById(R.id.time_lapse_video_info)).getText().toString();
        // Expects one file whose duration matches 00:00 to 00:59 and whose size reads 64KB.
        assertTrue(info, info.matches("1 files, 00:[0-5]\\d, 64KB"));
        app.click(root(b), R.id.time_lapse_video_download);
        // The play button becoming enabled marks the end of the download.
        app.waitFor("the download", () -> b.findViewById(R.id.time_lapse_video_play).isEnabled());
        assertEquals("The video was downloaded", toast());
        AppDriver.shot(b, "target/settingsa-video.png");
    }

    @Test
    public void emptyOrSameValuesAreRefused() throws Exception {
        Activity a = openCamera();
        tap(a, "E-mail alerts");
        app.waitFor("email server", () -> AppDriver.findText(root(a), "smtp.example.com") != null);
        app.click(root(a), R.id.email_test_button);
        // With no sender filled in, the test button only shows this toast.
        assertEquals("Please enter the sender address", toast());
        type(a, R.id.email_sender_edit, "cam@example.com");
        tap(a, text(R.string.common_dialog_save_button));
        assertEquals("Please enter at least one recipient address", toast());
        type(a, R.id.email_receiver1_edit, "me@example.com");
        type(a, R.id.email_server_edit, "");
        app.click(root(a), R.id.email_test_button);
        assertEquals("Please enter the SMTP server and port", toast());
        // Index 3 is still empty, so nothing from the refused attempts was saved.
        assertEquals("", saved(CAMERA, "E_BC_CMD_GET_EMAIL", -1)[3]);

        a.onBackPressed();
        settle();
        // Dismisses any dialog still showing after leaving the e-mail page, so the next taps reach
        // the settings.
        if (app.dialog() != null && app.dialog().isShowing()) {
            app.dialog().dismiss();
        }
        tap(a, "Motion detection");
        tap(a, text(R.string.common_Sensitivity));
        tap(a, "Motion detection");
        tap(a, "18:00-23:59");
        app.click(root(a), R.id.edit_section_start_layout);
        TimePickerDialog picker = (TimePickerDialog) app.dialog();
        // Sets the start to 23:59, the same as the period's end, so the save is refused.
        picker.updateTime(23, 59);
        app.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        app.idle(100);
        tap(a, text(R.string.common_dialog_save_button));
        assertEquals("The start and end time cannot be the same", toast());
        // No start hour of 23 reached the device.
        assertFalse(Arrays.toString((byte[]) saved(CAMERA, "E_BC_CMD_GET_MOTION", 0)[5]).contains("23"));
    }

}

package com.android.bc.settingsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bc.AppDriver;
import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkstub.SimDevice;
import com.android.bc.sdkstub.SimSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Alarm settings and time-lapse of a device, from the device list, read from and saved to the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class ExploreTest {
    private static final String CAMERA = "Front Door";
    private static final String RECORDER = "Shop Recorder";

    private final AppDriver app = new AppDriver();

    @org.junit.Before
    public void log() {
        if (System.getProperty("salog") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    /** Saves a device of stubs/devices.properties the way the app saves an added device. */
    private static Device saveDevice(String uid, String name, String password, int channels) {
        // The managers are singletons that outlive a test; the database and the SDK stand-in do not.
        for (Device old : DeviceManager.getInstance().getDeviceList()) {
            DeviceManager.getInstance().removeDevice(old.getDeviceId());
        }
        Device device = new Device();
        device.setDeviceUid(uid);
        device.setDeviceName(name);
        device.setUserName("admin");
        device.setPassword(password);
        device.setChannelCount(channels);
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(device));
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));
        return device;
    }

    private static SimDevice sim(String name) {
        for (SimDevice d : SimSdk.get().getDevices()) {
            if (d.name.equals(name)) {
                return d;
            }
        }
        throw new AssertionError(name);
    }

    private void waitFor(String what, long ms, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            app.idle(100);
            Thread.sleep(30);
        }
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** From the device list to the device's settings, once they are read. */
    private Activity openSettings(String name) throws InterruptedException {
        Activity main = app.launchToMain();
        waitFor("device row", 5000, () -> AppDriver.findText(root(main), name) != null);
        View row = AppDriver.findText(root(main), name);
        while (row.findViewById(R.id.recycle_item_config) == null && row.findViewById(R.id.device_item_setting) == null) {
            row = (View) row.getParent();
        }
        app.click(row, row.findViewById(R.id.device_item_setting) != null ? R.id.device_item_setting : R.id.recycle_item_config);
        Activity remote = app.follow(main, 200);
        assertTrue(String.valueOf(remote), remote instanceof RemoteActivity);
        waitFor("settings rows", 15000, () -> AppDriver.findText(root(remote), "Advanced") != null);
        return remote;
    }

    /** Waits for the text, taps it and lets the next page load. */
    private void tap(Activity a, String text) throws Exception {
        waitFor(text, 8000, () -> AppDriver.findText(root(a), text) != null);
        app.clickText(root(a), text);
        settle();
        System.out.println("after " + text + ": " + AppDriver.texts(root(a)));
    }

    private void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            app.idle(100);
            Thread.sleep(20);
        }
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        return String.valueOf(((TextView) t.getView().findViewById(R.id.toast_message_tv)).getText());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void shot(Activity a, String n) throws Exception { AppDriver.shot(a, "target/x-" + n + ".png"); }

    private static String vals(String dev, String cmd, int ch) {
        Object[] v = sim(dev).getValues(cmd, ch);
        if (v == null) return "null";
        StringBuilder b = new StringBuilder();
        for (Object o : v) {
            if (o instanceof boolean[]) { int n = 0; for (boolean x : (boolean[]) o) if (x) n++; b.append("bool[" + n + "/" + ((boolean[]) o).length + "] "); }
            else if (o instanceof byte[]) b.append(java.util.Arrays.toString((byte[]) o) + " ");
            else if (o instanceof int[]) b.append(((int[]) o).length > 20 ? "int[" + ((int[]) o).length + "] " : java.util.Arrays.toString((int[]) o) + " ");
            else b.append(o + " ");
        }
        return b.toString();
    }

    private void fill(Activity a, String label, String text) {
        View v = AppDriver.findText(root(a), label);
        EditText edit = null;
        while (edit == null) { v = (View) v.getParent(); edit = findEdit(v); }
        edit.requestFocus(); edit.setText(text); app.idle(100);
    }
    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) { android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) { EditText e = findEdit(g.getChildAt(i)); if (e != null) return e; } }
        return null;
    }

    @Test
    public void ftp() throws Exception {
        saveDevice("SIMNVR4CH0000002", RECORDER, "shop4567", 4);
        Activity a = openSettings(RECORDER);
        tap(a, "FTP upload");
        app.click(root(a), R.id.im_remote_toggle);
        settle();
        System.out.println("FTPSET " + AppDriver.texts(root(a)));
        shot(a, "ftpset");
        fill(a, "Server address", "ftp.example.com");
        fill(a, "Upload folder", "/cams");
        fill(a, "Common username description", "cam");
        tap(a, "Upload content");
        shot(a, "ftptype");
        tap(a, "Fluent video");
        tap(a, "Upload postpone");
        shot(a, "ftpint");
        tap(a, "5min");
        System.out.println("INT " + AppDriver.texts(root(a)));
        tap(a, "Transfer mode");
        shot(a, "ftpmode");
        tap(a, "PASV");
        System.out.println("MODE " + AppDriver.texts(root(a)));
        tap(a, "Common dialog save button");
        System.out.println("FTPV " + vals(RECORDER, "E_BC_CMD_GET_FTPCFG", -1) + " toast " + toast());
        tap(a, "Test");
        settle();
        System.out.println("DLG " + (app.dialog() == null ? null : AppDriver.texts(app.dialog().getWindow().getDecorView())) + " toast " + toast());
        shot(a, "ftphome");
    }
    private void slide(View bar, float fraction) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = bar.getWidth() * fraction, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, bar.getWidth() * 0.5f, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
        app.idle(100);
    }

    @Test
    public void aiSave() throws Exception {
        sim(CAMERA).addAbilities("AIStayTime,AITargetSize");
        saveDevice("SIMWIFICAM000001", CAMERA, "front123", 1);
        Activity a = openSettings(CAMERA);
        tap(a, "Motion detection");
        tap(a, "Common Sensitivity");
        tap(a, "Smart detection");
        slide(a.findViewById(R.id.human_motion_seek_bar), 0.9f);
        System.out.println("AIS " + AppDriver.texts(root(a)));
        tap(a, "Common dialog save button");
        System.out.println("AI1 " + vals(CAMERA, "E_BC_CMD_GET_AI_DETECT_CFG", 1) + " | " + vals(CAMERA, "E_BC_CMD_GET_AI_DETECT_CFG", 2) + " toast " + toast());
        tap(a, "Alarm tolerance");
        slide(a.findViewById(R.id.tolerance_car_motion_seek_bar), 0.5f);
        System.out.println("TOL " + AppDriver.texts(root(a)));
        tap(a, "Common dialog save button");
        System.out.println("AI2 " + vals(CAMERA, "E_BC_CMD_GET_AI_DETECT_CFG", 1) + " | " + vals(CAMERA, "E_BC_CMD_GET_AI_DETECT_CFG", 2) + " toast " + toast());
    }

    @Test
    public void tlCreate() throws Exception {
        sim(CAMERA).addAbilities("TimeLapse");
        saveDevice("SIMWIFICAM000001", CAMERA, "front123", 1);
        Activity a = openSettings(CAMERA);
        tap(a, "Time-lapse");
        tap(a, "New time-lapse");
        tap(a, "Clouds and sky");
        app.click(root(a), R.id.im_remote_toggle);
        settle();
        System.out.println("TL " + vals(CAMERA, "E_BC_CMD_GET_TIMELAPSE_CFG", 0) + " toast " + toast());
        app.onBack(a); settle();
        System.out.println("TLB " + AppDriver.texts(root(a)));
        app.onBack(a); settle();
        System.out.println("TLB2 " + AppDriver.texts(root(a)));
    }
    @Test
    public void shots() throws Exception {
        sim(CAMERA).addAbilities("TimeLapse");
        saveDevice("SIMWIFICAM000001", CAMERA, "front123", 1);
        Activity a = openSettings(CAMERA);
        tap(a, "Motion detection");
        tap(a, "Detection area");
        settle();
        shot(a, "zone");
        a.onBackPressed(); settle();
        a.onBackPressed(); settle();
        tap(a, "Time-lapse");
        shot(a, "tlhist");
        a.onBackPressed(); settle();
        tap(a, "Push notifications");
        app.click(root(a), R.id.im_remote_toggle);
        settle();
        tap(a, "Common view schedule");
        shot(a, "sched");
    }
    @Test
    public void tlHistory() throws Exception {
        sim(CAMERA).addAbilities("TimeLapse");
        saveDevice("SIMWIFICAM000001", CAMERA, "front123", 1);
        Activity a = openSettings(CAMERA);
        tap(a, "Time-lapse");
        tap(a, "New time-lapse");
        tap(a, "Clouds and sky");
        app.click(root(a), R.id.im_remote_toggle);
        settle();
        a.onBackPressed(); settle();
        a.onBackPressed(); settle();
        System.out.println("H0 " + AppDriver.texts(root(a)));
        a.onBackPressed(); settle();
        tap(a, "Time-lapse");
        for (int i = 0; i < 5; i++) settle();
        System.out.println("H1 " + AppDriver.texts(root(a)));
        shot(a, "tlhist2");
        tap(a, "View");
        for (int i = 0; i < 5; i++) settle();
        System.out.println("H2 " + AppDriver.texts(root(a)));
        shot(a, "tlalbum");
    }
}

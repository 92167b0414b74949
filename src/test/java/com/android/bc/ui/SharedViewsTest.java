package com.android.bc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.AppDriver;
import com.android.bc.R;
import com.android.bc.component.ThreeWayToggle;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkstub.SimSdk;
import com.android.bc.util.Utility;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The shared views on the screens that use them, reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedViewsTest {

    /** Saves a device as the app saves an added one, before the app starts. */
    static Device save(String uid, String name, String password) {
        Device device = new Device();
        device.setDeviceUid(uid);
        device.setDeviceName(name);
        device.setUserName("admin");
        device.setPassword(password);
        DeviceManager.getInstance().addDeviceToSdk(device);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device);
        return device;
    }

    static void waitFor(AppDriver app, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            app.idle(100);
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void alarmDialogArmsTheDeviceInTheTappedMode() throws Exception {
        // A two-lens camera with RF alarm: the only list row with the alarm button.
        File devices = new File("target/ui-devices.properties");
        try (FileWriter w = new FileWriter(devices)) {
            w.write("device.1.name=Yard Twin\ndevice.1.uid=SIMTWINLENS00007\ndevice.1.password=twin1357\n"
                    + "device.1.type=WIFI_IPC\ndevice.1.channels=2\ndevice.1.abilities=RF,Audio\n");
        }
        System.setProperty("sim.devices", devices.getPath());
        SimSdk.reset();
        try {
            Device device = save("SIMTWINLENS00007", "Yard Twin", "twin1357");
            AppDriver app = new AppDriver();
            Activity main = app.launchToMain();
            View root = main.getWindow().getDecorView();
            waitFor(app, () -> root.findViewById(R.id.device_item_rf) != null
                    && root.findViewById(R.id.device_item_rf).getVisibility() == View.VISIBLE);
            AppDriver.shot(main, "target/ui_main.png");

            // The dialog shows the device's mode: its RF mode 0 is the middle position.
            app.click(root, R.id.device_item_rf);
            Dialog dialog = app.dialog();
            View dialogRoot = dialog.getWindow().getDecorView();
            shot(dialogRoot, "target/ui_alarm.png");
            ThreeWayToggle toggle = findToggle(dialogRoot);
            int blue = Utility.getResColor(R.color.common_blue);
            assertEquals(blue, pixel(toggle, toggle.getWidth() / 2, 4));
            assertNotEquals(blue, pixel(toggle, toggle.getWidth() / 6, 4));

            // Tapping the first position (night) arms the device for the night and closes the dialog.
            tap(toggle, toggle.getWidth() / 6f, toggle.getHeight() / 2f);
            waitFor(app, () -> !dialog.isShowing());
            assertEquals(3, SimSdk.get().findDeviceByUid("SIMTWINLENS00007").armType);

            // Disarm disarms the device.
            app.click(root, R.id.device_item_rf);
            app.clickText(app.dialog().getWindow().getDecorView(), "Disarm");
            waitFor(app, () -> SimSdk.get().findDeviceByUid("SIMTWINLENS00007").armType == 0);
        } finally {
            System.clearProperty("sim.devices");
        }
    }

    static void shot(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The colour the view draws at a point. */
    static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private static ThreeWayToggle findToggle(View v) {
        if (v instanceof ThreeWayToggle) {
            return (ThreeWayToggle) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ThreeWayToggle t = findToggle(g.getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}

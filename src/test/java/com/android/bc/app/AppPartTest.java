package com.android.bc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.android.bc.AboutActivity;
import com.android.bc.AppDriver;
import com.android.bc.ForegroundLockActivity;
import com.android.bc.MainActivity;
import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.SettingsActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.standin.CloudServer;
import com.android.bc.util.Utility;
import com.mcu.tenpush.TencentPushImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app part's jobs, from the app's start through the side menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppPartTest {
    private final AppDriver mApp = new AppDriver();

    /** The device list is the app's singleton and outlives a test; each test starts without devices. */
    @After
    public void removeDevices() {
        for (Device device : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(device.getDeviceId());
        }
    }

    @Test
    public void localPasswordSetChangeLockAndDelete() throws Exception {
        Activity settings = openFromMenu(R.string.common_view_settings);
        assertTrue(String.valueOf(settings), settings instanceof SettingsActivity);
        View root = settings.getWindow().getDecorView();

        mApp.clickText(root, settings.getString(R.string.sidebar_settings_page_app_password));
        type(root, R.id.edt_password, "1234");
        type(root, R.id.edt_password_confirm, "1234");
        save(settings);
        assertTrue(GlobalApplication.getInstance().getLocalPasswordManager().getIsSetPassword());

        mApp.clickText(root, settings.getString(R.string.common_changePassword));
        type(root, R.id.edt_password, "1234");
        type(root, R.id.edt_new_password, "5678");
        type(root, R.id.edt_new_password_confirm, "5678");
        save(settings);
        assertNotNull(AppDriver.findText(root, settings.getString(R.string.common_changePassword)));

        // The next start asks for the changed password before the main screen.
        Activity lock = mApp.follow(mApp.launch(), 1500);
        assertTrue(String.valueOf(lock), lock instanceof ForegroundLockActivity);
        View lockRoot = lock.getWindow().getDecorView();
        type(lockRoot, R.id.unlock_item, "5678");
        mApp.click(lockRoot, R.id.unlock_button);
        Activity main = mApp.follow(lock, 500);
        assertTrue(String.valueOf(main), main instanceof MainActivity);

        mApp.clickText(root, settings.getString(R.string.sidebar_settings_page_app_password));
        type(root, R.id.edt_password, "5678");
        save(settings);
        assertFalse(GlobalApplication.getInstance().getLocalPasswordManager().getIsSetPassword());
        assertEquals(null, AppDriver.findText(root, settings.getString(R.string.common_changePassword)));
    }

    @Test
    public void pushSoundAndStorage() throws Exception {
        CloudServer server = CloudServer.start();
        try {
            Activity settings = openFromMenu(R.string.common_view_settings);
            View root = settings.getWindow().getDecorView();

            // The chosen sound is sent to the push server and kept once the server takes it.
            mApp.clickText(root, settings.getString(R.string.sidebar_settings_page_notification_sound));
            String loud = settings.getString(R.string.sidebar_settings_page_loud_notification_sound);
            waitFor(() -> AppDriver.findText(root, loud) != null);
            mApp.clickText(root, loud);
            waitFor(() -> Integer.valueOf(2).equals(Utility.getShareFileData(settings, "SHARE_FILE_KEY_PUSH_SOUND", 0)));
            back(root);

            mApp.clickText(root, settings.getString(R.string.help_config_storage_page_title));
            List<String> texts = AppDriver.texts(root);
            assertTrue(texts.toString(), texts.contains(GlobalApplication.getInstance().getAppUserCaptureFolder()));
            assertTrue(texts.toString(), texts.contains(GlobalApplication.getInstance().getDownloadFolder()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void reorderDevicesIsSavedAndShownInTheList() throws Exception {
        addDevice("Front Door", "SIMWIFICAM000001", "front123", 1);
        addDevice("Shop Recorder", "SIMNVR4CH0000002", "shop4567", 4);
        Activity settings = openFromMenu(R.string.common_view_settings);
        View root = settings.getWindow().getDecorView();
        mApp.clickText(root, settings.getString(R.string.sidebar_settings_page_device_order));
        mApp.settle(settings, 300);
        drag(settings, AppDriver.findText(root, "Front Door"), AppDriver.findText(root, "Shop Recorder"));
        back(root);
        assertEquals("2-1-0", Utility.getShareFileData(settings, "SHARE_FILE_KEY_DEVICE_ORDER", ""));
        back(root);
        assertTrue(settings.isFinishing());

        mApp.returnTo(mMain);
        mApp.idle(1000);
        List<String> list = AppDriver.texts(mMain.getWindow().getDecorView());
        int shop = list.indexOf("Shop Recorder");
        int front = list.indexOf("Front Door");
        assertTrue(list.toString(), shop >= 0 && (front < 0 || shop < front));
    }

    @Test
    public void aboutUpgradeCheckAndDiagnose() throws Exception {
        // The store can't be reached: every connection goes to a closed local port.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(closedPort));
        try {
            Activity about = openFromMenu(R.string.about_page_title);
            assertTrue(String.valueOf(about), about instanceof AboutActivity);
            View root = about.getWindow().getDecorView();

            mApp.clickText(root, about.getString(R.string.sidebar_about_app_version_page_title));
            String checking = about.getString(R.string.sidebar_about_app_version_page_getting_version_info);
            assertNotNull(AppDriver.findText(root, checking));
            waitFor(() -> AppDriver.findText(root, checking) == null);
            assertNotNull(AppDriver.findText(root, about.getString(R.string.sidebar_about_app_version_page_getting_version_info_failed)));
            // Retry checks again.
            mApp.clickText(root, about.getString(R.string.common_dialog_retry_button));
            waitFor(() -> AppDriver.findText(root, about.getString(R.string.common_dialog_retry_button)) != null);
            back(root);

            mApp.clickText(root, about.getString(R.string.settings_help_system_status_item_label));
            TextView info = (TextView) shown(root, R.id.diagnose_info);
            assertTrue(info.getText().toString(), info.getText().toString().contains("Connection Details:")
                    && info.getText().toString().contains("token:" + PushManager.getPushAdapter().getToken(about)));
            back(root);

            mApp.clickText(root, about.getString(R.string.sidebar_about_page_app_about_us_item));
            assertNull(AppDriver.findText(root, about.getString(R.string.settings_help_system_status_item_label)));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void pushAlertShowsANotificationThatOpensLiveView() throws Exception {
        Device device = addDevice("Front Door", "SIMWIFICAM000001", "front123", 1);
        Activity main = mApp.launchToMain();
        mApp.home();

        TencentPushImpl.onMessageReceived(main, alert("SIMWIFICAM000001", "Motion detected on Front Door"));
        mApp.runStartedServices();

        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        Notification note = shown.get(0);
        assertEquals("Motion detected on Front Door", String.valueOf(note.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Tapping it brings the app back, which opens the device's live view.
        Activity opened = mApp.start(shadowOf(note.contentIntent).getSavedIntent());
        Activity live = mApp.follow(opened, 1000);
        assertTrue(String.valueOf(live), live instanceof PlayerActivity);
        assertEquals(1, device.getFirstChannelWithCamera().getIsSelected());
    }

    /** A motion alert as the push server sends it for the device's first channel. */
    private static Map<String, String> alert(String uid, String text) {
        Map<String, String> alert = new HashMap<>();
        alert.put("UID", uid);
        alert.put("ALMTYPE", "MD");
        alert.put("ALMCHN", "1");
        alert.put("ALMNAME", "Motion");
        alert.put("DEVNAME", "Front Door");
        alert.put("title", "Front Door");
        alert.put("alert", text);
        return alert;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Saves a device of the SDK stand-in as the add-device screens do. */
    private static Device addDevice(String name, String uid, String password, int channels) {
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

    private void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            mApp.idle(100);
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Long-presses the first view's row and drags it down below the second, as a finger does. */
    private void drag(Activity activity, View from, View to) {
        int[] a = new int[2];
        int[] b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        View window = activity.getWindow().getDecorView();
        long down = android.os.SystemClock.uptimeMillis();
        float x = a[0] + 10;
        float y = a[1] + from.getHeight() / 2f;
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        mApp.idle(800);
        float endY = b[1] + to.getHeight() * 1.5f;
        for (int i = 1; i <= 10; i++) {
            long now = android.os.SystemClock.uptimeMillis();
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, now, android.view.MotionEvent.ACTION_MOVE, x, y + (endY - y) * i / 10, 0));
            mApp.settle(activity, 48);
        }
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, now, android.view.MotionEvent.ACTION_UP, x, endY, 0));
        mApp.settle(activity, 500);
    }

    private Activity mMain;

    private Activity openFromMenu(int title) {
        Activity main = mApp.launchToMain();
        mMain = main;
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        View root = main.getWindow().getDecorView();
        mApp.click(root, R.id.base_left_button);
        mApp.settle(main, 600);
        mApp.clickText(root, main.getString(title));
        return mApp.follow(main, 500);
    }

    /** Taps the shown page's back arrow. */
    private void back(View root) {
        View v = shown(root, R.id.base_left_button);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        mApp.idle(300);
    }

    private void save(Activity activity) {
        mApp.clickText(activity.getWindow().getDecorView(), activity.getString(R.string.common_dialog_save_button));
        mApp.idle(300);
    }

    /** Types into the shown edit text with the id, or the edit text inside the shown view with the id. */
    private static void type(View root, int id, String text) {
        View v = shown(root, id);
        assertNotNull("no shown view " + root.getResources().getResourceEntryName(id), v);
        EditText edit = v instanceof EditText ? (EditText) v : firstEdit(v);
        edit.setText(text);
    }

    private static View shown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EditText firstEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
